/*
 * Full-screen success message. preGUI reads the text from the "MESSAGE" extra, GUI binds the
 * message view and the close icon, and postGUI shows the message and wires the icon to open
 * MainActivity. No toolbar configuration is supplied.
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

public class SuccessfulActivity extends RayBaseActivity
{
    private ImageView closeImageView;
    private FFTextView messageTextView;
    private String message;

    @Override
    public int getContentView(Bundle savedInstanceState)
    {
        return R.layout.activity_pay_amount_success;
    }

    @Override
    public void preGUI(Bundle savedInstanceState)
    {
        super.preGUI(savedInstanceState);
        // Read in preGUI so that it is ready when postGUI sets the text.
        message = getIntent().getStringExtra("MESSAGE");
    }

    @Override
    public void GUI(Bundle savedInstanceState)
    {
        super.GUI(savedInstanceState);
        closeImageView = (ImageView) findViewById(R.id.imageView_ex);
        messageTextView = (FFTextView) findViewById(R.id.textView_message);
    }

    @Override
    public void postGUI(Bundle savedInstanceState)
    {
        super.postGUI(savedInstanceState);

        messageTextView.setText(message);

        closeImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // This close handler requests the slide-down animations and then starts
                // MainActivity with a plain intent that has no extras.
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig()
    {
        return null;
    }
}
