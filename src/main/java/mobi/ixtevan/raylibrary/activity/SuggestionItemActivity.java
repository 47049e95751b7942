/*
 * Displays one received suggestion. Its name, date, subject and message arrive as string extras;
 * GUI binds them to four text views and postGUI writes the values. The toolbar is titled with the
 * received-suggestions string.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

public class SuggestionItemActivity extends RayBaseActivity
{
    FFTextView nameTextView;
    FFTextView dateTextView;
    FFTextView subjectTextView;
    FFTextView messageTextView;

    String suggestionName;
    String suggestionDate;
    String suggestionSubject;
    String suggestionMessage;

    @Override
    public void preGUI(Bundle savedInstanceState)
    {
        super.preGUI(savedInstanceState);

        // getExtras() returns null for an intent with no extras, so launching this screen without
        // them throws here. A single missing key only yields null for that value.
        suggestionName = getIntent().getExtras().getString("name");
        suggestionDate = getIntent().getExtras().getString("date");
        suggestionSubject = getIntent().getExtras().getString("subject");
        suggestionMessage = getIntent().getExtras().getString("message");
    }

    @Override
    protected ToolbarConfig toolbarConfig()
    {
        return new ToolbarConfig(getResources().getString(R.string.received_suggestions), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState)
    {
        return R.layout.activity_suggestion_message;

    }

    @Override
    public void GUI(Bundle savedInstanceState)
    {
        super.GUI(savedInstanceState);

        nameTextView = (FFTextView) findViewById(R.id.textview_name);
        dateTextView = (FFTextView) findViewById(R.id.textview_date);
        subjectTextView = (FFTextView) findViewById(R.id.textview_subject);
        messageTextView = (FFTextView) findViewById(R.id.textview_message);
    }

    @Override
    public void postGUI(Bundle savedInstanceState)
    {
        super.postGUI(savedInstanceState);

        // Name and date get a leading space; subject and message are shown exactly as received.
        nameTextView.setText(" " + suggestionName);
        dateTextView.setText(" " + suggestionDate);
        subjectTextView.setText(suggestionSubject);
        messageTextView.setText(suggestionMessage);

    }
}
