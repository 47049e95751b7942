/*
 * Drives the wallet screens of a signed-in app through Robolectric against the ApiServer that
 * StandInServer.start() launches once for the class and stops after it. Each test signs in,
 * reaches the WalletFragment with openWallet, clicks through the activities started in turn and
 * checks both the views and the server's wallet records, such as redeemed codes and exports. All
 * tests share one server, so balances, accepted terms and PINs carry from one test to the next,
 * and NAME_ASCENDING fixes that order. PINs are entered by type, which clicks the keypad buttons
 * listed in DIGITS and then lets the main looper run.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.fragment.WalletFragment;
import standin.ApiServer;

/** Wallet (closing runs last: it empties Alice's wallet): the terms and the PIN on first use, balance and transactions, pay codes, top-up locations, export, forgotten PIN, closing. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WalletTest {

    /**
     * Indexed by digit value: type looks up DIGITS[digit - '0'], so '7' - '0' = 7 selects
     * R.id.button_seven; the ids must stay in order from zero to nine.
     */
    private static final int[] DIGITS = {R.id.button_zero, R.id.button_one, R.id.button_two, R.id.button_three, R.id.button_four,
            R.id.button_five, R.id.button_six, R.id.button_seven, R.id.button_eight, R.id.button_nine};

    /**
     * Static, so the one server started in startServer serves every test of the class and keeps
     * its state between them.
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

    /**
     * Expects a balance of 150.00 and two transactions, the first a cash top-up dated 12 days back
     * (12 × 86,400,000 ms, one day each). The terms must be checked before Continue, then the PIN
     * is typed twice; a mismatched second entry (1243) sends the screen back to its first prompt,
     * so both of the next two entries must be 1234.
     */
    @Test
    public void firstUseAcceptsTheTermsAndSetsAPinTypedTwice() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View wallet = openWallet(main);
        assertEquals("USD 150.00", DuesTest.text(wallet, R.id.textView_balance));
        RecyclerView transactions = wallet.findViewById(R.id.recyclerView_transactions);
        assertEquals(2, transactions.getAdapter().getItemCount());
        View topUp = transactions.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cash top-up at the reception", DuesTest.text(topUp, R.id.textView_name));
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 12 * 86400000L)),
                DuesTest.text(topUp, R.id.textView_time));

        // On first use the terms screen is the activity that main starts after the wallet is
        // shown.
        Activity terms = DuesTest.next(main, WalletTermsAndConditionsActivity.class);
        assertTrue(DuesTest.text(terms.getWindow().getDecorView(), R.id.textView_terms_and_conditions).startsWith("Ray Wallet terms v2"));
        assertNotNull(SignedInApp.shown(terms.getWindow().getDecorView(), "Wallet terms and conditions"));
        terms.findViewById(R.id.checkBox_agree_terms_and_conditions).performClick();
        terms.findViewById(R.id.button_continue).performClick();
        Activity security = DuesTest.next(terms, WalletSecurity.class);

        type(security, "1234");
        type(security, "1243");
        // The error together with the reset title shows that the first entry was discarded.
        assertEquals("The PINs do not match, please try again", DuesTest.text(security.getWindow().getDecorView(), R.id.textView_error));
        assertEquals("Enter a new 4-digit PIN", DuesTest.text(security.getWindow().getDecorView(), R.id.textView_title));
        type(security, "1234");
        type(security, "1234");
        assertEquals("[Your security PIN is set]", SignedInApp.shownTexts(DuesTest.next(security, WalletPinSetupSuccessfulActivity.class).getWindow().getDecorView()).toString());

        // with the terms accepted the wallet opens straight away; a PIN change asks the current PIN first
        openWallet(main).findViewById(R.id.textView_change_pin).performClick();
        // In change mode the first entry must match the PIN just set: 9999 is refused, and 1234
        // moves on to the new-PIN prompt.
        Activity change = DuesTest.next(main, WalletSecurity.class);
        type(change, "9999");
        assertEquals("Incorrect pin code", DuesTest.text(change.getWindow().getDecorView(), R.id.textView_error));
        type(change, "1234");
        assertEquals("Enter a new 4-digit PIN", DuesTest.text(change.getWindow().getDecorView(), R.id.textView_title));
    }

    /**
     * Sets the PIN 2580 by typing it twice in one call. A wrong PIN shows the error view, and the
     * right one opens a code for USD 15.00. The first code is left to expire and the second is
     * redeemed, so the balance falls by 15 to 25.00 from the 40.00 the top-up left.
     */
    @Test
    public void payCodeIsShownAfterThePinAndExpires() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "omar@acme.example", "omar-pass-2");
        View wallet = openWallet(main);
        type(DuesTest.next(main, WalletSecurity.class), "2580", "2580");

        wallet.findViewById(R.id.textView_pay_merchant).performClick();
        Activity pay = DuesTest.next(main, WalletPayMerchantActivity.class);
        ((EditText) pay.findViewById(R.id.editText_amount)).setText("15");
        pay.findViewById(R.id.button_generate_code).performClick();
        Activity pin = DuesTest.next(pay, PinCodeAndFingerPrintActivity.class);
        assertFalse(pin.findViewById(R.id.textView_error).isShown());
        type(pin, "1111");
        assertTrue(pin.findViewById(R.id.textView_error).isShown());
        type(pin, "2580");
        View code = DuesTest.next(pin, WalletCodeActivity.class).getWindow().getDecorView();
        assertEquals("USD 15.00", DuesTest.text(code, R.id.textView_currency));
        assertEquals("The code is valid for 2 Minutes", DuesTest.text(code, R.id.textView_information));

        // Advances the server's wallet clock by 121, one past the 2 × 60 of the stated validity,
        // so redeeming the first code must fail.
        server.wallet.elapse(121);
        assertFalse(server.wallet.redeem(DuesTest.text(code, R.id.textView_qr_code)));

        ((EditText) pay.findViewById(R.id.editText_amount)).setText("15");
        pay.findViewById(R.id.button_generate_code).performClick();
        pin = DuesTest.next(pay, PinCodeAndFingerPrintActivity.class);
        type(pin, "2580");
        code = DuesTest.next(pin, WalletCodeActivity.class).getWindow().getDecorView();
        assertTrue(server.wallet.redeem(DuesTest.text(code, R.id.textView_qr_code)));
        // Reopening the wallet reloads it, so the balance reflects the redemption.
        wallet = openWallet(main);
        assertEquals("USD 25.00", DuesTest.text(wallet, R.id.textView_balance));

        // the top-up's details: its own day, and the balance it left before the code's payment
        shadowOf(main).clearNextStartedActivities();
        SignedInApp.tap(wallet, "Cash top-up at the reception");
        View details = DuesTest.next(main, WalletTransactionItemInformation.class).getWindow().getDecorView();
        // Two days back here, unlike the 12-day row of the other account, so each top-up carries
        // its own day; 40.00 − 15.00 = 25.00 matches the balance checked above.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 2 * 86400000L)),
                DuesTest.text(details, R.id.textView_date));
        assertEquals("USD40.00", DuesTest.text(details, R.id.textView_remaining_balance));
    }

    /**
     * Key events go through the field's input handling, unlike setText, so the '.' of 42.75 is
     * dropped and 4275 remains.
     */
    @Test
    public void payAmountTakesWholeNumbersOnly() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "omar@acme.example", "omar-pass-2");
        openWallet(main).findViewById(R.id.textView_pay_merchant).performClick();
        EditText amount = DuesTest.next(main, WalletPayMerchantActivity.class).findViewById(R.id.editText_amount);
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("42.75".toCharArray())) {
            amount.dispatchKeyEvent(key);
        }
        assertEquals("4275", amount.getText().toString());

        // more digits than a whole number holds are refused, not sent
        amount.setText("99999999999");
        SignedInApp.tap(amount.getRootView(), "Generate code");
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf((Activity) amount.getContext()).getNextStartedActivity());
    }

    /**
     * 500 is above the account's balance; after settle the refusal shows as a dialog titled
     * Wallet, and the pay screen starts nothing.
     */
    @Test
    public void payCodeAboveTheBalanceIsRefused() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "omar@acme.example", "omar-pass-2");
        openWallet(main).findViewById(R.id.textView_pay_merchant).performClick();
        Activity pay = DuesTest.next(main, WalletPayMerchantActivity.class);
        ((EditText) pay.findViewById(R.id.editText_amount)).setText("500");
        pay.findViewById(R.id.button_generate_code).performClick();
        StandInServer.settle();
        assertEquals("Wallet", shadowOf(DuesTest.dialog()).getTitle().toString());
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
    }

    /**
     * Runs three actions from the same wallet view. The locations list fills to two rows once
     * loaded, Send records one export on the server, and the forgotten-PIN screen checks the
     * sign-in password before a new PIN is set.
     */
    @Test
    public void topUpLocationsExportAndForgottenPin() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "omar@acme.example", "omar-pass-2");
        View wallet = openWallet(main);
        // Cleared so that each DuesTest.next below reads the activity started by its own click.
        shadowOf(main).clearNextStartedActivities();

        wallet.findViewById(R.id.textView_top_up_locations).performClick();
        Activity locations = DuesTest.next(main, WalletTopUpLocationsActivity.class);
        RecyclerView list = locations.findViewById(R.id.recyclerView_locations);
        // The list's adapter is set only after loading, so the condition checks for null before
        // counting.
        assertTrue(SignedInApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));

        wallet.findViewById(R.id.textView_export_transaction_history).performClick();
        Activity export = DuesTest.next(main, WalletExportTransactionHistoryActivity.class);
        export.findViewById(R.id.button_send).performClick();
        DuesTest.next(export, WalletSuccessfulActivity.class);
        assertEquals("[omar@acme.example 1]", server.wallet.getExports().toString());

        wallet.findViewById(R.id.textView_forgot_pin).performClick();
        Activity forgot = DuesTest.next(main, WalletForgotPassword.class);
        ((EditText) forgot.findViewById(R.id.editText_password)).setText("not-my-password");
        // The error view stays hidden until a submit fails.
        assertFalse(forgot.findViewById(R.id.textView_incorrect).isShown());
        forgot.findViewById(R.id.button_submit).performClick();
        assertTrue(SignedInApp.waitFor(() -> SignedInApp.shownTexts(forgot.getWindow().getDecorView()).contains("Incorrect password")));
        ((EditText) forgot.findViewById(R.id.editText_password)).setText("omar-pass-2");
        forgot.findViewById(R.id.button_submit).performClick();
        // The right password leads to PIN setup, where 9999 is typed twice to replace the PIN.
        type(DuesTest.next(forgot, WalletSecurity.class), "9999", "9999");
    }

    /**
     * Runs last under NAME_ASCENDING, since w sorts after f, p and t, because closing leaves the
     * account's wallet unusable. Confirming the dialog opens the PIN screen with the whole
     * balance, 150.00, and a code in the CODE extra that the server redeems; after that any pay
     * code is refused with the closed message.
     */
    @Test
    public void whenClosedTheWalletPaysOutTheBalanceAgainstACode() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View wallet = openWallet(main);
        shadowOf(main).clearNextStartedActivities();
        wallet.findViewById(R.id.textView_close_wallet).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity pin = DuesTest.next(main, PinCodeAndFingerPrintActivity.class);
        assertEquals("USD 150.00", DuesTest.text(pin.getWindow().getDecorView(), R.id.textView_amount_value));
        assertTrue(server.wallet.redeem(pin.getIntent().getStringExtra("CODE")));

        // A payment of 5 after closing reaches the server and comes back as a dialog.
        openWallet(main).findViewById(R.id.textView_pay_merchant).performClick();
        Activity pay = DuesTest.next(main, WalletPayMerchantActivity.class);
        ((EditText) pay.findViewById(R.id.editText_amount)).setText("5");
        pay.findViewById(R.id.button_generate_code).performClick();
        StandInServer.settle();
        assertEquals("This wallet is closed", shadowOf(DuesTest.dialog()).getMessage().toString());
    }

    /** taps the Wallet tile; the wallet screen once its balance is shown */
    static View openWallet(MainActivity main) throws Exception {
        // settle lets the fragment's server calls finish before the container is checked; the
        // assert fails the test if the tile opened any other fragment.
        SignedInApp.tapTile(main, "Wallet");
        StandInServer.settle();
        Fragment wallet = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(wallet instanceof WalletFragment);
        return wallet.getView();
    }

    /** types each PIN on the screen's keyboard */
    static void type(Activity keyboard, String... pins) {
        // Each char must be '0' to '9', or DIGITS[digit - '0'] falls outside the array. After each
        // whole PIN, main-looper tasks due within 200 ms run, so one entry is handled before the
        // next begins; type(screen, "2580", "2580") thus sets and confirms a PIN in one call.
        for (String pin : pins) {
            for (char digit : pin.toCharArray()) {
                keyboard.findViewById(DIGITS[digit - '0']).performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
