/*
 * Called by ACRA through setReportSenderFactoryClasses in FeatureErrorReporting. It builds a
 * soft-crash AcraSender from the configuration's notification resources and form URI, plus the
 * public key that FeatureErrorReporting saved in ACRA's shared preferences.
 */
package mobi.ixtevan.framework.feature.errorreporting;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.ixtevan.logging.L;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class AcraSenderFacotry implements ReportSenderFactory {

    public AcraSenderFacotry() {
        L.d("acra sender factory created");
    }

    @Override
    public ReportSender create(Context context, ACRAConfiguration config) {
        L.d("acra creating acra sender");
        // Uses the same preference name and mode that FeatureErrorReporting writes the public key
        // to, so the key round-trips between the two classes.
        SharedPreferences sharedPreferences = context.getSharedPreferences(config.sharedPreferencesName(), config.sharedPreferencesMode());
        // Every sender made here is a soft-crash sender, so its send always calls
        // triggerNotification.
        AcraSender acraSender = new AcraSender(context, true);
        acraSender.setNotificationDrawable(config.resNotifIcon());
        acraSender.setNotificationTitle(config.resNotifTitle());
        acraSender.setNotificationMessage(config.resNotifText());
        acraSender.setUrl(config.formUri());
        acraSender.setPublicKey(sharedPreferences.getString(FeatureErrorReporting.PARAM_PUBLIC_KEY, ""));
        return acraSender;
    }
}
