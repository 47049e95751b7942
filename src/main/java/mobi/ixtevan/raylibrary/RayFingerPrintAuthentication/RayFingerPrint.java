/*
 * Decides which unlock method a device supports and prepares the key and cipher that fingerprint
 * authentication needs. initializeAuthenticationType picks fingerprint, fingerprint-permission or
 * PIN from hardware, enrolment and permission, storing the FingerprintManager in a public static
 * field. initializeFingerPrint runs a fixed chain over shared static fields: open the Android
 * keystore, make sure the AES key exists, get the cipher, initialise it with the key and wrap it
 * in a CryptoObject; each step uses what the earlier ones set, and the first failure yields null.
 */
package mobi.ixtevan.raylibrary.RayFingerPrintAuthentication;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.M)
public class RayFingerPrint {
    public static FingerprintManager fingerprintManager;
    private static FingerprintManager.CryptoObject cryptoObject;
    private static KeyStore keyStore;
    private static final String KEY_ALIAS = "sitepoint";
    private static final String KEYSTORE = "AndroidKeyStore";
    private static Cipher cipher;
    public static final int ALLOW_PIN_CODE = 0;
    public static final int ALLOW_FINGERPRINT_PERMISSION = 1;
    public static final int ALLOW_FINGERPRINT = 2;

    /**
     * Returns ALLOW_FINGERPRINT with hardware, an enrolled finger and the permission,
     * ALLOW_FINGERPRINT_PERMISSION when only the permission is missing, ALLOW_PIN_CODE with no
     * hardware or no enrolled finger, and null when the fingerprint service is unavailable.
     */
    public static Integer initializeAuthenticationType(Context context) {
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager != null) {
            boolean isFingerPrintAvailable = fingerprintManager.isHardwareDetected();
            if (isFingerPrintAvailable && fingerprintManager.hasEnrolledFingerprints()) {
                int permissionCheck = ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.USE_FINGERPRINT);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    return ALLOW_FINGERPRINT_PERMISSION;
                } else {
                    return ALLOW_FINGERPRINT;
                }
            }
            return ALLOW_PIN_CODE;
        }
        return null;
    }

    /**
     * Null means some step of the chain failed; the object returned fits the cryptoObject
     * parameter of FingerprintHandler.startAuth.
     */
    public static FingerprintManager.CryptoObject initializeFingerPrint() {
        if (initializeCipher()) {
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
            return cryptoObject;
        } else {
            return null;
        }
    }

    private static boolean initializeCipher() {
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        // getKeyStore replaces the default-type store opened above with the Android keystore,
        // which the later steps need.
        if (!getKeyStore()) {
            return false;
        }
        if (!createNewKey(false)) {
            return false;
        }
        if (!getCipher()) {
            return false;
        }
        if (!initCipher()) {
            return false;
        }
        if (!initCryptObject()) {
            return false;
        }
        return true;
    }

    private static boolean initCipher() {
        try {
            // Initialising for encryption works before the user touches the sensor; using the key
            // requires a successful authentication with this cipher's CryptoObject.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            log(e.getMessage());
            createNewKey(true);
        } catch (Exception e) {
            log(e.getMessage());
        }
        return false;
    }

    private static boolean getKeyStore() {
        try {
            keyStore = KeyStore.getInstance(KEYSTORE);
            keyStore.load(null);
            return true;
        } catch (KeyStoreException e) {
            log(e.getMessage());
        } catch (CertificateException e) {
            log(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            log(e.getMessage());
        } catch (IOException e) {
            log(e.getMessage());
        }
        return false;
    }

    /**
     * With recreateKey false an existing key is reused; true deletes it first. A new key is AES
     * with CBC and PKCS7 padding, usable only after user authentication, matching the
     * transformation getCipher requests.
     */
    private static boolean createNewKey(boolean recreateKey) {

        try {
            if (recreateKey) {
                keyStore.deleteEntry(KEY_ALIAS);
            }
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                        KEYSTORE);
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setUserAuthenticationRequired(true)
                        .build());
                keyGenerator.generateKey();
                log("Key created.");
            } else {
                log("Key exists.");
            }
            return true;
        } catch (Exception e) {
            log(e.getMessage());
        }
        return false;
    }

    private static boolean getCipher() {
        try {
            // 'AES/CBC/PKCS7Padding' must match the block mode and padding the key was generated
            // with, or initCipher fails.
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            return true;
        } catch (NoSuchAlgorithmException e) {
            log(e.getMessage());
        } catch (NoSuchPaddingException e) {
            log(e.getMessage());
        }
        return false;
    }

    private static boolean initCryptObject() {
        try {
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
            return true;
        } catch (Exception e) {
            log(e.getMessage());
        }
        return false;
    }

    /**
     * Discards every message, so failures in the chain show only as false or null results.
     */
    private static void log(String msg) {
        // Intentionally a no-op.
    }
}
