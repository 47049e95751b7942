/*
 * Forces the application locale to a language from a supported list and reapplies it after
 * configuration changes. onFrameworkCreated stores the supported codes, the optional right-to-left
 * flags, the first-launch language and the fallback from the bundle made by build, and registers
 * the object as an application hook. The application's onCreate then supplies the Application and
 * applies the language. updateLanguage saves a new choice to the default shared preferences and
 * applies it again. Each created activity gets a LanguageActivityHook, and getLocalizedContext
 * builds contexts from the last applied configuration.
 */
package mobi.ixtevan.framework.feature.language;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Locale;

import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.ApplicationHook;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;

public class FeatureMultiLanguage implements Feature, ApplicationHook {

    public Locale locale;
    public Context context;
    private Configuration currentConfiguration;

    private static final String PARAM_LANGUAGES = "lng";
    private static final String PARAM_LANGUAGES_RTL = "rtl";
    private static final String PARAM_LANGUAGE_FALLBACK = "fall";
    private static final String PARAM_LANGUAGE_FIRST = "fl";

    public static final String KEY_LANG = "foolang";
    private String[] supported;
    private boolean[] rtls = null;
    private boolean rtl = false;

    private String forcedFirstLanguage = null;
    private String fallbackLanguage = null;
    private Application app;

    /**
     * Without rtls, isRtl always returns false because rtls stays null.
     */
    public static Bundle build(String[] supportedLanguages, String forcedLanguageOnFirstLaunch, String fallbackLanguage) {
        Bundle b = new Bundle();

        b.putStringArray(PARAM_LANGUAGES, supportedLanguages);
        b.putString(PARAM_LANGUAGE_FIRST, forcedLanguageOnFirstLaunch);
        b.putString(PARAM_LANGUAGE_FALLBACK, fallbackLanguage);

        return b;
    }

    /**
     * rtls is matched to supportedLanguages by index, so both arrays need the same order.
     */
    public static Bundle build(String[] supportedLanguages, boolean[] rtls, String forcedLanguageOnFirstLaunch, String fallbackLanguage) {
        Bundle b = new Bundle();

        b.putStringArray(PARAM_LANGUAGES, supportedLanguages);
        b.putBooleanArray(PARAM_LANGUAGES_RTL, rtls);
        b.putString(PARAM_LANGUAGE_FIRST, forcedLanguageOnFirstLaunch);
        b.putString(PARAM_LANGUAGE_FALLBACK, fallbackLanguage);

        return b;
    }

    @Override
    public void onFrameworkCreated(Bundle s, Application application, FooFramework framework) {
        // Absent strings come back null, and a null forced or fallback language leaves that step
        // of doUpdateLanguage inactive.
        supported = s.getStringArray(PARAM_LANGUAGES);
        rtls = s.getBooleanArray(PARAM_LANGUAGES_RTL);
        fallbackLanguage = s.containsKey(PARAM_LANGUAGE_FALLBACK) ? s.getString(PARAM_LANGUAGE_FALLBACK) : null;
        forcedFirstLanguage = s.containsKey(PARAM_LANGUAGE_FIRST) ? s.getString(PARAM_LANGUAGE_FIRST) : null;
        if (rtls == null)
            rtl = false;
        framework.addHookForApplication(this);
    }

    /**
     * Needs onCreate to have run first, because app is only set there. From then on the saved code
     * takes priority over the first-launch language.
     */
    public void updateLanguage(String lng) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString(KEY_LANG, lng).commit();
        doUpdateLanguage();
    }

    public boolean isRtl() {
        return rtls != null && rtl;
    }

    public String getCurrentLanguage() {
        return locale == null ? null : locale.getLanguage();
    }

    public String getFirstLanguage() {
        return forcedFirstLanguage;
    }

    /**
     * True only once a locale is applied and lng differs from it. With locale en, the value fr or
     * null gives true and en gives false; before any locale is set the result is always false.
     */
    boolean requiresRestart(String lng) {
        return locale != null && (lng == null || !locale.getLanguage().equals(lng));
    }

    @Override
    public void onActivityCreated(ActivityState state, Activity activity, Bundle savedInstanceState) {
        state.addHook(new LanguageActivityHook(this));
    }

    @Override
    public void onCreate(Application application) {
        app = application;
        doUpdateLanguage();
    }

    @Override
    public void onLowMemory(Application application) {

    }

    @Override
    public void onTrimMemory(Application application, int level) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        // Reapplies the chosen locale on top of the new system configuration; with no forced
        // locale the system change is left as it is.
        if (locale != null) {
            setTheLocale(newConfig);
        }
    }

    /**
     * Picks the language in order: the saved preference, then the first-launch language, then the
     * fallback, but only if the device language is not supported. Example with supported {en, ar},
     * no preference and no first language: device de gives the fallback, while device en leaves
     * lang null, so no locale is forced and the device setting stays.
     */
    private void doUpdateLanguage() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        Configuration config = app.getBaseContext().getResources().getConfiguration();
        String lang = pref.getString(KEY_LANG, getFirstLanguage());
        if (lang == null && !isSupported(config.locale.getLanguage())) {
            lang = fallbackLanguage;
        }
        if (lang != null && isSupported(lang)) {
            locale = new Locale(lang);
            setTheLocale(config);
        }
        // rtl comes from the first exact-case match of lang in supported; with no match it keeps
        // its previous value.
        if (rtls != null) {
            for (int i = 0; i < rtls.length; i++) {
                if (supported[i].equals(lang)) {
                    rtl = rtls[i];
                    break;
                }
            }
        }
    }

    //set the locale if possible
    private void setTheLocale(Configuration existConf) {

        // Copies the incoming configuration, so the locale is set on a fresh Configuration that is
        // also kept for getLocalizedContext.
        currentConfiguration = new Configuration(existConf);
        setSystemLocale(currentConfiguration, locale);
        updateConfiguration(currentConfiguration);
    }

    /**
     * Also changes the JVM default Locale, so Locale-dependent formatting elsewhere follows the
     * chosen language.
     */
    private static void setSystemLocale(Configuration cfg, Locale loc) {
        cfg.locale = loc;
        if (Build.VERSION.SDK_INT >= 17)
            cfg.setLocale(loc);
        Locale.setDefault(loc);
    }

    private void updateConfiguration(Configuration cfg) {
        // Below API 17 the base context's resources are updated in place. From API 17 nothing is
        // pushed here, and localized resources come from getLocalizedContext.
        if (Build.VERSION.SDK_INT < 17) {
            app.getBaseContext().getResources().updateConfiguration(cfg, app.getBaseContext().getResources().getDisplayMetrics());
            context = app.getBaseContext();
        }
    }


    /**
     * Returns c unchanged until a locale has been applied. createConfigurationContext exists from
     * API 17, and the annotation silences the lint warning for it.
     */
    @SuppressLint("NewApi")
    public Context getLocalizedContext(Context c) {
        if (currentConfiguration == null)
            return c;
        return c.createConfigurationContext(currentConfiguration);
    }


    /**
     * Case-insensitive, unlike the exact match used for the rtl lookup in doUpdateLanguage.
     */
    private boolean isSupported(String lang) {
        for (String l : supported) {
            if (l.equalsIgnoreCase(lang)) {
                return true;
            }
        }
        return false;
    }

}
