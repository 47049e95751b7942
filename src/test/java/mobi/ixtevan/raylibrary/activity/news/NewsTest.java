/*
 * Drives the signed-in app through its news screens against a local API server that both tests
 * share. One test goes from the category pager with its banners, through a news detail and its
 * share chooser, to the list for one of the detail's tags. The other opens the plain news list and
 * narrows it with a search. Loads finish at unknown times, so SignedInApp.waitFor polls a lambda
 * that returns null until the expected text is on screen, and the assertions run only on that
 * result.
 */
package mobi.ixtevan.raylibrary.activity.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.fragment.NewsCategoriesFragment;
import standin.ApiServer;

/** Job 17: news by category with banners and pages, detail with tags and share, a tag's news; the simple list and its search. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Started once before all tests and stopped after them, so both tests run against the same
     * server state.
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
    public void categoriesPageDetailShareAndTag() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        SignedInApp.switchCommunity(main, "Cedar Community");
        // openTile gets the index 2 and the label. After the community switch, this tile must open
        // the categories fragment. The fragment is printed as the failure message if it is some
        // other screen.
        Fragment screen = SignedInApp.openTile(main, 2, "Announcements");
        assertTrue(String.valueOf(screen), screen instanceof NewsCategoriesFragment);

        ViewPager sections = screen.getView().findViewById(R.id.activity_news_sections_viewpager);
        // The adapter exists before its categories arrive. Polling ends only when its count is
        // above zero, and then it returns the adapter cast to its concrete type so that page
        // titles and items can be read.
        CategoriesViewPagerAdapter tabs = SignedInApp.waitFor(() -> sections.getAdapter().getCount() > 0 ? (CategoriesViewPagerAdapter) sections.getAdapter() : null);
        assertEquals(2, tabs.getCount());
        assertEquals("Community", tabs.getPageTitle(0));
        assertEquals("Notices", tabs.getPageTitle(1));
        // The banners live in a separate header pager; two are expected here.
        PagerAdapter banners = ((ViewPager) screen.getView().findViewById(R.id.header_pager)).getAdapter();
        assertEquals(2, banners.getCount());

        // the first page holds two items; reaching its end loads the second page
        View community = SignedInApp.waitFor(() -> tabs.getItem(0).getView());
        // The wait ends when the third title appears, the one past the first page. The two
        // first-page titles must still be there after the second page is appended.
        List<String> shown = SignedInApp.waitFor(() -> {
            List<String> texts = SignedInApp.shownTexts(community);
            return texts.contains("Garden beds are ready") ? texts : null;
        });
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Seed swap in the garden", "Pool opens for the season")));

        SignedInApp.tap(community, "Garden beds are ready");
        // Robolectric records started activities but does not launch them. The detail screen is
        // therefore built by hand from the intent that MainActivity issued, and setup runs its
        // lifecycle so it reads that intent.
        Intent detailIntent = SignedInApp.assertStarted(NewsDetailActivity.class, main);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, detailIntent).setup().get();
        View page = detail.findViewById(android.R.id.content);
        List<String> texts = SignedInApp.shownTexts(page);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Garden beds are ready", "Nov 10 2026", "Garden",
                "The new raised beds behind block A are ready for planting. Sign up at the lobby.")));
        // For this item the detail screen must not show the join button text.
        assertTrue(texts.toString(), !texts.contains(detail.getString(R.string.join)));

        detail.findViewById(R.id.ray_toolbar_right_button).performClick();
        // The share button starts a chooser. The ACTION_SEND intent is wrapped inside it as
        // EXTRA_INTENT, and its text must be the news title.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Garden beds are ready", share.getStringExtra(Intent.EXTRA_TEXT));

        SignedInApp.tap(detail.findViewById(R.id.id_tagFlowLayout), "Garden");
        // Tapping a tag chip in the flow layout starts NewsActivity for that tag, built from the
        // intent the detail screen started.
        NewsActivity tagged = Robolectric.buildActivity(NewsActivity.class, SignedInApp.assertStarted(NewsActivity.class, detail)).setup().get();
        // An empty list counts as not loaded yet.
        List<String> tagNews = SignedInApp.waitFor(() -> {
            List<String> list = SignedInApp.shownTexts(tagged.findViewById(R.id.news_list));
            return list.isEmpty() ? null : list;
        });
        assertTrue(tagNews.toString(), tagNews.containsAll(Arrays.asList("Seed swap in the garden", "Garden beds are ready")));
        // The tag's list keeps the two items with that tag and leaves out the one without it.
        assertTrue(tagNews.toString(), !tagNews.contains("Pool opens for the season"));
    }

    @Test
    public void searchNarrowsTheNewsList() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        // With no community switch, the tile at index 0 labelled News opens the plain list.
        Fragment screen = SignedInApp.openTile(main, 0, "News");
        View list = screen.getView().findViewById(R.id.news_list);
        List<String> all = SignedInApp.waitFor(() -> {
            List<String> texts = SignedInApp.shownTexts(list);
            return texts.contains("Cafeteria reopens") ? texts : null;
        });
        assertTrue(all.toString(), all.containsAll(Arrays.asList("Parking level B closed", "Welcome our new interns")));

        // The extra toolbar button is clicked before the search field is typed into.
        screen.getView().findViewById(R.id.ray_toolbar_extra_button).performClick();
        EditText search = screen.getView().findViewById(R.id.editText_search);
        SignedInApp.typeAndEnter(search, "parking");
        // The wait ends once an item that does not match "parking" is gone, which marks the
        // filtered reply as shown. The matching item must remain and the other non-matching one
        // must be gone.
        List<String> found = SignedInApp.waitFor(() -> {
            List<String> texts = SignedInApp.shownTexts(list);
            return texts.contains("Cafeteria reopens") ? null : texts;
        });
        assertTrue(found.toString(), found.contains("Parking level B closed"));
        assertTrue(found.toString(), !found.contains("Welcome our new interns"));
    }
}
