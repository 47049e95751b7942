/*
 * Signs in against the shared test server, taps highlight cards on the home screen by their text
 * and checks where each one leads. One card starts the highlight page; the test checks its
 * description and attachment list, then opens each attachment and reads back the file handed to a
 * viewer. Another card places an events screen in the main container. The server starts once for
 * the class and stops after both tests, so the tests share it, and open expects the storage
 * permissions to have been granted first.
 */
package mobi.ixtevan.raylibrary.features.highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.constant.PathConstants;
import mobi.ixtevan.raylibrary.fragment.EventsCategoriesFragment;
import standin.ApiServer;

/** Job 38: the highlight cards of the home screen: a card's page with its attachments, and a card that opens a feature. */
@RunWith(RobolectricTestRunner.class)
public class HighlightsTest {

    /**
     * Shared by both tests. It is set in startServer before any test runs and is stopped in
     * stopServer after the last one.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void cardOpensItsPageAndAttachments() throws Exception {
        // Each test signs in again, so neither test depends on the screen state the other leaves
        // behind.
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        SignedInApp.tap(home(main), "New wing open");
        // Tapping the card only records the intent that starts the page, so the page is built from
        // that intent here to get real views to check.
        HighLightsActivity page = Robolectric.buildActivity(HighLightsActivity.class,
                SignedInApp.assertStarted(HighLightsActivity.class, main)).setup().get();
        assertEquals("The east wing opens on Monday: floor plan attached.",
                ((TextView) page.findViewById(R.id.textView_description)).getText().toString());

        // Both storage permissions are granted before any attachment is tapped, because open later
        // reads the handed file back from disk.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        View attachments = page.findViewById(R.id.highlight_attachment);
        // The list shows a type label before each file name, so the expected texts alternate
        // between type and name.
        assertEquals(Arrays.asList("PNG", "East wing floor plan.png", "PDF", "East wing floor plan.pdf"), SignedInApp.shownTexts(attachments));
        // each downloaded with the session, then handed to the viewer of its type
        assertEquals("\u0089PNG", new String(open(page, "East wing floor plan.png", "image/png"), StandardCharsets.ISO_8859_1).substring(0, 4));
        // ISO_8859_1 maps each byte to exactly one char. The PNG check above therefore compares
        // the first four bytes with the PNG signature, and this check compares the start of the
        // file with the PDF header text.
        assertTrue(new String(open(page, "East wing floor plan.pdf", "application/pdf"), StandardCharsets.ISO_8859_1).startsWith("%PDF-1.4"));
    }

    /** taps the page's attachment of that name; the file that the viewer of the type is handed */
    private static byte[] open(HighLightsActivity page, String name, String type) throws Exception {
        SignedInApp.tap(page.findViewById(R.id.highlight_attachment), name);
        // The tap must start an intent; a null here means the attachment started nothing.
        Intent viewer = SignedInApp.nextStarted(page);
        assertNotNull(viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(type, viewer.getType());
        // The data URI must come from the app's own content provider; its last path segment is
        // then treated as a file name.
        assertEquals("mobi.ixtevan.raylibrary.provider", viewer.getData().getAuthority());
        // The file is looked up under ATTACHMENT_PATH by that segment, so the bytes returned are
        // what the viewer would open. A missing file makes readAllBytes throw, which fails the
        // test.
        return Files.readAllBytes(new File(PathConstants.ATTACHMENT_PATH, viewer.getData().getLastPathSegment()).toPath());
    }

    @Test
    public void cardOfAFeatureOpensIt() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        SignedInApp.tap(home(main), "Town hall");
        // The result of the feature card is looked for in the main container; the assertion
        // message names the fragment found there, or null.
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(screen), screen instanceof EventsCategoriesFragment);
    }

    private static View home(MainActivity main) {
        // The home screen is the pager's first page, and cards are tapped by their text inside its
        // view.
        return ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(0).getView();
    }
}
