/*
 * Adapts the shared payment-method screen for donations. preGUI copies the donation details from
 * the launching intent into inherited and own fields, and both payment paths read those fields
 * later, so preGUI must run first. checkType hides the cash and card options. The remembered
 * donation payment method is applied again through setItem, which also saves it. A stored card
 * sends the donation straight to the server and opens a thank-you screen; a new card goes through
 * an order id, and then all donation details are forwarded to the card web-view screen.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.object.CreditCard;
import mobi.ixtevan.raylibrary.object.DonationCurrency;
import mobi.ixtevan.raylibrary.utils.S;

public class DonatePaymentMethodActivity extends PaymentMethodActivity {

    public static final String DONATIONS = "donation";

    private int isAnonymously;
    private DonationCurrency donationCurrency;
    private String behalfOn;
    private String isMonthly;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        entityType = DonatePaymentMethodActivity.DONATIONS;
        orderType = DonatePaymentMethodActivity.DONATIONS;
        // Missing extras fall back to 0 here and for is_monthly, which is kept as its string form,
        // so 1 becomes "1".
        isAnonymously = getIntent().getIntExtra("is_anonymously", 0);
        // The launching intent must carry a DonationCurrency under "currency", because its name is
        // read on the next line.
        donationCurrency = (DonationCurrency) getIntent().getSerializableExtra("currency");
        currency = donationCurrency.getCurrencyName();
        total = getIntent().getDoubleExtra("payment_amount", 0.0);
        entityId = getIntent().getStringExtra("entity_profile_id");
        behalfOn = getIntent().getStringExtra("behalf_on");
        isMonthly = String.valueOf(getIntent().getIntExtra("is_monthly", 0));
    }

    @Override
    public void checkType() {
        cashLayout.setVisibility(View.GONE);
        onSpotTextView.setVisibility(View.GONE);
        cashSeparator.setVisibility(View.GONE);
        creditCardLayout.setVisibility(View.GONE);
        confirmButton.setText(R.string.confirmm);
    }

    @Override
    public void setPaymentMethod() {
        // Nothing is restored unless one of the payment radio buttons is already checked.
        if (cashRadioButton.isChecked() ||
                creditCardRadioButton.isChecked() ||
                visaRadioButton.isChecked() ||
                walletRadioButton.isChecked() ||
                newCardRadioButton.isChecked()) {
            String paymentMethod = S.prefs.getDonatePaymentMethod();

            // A stored method of "5" is shown as "3"; every other stored value is passed on
            // unchanged.
            if (paymentMethod.equals("5")) {
                setItem("3");
            } else {
                setItem(paymentMethod);
            }
        }
    }

    @Override
    public void setItem(String paymentMethod) {
        // Saving before calling the parent means the choice is remembered for the next donation
        // even if the parent's handling changes the screen.
        S.prefs.setDonatePaymentMethod(paymentMethod);

        super.setItem(paymentMethod);
    }

    @Override
    public void payCashOrDeliverCreditCard(String mOrderId) {
        // nothing to do in case of donations
    }

    @Override
    public void openCreditCardWebView(String mOrderId) {
        // Hands every donation detail to the card web-view screen together with the order id, then
        // finishes so going back skips this screen.
        Intent intent = new Intent(mContext, DonateCreditCardPaymentMethod.class);
        intent.putExtra("ORDER_ID", mOrderId);
        intent.putExtra("is_anonymously", isAnonymously);
        intent.putExtra("currency_id", donationCurrency.getCurrencyId());
        intent.putExtra("currency", donationCurrency.getCurrencyName());
        intent.putExtra("payment_amount", total);
        intent.putExtra("entity_profile_id", entityId);
        intent.putExtra("behalf_on", behalfOn);
        intent.putExtra("is_monthly", isMonthly);
        startActivity(intent);
        finish();
    }

    @Override
    public void payViaNewCard() {
        getOrderId();
    }

    @Override
    public void payViaOldCreditCard(CreditCard creditCard) {
        // A saved card needs no order id; its id goes straight into the donation request.
        payDonation(creditCard.getId());
    }

    private void payDonation(String creditCardId) {
        Petition.addDonation(
                mContext,
                DomainManager.getActiveDomainId(),
                isAnonymously,
                donationCurrency.getCurrencyId(),
                total,
                entityId,
                behalfOn,
                isMonthly,
                "",
                creditCardId
        ).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object response, boolean isFromCache) {
                // Only success is handled here; on success the user sees the thank-you message and
                // this screen is closed.
                Intent intent = new Intent(DonatePaymentMethodActivity.this.mContext, SuccessfulActivity.class);
                intent.putExtra("MESSAGE", getString(R.string.thank_you_for_your_donation));
                startActivity(intent);
                finish();
            }
        }).run();
    }

}
