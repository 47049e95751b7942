/*
 * Tells the user that the email passed in the "EMAIL" extra is not registered. preGUI reads the
 * email, GUI looks up the text view, and postGUI builds a coloured HTML sentence around the email
 * and shows it. postGUI depends on both earlier steps having run.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

public class LoginBlockedActivity extends RayBaseActivity {

    // DATA

    private String email;

    // views
    private FFTextView infoTextView;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        email = getIntent().getStringExtra("EMAIL");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        // Set before super.GUI so the flag is already in place when the base GUI code runs.
        shouldMakeGradient = App.isGradient;
        super.GUI(savedInstanceState);

        infoTextView  = (FFTextView) findViewById(R.id.textView_info);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        String safeEmail = email == null ? null : TextUtils.htmlEncode(email);
        // getColor returns a packed ARGB int, which string concatenation writes as a signed
        // decimal into each font color attribute.
        String fullMessage = "<font color="+ this.getResources().getColor(R.color.color_4a4a4a) +"> "+getString(R.string.the_email)+"</font> " +
                "<font color="+ this.getResources().getColor(R.color.gray) +">"+safeEmail+"</font> " +
                "<font color="+ this.getResources().getColor(R.color.color_4a4a4a) +"> "+getString(R.string.doesnt_appear_to_be_registered)+".</font>";
        infoTextView.setText(Html.fromHtml(fullMessage));
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(App.appName, RayToolbar.Type.SUB,  true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.acitivty_login_blocked;
    }

    @Override
    public String getGANAme() {
        return "Login No Access";
    }
}
