/*
 * Full-screen confirmation that shows a title from the "TITLE" intent extra and closes when its
 * close icon is tapped. Views are bound in GUI and filled in postGUI, and toolbarConfig supplies
 * no toolbar configuration.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class SuccessGDPRActivity extends RayBaseActivity
{
    private ImageView closeImageView;
    private FFTextView titleTextView;
    private String title;

    @Override
    public int getContentView(Bundle savedInstanceState)
    {
        return R.layout.activity_account_success;
    }

    @Override
    public void preGUI(Bundle savedInstanceState)
    {
        super.preGUI(savedInstanceState);
        // Read before the views exist; postGUI applies it to the title view.
        title = getIntent().getStringExtra("TITLE");
    }

    @Override
    public void GUI(Bundle savedInstanceState)
    {
        super.GUI(savedInstanceState);
        closeImageView = (ImageView) findViewById(R.id.imageView_x_close);
        titleTextView = (FFTextView) findViewById(R.id.textView_title);
    }

    @Override
    public void postGUI(Bundle savedInstanceState)
    {
        super.postGUI(savedInstanceState);
        titleTextView.setText(title);
        closeImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing requests the slide-down pair of animations, then ends this activity
                // without setting a result.
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                finish();
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig()
    {
        return null;
    }
}
