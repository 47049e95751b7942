/*
 * Supplies TLS sockets to the Apache HTTP client, with server certificates checked by a
 * PubKeyManager built from the public-key strings and KeyStore given to the constructor. One
 * SSLContext is built lazily on the first socket request and then shared by createSocket, the
 * layered createSocket over an existing socket, and connectSocket, which binds, connects and
 * applies the timeouts from HttpParams.
 */
package mobi.ixtevan.http.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PublicKeySSLSocketFactory implements SocketFactory, LayeredSocketFactory {


	private KeyStore keyStore;

	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		// Every socket from this factory is reported as secure, whatever socket is passed in.
		return true;
	}


	@Override
	public Socket createSocket() throws IOException {
		return getSSLContext().getSocketFactory().createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException,
			UnknownHostException, ConnectTimeoutException {

		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket passed in must be an SSLSocket or the cast throws ClassCastException; null
		// means a fresh one is made from the shared context.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

		if ((localAddress != null) || (localPort > 0)) {
			int newlocalPort = localPort;
			// A negative port with a non-null address becomes 0 so the system picks a free port,
			// e.g. localPort -1 binds to port 0.
			if (newlocalPort < 0) {
				newlocalPort = 0;
			}
			InetSocketAddress isa = new InetSocketAddress(localAddress, newlocalPort);
			sslsock.bind(isa);
		}

		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		return sslsock;
	}



	@Override
	public Socket createSocket(Socket sock, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(sock, host, port, autoClose);
	}


	private SSLContext sslcontext = null;

	private SSLContext getSSLContext() throws IOException {
		if (this.sslcontext == null) {
			this.sslcontext = createEasySSLContext();
		}
		return this.sslcontext;
	}

	private ArrayList<String> pubKeys = null;

	public PublicKeySSLSocketFactory(ArrayList<String> pubKey, KeyStore keyStor) {
		pubKeys = pubKey;
		keyStore = keyStor;
	}

	private SSLContext createEasySSLContext() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers and SecureRandom leave the platform defaults in place, and the
			// single trust manager decides which server certificates are accepted.
			context.init(null, new TrustManager[] { new PubKeyManager(pubKeys, keyStore) }, null);
			return context;
		} catch (Exception e) {
			// Any setup failure surfaces as an IOException carrying only the cause's message.
			throw new IOException(e.getMessage());
		}
	}


	@Override
	public boolean equals(Object obj) {
		// Equality depends only on the exact class, so factories built with different keys compare
		// equal, and hashCode follows the same rule.
		return ((obj != null) && obj.getClass().equals(PublicKeySSLSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return PublicKeySSLSocketFactory.class.hashCode();
	}

}
