/*
 * Shows a deal's QR code image and promo code, both read from the launching intent, and lets the
 * user share the code as plain text or close the screen. preGUI copies the "qr_code_url" and
 * "promo_code" extras into fields. GUI looks up the views, and postGUI fills them and attaches the
 * click listeners. postGUI therefore depends on both earlier steps having set its fields.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class DealCodeActivity extends RayBaseActivity {

    private String qrCodeUrl;
    private String promoCode;
    private FFTextView shareCodeTextView;
    private FFTextView promoCodeTextView;
    private FFImageView qrImageView;
    ImageView closeImageView;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // getStringExtra returns null when a key is absent; DealDetailsActivity supplies both keys
        // when it opens this screen.
        qrCodeUrl = getIntent().getStringExtra("qr_code_url");
        promoCode = getIntent().getStringExtra("promo_code");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        qrImageView = (FFImageView) findViewById(R.id.imageView_qr);
        promoCodeTextView = (FFTextView) findViewById(R.id.textView_code);
        shareCodeTextView = (FFTextView) findViewById(R.id.textView_share_code);
        closeImageView = (ImageView) findViewById(R.id.imageView_ex);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // The QR code arrives as an image URL that the view loads, not as data encoded on the
        // device.
        qrImageView.setImageUrl(qrCodeUrl);
        promoCodeTextView.setText(promoCode);

        shareCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Only the promo code text is shared, not the QR image; the "text/plain" type lets
                // Android offer apps that accept shared text.
                intent.putExtra(Intent.EXTRA_TEXT, promoCode);
                intent.setType("text/plain");
                startActivity(intent);
            }
        });


        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes this activity, so the user returns to the screen that
                // launched it.
                finish();
            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_deals_code;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }
}
