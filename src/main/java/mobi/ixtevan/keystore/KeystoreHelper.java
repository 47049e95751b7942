/*
 * Encrypts strings with keys held in the Android keystore and keeps the ciphertext in Cacher under
 * the key name, using AES/CBC on API 23 and later and an RSA key pair on API 18 to 22.
 * initializeHelper sets up one process-wide instance with the certificate subject fields and the
 * user-authentication flag, and getInstance must only be called after that. saveString and
 * retrieveString choose the branch for the running SDK and fetch or create the key through
 * getSecretKey or getOpenSSLRSAPrivateKey. They report failures through the listener's onError
 * rather than by throwing.
 */
package mobi.ixtevan.keystore;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import mobi.ixtevan.cache.Cacher;

public class KeystoreHelper {

    /**
     * Stored values are keyed by prefix plus key name, so keyName "token" uses
     * "initial_valuetoken" for the IV and "encrypted_stringtoken" for the ciphertext.
     */
    private static final String KEY_INITIAL_VALUE = "initial_value";
    private static final String KEY_ENCRYPTED_STRING = "encrypted_string";
    private static final String KEY_PRIVATE = "private";
    private static final String KEY_PUBLIC = "public";

    /**
     * Each initializeHelper call replaces this outright; it stays null until the first call.
     */
    private static KeystoreHelper instance;
    private String companyName;
    private String organization;
    private String country;
    private boolean userAuthenticationRequired = false;


    private KeystoreHelper(String companyName, String organization, String country, boolean userAuthenticationRequired) {
        this.companyName = companyName;
        this.organization = organization;
        this.country = country;
        this.userAuthenticationRequired =userAuthenticationRequired;
    }

    public static void initializeHelper(String companyName, String organization, String country, boolean userAuthenticationRequired) {
        instance = new KeystoreHelper(companyName, organization, country, userAuthenticationRequired);
    }

    public static KeystoreHelper getInstance() {
        if (instance == null) {
            // Before any initializeHelper call this fails with an unchecked exception, not through
            // a listener.
            throw new KeystoreHelperException("KeystoreEndDecHelper not initialized.");
        }
        return instance;
    }

    public void saveString(Context context, String keyName, String stringToEncrypt, KeystoreListener listener) {
        // A null context, key name or listener turns the call into a silent no-op with no onError.
        if (context != null && keyName != null && listener != null) {
            encryptString(context, keyName, stringToEncrypt, listener);
        }
    }

    public String retrieveString(Context context, String keyName, KeystoreListener listener) {
        // Returns null both when an argument is null and when decryption fails; only the failure
        // also triggers onError.
        if (context != null && keyName != null && listener != null) {
            return decryptString(context, keyName, listener);
        }

        return null;
    }

    public void deleteString(String keyName, KeystoreListener listener) {
        if (keyName != null && listener != null) {
            // The listener is required here but is never notified, even if deletion fails.
            deleteStringFromKeystore(keyName);
        }
    }

    private void encryptString(Context context, String keyName, String stringtoEncrypt, KeystoreListener listener) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The AES key for this alias is created on first use, so the first save also sets
                // up the key.
                SecretKey unrestrictedKey = getSecretKey(keyName, listener);

                if (unrestrictedKey != null) {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    // No IV is supplied because the key demands randomized encryption; the cipher
                    // makes one, which must be read back and stored or decryption cannot work.
                    cipher.init(Cipher.ENCRYPT_MODE, unrestrictedKey);

                    byte[] initialVector = cipher.getIV();
                    // getBytes here and new String in decryptString both use the platform default
                    // charset, so the two must stay matched.
                    byte[] encryptionResult = cipher.doFinal(stringtoEncrypt.getBytes());
                    String initialVectorString = Base64.encodeToString(initialVector, Base64.DEFAULT);
                    String encryptedValueString = Base64.encodeToString(encryptionResult, Base64.DEFAULT);

                    Cacher.of(KeystoreHelper.class).edit().putString(KEY_INITIAL_VALUE + keyName, initialVectorString).apply();
                    Cacher.of(KeystoreHelper.class).edit().putString(KEY_ENCRYPTED_STRING + keyName, encryptedValueString).apply();

                } else {
                    listener.onError();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // On API 18 to 22 the public half of the RSA pair encrypts and decryptString uses
                // the private half; doFinal throws, reported as onError, if the input is more than
                // one RSA block can hold.
                PublicKey publicKey = (PublicKey) getOpenSSLRSAPrivateKey(context, keyName, KEY_PUBLIC, listener);

                if (publicKey != null) {
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey);

                    byte[] encryptionResult = cipher.doFinal(stringtoEncrypt.getBytes());
                    String encryptedValueString = Base64.encodeToString(encryptionResult, Base64.DEFAULT);

                    // RSA needs no initial vector, so any stored one is cleared
                    Cacher.of(KeystoreHelper.class).edit().putString(KEY_INITIAL_VALUE + keyName, null).apply();
                    Cacher.of(KeystoreHelper.class).edit().putString(KEY_ENCRYPTED_STRING + keyName, encryptedValueString).apply();
                } else {
                    listener.onError();
                }
            } else {
                // Below API 18 there is no keystore path, so the call only reports an error.
                listener.onError();
            }
        } catch (Exception e) {
            listener.onError();
        }
    }

    private String decryptString(Context context, String keyName, KeystoreListener listener) {

        try {
            String initialVectorString = Cacher.of(KeystoreHelper.class).getString(KEY_INITIAL_VALUE + keyName, null);
            String encryptedValueString = Cacher.of(KeystoreHelper.class).getString(KEY_ENCRYPTED_STRING + keyName, null);
            // Missing entries give null arrays; on the AES path a null IV makes IvParameterSpec
            // throw, so retrieving a never-saved name ends in onError and null.
            byte[] initialVectorBytes = initialVectorString != null ? Base64.decode(initialVectorString, Base64.DEFAULT) : null;
            byte[] encryptedValuesBytes = encryptedValueString != null ? Base64.decode(encryptedValueString, Base64.DEFAULT) : null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A missing alias is recreated here as a fresh key, which is not the key that
                // produced any ciphertext still stored under the name.
                SecretKey unrestrictedKey = getSecretKey(keyName, listener);
                if (unrestrictedKey != null) {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    IvParameterSpec ivParamsSpec = new IvParameterSpec(initialVectorBytes);
                    cipher.init(Cipher.DECRYPT_MODE, unrestrictedKey, ivParamsSpec);

                    byte[] decryptedBytes = cipher.doFinal(encryptedValuesBytes);
                    return new String(decryptedBytes);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                PrivateKey privateKey = (PrivateKey) getOpenSSLRSAPrivateKey(context, keyName, KEY_PRIVATE, listener);

                if (privateKey != null) {
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
                    cipher.init(Cipher.DECRYPT_MODE, privateKey);

                    byte[] decryptedBytes = cipher.doFinal(encryptedValuesBytes);
                    return new String(decryptedBytes);
                }
            }
        } catch (Exception e) {
            listener.onError();
        }

        return null;
    }

    private void deleteStringFromKeystore(String keyName) {
        try {
            // Only the keystore alias is removed: the IV and ciphertext kept in Cacher under this
            // name stay, and failures are ignored.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(keyName);
        } catch (Exception e) {
        }
    }

    private SecretKey getSecretKey(String keyName, KeystoreListener listener) {

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!keyStore.containsAlias(keyName)) {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

                    // The alias gets an AES key for CBC with PKCS7 padding and randomized
                    // encryption, and it needs user authentication before use if that was set at
                    // initialization.
                    keyGenerator.init(new KeyGenParameterSpec.Builder(
                            keyName,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .setRandomizedEncryptionRequired(true)
                            .setUserAuthenticationRequired(userAuthenticationRequired)
                            .build());
                    keyGenerator.generateKey();
                }
                // AndroidKeyStore keys take no password, hence null.
                return (SecretKey) keyStore.getKey(keyName, null);

            }
        } catch (Exception e) {
            listener.onError();
        }

        // Reached below API 23, or after an error that has already been reported through onError.
        return null;
    }


    /**
     * Returns the certificate's public key when keyEntry equals KEY_PUBLIC and the private key for
     * any other value, first creating the RSA pair under keyName if the alias is absent.
     */
    private Key getOpenSSLRSAPrivateKey(Context context, String keyName, String keyEntry, KeystoreListener listener) {

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (!keyStore.containsAlias(keyName)) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    // The pair's self-signed certificate runs from now to 30 years later, with
                    // serial 1 and a subject built from the initialization fields.
                    end.add(Calendar.YEAR, 30);

                    // Each subject field is escaped, so a company name "A, B" becomes "CN=A\, B"
                    // instead of splitting into another attribute.
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(keyName)
                            .setSubject(new X500Principal("CN=" + KeystoreValidationHelper.escapeDnValue(companyName) + ", O=" + KeystoreValidationHelper.escapeDnValue(organization) + ", C=" + KeystoreValidationHelper.escapeDnValue(country)))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();

                    generator.initialize(spec);
                    generator.generateKeyPair();
                }

                if (keyEntry.equals(KEY_PUBLIC)) {
                    // The cast assumes the alias holds a key pair; an AES entry or a missing one
                    // throws, and this is reported via onError.
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyName, null);
                    return privateKeyEntry.getCertificate().getPublicKey();
                } else {
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyName, null);
                    return privateKeyEntry.getPrivateKey();
                }
            }
        } catch (Exception e) {
            listener.onError();
        }

        return null;
    }

    static class KeystoreHelperException extends RuntimeException {

        /**
         * Holds the same message that is passed to super; it stays null for the no-argument
         * constructor.
         */
        String message;

        public KeystoreHelperException() {
        }

        public KeystoreHelperException(String message) {
            super(message);
            this.message = message;
        }
    }
}
