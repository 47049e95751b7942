/*
 * Takes an amount in the caller's currency, asks the server for a payment code for the active
 * domain, and forwards everything to the PIN/fingerprint screen. The currency comes from the
 * intent in preGUI. The amount is checked and stored when the button is pressed, and
 * getCodeRequest reads that stored value. On success, the handler's code, QR image URL and
 * validity seconds are passed on with type MERCHANT and the pay-merchant title. These use the same
 * extra keys that WalletCodeActivity reads.
 */
package mobi.ixtevan.raylibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.WalletRequestCodeHandler;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class WalletPayMerchantActivity extends RayBaseActivity {

    private FFTextView currencyTextView;
    private FFEditText amountEditText;
    private FFButton generateCodeButton;

    private String currency;
    /**
     * Kept as checked text and parsed to an int again each time it is used.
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
        generateCodeButton = (FFButton) findViewById(R.id.button_generate_code);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        currencyTextView.setText(currency);

        generateCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = amountEditText.getText().toString();
                if (text.equals("")) Toast.makeText(mContext, R.string.please_enter_amount,
                        Toast.LENGTH_LONG).show();
                else {
                    try {
                        // The parse only checks the text and its result is thrown away; input such
                        // as 12.5, or 3000000000 (beyond int range), throws and shows the same
                        // toast as an empty field.
                        Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        Toast.makeText(mContext, R.string.please_enter_amount,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Stored only after the check, so the later parses in getCodeRequest and
                    // onSuccessful cannot throw.
                    amount = text;
                    getCodeRequest();
                }
            }
        });
    }

    private void getCodeRequest() {
        // The amount is sent as an int with the operation label PAY, and nothing is sent until
        // run() is called.
        Petition.getWalletRequestCode(mContext, Integer.parseInt(amount),
                DomainManager.getActiveDomainId(), "PAY").setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object objPetitionHanlder, boolean isUpdatedResults) {

                // The cast assumes this request always returns a WalletRequestCodeHandler.
                WalletRequestCodeHandler handler = (WalletRequestCodeHandler) objPetitionHanlder;

                // The cast relies on mContext being an Activity.
                hideKeyboard((Activity) mContext);
                Intent intent = new Intent(mContext, PinCodeAndFingerPrintActivity.class);
                intent.putExtra("TYPE", "MERCHANT");
                // Sent as an int extra here, while the card top-up screen sends its amount as a
                // String under the same key.
                intent.putExtra("AMOUNT", Integer.parseInt(amount));
                intent.putExtra("CURRENCY", currency);
                intent.putExtra("TITLE", getResources().getString(R.string.pay_merchant));
                intent.putExtra("CODE", handler.getCode());
                intent.putExtra("QR_URL", handler.getQrUrl());
                intent.putExtra("SECONDS", handler.getSecondsValid());
                startActivity(intent);
                // Cleared only after a successful code request, so a failed request leaves the
                // typed amount in place.
                amountEditText.getText().clear();

            }
        }).run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.pay_merchant), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return (R.layout.activity_pay_merchant);
    }
}
