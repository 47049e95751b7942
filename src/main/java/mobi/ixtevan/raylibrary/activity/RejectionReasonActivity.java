/*
 * Collects a free-text rejection reason and returns it to the calling screen. Submit sets
 * RESULT_OK with the text under the "REASON" extra and then finishes. The toolbar's right button
 * finishes without setting a result.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;

public class RejectionReasonActivity extends RayBaseActivity {

    FFButton submitRejectionButton;
    ImageView closeImageView;
    FFEditText rejectionReasonEditText;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        submitRejectionButton = (FFButton) findViewById(R.id.button_leave_request);
        closeImageView = (ImageView) findViewById(R.id.imageView_ex);
        rejectionReasonEditText = (FFEditText) findViewById(R.id.editText_reason_for_rejection);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // Closing here calls no setResult, so under Android's default the caller receives
        // RESULT_CANCELED and no reason.
        toolbar.setRightButton(R.drawable.ex2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rejectionReasonEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        submitRejectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not checked, so submitting with an empty field returns RESULT_OK
                // with an empty "REASON" string.
                setResult(RESULT_OK, new Intent().putExtra("REASON", rejectionReasonEditText.getText().toString()));
                finish();
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getResources().getString(R.string.rejection_reason), RayToolbar.Type.SUB, false);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_rejection_reason;
    }
}
