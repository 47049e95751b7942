/*
 * Displays a code passed in the starting intent under generated_code and offers two actions. One
 * shares the code as plain text through any app that accepts a send intent; the other closes the
 * screen with a slide-down animation. The code is read in preGUI, and GUI fills the label and sets
 * both listeners.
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

public class VisitorCodeActivity extends RayBaseActivity {


    private String generatedCode;

    private FFTextView shareBtn, codeLabel;
    private ImageView exBtn;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        generatedCode = getIntent().getStringExtra("generated_code");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        shareBtn = (FFTextView) findViewById(R.id.btn_share_code);
        codeLabel = (FFTextView) findViewById(R.id.textView_code);
        exBtn = (ImageView) findViewById(R.id.imageView_ex);
        codeLabel.setText(generatedCode);

        exBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called after finish so the slide-down animations replace the default exit
                // transition.
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with type text/plain and the code as EXTRA_TEXT lets the system
                // offer apps that accept shared text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, generatedCode);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });


    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_visitor_code;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

}
