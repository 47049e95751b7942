/*
 * A payment-method screen for dues. It reads the amount, currency and due id that
 * DuesDetailsActivity sends, hides the cash and card options, and pays either through a saved card
 * or through a new-card order. preGUI fills the base class's total, currency, entity and order
 * fields, which every later call uses.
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
import mobi.ixtevan.raylibrary.utils.S;

public class DuesPaymentMethod extends PaymentMethodActivity {

    private static final String DUES = "due";

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // The amount arrives as a string under "AMOUNT_DUE" and must parse as a double; both the
        // order type and the entity type are "due".
        total = Double.parseDouble(getIntent().getStringExtra("AMOUNT_DUE"));
        currency = getIntent().getStringExtra("CURRENCY");
        entityId = getIntent().getStringExtra("DUE_ID");
        orderType = DUES;
        entityType = DUES;
    }

    @Override
    public void checkType() {
        cashLayout.setVisibility(View.GONE);
        onSpotTextView.setVisibility(View.GONE);
        cashSeparator.setVisibility(View.GONE);
        creditCardLayout.setVisibility(View.GONE);
        confirmButton.setText(R.string.pay);
    }

    @Override
    public void setPaymentMethod() {
        // Runs only when some option is already checked. A value of "5" is replaced by "3", and
        // any other value, e.g. "2", is passed on unchanged.
        if (cashRadioButton.isChecked() || creditCardRadioButton.isChecked() || visaRadioButton.isChecked() || walletRadioButton.isChecked() || newCardRadioButton.isChecked()) {
            String paymentMethod = S.prefs.getDuesPaymentMethod();
            if (paymentMethod.equals("5")) {
                setItem("3");
            } else {
                setItem(paymentMethod);
            }
        }
    }

    @Override
    public void setItem(String paymentType) {
        // Each selection goes through setDuesPaymentMethod before the base class handles it; that
        // is the value setPaymentMethod reads back with getDuesPaymentMethod.
        S.prefs.setDuesPaymentMethod(paymentType);
        super.setItem(paymentType);
    }

    @Override
    public void openCreditCardWebView(String orderId) {
        Intent intent = new Intent(mContext, DuesCreditCardPaymentActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("ENTITY_ID", entityId);
        // total is passed on as a string, e.g. 25.0 becomes "25.0", under the same "AMOUNT_DUE"
        // key this screen reads.
        intent.putExtra("AMOUNT_DUE", String.valueOf(total));
        intent.putExtra("CURRENCY", currency);
        intent.putExtra("ORDER_TYPE", orderType);
        startActivity(intent);
        finish();
    }

    @Override
    public void payCashOrDeliverCreditCard(String orderId) {

    }

    @Override
    public void payViaNewCard() {
        getOrderId();
    }

    @Override
    public void payViaOldCreditCard(CreditCard creditCard) {
        payDues(creditCard.getId());
    }

    private void payDues(String cardId) {
        // Charges the saved card for the full total, with an empty string as the last argument. On
        // success it opens DuePaymentSuccess with the amount and currency and then finishes.
        Petition.payDues(mContext, DomainManager.getActiveDomainId(), entityId, total, currency, cardId, "").setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object data, boolean pullToRefresh) {
                Intent intent = new Intent(mContext, DuePaymentSuccess.class);
                intent.putExtra("AMOUNT", String.valueOf(total));
                intent.putExtra("CURRENCY", currency);
                startActivity(intent);
                finish();
            }
        }).run();
    }
}
