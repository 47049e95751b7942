package mobi.ixtevan.keystore;

/**
 * Told when a keystore operation of {@link KeystoreHelper} or {@link KeystoreValidationHelper} fails.
 */
public interface KeystoreListener {

    void onError();

}
