/*
 * Bridges the platform fingerprint callbacks to a FingerprintListener. startAuth starts a platform
 * authenticate call with a given CryptoObject, and the callbacks that follow are forwarded to the
 * listener: success goes to onAuthenticationSuccessful, while errors and rejected fingers both go
 * to onAuthenticationFailed with a null exception. The CancellationSignal from the latest
 * startAuth call is what cancelFingerprint later cancels.
 */
package mobi.ixtevan.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;

class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Activity activity;
    private CancellationSignal cancellationSignal;
    private FingerprintListener listener;

    FingerprintHandler(Activity activity, FingerprintListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    void startAuth(FingerprintManager manager,
                          FingerprintManager.CryptoObject cryptoObject) {

        // The signal is created before the permission check, so cancelFingerprint has a signal to
        // cancel even when authentication never started.
        cancellationSignal = new CancellationSignal();

        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (listener != null) {
            // A cancel error, such as the one cancelFingerprint triggers, is passed on as an empty
            // message. Other errors pass on their text, or an empty message when the text is null.
            String error = errString != null && errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED ? errString.toString() : "";
            listener.onAuthenticationFailed(null, error);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

    }

    @Override
    public void onAuthenticationFailed() {
        // This fires for a finger that is not recognized, while the sensor keeps listening, so the
        // listener may see several failures before a final success or error.
        if (listener != null) {
            listener.onAuthenticationFailed(null, "");
        }
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        if (listener != null) {
            listener.onAuthenticationSuccessful();
        }
    }

    void cancelFingerprint() {
        if (cancellationSignal != null)
            cancellationSignal.cancel();
    }
}
