/*
 * Shows the details of one subscription, all passed in as intent extras. preGUI copies the title,
 * description, periodicity, status, amount, currency and id into fields, and GUI binds the views
 * and fills them. The amount is parsed as a float and shortened with a K or M suffix. The action
 * button's label is chosen by comparing the status against the localized subscribed and
 * unsubscribed strings. The toolbar is titled with the subscriptions feature's display name, and
 * its right button shows the active domain's small image.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

public class SubscriptionsDetailsActivity extends RayBaseActivity
{
    private String Title;
    private String Description;
    private String Periodicity;
    private String Status;
    private String PaymentAmount;
    private String PaymentCurrency;
    private String id_2;


    private FFTextView titleTextField;
    private FFTextView descriptionTextField;
    private FFTextView subscribeBtn;
    private FFTextView amountField;
    private FFTextView periodicityField;


    @Override
    protected ToolbarConfig toolbarConfig()
    {
        return new ToolbarConfig(
                Feature.getDisplayNameByName("subscriptions"),
                RayToolbar.Type.SUB, true);
    }

    @Override
    public void preGUI(Bundle savedInstanceState)
    {
        super.preGUI(savedInstanceState);
        Title = getIntent().getStringExtra("subscription_title");
        Description = getIntent().getStringExtra("subscription_description");
        Periodicity = getIntent().getStringExtra("subscription_periodicity");
        Status = getIntent().getStringExtra("subscription_status");
        // Kept as text here; GUI parses it, so it must be present and numeric or Float.parseFloat
        // throws.
        PaymentAmount = getIntent().getStringExtra("subscription_amount");
        PaymentCurrency = getIntent().getStringExtra("subscription_currency");
        id_2 = getIntent().getStringExtra("subscription_ID");
    }

    @Override
    public void GUI(Bundle savedInstanceState)
    {
        super.GUI(savedInstanceState);
        titleTextField = (FFTextView) findViewById(R.id.textView_title);
        descriptionTextField = (FFTextView) findViewById(R.id.textView_description);
        amountField = (FFTextView) findViewById(R.id.textField_subscription_amount);
        subscribeBtn = (FFTextView) findViewById(R.id.activity_subscription_btn);
        periodicityField = (FFTextView) findViewById(R.id.textView_periodicity);

        titleTextField.setText(Title);
        descriptionTextField.setText(Description);
        // The currency is written first, followed by a space, and the formatted amount is appended
        // after it.
        amountField.setText(PaymentCurrency + " ");
        periodicityField.setText(Periodicity + " " + getString(R.string.subscription));

        float payment_amount = Float.parseFloat(PaymentAmount);

        // Worked cases: 2500 gives "2.50K", 1500000 gives "1.50M", and 999.5 stays "999.50".
        // Values of one billion or more, and negative values, take the plain branch.
        if (payment_amount >= 1000 && payment_amount < 1000000)
        {
            amountField.append(String.format("%.2f", payment_amount / 1000));
            amountField.append("K");
        }
        else if (payment_amount >= 1000000 && payment_amount < 1000000000)
        {
            amountField.append(String.format("%.2f", payment_amount / 1000000));
            amountField.append("M");
        }
        else
        {
            amountField.append(String.format("%.2f", payment_amount));
        }

        // Status must be non-null here; if it matches neither localized string, the button keeps
        // the text set in the layout.
        if (Status.equalsIgnoreCase(getString(R.string.subscribed)))
        {
            subscribeBtn.setText(getString(R.string.unsubscribe));
        }
        else if (Status.equalsIgnoreCase(getString(R.string.unsubscribed)))
        {
            subscribeBtn.setText(getString(R.string.subscribe));
        }

        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
    }


    @Override
    public int getContentView(Bundle savedInstanceState)
    {
        return R.layout.activity_subscription_detials;
    }
}
