/*
 * An ACRA report sender that turns a crash report into JSON and posts it through the framework's
 * petition HTTP layer. AcraSenderFacotry creates it with the two-argument constructor and fills in
 * the URL, notification resources and public key through the setters. send then calls
 * triggerNotification when the soft-crash flag is set, builds the JSON from report fields plus
 * device and session values, and adds the public key to FooPetition's shared key list. It then
 * runs a POST whose listener discards every outcome. Exceptions inside the try are only logged,
 * and no code path throws ReportSenderException.
 */
package mobi.ixtevan.framework.feature.errorreporting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.UUID;

import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.listener.FooPetitionListener;
import mobi.ixtevan.logging.L;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.json.JSONObject;

public class AcraSender implements ReportSender {

    SharedPreferences sharedPreferences;
    String url;

    Context context;
    /**
     * Notification resource ids default to 0 until the factory sets them from the ACRA
     * configuration.
     */
    int notificationTitle = 0;
    int notificationMessage = 0;
    int notificationDrawable = 0;
    String publicKey = "";
    /**
     * The boxed flag is unboxed in send, so it must not be null. The no-arg constructor leaves it
     * false and context null.
     */
    Boolean isSoftCrash = false;

    public AcraSender() {
    }

    /**
     * The factory always passes true here.
     */
    public AcraSender(Context sContext, Boolean isSoftCrash) {
        this.context = sContext;
        this.isSoftCrash = isSoftCrash;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNotificationTitle(int notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setNotificationMessage(int notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public void setNotificationDrawable(int notificationDrawable) {
        this.notificationDrawable = notificationDrawable;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * On API 23 and above, returns the ANDROID_ID string directly. Below that, the UUID's high 64
     * bits come from the ANDROID_ID hash, and its low 64 bits come from the device-id hash shifted
     * into the upper 32 bits OR'd with the SIM serial hash. Prefixing with "" turns a null value
     * into "null", so hashCode never throws.
     */
    public static String getUniquePhoneID(Context context) {
        String android_id = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (Build.VERSION.SDK_INT >= 23)
            return android_id;

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "" + manager.getDeviceId();
        String serialNumber = "" + manager.getSimSerialNumber();
        return new UUID(android_id.hashCode(), ((long) deviceId.hashCode() << 32) | serialNumber.hashCode()).toString();
    }

    /**
     * Works only when the app label is a string resource. A label given as plain text leaves
     * labelRes at 0, and getString(0) throws.
     */
    public String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return context.getString(stringId);
    }

    /**
     * Builds a Notification with auto-cancel, lights and all defaults. The ticker text comes from
     * resMensaje and the icon from drawable. An activity intent and PendingIntent are built only
     * when class1 is non-null.
     */
    public static void triggerNotification(Context context, int resTitulo, int resMensaje, Boolean withExtra, String extraKey, String extraValue, Class<?> class1, int drawable)
    {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notif = new Notification();
        notif.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notif.defaults = Notification.DEFAULT_ALL;
        notif.tickerText = context.getString(resMensaje);
        notif.icon = drawable;
        notif.when = System.currentTimeMillis();

        if (class1 != null)
        {
            Intent intent = new Intent(context, class1);
            // withExtra is boxed, so a null value throws when unboxed.
            if (withExtra)
                intent.putExtra(extraKey, extraValue);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }
    }


    @Override
    public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
        // This call sits outside the try, so an exception here, such as an invalid message
        // resource id, escapes send instead of being logged.
        if (isSoftCrash) {
            triggerNotification(
                    context,
                    notificationTitle,
                    notificationMessage,
                    false,
                    "",
                    "",
                    null,
                    notificationDrawable);
        }
        try {
            JSONObject jsonData = new JSONObject();

            // org.json removes a key when put receives a null value, so a report field that was
            // not collected leaves no entry in the JSON.
            jsonData.put("appversion", errorContent.get(ReportField.APP_VERSION_NAME));
            jsonData.put("appversioncode", errorContent.get(ReportField.APP_VERSION_CODE));
            jsonData.put("applicationid", errorContent.get(ReportField.PACKAGE_NAME));
            jsonData.put("osversion", errorContent.get(ReportField.ANDROID_VERSION));
            jsonData.put("phonemodel", errorContent.get(ReportField.PHONE_MODEL));
            jsonData.put("custom", errorContent.get(ReportField.CUSTOM_DATA));
            jsonData.put("stacktrace", errorContent.get(ReportField.STACK_TRACE));
            jsonData.put("manufacturer", Build.MANUFACTURER);
            jsonData.put("product", Build.PRODUCT);
            jsonData.put("platform", "android");
            // Marks whether the report came from a debug build.
            jsonData.put("sandbox", FooApplication.DEBUG);
            jsonData.put("androidid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonData.put("uniqueid", FooDevice.getUniqueDeviceId(context));

            // device_id and user_id are added only when the framework has values for them.
            if (FooDevice.getDeviceId()!=null) {
                jsonData.put("device_id",FooDevice.getDeviceId());
            }

            if (FooSession.getUserid() != null)
                jsonData.put("user_id", FooSession.getUserid());

            // url is the form URI that the factory copied from the ACRA configuration.
            FooPetition petitionReport = Petition.sendCrash(context, url);
            // The key list is static and shared by all petitions. It is created on first use, and
            // the contains check stops repeated crash sends from adding the same key twice.
            if (FooPetition.getPublicKeys() == null)
                FooPetition.setPublicKeys(new ArrayList<String>());
            // add acra public key to white list
            if (!FooPetition.getPublicKeys().contains(publicKey))
                FooPetition.getPublicKeys().add(publicKey);
            L.d("acra public key " + FooPetition.getPublicKeys().toString());

            // The whole report travels as one string parameter named "report".
            petitionReport.addParam("report", jsonData.toString());
            // Success, failure and no-connection callbacks are empty, so the outcome of the upload
            // is ignored. Only onRequestDone runs the parent's handling.
            petitionReport.setPetitionListener(new FooPetitionListener(null, false) {
                @Override
                protected boolean handleException(String error, BaseHandler handler) {
                    return false;
                }

                @Override
                public void onSuccessful(Object object, boolean isCache) {

                }

                @Override
                public void onRequestDone(Inquiry<String> request, TalabParser<String> parser, boolean cancelled) {
                    super.onRequestDone(request, parser, cancelled);
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                }
            });

            petitionReport.run();

        } catch (Exception e) {
            // Any failure while building or sending drops the report, and send returns normally.
            L.d("petition error");
        }

    }
}
