/*
 * Signs in, taps the community image in the header of the first pager page, and checks the
 * switcher activity this starts: picking a community must start MainActivity again and finish the
 * switcher. The same pager on the existing main activity is then read again. Its adapter must now
 * hold a ChatsFragment first and a MoreFragment third, and tapping Polls in the third page must
 * put a PollsSurveysFragment in the container.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.fragment.MoreFragment;
import mobi.ixtevan.raylibrary.fragment.PollsSurveysFragment;
import mobi.ixtevan.raylibrary.section.chats.ChatsFragment;
import standin.ApiServer;

/** Job 1: switching community from the home header, to a chat-based community whose features the More tab lists. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySwitchTest {

    /**
     * Created once in startServer before the test runs and stopped in stopServer after it.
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
    public void switchingCommunityShowsItsTabsAndFeatures() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        ViewPager pager = main.findViewById(R.id.pager);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.imageView_domain).performClick();
        // assertStarted returns the intent that main started, so the switcher is built from that
        // same intent with Robolectric rather than launched by the system.
        Intent switcherIntent = SignedInApp.assertStarted(CommunitySwitcherActivity.class, main);

        CommunitySwitcherActivity switcher = Robolectric.buildActivity(CommunitySwitcherActivity.class, switcherIntent).setup().get();
        SignedInApp.tap(switcher.findViewById(R.id.list_communities), "Cedar Community");
        SignedInApp.assertStarted(MainActivity.class, switcher);
        // Picking a community must also close the switcher, not only open a new main screen.
        assertTrue(switcher.isFinishing());

        // The picked community must now be the active domain, with id "2".
        assertEquals("2", DomainManager.getActiveDomainId());
        // The adapter is fetched again from the same pager, so these checks see the tabs rebuilt
        // for the new community on the existing activity.
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) pager.getAdapter();
        assertTrue(tabs.getItem(0) instanceof ChatsFragment);
        assertTrue(tabs.getItem(2) instanceof MoreFragment);

        pager.setCurrentItem(2);
        // The third page has a view only once the pager has created it, so the tap happens after
        // getView is non-null.
        SignedInApp.waitFor(() -> tabs.getItem(2).getView() != null);
        SignedInApp.tap(tabs.getItem(2).getView(), "Polls");
        // Opening a feature from More replaces the fragment in R.id.container; the fragment is put
        // in the failure message so a wrong screen shows which one it was.
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(screen), screen instanceof PollsSurveysFragment);
    }
}
