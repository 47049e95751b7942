/*
 * Tests dues against the server's payment store: totals and the detail of one due, paying with a
 * saved card while the gateway refuses and then accepts, a partial amount checked against what is
 * owed, a new card paid through a hosted checkout page, and deleting a saved card. The static
 * helpers are also used by DonationsTest: next builds the activity a screen started from its
 * intent, dialog returns the alert dialog once it is showing, and text and amount read views.
 * browse plays the browser for the checkout WebView: it opens the last URL the WebView was asked
 * to load, lets HttpURLConnection follow the redirects, and reports the final URL to the
 * activity's WebViewClient.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.adapter.DuesAdapter;
import mobi.ixtevan.raylibrary.fragment.DuesCategoriesFragment;
import standin.ApiServer;

/** Dues and saved cards: totals and lists, the detail, paying in full or in part with a saved card or a new card (hosted checkout). */
@RunWith(RobolectricTestRunner.class)
public class DuesTest {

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
    public void duesShowTotalsListsAndDetail() throws Exception {
        // Signs in as a user whose totals are fixed: 130.00 overdue and 25.00 paid.
        MainActivity main = SignedInApp.signInToMain(server, "omar@acme.example", "omar-pass-2");
        View dues = openDues(main);
        assertEquals("USD 130.00", text(dues, R.id.textView_total_overdue));
        assertEquals("USD 25.00", text(dues, R.id.textView_total_paid));

        openDue(main, "Parking March");
        // The detail is read through its decor view, since text looks up ids under a root view.
        View detail = next(main, DuesDetailsActivity.class).getWindow().getDecorView();
        assertEquals("Overdue", text(detail, R.id.textView_status));
        assertEquals("USD 90.00", text(detail, R.id.textField_total_amount));
        assertEquals("Select payment method", text(detail, R.id.button_payment));
    }

    @Test
    public void savedCardIsDeclinedUntilTheGatewayAccepts() throws Exception {
        // The refusal is set before sign-in, so every payment attempt fails until accept(true).
        server.payments.gateway.accept(false);
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View dues = openDues(main);
        // The totals are read first because other tests in this class pay dues of this same user
        // on the shared server.
        double unpaid = amount(dues, R.id.textView_total_overdue);
        double paid = amount(dues, R.id.textView_total_paid);
        openDue(main, "Parking March");
        Activity detail = next(main, DuesDetailsActivity.class);
        detail.findViewById(R.id.button_payment).performClick();
        Activity method = next(detail, DuesPaymentMethod.class);
        // The saved card number appears once the cards have loaded; the supplier yields null while
        // the text is still empty.
        assertEquals("411111xxxxxx1111", SignedInApp.waitFor(() -> {
            String number = text(method.getWindow().getDecorView(), R.id.textView_card_number);
            return number.isEmpty() ? null : number;
        }));

        SignedInApp.tap(method.getWindow().getDecorView(), "411111xxxxxx1111");
        method.findViewById(R.id.btn_confirm).performClick();
        StandInServer.settle();
        // A refusal must show the failure dialog, start no activity and leave the due's paid
        // amount at 0.
        assertEquals("Payment failed", shadowOf(dialog()).getTitle().toString());
        assertNull(shadowOf(method).getNextStartedActivity());
        assertEquals(0, server.payments.getPaid("due-1"), 0);

        server.payments.gateway.accept(true);
        // Retrying on the same screen after acceptance pays the whole due, 120.
        method.findViewById(R.id.btn_confirm).performClick();
        Activity success = next(method, DuePaymentSuccess.class);
        assertEquals("An amount of USD 120.00 has been deducted from your card",
                text(success.getWindow().getDecorView(), R.id.textView_amount_of_text_has_been_settled));
        assertEquals(120, server.payments.getPaid("due-1"), 0);

        dues = openDues(main);
        // Example: with 200 overdue and 40 paid before, paying 120 must show 80 and 160; the
        // tolerance covers rounding from parsing doubles.
        assertEquals(unpaid - 120, amount(dues, R.id.textView_total_overdue), 0.001);
        assertEquals(paid + 120, amount(dues, R.id.textView_total_paid), 0.001);
    }

    @Test
    public void partialAmountIsCheckedThenPaid() throws Exception {
        server.payments.gateway.accept(true);
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        openDue(main, "Gym membership");
        Activity detail = next(main, DuesDetailsActivity.class);
        detail.findViewById(R.id.button_payment).performClick();
        Activity partial = next(detail, PartialPaymentActivity.class);
        EditText amount = partial.findViewById(R.id.editText_amount);
        // The amount field starts at the full amount still owed on this due, 300.00.
        assertEquals("300.00", amount.getText().toString());

        // An empty amount must not start the next screen; no toast text is checked for it.
        amount.setText("");
        partial.findViewById(R.id.button_next).performClick();
        assertNull(shadowOf(partial).getNextStartedActivity());
        amount.setText("350");
        partial.findViewById(R.id.button_next).performClick();
        // 350 is over the 300 owed; the bound in the toast is the owed amount printed as a double,
        // hence 300.0.
        assertEquals("Between 0 and 300.0 USD", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(partial).getNextStartedActivity());

        amount.setText("100");
        partial.findViewById(R.id.button_next).performClick();
        Activity method = next(partial, DuesPaymentMethod.class);
        StandInServer.settle();
        // Here the Visa radio button is chosen instead of a saved card.
        method.findViewById(R.id.radio_button_visa).performClick();
        method.findViewById(R.id.btn_confirm).performClick();
        next(method, DuePaymentSuccess.class);
        // Only the 100 entered is recorded against due-2, not the full 300.
        assertEquals(100, server.payments.getPaid("due-2"), 0);
    }

    @Test
    public void newCardPaysOnTheHostedCheckoutOnceAccepted() throws Exception {
        server.payments.gateway.accept(false);
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        openDue(main, "Team retreat share");
        Activity detail = next(main, DuesDetailsActivity.class);
        detail.findViewById(R.id.button_payment).performClick();
        Activity partial = next(detail, PartialPaymentActivity.class);
        // no more than the 50 still owed
        EditText amount = partial.findViewById(R.id.editText_amount);
        // The prefilled amount, the 50 still owed, is kept to be entered again after the refused
        // 60.
        String owed = amount.getText().toString();
        amount.setText("60");
        partial.findViewById(R.id.button_next).performClick();
        // 60 is over the 50 owed, so it is refused in the same way as in the partial test.
        assertEquals("Between 0 and 50.0 USD", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(partial).getNextStartedActivity());
        amount.setText(owed);
        partial.findViewById(R.id.button_next).performClick();
        Activity method = next(partial, DuesPaymentMethod.class);
        StandInServer.settle();
        SignedInApp.tap(method.getWindow().getDecorView(), "New credit card");
        method.findViewById(R.id.btn_confirm).performClick();
        Activity checkout = next(method, DuesCreditCardPaymentActivity.class);

        // declined: the page stays on the checkout, the app does nothing
        assertTrue(browse(checkout).contains("web/v1/Payments/AreebaHostedCheckout"));
        assertNull(shadowOf(checkout).getNextStartedActivity());
        assertEquals(30, server.payments.getPaid("due-4"), 0);

        server.payments.gateway.accept(true);
        // After acceptance the same load ends on validatePayment, which the activity's
        // WebViewClient must treat as success.
        assertTrue(browse(checkout).contains("web/v1/payments/validatePayment"));
        next(checkout, DuePaymentSuccess.class);
        // The 30 already paid plus the 50 owed gives 80.
        assertEquals(80, server.payments.getPaid("due-4"), 0);
    }

    @Test
    public void savedCardIsDeleted() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        openDue(main, "Gym membership");
        Activity detail = next(main, DuesDetailsActivity.class);
        detail.findViewById(R.id.button_payment).performClick();
        Activity partial = next(detail, PartialPaymentActivity.class);
        // Next is pressed with the prefilled full amount.
        partial.findViewById(R.id.button_next).performClick();
        Activity method = next(partial, DuesPaymentMethod.class);
        StandInServer.settle();
        // The change link leads to the saved cards list.
        method.findViewById(R.id.textView_change).performClick();
        Activity cards = next(method, CreditCardActivity.class);
        RecyclerView list = cards.findViewById(R.id.recyclerView_credit_card);
        assertEquals(2, list.getAdapter().getItemCount());
        // the default card, the first, reads Default; the other does not
        assertNotNull(SignedInApp.shown(list.findViewHolderForAdapterPosition(0).itemView, "Default"));

        list.scrollToPosition(1);
        // Idling the main looper lays out the scrolled list, so the second row's holder exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SignedInApp.shown(list.findViewHolderForAdapterPosition(1).itemView, "Default"));
        SignedInApp.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView_settings));
        // Delete in the card's settings, then Delete in the question
        SignedInApp.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cards.getString(R.string.delete));
        SignedInApp.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cards.getString(R.string.delete));
        // The success screen must show that one text and nothing else.
        assertEquals("[Your card was deleted]", SignedInApp.shownTexts(next(cards, CardSuccessfullyDeletedActivity.class).getWindow().getDecorView()).toString());
        // The server must have dropped the second card, and the cards screen, still open, must
        // list only one.
        assertFalse(server.payments.hasCard("card-72"));
        assertEquals(1, ((RecyclerView) cards.findViewById(R.id.recyclerView_credit_card)).getAdapter().getItemCount());
    }

    /** taps the Dues tile; the dues screen once its totals are shown */
    static View openDues(MainActivity main) throws Exception {
        SignedInApp.tapTile(main, "Dues");
        StandInServer.settle();
        Fragment dues = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(dues instanceof DuesCategoriesFragment);
        // The overdue total being shown is the sign the screen has loaded, which callers rely on
        // before reading totals.
        SignedInApp.waitFor(() -> dues.getView().findViewById(R.id.textView_total_overdue).isShown());
        return dues.getView();
    }

    /** opens the dues screen and taps the row of the due in its first tab (the upcoming dues), scrolling the list to it */
    static void openDue(MainActivity main, String title) throws Exception {
        View dues = openDues(main);
        ViewPager pager = dues.findViewById(R.id.viewpager);
        // instantiateItem returns the page fragment the adapter holds for position 0, creating it
        // if needed, so its view can be searched for the list.
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.duesList);
        // Every row whose title matches is scrolled to and laid out; with duplicate titles the
        // last match ends up in view for the tap.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (title.equals(((DuesAdapter) list.getAdapter()).getItem(i).getTitle())) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        SignedInApp.tap(list, title);
    }

    /** the activity of that class the screen starts next, built from its intent */
    static <T extends Activity> T next(Activity screen, Class<T> type) {
        // Fails if the screen did not start that class; otherwise the new activity is run through
        // setup with that same intent.
        Intent intent = SignedInApp.assertStarted(type, screen);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** the alert dialog the screen shows, once the reply it waits for has come */
    public static AlertDialog dialog() {
        return SignedInApp.waitFor(() -> {
            // The latest alert dialog may be one dismissed earlier, so only a dialog still showing
            // is returned, otherwise null.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() ? dialog : null;
        });
    }

    /** the amount a "USD 12.00" text shows */
    static double amount(View root, int id) {
        // Example: "USD 130.00" becomes 130.0; a text without that prefix makes parseDouble throw.
        return Double.parseDouble(text(root, id).replace("USD ", ""));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** the browser's part: follows the page the checkout's WebView was asked to load and hands the URL it ends on to the activity's own WebViewClient */
    static String browse(Activity checkout) throws Exception {
        WebView webView = checkout.findViewById(R.id.webView);
        // getLastLoadedUrl is the URL the activity passed to loadUrl; the connection follows its
        // redirects.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Reading the response code sends the request, after which getURL gives the URL the
        // redirects ended on.
        connection.getResponseCode();
        String url = connection.getURL().toString();
        connection.disconnect();
        // Only onPageFinished is called, with the final URL, so it is the activity's handling of
        // that page end which decides what happens next.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return url;
    }
}
