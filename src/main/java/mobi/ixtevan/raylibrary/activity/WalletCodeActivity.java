/*
 * Shows a payment code screen built from values in the launching intent: a title, the code as text
 * and as an image loaded from a URL, the amount formatted with its currency, and how many whole
 * minutes the code stays valid. preGUI copies the intent extras into fields and GUI binds the
 * views. postGUI then fills those views from the fields, so it depends on both of them having run
 * first. The close button finishes the screen, and when the title matches the close-wallet string
 * it also sets the close-wallet flag in S.prefs.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class WalletCodeActivity extends RayBaseActivity {

    private FFTextView titleTextView;
    private FFTextView qrCodeTextView;
    private FFImageView qrCodeImageView;
    private FFImageView closeImageView;
    private FFTextView currencyTextView;
    private FFTextView informationTextView;

    private String title;
    private String currency;
    private String code;
    private String qrUrl;
    /**
     * Filled by getIntExtra with a default of 0, so it holds 0 rather than null when the extra is
     * absent.
     */
    private Integer amount;
    /**
     * Validity in seconds, 0 when the extra is missing; it is only ever shown as whole minutes.
     */
    private int seconds;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        title = getIntent().getStringExtra("TITLE");
        amount = getIntent().getIntExtra("AMOUNT", 0);
        currency = getIntent().getStringExtra("CURRENCY");
        code = getIntent().getStringExtra("CODE");
        qrUrl = getIntent().getStringExtra("QR_URL");
        seconds = getIntent().getIntExtra("SECONDS", 0);

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        titleTextView = (FFTextView) findViewById(R.id.textView_title);
        closeImageView = (FFImageView) findViewById(R.id.imageView_close);
        qrCodeTextView = (FFTextView) findViewById(R.id.textView_qr_code);
        qrCodeImageView = (FFImageView) findViewById(R.id.imageView_qr_code);
        currencyTextView = (FFTextView) findViewById(R.id.textView_currency);
        informationTextView = (FFTextView) findViewById(R.id.textView_information);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        titleTextView.setText(title);
        qrCodeTextView.setText(code);
        qrCodeImageView.setImageUrl(qrUrl);

        // Integer division drops the remainder, so 150 seconds shows as 2 minutes and anything
        // under 60 shows as 0.
        int minute = seconds / 60;
        informationTextView.setText(getString(R.string.the_code_is_valid_for) + " " + minute + " " + getString(R.string.minutes));
        // S.prefs formats the amount for the given currency, and the currency string is also
        // printed in front of it.
        currencyTextView.setText(currency + " " + S.prefs.getFormatterPrice(currency,
                        amount));

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set only when this screen was opened with exactly the close_wallet
                // resource text as its title.
                if (title.equals(getResources().getString(R.string.close_wallet)))
                    S.prefs.setCloseWallet(true);
                finish();
            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return (R.layout.activity_wallet_code);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }
}
