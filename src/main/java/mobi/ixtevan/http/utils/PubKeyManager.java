package mobi.ixtevan.http.utils;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that pins the public key of the server: a server chain is accepted only
 * if it passes the customary checks against the key store (the system one when null) and
 * the public key of the server certificate is one of the pinned keys.
 * A pinned key is the hex string of the DER encoded public key (SubjectPublicKeyInfo).
 */
class PubKeyManager implements X509TrustManager {

	private final ArrayList<String> pubKeys;
	private final KeyStore keyStore;

	PubKeyManager(ArrayList<String> pubKeys, KeyStore keyStore) {
		this.pubKeys = pubKeys;
		this.keyStore = keyStore;
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null) {
			throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
		}

		if (chain.length == 0) {
			throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
		}

		// Perform customary SSL/TLS checks
		for (TrustManager trustManager : getTrustManagers()) {
			((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
		}

		// A DER encoded public key starts with 0x30 (ASN.1 SEQUENCE), so the positive BigInteger
		// has no leading zero to drop.
		String encoded = new BigInteger(1, chain[0].getPublicKey().getEncoded()).toString(16);

		for (String pubKey : pubKeys) {
			if (pubKey.equalsIgnoreCase(encoded)) {
				return;
			}
		}

		throw new CertificateException("checkServerTrusted: Expected public key not found");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		throw new CertificateException("checkClientTrusted: client certificates are not trusted");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}

	private TrustManager[] getTrustManagers() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			return tmf.getTrustManagers();
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateException(e);
		} catch (KeyStoreException e) {
			throw new CertificateException(e);
		}
	}
}
