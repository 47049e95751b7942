/*
 * Shows a thank-you screen once a survey or poll is finished, choosing its text from the optional
 * "type" extra. Tapping the close image finishes with a slide-down animation, and tapping anywhere
 * on the main layout finishes with the default transition. toolbarConfig returns null instead of a
 * toolbar config.
 */
package mobi.ixtevan.raylibrary.activity.polls_surveys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class SurveyCompletedActivity extends RayBaseActivity {

    private ImageView exImageView;
    private RelativeLayout mainLayout;
    private FFTextView textView;
    private String type;


    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (getIntent().hasExtra("type"))
            type = getIntent().getStringExtra("type");

    }


    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        mainLayout = findViewById(R.id.main_layout);
        textView = findViewById(R.id.textView_text);
        exImageView = findViewById(R.id.imageView_ex);
        // The text uses the survey message when type equals "survey" in any letter case, and the
        // poll message for any other value.
        textView.setText(type.equalsIgnoreCase("survey") ? R.string.polls__thanks_completion_survey : R.string.polls__thanks_completion_poll);


        exImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // The slide-down animation is set right after finish, so it applies to this
                // screen's exit.
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_survey_completed;
    }

}
