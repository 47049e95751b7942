package mobi.ixtevan.raylibrary.features.highlights;

import static org.junit.Assert.assertArrayEquals;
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
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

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

/** Job 38: the highlight cards of the home screen: a card's page with its attachment, and a card that opens a feature. */
@RunWith(RobolectricTestRunner.class)
public class HighlightsTest {

    private static final byte[] PLAN = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        server.feedback.attachToCard("1", 1002, "floor-plan.png", PLAN);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void cardOpensItsPageAndAttachment() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        SignedInApp.tap(home(main), "New wing open");
        HighLightsActivity page = Robolectric.buildActivity(HighLightsActivity.class,
                SignedInApp.assertStarted(HighLightsActivity.class, main)).setup().get();
        assertEquals("The east wing opens on Monday: floor plan attached.",
                ((TextView) page.findViewById(R.id.textView_description)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ViewGroup attachments = page.findViewById(R.id.highlight_attachment);
        assertEquals(1, attachments.getChildCount());
        attachments.getChildAt(0).performClick();
        // downloaded with the session, then handed to the viewer of its type
        Intent viewer = SignedInApp.nextStarted(page);
        assertNotNull(viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/png", viewer.getType());
        assertEquals("mobi.ixtevan.raylibrary.provider", viewer.getData().getAuthority());
        String name = viewer.getData().getLastPathSegment();
        assertArrayEquals(PLAN, Files.readAllBytes(new File(PathConstants.ATTACHMENT_PATH, name).toPath()));
    }

    @Test
    public void cardOfAFeatureOpensIt() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        SignedInApp.tap(home(main), "Town hall");
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(screen), screen instanceof EventsCategoriesFragment);
    }

    private static View home(MainActivity main) {
        return ((FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(0).getView();
    }
}
