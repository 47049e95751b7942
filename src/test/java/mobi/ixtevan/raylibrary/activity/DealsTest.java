/*
 * Walks the deals feature end to end: switch community, open the Deals tile on pager page 2, then
 * check the category tabs, the banner pager and the texts of the first category's list. Each
 * screen is built from the intent the previous one started, so control passes from main to
 * DealDetailsActivity to DealCodeActivity through assertStarted and Robolectric.buildActivity.
 * Taps on the phone number and the link must produce dial and view intents. The code screen must
 * show the promo code and load its QR image from a URL under the server's base URL.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.adapter.CategoriesViewPagerAdapter;
import mobi.ixtevan.raylibrary.fragment.DealsCategoriesFragment;
import standin.ApiServer;

/** Job 20: deal categories with banners, a deal's call and link, its promo code and QR image. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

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
    public void dealDetailCallsLinksAndShowsItsCode() {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        SignedInApp.switchCommunity(main, "Cedar Community");
        // openTile returns the fragment now in the container, which must be the categories screen.
        Fragment screen = SignedInApp.openTile(main, 2, "Deals");
        assertTrue(String.valueOf(screen), screen instanceof DealsCategoriesFragment);

        ViewPager pager = screen.getView().findViewById(R.id.viewpager);
        // Categories arrive after a load; the supplier yields null until the adapter has pages and
        // the cast adapter once it has, so tabs is never an empty adapter.
        CategoriesViewPagerAdapter tabs = SignedInApp.waitFor(() -> pager.getAdapter().getCount() > 0 ? (CategoriesViewPagerAdapter) pager.getAdapter() : null);
        assertEquals(2, tabs.getCount());
        assertEquals("Food", tabs.getPageTitle(0));
        assertEquals("Fitness", tabs.getPageTitle(1));
        // The banner pager is separate from the category pager and must also hold two items.
        assertEquals(2, ((ViewPager) screen.getView().findViewById(R.id.header_pager)).getAdapter().getCount());
        // The first tab's view may not exist yet and its rows may still be loading, so the texts
        // are accepted only once the last expected deal title is among them.
        List<String> food = SignedInApp.waitFor(() -> {
            List<String> texts = tabs.getItem(0).getView() == null ? null : SignedInApp.shownTexts(tabs.getItem(0).getView());
            return texts != null && texts.contains("Free dessert") ? texts : null;
        });
        // The order matters: each deal title is followed by its business name, and the whole list
        // of shown texts must match exactly.
        assertEquals(Arrays.asList("20% off lunch", "Cedar Bistro", "Free dessert", "Sweet Corner"), food);

        SignedInApp.tap(tabs.getItem(0).getView(), "20% off lunch");
        // The detail screen is built from the intent that main started when the row was tapped.
        DealDetailsActivity detail = Robolectric.buildActivity(DealDetailsActivity.class,
                SignedInApp.assertStarted(DealDetailsActivity.class, main)).setup().get();
        List<String> shown = SignedInApp.shownTexts(detail.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("20% off lunch", "20% off any lunch menu on weekdays.")));

        // Tapping the number's text must lead to a dial intent, not a direct call; its data is the
        // tel: scheme with the number exactly as shown, spaces kept.
        SignedInApp.tap(detail.findViewById(android.R.id.content), "+961 1 222 333");
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+961 1 222 333", call.getDataString());
        SignedInApp.tap(detail.findViewById(android.R.id.content), "https://bistro.example/menu");
        // getNextStartedActivity removes the intent it returns, so each check reads the intent
        // from the tap just before it.
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://bistro.example/menu", link.getDataString());

        // The code screen is started from the detail screen, not from main, so assertStarted is
        // given the detail activity.
        detail.findViewById(R.id.button_deals_view_code).performClick();
        DealCodeActivity code = Robolectric.buildActivity(DealCodeActivity.class,
                SignedInApp.assertStarted(DealCodeActivity.class, detail)).setup().get();
        assertEquals("CEDAR20", ((TextView) code.findViewById(R.id.textView_code)).getText().toString());
        ImageView qr = code.findViewById(R.id.imageView_qr);
        // The QR URL is read from the image view's private mUrl field by reflection; it is the
        // base URL plus deals/qr/, the code and .png.
        assertEquals(server.getBaseUrl() + "deals/qr/CEDAR20.png", ReflectionHelpers.getField(qr, "mUrl"));
        // The drawable is set only once the image has been fetched, so a non-null drawable is what
        // is waited for.
        assertNotNull(SignedInApp.waitFor(qr::getDrawable));
    }
}
