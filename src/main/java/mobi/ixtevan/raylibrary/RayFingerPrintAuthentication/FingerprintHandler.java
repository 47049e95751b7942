/*
 * Adapts Android's fingerprint callback to a two-method listener: startAuth begins a scan with a
 * given crypto object, errors and failed matches both reach authenticationFailed, and a match
 * reaches authenticationSucceeded. cancel stops only the scan from the latest startAuth, since
 * each call replaces the stored cancellation signal.
 */
package mobi.ixtevan.raylibrary.RayFingerPrintAuthentication;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    public static final int FINGERPRINT_PERMISSION = 1111;
    private final FingerprintHelperListener listener;
    private CancellationSignal cancellationSignal;

    public interface FingerprintHelperListener {

        void authenticationFailed(String errorMessage);

        void authenticationSucceeded(FingerprintManager.AuthenticationResult result);
    }

    public FingerprintHandler(FingerprintHelperListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void startAuth(FingerprintManager manager,
                          FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Flags 0 and a null handler use the defaults, delivering callbacks on the main
                // thread; an exception from authenticate is swallowed, so the listener then hears
                // nothing.
                manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
            } catch (Exception ignored) {
            }
        }
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // Unrecoverable errors, including cancellation through cancel(), pass the system's message
        // text.
        listener.authenticationFailed(String.valueOf(errString));
    }

    @Override
    public void onAuthenticationFailed() {
        listener.authenticationFailed("Authentication failed");
    }

    /**
     * Hints such as a partial or dirty scan are ignored and the scan keeps running.
     */
    @Override
    public void onAuthenticationHelp(int helpMsgId, final CharSequence helpString) {

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.authenticationSucceeded(result);
    }
}
