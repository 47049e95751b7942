/*
 * Lets the user pay part of a due: it reads a Dues from the launching intent and pre-fills an
 * editable amount. On confirm it sends the entered amount, currency and due id on to
 * DuesPaymentMethod. postGUI reads currentDue and the bound views, so it relies on preGUI and GUI
 * having run first. The amount the user may enter is capped by the due's remaining amount, or by
 * the full payment amount when no remaining amount is set.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Toast;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.filter.DecimalDigitFilter;
import mobi.ixtevan.raylibrary.object.Dues;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class PartialPaymentActivity extends RayBaseActivity {
    private Dues currentDue;
    private FFEditText amountEditText;
    private FFTextView titleTextView,currencyTextView,descriptionTextView;
    private String type;
    private FFButton nextButton;
    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_partial_payment;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        // The "due" extra must hold a serializable Dues; postGUI dereferences currentDue without a
        // null check.
        currentDue=(Dues)getIntent().getSerializableExtra("due");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        nextButton=(FFButton)findViewById(R.id.button_next);
        titleTextView=(FFTextView) findViewById(R.id.textView_title);
        amountEditText=(FFEditText) findViewById(R.id.editText_amount);
        currencyTextView=(FFTextView) findViewById(R.id.textView_currency);
        descriptionTextView=(FFTextView)findViewById(R.id.textView_description);

    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        if(type!=null){
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(currentDue.getTitle());
            descriptionTextView.setVisibility(View.VISIBLE);
        }

        // The extra toolbar button just closes the screen, so nothing is paid.
        toolbar.setExtraButton(R.drawable.ex, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fall back to the full payment amount when no usable remaining amount is set
        final double amount = currentDue.getRemainingAmount() == null || currentDue.getRemainingAmount() == 0 || currentDue.getRemainingAmount().isNaN() ? Double.parseDouble(currentDue.getPaymentAmount() ) : currentDue.getRemainingAmount();
        // setFilters replaces any filters already on the field with this single
        // DecimalDigitFilter.
        amountEditText.setFilters(new InputFilter[]{new DecimalDigitFilter(2)});

        // The field starts filled with the cap amount, formatted for the due's currency.
        amountEditText.setText(S.prefs.getFormatterPrice(currentDue.getPaymentCurrency(), amount));
        currencyTextView.setText(currentDue.getPaymentCurrency());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is ignored silently, with no toast and no navigation.
                if(!amountEditText.getText().toString().equals("")){
                    Intent intent;
                    // Accepts only values in the range (0, amount]; for example, with amount 50.0
                    // the entry 50 passes, while 0 and 50.01 fall through to the toast.
                    if(Double.valueOf(amountEditText.getText().toString())<=amount && Double.valueOf(amountEditText.getText().toString())>0){
                        intent = new Intent(mContext, DuesPaymentMethod.class);
                        // The amount is forwarded as the raw typed string, not as the parsed
                        // double.
                        intent.putExtra("AMOUNT_DUE", amountEditText.getText().toString());
                        intent.putExtra("CURRENCY", currentDue.getPaymentCurrency());
                        intent.putExtra("DUE_ID", currentDue.getId());
                        startActivity(intent);
                        // Finishing here means going back from the payment-method screen skips
                        // this one.
                        finish();
                    }else{
                        // The message is given the cap amount and the currency, to show the
                        // allowed range.
                        Toast.makeText(mContext,getString(R.string.dues__between_0_and_v1_v2, String.valueOf(amount), currentDue.getPaymentCurrency()), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.pay_due), RayToolbar.Type.SUB, true);
    }
}
