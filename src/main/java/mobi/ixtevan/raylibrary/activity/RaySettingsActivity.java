/*
 * Builds the settings screen: plain rows that open other activities, a language row backed by
 * FeatureMultiLanguage, two switches saved straight to S.prefs, a send-logs row, and a logout row
 * behind a confirmation dialog. preGUI fetches the language feature and two parallel string arrays
 * of language codes and display names; GUI binds the views; postGUI shows current values and
 * attaches listeners. The index from getCurrentLanguageIndex links those arrays: it picks both the
 * name shown in the row and the checked item in the chooser. SettingsActivity extends this class
 * and reuses all three steps.
 */
package mobi.ixtevan.raylibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import java.util.Arrays;
import java.util.Locale;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.utils.language.AppLanguageUtility;
import mobi.ixtevan.raylibrary.utils.logs.SendLogsUtility;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

/**
 * App settings: profile, password, account data (GDPR), tutorial, language, notifications, busy status, logs and logout.
 */
public class RaySettingsActivity extends RayBaseActivity {

    // DATA
    private FeatureMultiLanguage multiLanguage;
    /**
     * These are parallel arrays: languageNames[i] is the label for languageCodes[i], so both
     * resources must list the same languages in the same order.
     */
    private String[] languageCodes, languageNames;

    // views
    private FFTextView viewProfileTextView, changePasswordTextView, accountDataTextView, tutorialTextView,
            languageTextView, sendLogsTextView, logoutTextView;
    private RelativeLayout languageLayout;
    private Switch notificationsSwitch, busySwitch;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        multiLanguage = (FeatureMultiLanguage) Foo.get(R.id.feature_multilanguage);
        languageCodes = getResources().getStringArray(R.array.settings_language_codes);
        languageNames = getResources().getStringArray(R.array.settings_language_names);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        viewProfileTextView = (FFTextView) findViewById(R.id.textView_view_profile);
        changePasswordTextView = (FFTextView) findViewById(R.id.textView_change_password);
        accountDataTextView = (FFTextView) findViewById(R.id.textView_account_data);
        tutorialTextView = (FFTextView) findViewById(R.id.textView_tutorial);
        languageLayout = (RelativeLayout) findViewById(R.id.layout_language);
        languageTextView = (FFTextView) findViewById(R.id.textView_language);
        notificationsSwitch = (Switch) findViewById(R.id.switch_notifications);
        busySwitch = (Switch) findViewById(R.id.switch_busy);
        sendLogsTextView = (FFTextView) findViewById(R.id.textView_send_logs);
        logoutTextView = (FFTextView) findViewById(R.id.textView_logout);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        // the profile screen without "is_editable" shows the profile fields as text (ViewProfileActivity shows nothing)
        openOnClick(viewProfileTextView, EditProfileActivity.class);
        openOnClick(changePasswordTextView, ChangePasswordActivity.class);
        openOnClick(accountDataTextView, AccountDataActivity.class);
        openOnClick(tutorialTextView, TutorialActivity.class);

        // A return of -1 means the current language is not in languageCodes, and the row then
        // keeps the text from the layout.
        int languageIndex = getCurrentLanguageIndex();
        if (languageIndex >= 0) {
            languageTextView.setText(languageNames[languageIndex]);
        }
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLanguage();
            }
        });

        // Each switch is set from the stored value before its listener is attached. If the
        // listener were attached first, setChecked would fire it and write the stored value
        // straight back.
        notificationsSwitch.setChecked(S.prefs.isNotificationsEnabled());
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                S.prefs.setNotificationsEnabled(isChecked);
            }
        });

        busySwitch.setChecked(S.prefs.isBusy(mContext));
        busySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                S.prefs.setBusy(mContext, isChecked);
            }
        });

        sendLogsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendLogsUtility.sendLogsToServer(RaySettingsActivity.this);
            }
        });

        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });
    }

    /**
     * Each tap starts a new instance of activityClass with no extras. activityClass is final so
     * the anonymous listener can capture it.
     */
    private void openOnClick(View view, final Class<?> activityClass) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, activityClass));
            }
        });
    }

    // language

    // the app language, or the device language the server is asked in when the app has none of its own
    private int getCurrentLanguageIndex() {
        String language = multiLanguage.getCurrentLanguage();
        // Falls back to the device locale only when the app has no language set and
        // AppLanguageUtility.isLanguageValid() is true; otherwise language may stay null.
        if (language == null && AppLanguageUtility.isLanguageValid()) {
            language = Locale.getDefault().getLanguage();
        }
        // indexOf gives -1 when the code is absent or null. Example: with codes {"en", "de"}, no
        // app language and a German device locale, language becomes "de" and the index is 1.
        return Arrays.asList(languageCodes).indexOf(language);
    }

    private void chooseLanguage() {
        // With a checked index of -1, the single-choice list starts with nothing checked.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.settings_language)
                .setSingleChoiceItems(languageNames, getCurrentLanguageIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The index is read again here, before the update, so picking the language
                        // already in use only closes the dialog.
                        if (which != getCurrentLanguageIndex()) {
                            // the other screens are recreated by FeatureMultiLanguage when they resume
                            multiLanguage.updateLanguage(languageCodes[which]);
                            // recreate() rebuilds this activity so its own texts reload in the new
                            // language right away.
                            recreate();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // logout

    private void confirmLogout() {
        // Logout runs only through the Yes button; No, with a null listener, just dismisses the
        // dialog.
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.settings_logout_confirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        explicitLogout();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.settings), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_ray_settings;
    }

    @Override
    public String getGANAme() {
        return "Settings";
    }
}
