/*
 * Sets up fingerprint authentication backed by an AES key in the Android key store.
 * initializeHelper must run first to fix the key alias and whether the key needs user
 * authentication, because getInstance throws until it has. checkFingerprint runs a chain of checks
 * in order: API level, permission, sensor, and enrolled fingers. Each failing check reports once
 * to the listener and returns. When all pass, it makes sure the key exists, builds a cipher from
 * it and hands the cipher to a new FingerprintHandler. cancelFingerprint forwards to the handler
 * made by the most recent successful setup.
 */
package mobi.ixtevan.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintHelper {

    static class FingerprintHelperException extends RuntimeException {
        String message;

        public FingerprintHelperException() {
        }

        public FingerprintHelperException(String message) {
            super(message);
            this.message = message;
        }

    }

    /**
     * Request code passed with the permission request, so the activity can match the result it
     * receives.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 122;

    private static FingerprintHelper instance = null;
    private String keyName = null;
    private boolean userAuthenticationRequired = false;
    private FingerprintHandler handler;

    private FingerprintHelper(String keyName, boolean userAuthenticationRequired) {
        this.keyName = keyName;
        this.userAuthenticationRequired = userAuthenticationRequired;
    }

    /**
     * Each call replaces the singleton, and the handler held by the previous instance is dropped
     * with it.
     */
    public static void initializeHelper(String keyName, boolean userAuthenticationRequired) {
        instance = new FingerprintHelper(keyName, userAuthenticationRequired);
    }

    public static FingerprintHelper getInstance() {
        if (instance == null)
            throw new FingerprintHelperException("FingerprintHelper not initialized.");
        return instance;
    }

    public void checkFingerprint(Activity activity, boolean forceGenerateKey, FingerprintListener listener) {

        if (Build.VERSION.SDK_INT >= 23) {

            FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);

            // The permission request is asynchronous and the listener is told "not granted" at
            // once. After the user grants it, the caller has to call checkFingerprint again, since
            // this method does not wait for the answer.
            if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT},
                        REQUEST_CODE_ASK_PERMISSIONS);
                if (listener != null) {
                    listener.onFingerprintPermissionNotGranted();
                }
                return;
            }

            // Check whether the device has a fingerprint sensor
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                if (listener != null) {
                    listener.onFingerprintNotSupported();
                }
                return;
            }

            // Check whether the user has at least one fingerprint enrolled
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                if (listener != null) {
                    listener.onFingerprintNotEnrolled();
                }
                return;
            }

            try {

                // A KeyStore must be loaded before it is queried, which is why load(null) precedes
                // containsAlias here and getKey below.
                KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");

                // With forceGenerateKey set, a key is generated under the alias without checking
                // whether one already exists.
                if (forceGenerateKey) {
                    generateKey(mKeyStore, keyName);
                } else {
                    mKeyStore.load(null);
                    if (!mKeyStore.containsAlias(keyName))
                        generateKey(mKeyStore, keyName);
                }

                Cipher mCipher;

                // The cipher settings must match what generateKey allows for the key (CBC blocks,
                // PKCS7 padding), or init fails and the error goes to the catch below.
                mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);

                SecretKey key;

                mKeyStore.load(null);
                key = (SecretKey) mKeyStore.getKey(keyName, null);
                // When the key requires user authentication and enrolled fingers have changed,
                // init can throw here, and that is reported through onAuthenticationFailed.
                mCipher.init(Cipher.ENCRYPT_MODE, key);

                FingerprintManager.CryptoObject crypto = new FingerprintManager.CryptoObject(mCipher);

                // A new handler is created on each successful check, so cancelFingerprint only
                // reaches the latest authentication.
                handler = new FingerprintHandler(activity, listener);
                handler.startAuth(fingerprintManager, crypto);

            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onAuthenticationFailed(e, e.getMessage());
                }
            }

        } else if (listener != null) {
            listener.onFingerprintNotSupported();
        }

    }

    /**
     * Creates an AES key in the Android key store under the given alias, limited to encrypt and
     * decrypt with CBC and PKCS7 padding. userAuthenticationRequired comes from initializeHelper.
     */
    private void generateKey(KeyStore mKeyStore, String keyName) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, IOException, CertificateException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

        mKeyStore.load(null);

        keyGenerator.init(
                new KeyGenParameterSpec.Builder(
                        keyName,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(userAuthenticationRequired)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
        keyGenerator.generateKey();
    }

    public void cancelFingerprint() {
        if (handler != null) {
            handler.cancelFingerprint();
        }
    }
}
