/*
 * Walks the food-ordering flow from the Food tile to a delivered order against the class's
 * ApiServer, and supplies the screen helpers that AddressesTest reuses. Screens are built with
 * next from the intent the previous screen started, and their controllers are kept in CONTROLLERS
 * so that resume can pause and resume a screen as if the user came back to it. The list helpers
 * wait for loads and scroll rows into existence before tapping, since a RecyclerView lays out only
 * what is visible. Assertions compare screen text with the server's records of orders and charges.
 */
package mobi.ixtevan.raylibrary.activity.food_delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.activity.ChooseAddressActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.RestaurantPaymentMethodActivity;
import mobi.ixtevan.raylibrary.fragment.HomeFragment;
import mobi.ixtevan.raylibrary.fragment.RestaurantsFragment;
import mobi.ixtevan.raylibrary.utils.S;
import standin.ApiServer;

/** Restaurants, a menu, the cart in S.prefs, checkout paid in cash or by card through the gateway, the order's status until delivered. */
@RunWith(RobolectricTestRunner.class)
public class FoodOrderTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Orders one burger with its first add-on ticked and its quantity raised, so the add button
     * shows 19.00 and the cart counts 2 items. Confirming without an address asks for one. Once
     * the office is chosen, cash payment places the order for a total of 21.50, 2.50 above the
     * subtotal. Delivering it on the server moves it from the current list to History.
     */
    @Test
    public void orderIsPlacedInCashAndDelivered() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "lena@harbor.example", "lena-pass-4");
        View restaurants = openFood(main);
        OrderMenuActivity menu = openMenu(main, restaurants, "Harbor Grill");
        MenuItemDetailsActivity item = openItem(menu, 0, "Classic burger");
        row(item.findViewById(R.id.add_items_recyclerView), 0).findViewById(R.id.checkBox).performClick();
        item.findViewById(R.id.btn_plus).performClick();
        assertEquals("Add USD 19.00", text(item, R.id.btn_add));
        item.findViewById(R.id.btn_add).performClick();
        assertTrue(item.isFinishing());
        // The footer and count are read after the menu is paused and resumed, the point at which
        // the menu sees the new cart.
        resume(menu);
        assertEquals("2 Items in cart", text(menu, R.id.textView_checkout_count));
        assertTrue(menu.findViewById(R.id.footer).isShown());

        SignedInApp.tap(menu.getWindow().getDecorView(), "2 Items in cart");
        CheckOutActivity checkout = next(menu, CheckOutActivity.class);
        assertEquals("USD 19.00", text(checkout, R.id.textView_subtotal));
        assertEquals("USD 21.50", text(checkout, R.id.textView_total_price));
        checkout.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Please set your address", dialogMessage());

        checkout.findViewById(R.id.textView_edit_location).performClick();
        ChooseAddressActivity addresses = next(checkout, ChooseAddressActivity.class);
        StandInServer.settle();
        tapRow(addresses.findViewById(R.id.recyclerView_addresses), "Office");
        assertTrue(addresses.isFinishing());
        resume(checkout);
        assertEquals("Beirut, Achrafieh, Sursock street, Harbor tower, 4", text(checkout, R.id.textView_user_location));

        checkout.findViewById(R.id.btn_confirm).performClick();
        RestaurantPaymentMethodActivity method = next(checkout, RestaurantPaymentMethodActivity.class);
        StandInServer.settle();
        SignedInApp.tap(method.getWindow().getDecorView(), "Cash");
        method.findViewById(R.id.btn_confirm).performClick();
        assertEquals("[Your order was placed]", SignedInApp.shownTexts(next(method, OrderPlacedActivity.class).getWindow().getDecorView()).toString());
        // The order's first space-separated token is parsed as an int and passed to deliver below.
        String placed = server.food.getOrders().get(0);
        assertTrue(placed.endsWith(" Harbor Grill 21.50 1 1"));
        // The shared server may hold orders placed by earlier tests, so counts are taken relative
        // to this size.
        int current = server.food.getOrders().size();

        SignedInApp.tap(restaurants, "My orders");
        OrderStatusActivity status = next(main, OrderStatusActivity.class);
        assertEquals(current, count(status, R.id.recyclerView_orders, current));

        // Each tap on My orders starts a fresh status screen, which loads the lists again.
        server.food.deliver(Integer.parseInt(placed.split(" ")[0]));
        SignedInApp.tap(restaurants, "My orders");
        OrderStatusActivity again = next(main, OrderStatusActivity.class);
        assertEquals(current - 1, count(again, R.id.recyclerView_orders, current - 1));
        SignedInApp.tap(again.findViewById(R.id.tabs), "History");
        assertEquals(1, count(again, R.id.recyclerView_history, 1));
    }

    /**
     * With the gateway set to decline, confirming shows a Payment failed dialog and starts
     * nothing. Set to accept, the same button places the order, and the gateway records a charge
     * of 15.0 USD.
     */
    @Test
    public void cardPaymentGoesThroughTheGateway() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "lena@harbor.example", "lena-pass-4");
        OrderMenuActivity menu = openMenu(main, openFood(main), "Sushi Bay");
        MenuItemDetailsActivity item = openItem(menu, 1, "Poke bowl");
        item.findViewById(R.id.btn_add).performClick();
        resume(menu);
        SignedInApp.tap(menu.getWindow().getDecorView(), "1 Items in cart");
        CheckOutActivity checkout = next(menu, CheckOutActivity.class);
        assertEquals("USD 15.00", text(checkout, R.id.textView_total_price));
        checkout.findViewById(R.id.textView_edit_location).performClick();
        ChooseAddressActivity addresses = next(checkout, ChooseAddressActivity.class);
        StandInServer.settle();
        tapRow(addresses.findViewById(R.id.recyclerView_addresses), "Home");
        resume(checkout);
        checkout.findViewById(R.id.btn_confirm).performClick();
        RestaurantPaymentMethodActivity method = next(checkout, RestaurantPaymentMethodActivity.class);
        StandInServer.settle();
        method.findViewById(R.id.radio_button_visa).performClick();

        server.payments.gateway.accept(false);
        method.findViewById(R.id.btn_confirm).performClick();
        StandInServer.settle();
        assertEquals("Payment failed", shadowOf(mobi.ixtevan.raylibrary.activity.DuesTest.dialog()).getTitle().toString());
        assertNull(shadowOf(method).getNextStartedActivity());

        server.payments.gateway.accept(true);
        method.findViewById(R.id.btn_confirm).performClick();
        next(method, OrderPlacedActivity.class);
        assertTrue(server.food.getOrders().get(0).endsWith("Sushi Bay 15.00 3 1"));
        assertTrue(server.payments.gateway.getCharges().contains("lena@harbor.example card-73 15.0 USD"));
    }

    /**
     * The cart holds items from one restaurant only: opening another menu empties it, and Cancel
     * on the checkout empties it too.
     */
    @Test
    public void cartHoldsOneRestaurantAndCanBeEmptied() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "lena@harbor.example", "lena-pass-4");
        View restaurants = openFood(main);
        OrderMenuActivity grill = openMenu(main, restaurants, "Harbor Grill");
        assertFalse(grill.findViewById(R.id.footer).isShown());
        openItem(grill, 1, "Lemonade").findViewById(R.id.btn_add).performClick();
        resume(grill);
        assertEquals("1 Items in cart", text(grill, R.id.textView_checkout_count));

        // another restaurant's menu starts a new cart
        OrderMenuActivity sushi = openMenu(main, restaurants, "Sushi Bay");
        assertFalse(sushi.findViewById(R.id.footer).isShown());
        assertTrue(S.prefs.getCartItems().isEmpty());
        openItem(sushi, 0, "Avocado roll").findViewById(R.id.btn_add).performClick();
        resume(sushi);
        assertEquals("1 Items in cart", text(sushi, R.id.textView_checkout_count));

        // cancelling the checkout empties the cart
        SignedInApp.tap(sushi.getWindow().getDecorView(), "1 Items in cart");
        CheckOutActivity checkout = next(sushi, CheckOutActivity.class);
        checkout.findViewById(R.id.btn_cancel).performClick();
        assertTrue(checkout.isFinishing());
        resume(sushi);
        assertFalse(sushi.findViewById(R.id.footer).isShown());
    }

    /** taps the Food tile; the restaurants screen once they are listed */
    static View openFood(MainActivity main) throws Exception {
        // The last HomeFragment among the manager's fragments wins; if there is none, home stays
        // null and the tap below receives null.
        View home = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            home = fragment instanceof HomeFragment ? fragment.getView() : home;
        }
        SignedInApp.tap(home, "Food");
        StandInServer.settle();
        // After settle the container must hold a RestaurantsFragment, or the assert fails.
        Fragment restaurants = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(restaurants instanceof RestaurantsFragment);
        return restaurants.getView();
    }

    /** taps the restaurant and its menu button; the menu once its categories are shown */
    static OrderMenuActivity openMenu(MainActivity main, View restaurants, String name) throws Exception {
        SignedInApp.tap(restaurants, name);
        FoodRestaurantDetails details = next(main, FoodRestaurantDetails.class);
        SignedInApp.tap(details.getWindow().getDecorView(), "View menu");
        OrderMenuActivity menu = next(details, OrderMenuActivity.class);
        // settle lets the menu's categories load before the caller reads the pager.
        StandInServer.settle();
        return menu;
    }

    /** taps the item of the menu's category page */
    static MenuItemDetailsActivity openItem(OrderMenuActivity menu, int category, String name) {
        ViewPager pager = menu.findViewById(R.id.viewpager);
        // Switching the page and idling lets the pager create that page's fragment, which
        // instantiateItem then returns for the given index.
        pager.setCurrentItem(category);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = ((Fragment) pager.getAdapter().instantiateItem(pager, category)).getView().findViewById(R.id.recyclerView_forms);
        tapRow(items, name);
        return next(menu, MenuItemDetailsActivity.class);
    }

    /** taps the row of the list that shows the text, scrolling the list down to it */
    static void tapRow(RecyclerView list, String text) {
        // Waits for a non-empty adapter. The loop then scrolls row by row through 0, 1, 2 and on
        // until some view shows the text or every position has been visited.
        SignedInApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; SignedInApp.shown(list, text) == null && i < list.getAdapter().getItemCount(); i++) {
            row(list, i);
        }
        SignedInApp.tap(list, text);
    }

    /** the message of the dialog the screen shows last (a support-library AlertDialog) */
    static String dialogMessage() {
        // Idling first runs posted work, so the dialog raised by the last click exists.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** the rows of the list once it holds the expected number (or after 10 s) */
    static int count(Activity screen, int list, int expected) {
        RecyclerView view = screen.findViewById(list);
        // The wait can end without a match; returning the real count lets the caller's
        // assertEquals report it.
        SignedInApp.waitFor(() -> view.getAdapter().getItemCount() == expected);
        return view.getAdapter().getItemCount();
    }

    /** the row at the position, scrolling to it until the list has laid it out (a scroll before the list's load is lost) */
    static View row(RecyclerView list, int position) {
        // Scrolling repeats on every try because one made before the list loads is lost; a null
        // view holder means the row is not laid out yet.
        return SignedInApp.waitFor(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position);
        }).itemView;
    }

    /**
     * Keyed by activity instance; only screens built by next are in it, so resume must be given
     * one of them.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** the activity of that class the screen starts next, built from its intent */
    static <T extends Activity> T next(Activity screen, Class<T> type) {
        // setup() takes the new activity through create, start and resume; its intent is the one
        // assertStarted returns for that class and screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, SignedInApp.assertStarted(type, screen)).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** the user comes back to the screen */
    static void resume(Activity screen) {
        // pause().resume() replays the lifecycle that the user's return would run, and idle lets
        // the work posted during it finish.
        CONTROLLERS.get(screen).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
