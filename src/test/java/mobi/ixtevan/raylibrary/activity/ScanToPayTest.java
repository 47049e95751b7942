/*
 * Checks paying a merchant found by a QR scan, with every test signed in as the same user and
 * entering through the scan helper. The helper long-presses the main screen's button, opens the
 * pay panel, feeds a QR result straight to the scanner and hands the scanner's result back by
 * hand. The tests then walk the pay panel, the method choice and the result screens through
 * DuesTest.next. They switch the server's payment gateway between refusing and accepting to cover
 * both outcomes. Charges are checked against the gateway's recorded charge strings.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import standin.ApiServer;

/** Scan to pay: the "Ray" button's pay panel, the scanned merchant, paying with a saved card through the gateway. */
@RunWith(RobolectricTestRunner.class)
public class ScanToPayTest {

    /**
     * Shared by the class; the gateway's accept setting carries over between tests, so each test
     * sets it before the charge it checks.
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
    public void scannedMerchantIsPaidWithASavedCard() throws Exception {
        QuickActionsActivity actions = scan("HARBOR-CAFE-0193");
        Activity pay = DuesTest.next(actions, PayDueActivity.class);
        View screen = pay.getWindow().getDecorView();
        // The panel shows the merchant matched to the scanned text and its amount; 12.50 here
        // appears as 12.5 in the charge record.
        assertEquals("Harbor Cafe", DuesTest.text(screen, R.id.textView_title));
        assertEquals("USD 12.50", DuesTest.text(screen, R.id.textView_currency));

        pay.findViewById(R.id.button_next).performClick();
        Activity method = DuesTest.next(pay, ScanQrPaymentMethod.class);
        StandInServer.settle();
        method.findViewById(R.id.radio_button_visa).performClick();
        // The gateway refuses the next charge, so the first confirm must fail, stay on the method
        // screen and record no charge.
        server.payments.gateway.accept(false);
        method.findViewById(R.id.btn_confirm).performClick();
        StandInServer.settle();
        assertEquals("Payment failed", shadowOf(DuesTest.dialog()).getTitle().toString());
        assertNull(shadowOf(method).getNextStartedActivity());
        // The charge string joins payer email, card, amount and currency.
        assertFalse(server.payments.gateway.getCharges().contains("lena@harbor.example card-73 12.5 USD"));

        // With the gateway accepting, a second confirm on the same method screen reaches the
        // success screen and records the charge.
        server.payments.gateway.accept(true);
        method.findViewById(R.id.btn_confirm).performClick();
        assertEquals("[Your payment went through]", SignedInApp.shownTexts(DuesTest.next(method, PayAmountSuccess.class).getWindow().getDecorView()).toString());
        assertTrue(server.payments.gateway.getCharges().contains("lena@harbor.example card-73 12.5 USD"));
    }

    @Test
    public void newCardPaysTheMerchantOnTheHostedCheckoutOnceAccepted() throws Exception {
        QuickActionsActivity actions = scan("HARBOR-PRINT-0417");
        Activity pay = DuesTest.next(actions, PayDueActivity.class);
        pay.findViewById(R.id.button_next).performClick();
        Activity method = DuesTest.next(pay, ScanQrPaymentMethod.class);
        method.findViewById(R.id.radio_button_new_card).performClick();
        method.findViewById(R.id.btn_confirm).performClick();
        // A new card is not charged on the method screen: confirm opens the checkout activity
        // instead.
        Activity checkout = DuesTest.next(method, DuesCreditCardPaymentActivity.class);

        server.payments.gateway.accept(false);
        // While refused, browsing stays on the hosted checkout page and no screen follows.
        assertTrue(DuesTest.browse(checkout).contains("web/v1/Payments/AreebaHostedCheckout"));
        assertNull(shadowOf(checkout).getNextStartedActivity());
        server.payments.gateway.accept(true);
        // Once accepted, browsing reaches validatePayment and the success screen opens.
        assertTrue(DuesTest.browse(checkout).contains("web/v1/payments/validatePayment"));
        DuesTest.next(checkout, PayAmountSuccess.class);
        // The charge is recorded under checkout in place of a saved card.
        assertTrue(server.payments.gateway.getCharges().contains("lena@harbor.example checkout 4.0 USD"));
    }

    @Test
    public void unknownMerchantIsRefused() throws Exception {
        // Settles so the lookup of the scanned text finishes before the dialog is read.
        QuickActionsActivity actions = scan("SOME-OTHER-CODE");
        StandInServer.settle();
        assertEquals("This code is not a merchant's of this community",
                shadowOf(DuesTest.dialog()).getMessage().toString());
        assertNull(shadowOf(actions).getNextStartedActivity());
    }

    /** from the main screen: the "Ray" button's quick actions, their pay panel, and the scanner handing the QR text to its result callback */
    private static QuickActionsActivity scan(String qrText) {
        MainActivity main = SignedInApp.signInToMain(server, "lena@harbor.example", "lena-pass-4");
        // A long click, not a plain click, opens the quick actions.
        main.findViewById(R.id.ray_btn).performLongClick();
        QuickActionsActivity actions = DuesTest.next(main, QuickActionsActivity.class);
        SignedInApp.tap(actions.findViewById(android.R.id.content), "Pay merchant");
        // The request intent is kept so the scanner's result can be delivered against it.
        Intent request = shadowOf(actions).peekNextStartedActivityForResult().intent;
        // The camera permission is granted before the scanner activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanQRPayFeatureActivity scanner = DuesTest.next(actions, ScanQRPayFeatureActivity.class);
        // Calls the scanner's result callback directly with a QR_CODE Result, in place of a camera
        // decode.
        scanner.handleResult(new Result(qrText, null, null, BarcodeFormat.QR_CODE));
        // The scanner must finish itself after handling one result.
        assertTrue(scanner.isFinishing());
        // Robolectric does not return activity results on its own, so the scanner's result code
        // and intent are passed to the quick actions screen here.
        shadowOf(actions).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return actions;
    }
}
