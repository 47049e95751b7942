/*
 * Shows a confirmation message taken from the "TITLE" extra, with no toolbar, and closes when the
 * close icon is tapped.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

/**
 * Confirmation of a wallet operation (top-up, transaction history sent) with the given "TITLE".
 */
public class WalletSuccessfulActivity extends RayBaseActivity {

    private ImageView closeImageView;
    private FFTextView messageTextView;
    private String title;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        title = getIntent().getStringExtra("TITLE");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        closeImageView = (ImageView) findViewById(R.id.imageView_ex);
        messageTextView = (FFTextView) findViewById(R.id.textView_message);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        messageTextView.setText(title);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transition is overridden right after finish so the screen slides down as it
                // closes instead of using the default exit animation.
                finish();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_wallet_successful;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // No toolbar configuration is given; the close icon in the layout closes this screen.
        return null;
    }
}
