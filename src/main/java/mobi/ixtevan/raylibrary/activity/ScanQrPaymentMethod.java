/*
 * A payment-method chooser for an amount obtained from a scanned QR code. It reuses the parent
 * screen with the cash and credit-card rows hidden. preGUI reads the amount, currency and order id
 * from the intent. A saved card pays through payAmount, and a new card goes to
 * DuesCreditCardPaymentActivity with the amount and order details. setItem records the choice in
 * the dues payment preference instead of the food one.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.object.CreditCard;
import mobi.ixtevan.raylibrary.utils.S;

public class ScanQrPaymentMethod extends PaymentMethodActivity {

    private static final String SCAN_QR = "SCAN_QR";
    /**
     * This private field shadows the inherited orderType, so only code in this class sees SCAN_QR.
     */
    private String orderType;
    private String orderId;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        orderType = SCAN_QR;
        // Each extra is applied only when present. AMOUNT is parsed as a double, so "12.50"
        // becomes 12.5 and non-numeric text throws NumberFormatException.
        if (getIntent().getStringExtra("AMOUNT") != null)
            total = Double.parseDouble(getIntent().getStringExtra("AMOUNT"));
        if (getIntent().getStringExtra("CURRENCY") != null)
            currency = getIntent().getStringExtra("CURRENCY");
        if (getIntent().getStringExtra("ORDER_ID") != null)
            orderId = getIntent().getStringExtra("ORDER_ID");
    }

    @Override
    public void checkType() {
        // Cash, on-spot, cash separator and credit-card rows are hidden, which leaves the parent's
        // other payment rows.
        cashLayout.setVisibility(View.GONE);
        onSpotTextView.setVisibility(View.GONE);
        cashSeparator.setVisibility(View.GONE);
        creditCardLayout.setVisibility(View.GONE);
        confirmButton.setText(R.string.pay_amount);
    }

    @Override
    public void setPaymentMethod() {
        if (cashRadioButton.isChecked() || creditCardRadioButton.isChecked() || visaRadioButton.isChecked() || walletRadioButton.isChecked() || newCardRadioButton.isChecked()) {
            // Same rule as the restaurant chooser: a stored "5" is replaced by "3", but the dues
            // preference is read here.
            if (S.prefs.getDuesPaymentMethod().equals("5")) {
                setItem("3");
            } else {
                setItem(S.prefs.getDuesPaymentMethod());
            }
        }
    }

    @Override
    public void openCreditCardWebView(String orderId) {
        Intent intent = new Intent(mContext, DuesCreditCardPaymentActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        // The amount travels as a string: a total of 12.5 is sent as "12.5".
        intent.putExtra("AMOUNT_DUE", String.valueOf(total));
        intent.putExtra("CURRENCY", currency);
        intent.putExtra("FIRST_PAY", "yes");
        intent.putExtra("ORDER_TYPE", orderType);
        startActivity(intent);
        finish();
    }

    @Override
    public void payViaNewCard() {
        // Skips getOrderId and uses the order id from the intent, which is null if the ORDER_ID
        // extra was absent.
        openCreditCardWebView(orderId);
    }

    @Override
    public void payViaOldCreditCard(CreditCard creditCard) {
        payAmount(creditCard.getId());
    }

    @Override
    public void payCashOrDeliverCreditCard(String cardId) {

    }


    /**
     * Charges the saved card for the scanned order. On success it opens PayAmountSuccess and
     * closes this screen; failures go to PetitionListener's default handling.
     */
    private void payAmount(String cardId) {
        FooPetition petition = Petition.payAmount(mContext, DomainManager.getActiveDomainId(), orderId, cardId)
                .setPetitionListener(new PetitionListener(ScanQrPaymentMethod.this) {
                    @Override
                    public void onSuccessful(Object result, boolean isCache) {
                        Intent intent = new Intent(ScanQrPaymentMethod.this.mContext, PayAmountSuccess.class);
                        startActivity(intent);
                        finish();
                    }
                });
        petition.run();
    }

    @Override
    public void setItem(String item) {
        // Stored before super.setItem so that setPaymentMethod reads the latest choice from the
        // dues preference.
        S.prefs.setDuesPaymentMethod(item);
        super.setItem(item);

    }


}
