package mobi.ixtevan.fingerprint;

/**
 * Result of a fingerprint check started with {@link FingerprintHelper}.
 */
interface FingerprintListener {

    void onAuthenticationSuccessful();

    void onAuthenticationFailed(Exception exception, String message);

    void onFingerprintPermissionNotGranted();

    void onFingerprintNotSupported();

    void onFingerprintNotEnrolled();

}
