/*
 * Sends a free-text message for the active domain. The button takes the edit text's current
 * content, posts it through Petition.talkToUsAccess, and on success moves to
 * TalkToUsSuccessActivity. Only the success callback is overridden, so failures get the listener's
 * default handling.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFButton;
import mobi.ixtevan.ui.FFEditText;

public class TalkToUsActivity extends RayBaseActivity
{

    private FFButton buttonTalkToUs;
    private FFEditText editTextTalkToUs;

    @Override
    public void preGUI(Bundle savedInstanceState)
    {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState)
    {
        super.GUI(savedInstanceState);
        buttonTalkToUs = (FFButton) findViewById(R.id.button_talk_to_us_submit);
        editTextTalkToUs = (FFEditText) findViewById(R.id.editText_talk_to_us_title);
    }

    @Override
    public void postGUI(Bundle savedInstanceState)
    {
        super.postGUI(savedInstanceState);
        buttonTalkToUs.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                // The text is sent as typed, including an empty string, and the request's context
                // is taken from the clicked view.
                Petition.talkToUsAccess(view.getContext(), DomainManager.getActiveDomainId(),
                        editTextTalkToUs.getText().toString()).setPetitionListener(new PetitionListener(TalkToUsActivity.this)
                {
                    @Override public void onSuccessful(Object object, boolean local)
                    {
                        Intent intent = new Intent(TalkToUsActivity.this, TalkToUsSuccessActivity.class);
                        startActivity(intent);
                        // Finishing here means Back from the success screen skips the submitted
                        // form.
                        finish();
                    }
                }).run();
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig()
    {
        return new ToolbarConfig(getString(R.string.talk_to_us), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState)
    {
        return R.layout.activity_talk_to_us;
    }

    @Override public String getGANAme()
    {
        // Fixed screen name returned to the base class.
        return "Talk To Us";
    }

}
