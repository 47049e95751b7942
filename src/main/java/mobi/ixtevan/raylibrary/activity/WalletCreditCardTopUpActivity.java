/*
 * Collects an amount to top up by card, in the currency passed by the caller, and hands it to the
 * PIN/fingerprint screen. preGUI takes the currency from the intent and postGUI shows it. The
 * amount is read from the text field only when the button is pressed. An empty field shows a
 * toast; any other text is forwarded unparsed with the type CREDIT_CARD_TOP_UP.
 */
package mobi.ixtevan.raylibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class WalletCreditCardTopUpActivity extends RayBaseActivity {

    private FFTextView currencyTextView;
    private FFEditText amountEditText;
    private FFButton topUpButton;

    private String currency;
    /**
     * Holds the raw text of the field as a String; this screen never parses it as a number.
     */
    private String amount;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        currency = getIntent().getStringExtra("CURRENCY");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        currencyTextView = (FFTextView) findViewById(R.id.textView_currency);
        amountEditText = (FFEditText) findViewById(R.id.editText_amount);
        topUpButton = (FFButton) findViewById(R.id.button_top_up);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        currencyTextView.setText(currency);

        topUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount = amountEditText.getText().toString();
                // Only the exact empty string is rejected; spaces or non-digit text go on to the
                // next screen.
                if (amount.equals(""))
                    Toast.makeText(mContext, R.string.please_enter_an_amount,
                                   Toast.LENGTH_LONG).show();
                else openPinCodeActivity();
            }
        });
    }

    private void openPinCodeActivity() {
        // The cast relies on mContext being an Activity.
        hideKeyboard((Activity) mContext);
        Intent intent = new Intent(mContext, PinCodeAndFingerPrintActivity.class);
        intent.putExtra("TYPE", "CREDIT_CARD_TOP_UP");
        // Sent as a String extra, so the receiving screen has to read it with getStringExtra.
        intent.putExtra("AMOUNT", amount);
        intent.putExtra("CURRENCY", currency);
        startActivity(intent);
        // Cleared after startActivity, so the field is empty if the user comes back to this
        // screen.
        amountEditText.getText().clear();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.debit_credit_card_top_up), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return (R.layout.activity_wallet_credit_top_up);
    }
}
