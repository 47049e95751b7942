/*
 * Sets up ACRA crash reporting as a framework feature. The build overloads chain down to the
 * six-argument form, filling in defaults for the URL, the soft-crash flag (true) and a built-in
 * public key, and store everything in a Bundle. onFrameworkCreated reads that Bundle to build an
 * ACRAConfiguration: form URI, the fields to collect, JSON POST, notification, toast and dialog
 * resources, silent mode, and AcraSenderFacotry as the sender factory. It then initialises ACRA
 * and saves the public key in ACRA's shared preferences for the factory to read. When params is
 * null, nothing is set up.
 */
package mobi.ixtevan.framework.feature.errorreporting;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;
import mobi.ixtevan.logging.L;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

public class FeatureErrorReporting implements Feature {

    /**
     * This is the only public key constant because it serves both as a Bundle key and as the
     * preference key that AcraSenderFacotry reads.
     */
    public static final String PARAM_PUBLIC_KEY = "public_key";
    private static final String PARAM_URL = "url";
    // notification fields
    private final static String PARAM_TITLE = "titl";
    private final static String PARAM_MESSAGE = "msg";
    private final static String PARAM_ICON = "icn";
    private final static String PARAM_SOFT_CRASH = "soft_crash";

    /**
     * Uses the built-in URL and the caller's soft-crash flag.
     */
    public static Bundle build(int titlResourceId, int messageResourceId, int iconResourceId, boolean isSoftCrash) {
        return build("https://reports.example/report/crash", titlResourceId, messageResourceId, iconResourceId, isSoftCrash);
    }

    /**
     * Uses the built-in URL with the soft-crash flag set to true.
     */
    public static Bundle build(int titlResourceId, int messageResourceId, int iconResourceId) {
        return build("https://reports.example/report/crash", titlResourceId, messageResourceId, iconResourceId);
    }

    public static Bundle build(String url, int titlResourceId, int messageResourceId, int iconResourceId) {
        return build(url, titlResourceId, messageResourceId, iconResourceId, true);
    }

    /**
     * Supplies the built-in public key string.
     */
    public static Bundle build(String url, int titlResourceId, int messageResourceId, int iconResourceId, boolean isSoftCrash) {
        return build(url, titlResourceId, messageResourceId, iconResourceId, isSoftCrash, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzGm8dO+22zZtI72vqvTU\n" +
                "kbuPZDrDtRsiJyF3m8VGTfD2+Q98lsx415bPEPli2VUXDsZLYWuq8wz7eqg5/Qao\n" +
                "7XLTbilxiU75PMgaEOvr9siqira9a8RQx/WB6sPzpDdpFByPl5jTcKrBhRDcfygU\n" +
                "6WhUzEOep52hJPxuFK1EMxbxZGR6qZYpVA2Jfvmia9UDr4t6gz/+RbNtLdr9Vm3W\n" +
                "w2oVpKHkC0I237gg6jtgcPkLFTB3/LDEnp6KrlS6GnoiD/WUjUzPoVAjC3NX9Z2H\n" +
                "eQG2C60SFilqYX2J5MwG50eSf+PlfjeJU8Jh7pZkP4aYtIgxhoDeobvLNDwN2VUq\n" +
                "MQIDAQAB");
    }

    public static Bundle build(String url, int titlResourceId, int messageResourceId, int iconResourceId, boolean isSoftCrash, String publicKey) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_URL, url);
        bundle.putString(PARAM_PUBLIC_KEY, publicKey);
        bundle.putInt(PARAM_TITLE, titlResourceId);
        bundle.putInt(PARAM_MESSAGE, messageResourceId);
        bundle.putInt(PARAM_ICON, iconResourceId);
        bundle.putBoolean(PARAM_SOFT_CRASH, isSoftCrash);
        return bundle;
    }


    @Override
    public void onActivityCreated(ActivityState state, Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onFrameworkCreated(Bundle params, Application application, FooFramework framework) {
        L.d("acra framework created");
        if (params != null) {
            ConfigurationBuilder builder = new ConfigurationBuilder(application);

            // A missing URL becomes an empty form URI.
            builder.setFormUri(params.getString(PARAM_URL, ""));
            L.d("acra " + params.getString(PARAM_URL));
            // Only these fields are collected into each report that the sender reads.
            builder.setCustomReportContent(
                    ReportField.ANDROID_VERSION,
                    ReportField.APP_VERSION_CODE,
                    ReportField.APP_VERSION_NAME,
                    ReportField.FILE_PATH,
                    ReportField.PACKAGE_NAME,
                    ReportField.USER_IP,
                    ReportField.REPORT_ID,
                    ReportField.PHONE_MODEL
            );

            builder.setSendReportsInDevMode(true);
            // Connection timeout in milliseconds, which is 20 seconds.
            builder.setConnectionTimeout(20000);
            builder.setReportType(HttpSender.Type.JSON);
            builder.setHttpMethod(HttpSender.Method.POST);
            // getInt returns 0 for any missing key. The title resource is reused for the ticker
            // and the dialog text, and the message resource for both the toast and the
            // notification text.
            builder.setResNotifTitle(params.getInt(PARAM_TITLE));
            builder.setResToastText(params.getInt(PARAM_MESSAGE));
            builder.setResNotifText(params.getInt(PARAM_MESSAGE));
            builder.setResNotifIcon(params.getInt(PARAM_ICON));
            builder.setResNotifTickerText(params.getInt(PARAM_TITLE));
            builder.setResDialogText(params.getInt(PARAM_TITLE));
            builder.setAlsoReportToAndroidFramework(true);
            // Silent mode sends reports without asking the user first.
            builder.setReportingInteractionMode(ReportingInteractionMode.SILENT);
            // ACRA creates its senders through this factory, which reads formUri and the
            // notification resources back from this same configuration.
            builder.setReportSenderFactoryClasses(AcraSenderFacotry.class);
            try {
                ACRAConfiguration configuration = builder.build();
                ACRA.init(application, configuration);
                // The key is written only after ACRA.init succeeds. apply makes it visible in
                // memory at once and writes to disk later.
                SharedPreferences sharedPreferences = application.getSharedPreferences(configuration.sharedPreferencesName(), configuration.sharedPreferencesMode());
                sharedPreferences.edit().putString(PARAM_PUBLIC_KEY, params.getString(PARAM_PUBLIC_KEY)).apply();

            } catch (ACRAConfigurationException e) {
                // If build fails, both ACRA.init and the key write are skipped, and the error is
                // only printed.
                e.printStackTrace();
            }

        }

    }
}
