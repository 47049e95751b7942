/*
 * Confirms a finished PIN setup or change, depending on the TYPE extra read in preGUI. For
 * CHANGE_PASSWORD, the status text becomes the PIN-updated message and the second text is hidden.
 * Any other type keeps the texts from the layout. Closing finishes the screen, and opens
 * WalletActivity first unless the type is CHANGE_PASSWORD.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class WalletPinSetupSuccessfulActivity extends RayBaseActivity {
    private FFTextView statusTextView;
    private FFTextView infoTextView;
    private ImageView closeImageView;

    /**
     * Matched exactly, case-sensitively, against CHANGE_PASSWORD in both postGUI and the close
     * handler.
     */
    private String type;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        type = getIntent().getStringExtra("TYPE");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        statusTextView = (FFTextView) findViewById(R.id.textView_first_text);
        infoTextView = (FFTextView) findViewById(R.id.textView_second_text);
        closeImageView = (ImageView) findViewById(R.id.imageView_ex);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        if (type.equals("CHANGE_PASSWORD")){
            statusTextView.setText(R.string.security_pin_updated);
            infoTextView.setVisibility(View.GONE);
        }

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a first-time setup the user goes on to WalletActivity; after a change,
                // finishing alone returns to the screen underneath.
                if (!type.equals("CHANGE_PASSWORD")){
                    Intent intent = new Intent(mContext, WalletActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_pin_settup_successful;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }
}
