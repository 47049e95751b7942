/*
 * Signs a string with a key pair kept in the Android keystore under keyName and later checks a
 * string against that stored signature. setStringForValidation must run before validateString. It
 * creates the pair if the alias is absent (EC on API 23 and later, RSA on API 18 to 22), signs the
 * string and stores the signature in Cacher. Validation verifies against the entry's certificate.
 * The activity, key name and listener are fixed at construction, and failures are reported through
 * onError.
 */
package mobi.ixtevan.keystore;

import android.app.Activity;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;

public class KeystoreValidationHelper {

    /**
     * The signature is cached under this prefix plus the key name, e.g. "signaturetoken" for
     * keyName "token".
     */
    private final static String KEY_SINGATURE = "signature";

    private Activity mActivity;
    private String keyName;
    private KeystoreListener listener;


    public KeystoreValidationHelper(Activity activity, String keyName, KeystoreListener listener) {
        mActivity = activity;
        this.keyName = keyName;
        this.listener = listener;
    }


    public void setStringForValidation(String companyName, String organization, String country, String stringToValidate) {
        // With a null activity, key name or listener nothing happens and no error is reported.
        if (mActivity != null && keyName != null && listener != null) {
            createNewKeys(companyName, organization, country);
            encrypt18AndAbove(stringToValidate);
        }
    }

    public boolean validateString(String stringToValidate) {
        if (mActivity != null && keyName != null && listener != null) {
            return validateStringInKeystore(stringToValidate);
        }
        return false;
    }

    public void deleteString() {
        if (keyName != null && listener != null) {
            // Only the keystore alias is removed; the cached signature stays, and a later
            // validateString finds no entry, calls onError and returns false.
            deleteStringFromKeystore();
        }
    }

    private void createNewKeys(String companyName, String organization, String country) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // An existing alias is reused as it is, whatever its key type, so the key's algorithm
            // is fixed by the SDK in use when it was first created.
            if (!keyStore.containsAlias(keyName)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
                    keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(
                            keyName,
                            KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .build());

                    keyPairGenerator.generateKeyPair();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 30);

                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(mActivity)
                            .setAlias(keyName)
                            .setSubject(new X500Principal("CN=" + escapeDnValue(companyName) + ", O=" + escapeDnValue(organization) + ", C=" + escapeDnValue(country)))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();

                    generator.initialize(spec);
                    generator.generateKeyPair();
                }
            }

        } catch (Exception e) {
            listener.onError();
        }
    }

    /**
     * Backslash-escapes DN special characters, a leading space or '#', and a trailing space, e.g.
     * "#x " becomes "\#x\ "; a null value becomes the text "null".
     */
    static String escapeDnValue(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (",+\"\\<>;=".indexOf(c) >= 0 || (i == 0 && (c == ' ' || c == '#')) || (i == s.length() - 1 && c == ' ')) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private void encrypt18AndAbove(String stringToValidate) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);

                // A missing alias gives null, which fails the instanceof check and reports an
                // error.
                KeyStore.Entry entry = keyStore.getEntry(keyName, null);

                if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                    listener.onError();
                    return;
                }

                Signature signature;

                // The algorithm follows the SDK in the same way as createNewKeys, so the signature
                // scheme matches the key type created there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    signature = Signature.getInstance("SHA256withECDSA");
                } else {
                    signature = Signature.getInstance("SHA256withRSA");
                }

                signature.initSign(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
                signature.update(stringToValidate.getBytes());
                byte[] stringSignature = signature.sign();

                // The signature is stored through Cacher, not the keystore, and
                // validateStringInKeystore reads it back from there.
                Cacher.get().setSerializable(KEY_SINGATURE + keyName, stringSignature);
            }
        } catch (Exception e) {
            listener.onError();
        }
    }

    private boolean validateStringInKeystore(String stringToValidate) {

        // Read before the version check, with a policy that always takes the cached value.
        byte[] stringSignature = (byte[]) Cacher.get().getSerializable(KEY_SINGATURE + keyName, Policy.Factory.AlwaysUseCache());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);

                KeyStore.Entry entry = keyStore.getEntry(keyName, null);

                if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                    listener.onError();
                    return false;
                }

                Signature signature;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    signature = Signature.getInstance("SHA256withECDSA");
                } else {
                    signature = Signature.getInstance("SHA256withRSA");
                }

                // Verification uses the public key from the entry's certificate, so only a
                // signature made with the matching private key passes.
                signature.initVerify(((KeyStore.PrivateKeyEntry) entry).getCertificate());
                signature.update(stringToValidate.getBytes());
                // A mismatch returns false without onError; only exceptions call the listener.
                return signature.verify(stringSignature);

            } catch (Exception e) {
                listener.onError();
                return false;
            }
        }
        // Below API 18 no key exists, so validation always fails.
        return false;
    }

    private void deleteStringFromKeystore() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // Failures while deleting are ignored and never reach the listener.
                keyStore.deleteEntry(keyName);
            } catch (Exception e) {
            }
        }
    }
}
