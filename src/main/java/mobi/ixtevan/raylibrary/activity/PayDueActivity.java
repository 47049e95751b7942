/*
 * Shows a merchant's logo and name and the amount to pay, all received as string extras from the
 * launching intent. The confirm button hands the order id, amount and currency on to
 * ScanQrPaymentMethod. Values are read in preGUI and bound to views in postGUI. The amount is
 * never parsed, so it is passed on exactly as it was received.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class PayDueActivity extends RayBaseActivity {
    private FFImageView logoImageView;
    private FFTextView titleTextView,amountTextView,currencyTextView;
    private FFButton nextButton;
    /**
     * Each of these is a string extra; if a key is absent, its field stays null.
     */
    private String imageUrl,merchantName,amount,currency,orderId;
    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_full_payment;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        orderId=getIntent().getStringExtra("ORDER_ID");
        merchantName=getIntent().getStringExtra("MERCHANT_NAME");
        imageUrl=getIntent().getStringExtra("IMAGE_URL");
        amount=getIntent().getStringExtra("AMOUNT");
        currency=getIntent().getStringExtra("CURRENCY");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        logoImageView=(FFImageView)findViewById(R.id.imageView_logo);
        titleTextView=(FFTextView)findViewById(R.id.textView_title);
        amountTextView=(FFTextView)findViewById(R.id.textView_amount);
        currencyTextView=(FFTextView) findViewById(R.id.textView_currency);
        nextButton=(FFButton)findViewById(R.id.button_next);

    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        logoImageView.setImageUrl(imageUrl);
        titleTextView.setText(merchantName);
        // Currency and amount are shown together, for example "JOD" and "10" become "JOD 10";
        // String.format prints a null value as the text "null".
        currencyTextView.setText(String.format("%s %s",currency,amount));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three extras this screen received are passed on unchanged, while the
                // merchant name and image URL are dropped.
                Intent intent=new Intent(PayDueActivity.this, ScanQrPaymentMethod.class);
                intent.putExtra("ORDER_ID",orderId);
                intent.putExtra("AMOUNT",amount);
                intent.putExtra("CURRENCY",currency);
                // This screen stays open, so back from ScanQrPaymentMethod returns here.
                startActivity(intent);
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.pay_amount), RayToolbar.Type.SUB, true);
    }
}
