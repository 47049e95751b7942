/*
 * Drives the donation flow against the server's donation and payment stores. The first test fills
 * the form for a cause, pays monthly through DonatePaymentMethodActivity while the gateway first
 * refuses and then accepts, reads the stored donation, and stops the pledge from
 * RecurringDonationsActivity. The second submits the form again and again to see each check's
 * toast in turn. openDonations and donateTo lead from the home fragment to the form, and pickUsd
 * selects the first currency row. Screen building, dialog lookup and text reading come from
 * DuesTest's helpers.
 */
package mobi.ixtevan.raylibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.SignedInApp;
import mobi.ixtevan.raylibrary.StandInServer;
import mobi.ixtevan.raylibrary.fragment.DonationClassesFragment;
import mobi.ixtevan.raylibrary.fragment.HomeFragment;
import standin.ApiServer;

/** Donations: a cause, the donation form's checks, paying through the gateway, the monthly pledge and stopping it. */
@RunWith(RobolectricTestRunner.class)
public class DonationsTest {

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
    public void monthlyDonationGoesThroughTheGatewayAndIsStopped() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View causes = openDonations(main);
        // donateTo leaves the form with USD already picked, so the steps below only fill the
        // amount, recurrence, anonymity and the patient name.
        Activity donate = donateTo(main, causes, "Children's cancer center");
        ((EditText) donate.findViewById(R.id.edit_text_donation_amount)).setText("25");
        donate.findViewById(R.id.radioButton_monthly).performClick();
        donate.findViewById(R.id.checkBox_donate_anonymously).performClick();
        ((EditText) donate.findViewById(R.id.edit_text_patient_name)).setText("Rita Haddad");
        donate.findViewById(R.id.button_continue_to_payment).performClick();
        // DuesTest.next fails unless the form started the payment method screen, and returns that
        // screen built from its intent.
        Activity method = DuesTest.next(donate, DonatePaymentMethodActivity.class);
        StandInServer.settle();
        method.findViewById(R.id.radio_button_visa).performClick();

        // Refused first: the failure dialog must show and no donation may be stored, so a failed
        // payment leaves nothing behind.
        server.payments.gateway.accept(false);
        method.findViewById(R.id.btn_confirm).performClick();
        StandInServer.settle();
        assertEquals("Payment failed", shadowOf(DuesTest.dialog()).getTitle().toString());
        assertTrue(server.donations.getDonations().isEmpty());

        server.payments.gateway.accept(true);
        // Same screen and same confirm button: once the gateway accepts, the retry must lead to
        // SuccessfulActivity.
        method.findViewById(R.id.btn_confirm).performClick();
        DuesTest.next(method, SuccessfulActivity.class);
        // The stored record's text lists the user, the cause id 601, 25.0, USD, monthly, anonymous
        // and the patient name, so every field of the form must reach the server.
        assertEquals("[alice@acme.example 601 25.0 USD monthly anonymous Rita Haddad]", server.donations.getDonations().toString());

        SignedInApp.tap(causes, "Recurring donations");
        Activity pledges = DuesTest.next(main, RecurringDonationsActivity.class);
        RecyclerView list = pledges.findViewById(R.id.recycler_view_recurring_donations);
        // Two pledges are expected and this cause's is at position 1, so the list is scrolled
        // there before its holder is looked up.
        assertTrue(SignedInApp.waitFor(() -> list.getAdapter().getItemCount() == 2));
        list.scrollToPosition(1);
        View pledge = SignedInApp.waitFor(() -> list.findViewHolderForAdapterPosition(1)).itemView;
        assertEquals("Children's cancer center", DuesTest.text(pledge, R.id.textView_donation_title));
        pledge.findViewById(R.id.button_deactivate_donation).performClick();
        // The deactivate button disappearing is the only sign on this screen that the stop went
        // through.
        assertTrue(SignedInApp.waitFor(() -> !pledge.findViewById(R.id.button_deactivate_donation).isShown()));

        // stopped in the stand-in's store too: a new visit of the list shows it inactive
        SignedInApp.tap(causes, "Recurring donations");
        // A new RecurringDonationsActivity is built from the new intent, so what it shows comes
        // from a fresh load, not from the first list's state.
        RecyclerView again = DuesTest.next(main, RecurringDonationsActivity.class).findViewById(R.id.recycler_view_recurring_donations);
        SignedInApp.waitFor(() -> again.getAdapter().getItemCount() == 2);
        again.scrollToPosition(1);
        View stopped = SignedInApp.waitFor(() -> again.findViewHolderForAdapterPosition(1)).itemView;
        assertTrue(stopped.findViewById(R.id.textView_donation_inactive).isShown());
        assertFalse(stopped.findViewById(R.id.button_deactivate_donation).isShown());
    }

    @Test
    public void donationFormChecksCurrencyAmountAndRecurrence() throws Exception {
        MainActivity main = SignedInApp.signInToMain(server, "alice@acme.example", "alice-pass-1");
        View causes = openDonations(main);
        SignedInApp.tap(causes, "Beach clean-up fund");
        Activity profile = DuesTest.next(main, MentorProfileActivity.class);
        SignedInApp.tap(profile.findViewById(android.R.id.content), "Donate");
        Activity donate = DuesTest.next(profile, DonateActivity.class);
        // The form's currencies come from a load, so the screen is settled before submitting.
        StandInServer.settle();
        View submit = donate.findViewById(R.id.button_continue_to_payment);
        // Nothing is picked yet, so the first check to fail is the currency.
        submit.performClick();
        assertEquals("Select a currency", ShadowToast.getTextOfLatestToast());

        pickUsd(donate);
        submit.performClick();
        assertEquals("Enter an amount", ShadowToast.getTextOfLatestToast());
        ((EditText) donate.findViewById(R.id.edit_text_donation_amount)).setText("2");
        // The amount 2 set above is under the allowed 5 to 1000.
        submit.performClick();
        assertEquals("Enter amount between 5 and 1000", ShadowToast.getTextOfLatestToast());
        ((EditText) donate.findViewById(R.id.edit_text_donation_amount)).setText(".");
        // A lone dot is not a number and gives the same toast as an empty field.
        submit.performClick();
        assertEquals("Enter an amount", ShadowToast.getTextOfLatestToast());
        ((EditText) donate.findViewById(R.id.edit_text_donation_amount)).setText("40");
        // The amount 40 is in range, so the only check left is the recurrence.
        submit.performClick();
        assertEquals("Select a recurrence", ShadowToast.getTextOfLatestToast());
        // Every submit so far failed a check, so no activity may have been started.
        assertNull(shadowOf(donate).getNextStartedActivity());

        donate.findViewById(R.id.radioButton_one_time).performClick();
        submit.performClick();
        SignedInApp.assertStarted(DonatePaymentMethodActivity.class, donate);
    }

    /** taps the Donations tile; the causes screen once they are listed */
    private static View openDonations(MainActivity main) throws Exception {
        View home = null;
        // The home fragment is found by type among all fragments; if several match, the last one
        // is used, and if none does, tap is given null.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            home = fragment instanceof HomeFragment ? fragment.getView() : home;
        }
        SignedInApp.tap(home, "Donations");
        // The causes screen loads its list, so the screen is settled before it is read.
        StandInServer.settle();
        Fragment causes = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Tapping the tile must put a DonationClassesFragment in the container; its view is where
        // causes are tapped.
        assertTrue(causes instanceof DonationClassesFragment);
        return causes.getView();
    }

    /** taps the cause and its donate button; the donation form with its currencies, USD picked */
    private static Activity donateTo(MainActivity main, View causes, String cause) throws Exception {
        SignedInApp.tap(causes, cause);
        // A cause opens MentorProfileActivity, whose Donate text leads to the form.
        Activity profile = DuesTest.next(main, MentorProfileActivity.class);
        SignedInApp.tap(profile.findViewById(android.R.id.content), "Donate");
        Activity donate = DuesTest.next(profile, DonateActivity.class);
        StandInServer.settle();
        pickUsd(donate);
        return donate;
    }

    private static void pickUsd(Activity donate) {
        RecyclerView currencies = donate.findViewById(R.id.recyclerView_currency);
        // Exactly two currencies are expected; row 0 is scrolled into view and its holder awaited,
        // since a holder exists only for a laid-out row.
        assertTrue(SignedInApp.waitFor(() -> currencies.getAdapter().getItemCount() == 2));
        currencies.scrollToPosition(0);
        SignedInApp.waitFor(() -> currencies.findViewHolderForAdapterPosition(0));
        // Clicking the radio button inside the first row picks that currency.
        currencies.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radioButton_currency).performClick();
    }
}
