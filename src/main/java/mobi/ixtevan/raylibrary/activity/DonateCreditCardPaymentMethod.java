/*
 * Card-payment step of a donation, built on CreditCardWebViewActivity. preGUI reads the donation
 * details from intent extras. When the base class reports a completed payment through
 * paySuccessful, the donation is recorded via Petition.addDonation together with the inherited
 * orderId. On success it opens SuccessfulActivity with a thank-you message and finishes.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;

public class DonateCreditCardPaymentMethod extends CreditCardWebViewActivity {


    private int isAnonymously;
    private String behalfOn;
    private String isMonthly;
    private int currencyID;
    private String entityId;
    private double total;
    private String cardId;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Missing int and double extras default to 0; missing string extras come back as null.
        isAnonymously = getIntent().getIntExtra("is_anonymously", 0);
        currencyID = getIntent().getIntExtra("currency_id", 0);
        total = getIntent().getDoubleExtra("payment_amount", 0);
        entityId = getIntent().getStringExtra("entity_profile_id");
        behalfOn = getIntent().getStringExtra("behalf_on");
        // is_monthly is read as a string and passed unchanged to addDonation.
        isMonthly = getIntent().getStringExtra("is_monthly");
    }

    @Override
    public void paySuccessful() {
        // orderId is inherited from CreditCardWebViewActivity and is sent along with the donation
        // fields.
        Petition.addDonation(mContext, DomainManager.getActiveDomainId(), isAnonymously, currencyID, total, entityId, behalfOn,
                isMonthly, orderId, "").setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object handler, boolean fromCache) {
                Intent intent = new Intent(mContext, SuccessfulActivity.class);
                intent.putExtra("MESSAGE", getString(R.string.thank_you_for_your_donation));
                startActivity(intent);
                // Finishing removes this payment screen from the back stack once the success
                // screen has been started.
                finish();
            }


        }).run();
    }
}
