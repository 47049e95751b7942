/*
 * Confirms that a due payment was charged to the card. The amount and currency strings from the
 * intent are formatted into a message, a preference flag is set so dues are reloaded, and the
 * close button finishes the screen with a slide-down animation.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class DuePaymentSuccess extends RayBaseActivity {

    private ImageView closeImageView;
    private FFTextView amountTextView;
    private String duePaymentAmount;
    private String duePaymentCurrency;

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_due_settled;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        duePaymentAmount = getIntent().getStringExtra("AMOUNT");
        duePaymentCurrency = getIntent().getStringExtra("CURRENCY");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        // The flag is set as soon as the screen is built, before the user closes it.
        S.prefs.setUpdateDues(true);

        closeImageView = (ImageView) findViewById(R.id.imageView_ex);
        amountTextView = (FFTextView) findViewById(R.id.textView_amount_of_text_has_been_settled);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        // AMOUNT must parse as a double. For example, "12.5" with currency C gives "C " followed
        // by the formatter's output for 12.5.
        String settledAmountText = duePaymentCurrency + " " +
                S.prefs.getFormatterPrice(duePaymentCurrency, Double.parseDouble(duePaymentAmount));

        amountTextView.setText(
                getString(R.string.an_amount_of_v1_has_been_deducted_from_your_card, settledAmountText));

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide-down animation is applied as the screen closes.
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                finish();
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

}
