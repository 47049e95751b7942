/*
 * Runs after the card web view reports a successful payment and routes by ORDER_TYPE. A SCAN_QR
 * order either asks the server to pay the order or, when FIRST_PAY is "yes", goes straight to the
 * amount-success screen. A "due" order goes straight to the due-success screen with the amount and
 * inherited currency. AMOUNT_DUE and ORDER_TYPE are read in preGUI and used only after payment.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;

public class DuesCreditCardPaymentActivity extends CreditCardWebViewActivity {

    private String entityId;
    private String amount;
    private String firstPay;
    private String orderType;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        if (getIntent().getStringExtra("ENTITY_ID") != null) {
            entityId = getIntent().getStringExtra("ENTITY_ID");
        }

        amount = getIntent().getStringExtra("AMOUNT_DUE");
        orderType = getIntent().getStringExtra("ORDER_TYPE");
    }

    @Override
    public void paySuccessful() {
        // Without AMOUNT_DUE nothing happens and this screen stays open; when it is present,
        // ORDER_TYPE must be present too.
        if (amount != null) {
            if (orderType.equals("SCAN_QR")) {

                // A SCAN_QR order must carry FIRST_PAY; any value other than "yes" sends the pay
                // request.
                firstPay = getIntent().getStringExtra("FIRST_PAY");

                if (!firstPay.equals("yes")) {
                    payAmount();
                } else {
                    Intent intent = new Intent(mContext, PayAmountSuccess.class);
                    startActivity(intent);
                    finish();
                }
            } else if (orderType.equals("due")) {
                Intent intent = new Intent(mContext, DuePaymentSuccess.class);
                intent.putExtra("AMOUNT", amount);
                intent.putExtra("CURRENCY", currency);
                startActivity(intent);
                finish();
            }
        }
    }

    private void payDues() {
        // Sends the due amount parsed from AMOUNT_DUE with the inherited currency and order id; on
        // success it shows the due-success screen with the same values.
        Petition.payDues(
                mContext,
                DomainManager.getActiveDomainId(), entityId,
                Double.parseDouble(amount), currency, "", orderId
        ).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object response, boolean cached) {
                Intent intent = new Intent(DuesCreditCardPaymentActivity.this.mContext, DuePaymentSuccess.class);
                intent.putExtra("AMOUNT", amount);
                intent.putExtra("CURRENCY", currency);
                startActivity(intent);
                finish();
            }
        }).run();

    }

    private void payAmount() {
        // Sends the inherited order id so the server settles that order; only success is handled
        // here, by opening the amount-success screen and finishing.
        Petition.payAmount(mContext, DomainManager.getActiveDomainId(), orderId, "")
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object response, boolean cached) {
                        Intent intent = new Intent(DuesCreditCardPaymentActivity.this.mContext, PayAmountSuccess.class);
                        startActivity(intent);
                        finish();
                    }
                }).run();
    }

}
