/*
 * Collects a donation and passes it to DonatePaymentMethodActivity. The user picks a currency from
 * a server-loaded list, enters an amount, and chooses one-time or monthly recurrence; a patient
 * name and an anonymous flag are optional. postGUI first builds an empty currency list and its
 * adapter. It then requests the currencies, and the success handler refills that same list in
 * place and notifies the adapter. The submit button runs checkObligatoryIfSelected, which
 * validates in a fixed order and stores the chosen currency and parsed amount in fields that
 * openDonatePaymentMethod then reads. The title, entity id and header image URL come from the
 * launching intent.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.DonateCurrencyAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.DonationCurrenciesHandler;
import mobi.ixtevan.raylibrary.object.DonationCurrency;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFButton;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFImageView;

public class DonateActivity extends RayBaseActivity {

    private String title;

    private CheckBox checkBoxDonateAnonymously;
    private FFEditText patientNameEditText;
    private FFImageView donateImageView;
    private RecyclerView currencyRecyclerView;
    /**
     * The same list object is handed to the adapter and later refilled in place by
     * getDonationCurrencies.
     */
    private ArrayList<DonationCurrency> currencies;
    private DonateCurrencyAdapter donateCurrencyAdapter;
    private FFEditText donationAmountEditText;
    private RadioButton radioButtonOneTime;
    private RadioButton radioButtonMonthly;
    private FFButton buttonSubmitDonation;
    private String entityId;
    private String imageUrl;
    /**
     * currency and amount are set only by checkObligatoryIfSelected and are read by
     * openDonatePaymentMethod after every check has passed.
     */
    private DonationCurrency currency;
    private Double amount;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        title = getIntent().getStringExtra("title");
        entityId = getIntent().getStringExtra("entity_id");
        imageUrl = getIntent().getStringExtra("image_url");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        checkBoxDonateAnonymously = (CheckBox) findViewById(R.id.checkBox_donate_anonymously);
        patientNameEditText = (FFEditText) findViewById(R.id.edit_text_patient_name);
        donateImageView = (FFImageView) findViewById(R.id.image_view_donate_image);
        currencyRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_currency);
        donationAmountEditText = (FFEditText) findViewById(R.id.edit_text_donation_amount);
        radioButtonOneTime = (RadioButton) findViewById(R.id.radioButton_one_time);
        radioButtonMonthly = (RadioButton) findViewById(R.id.radioButton_monthly);
        buttonSubmitDonation = (FFButton) findViewById(R.id.button_continue_to_payment);

    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // The adapter and list must exist before getDonationCurrencies runs, since its success
        // handler clears currencies and notifies donateCurrencyAdapter.
        setDonationCurrencyAdapter();
        getDonationCurrencies();
        addRecurrenceListener();
        // The placeholder drawable is shown until the header image URL loads.
        donateImageView.setImageUrl(imageUrl, S.utils.displayImageOptionsWithPlaceHolder(R.drawable.item_news_banners_placeholder));

        buttonSubmitDonation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkObligatoryIfSelected();
            }
        });
    }

    /**
     * Checks run in order: a selected currency, a non-empty amount, a numeric amount, the
     * currency's range, and then a recurrence choice. The first failure shows a toast and stops,
     * so payment opens only when every check passes.
     */
    private void checkObligatoryIfSelected() {
        currency = donateCurrencyAdapter.getSelectedCurrency();
        if (currency == null) {
            Toast.makeText(mContext, R.string.select_a_currency, Toast.LENGTH_LONG).show();
        } else {
            if (donationAmountEditText.getText().toString().equals("")) {
                Toast.makeText(mContext, R.string.enter_an_amount, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Double.valueOf also accepts forms such as "12.5" or "1e2". Unparseable text
                    // gets the same toast as an empty field.
                    amount = Double.valueOf(donationAmountEditText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, R.string.enter_an_amount, Toast.LENGTH_LONG).show();
                    return;
                }
                // Both bounds are inclusive. With a minimum of 5 and a maximum of 500, the amounts
                // 5 and 500 pass, while 4.99 and 500.01 show the range message filled with both
                // limits.
                if (!(amount >= currency.getMinPayment() && amount <= currency.getMaxPayment())) {
                    Toast.makeText(mContext, getString(R.string.enter_amount_between_v1_and_v2, currency.getMinPayment(), currency.getMaxPayment()), Toast.LENGTH_LONG).show();
                } else if (!radioButtonOneTime.isChecked() && !radioButtonMonthly.isChecked()) {
                    Toast.makeText(mContext, R.string.select_a_recurrence, Toast.LENGTH_LONG).show();
                } else {
                    openDonatePaymentMethod();
                }
            }
        }

    }

    private void openDonatePaymentMethod() {
        // Validation has already required one button to be checked, so is_monthly is 1 exactly
        // when the monthly button is checked. For example, a one-time choice gives 0.
        int isMonthly = !radioButtonOneTime.isChecked() ? 1 : 0;
        Intent intent = new Intent(this, DonatePaymentMethodActivity.class);
        // The anonymous flag travels as an int, 1 when the box is ticked and 0 otherwise.
        intent.putExtra("is_anonymously", checkBoxDonateAnonymously.isChecked() ? 1 : 0);
        // The whole DonationCurrency object is put into the intent, not just its id.
        intent.putExtra("currency", currency);
        intent.putExtra("payment_amount", amount);
        intent.putExtra("entity_profile_id", entityId);
        // The patient name is sent even when empty; it is never required.
        intent.putExtra("behalf_on", patientNameEditText.getText().toString());
        intent.putExtra("is_monthly", isMonthly);
        startActivity(intent);
    }

    private void addRecurrenceListener() {

        // Each click checks its own button and clears the other, so at most one recurrence option
        // is selected at a time.
        radioButtonOneTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonOneTime.setChecked(true);
                radioButtonMonthly.setChecked(false);
            }
        });

        radioButtonMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonMonthly.setChecked(true);
                radioButtonOneTime.setChecked(false);
            }
        });
    }

    private void setDonationCurrencyAdapter() {
        // The list starts empty, so the currency list shows nothing until the request succeeds.
        currencies = new ArrayList<>();
        donateCurrencyAdapter = new DonateCurrencyAdapter(mContext, currencies);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        currencyRecyclerView.setLayoutManager(layoutManager);
        currencyRecyclerView.setAdapter(donateCurrencyAdapter);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_donate;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(title, RayToolbar.Type.SUB, true);
    }

    public void getDonationCurrencies() {
        Petition.getDonationCurrencies(mContext, DomainManager.getActiveDomainId()).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object handler, boolean fromCache) {
                DonationCurrenciesHandler donationCurrenciesHandler = (DonationCurrenciesHandler) handler;
                // Whether or not the data came from cache, the list is replaced wholesale, so
                // repeated responses do not append duplicates.
                currencies.clear();
                currencies.addAll(donationCurrenciesHandler.getCurrencies());
                donateCurrencyAdapter.notifyDataSetChanged();
            }
        }).run();
    }

    @Override
    public String getGANAme() {
        return "Donate Form";
    }
}
