/*
 * Builds and sends HTTP requests to a configured backend. The static factories call prepare to
 * capture the application context, then combine base with a path prefix, pick a response handler
 * as the parser, and construct a petition. The constructor adds default query parameters and
 * builds an Apache HttpClient whose HTTPS scheme is pinned to bundled certificates or public keys
 * when these are configured. Server addresses, timeouts, pinning material and the context are
 * static and shared by every petition, and they are read when each petition is constructed.
 * Callers chain addParam and the option setters, then start the request with runPetitionListener.
 */
package mobi.ixtevan.http;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.framework.R;
import mobi.ixtevan.framework.Utils;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.handler.MenuHandler;
import mobi.ixtevan.http.handler.StatusHandler;
import mobi.ixtevan.http.handler.StringHandler;
import mobi.ixtevan.http.handler.UserHandler;
import mobi.ixtevan.http.listener.FooPetitionListener;
import mobi.ixtevan.http.utils.PublicKeySSLSocketFactory;
import mobi.ixtevan.logging.L;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class FooPetition<T> extends Inquiry<String> {

	protected static final String TRUE = "1";
	protected static final String FALSE = "0";

	protected static final String ANALYTICS_KEY_SCREEN = "screen";
	protected static final String ANALYTICS_KEY_CLICK = "click";

	protected static final String ANALYTICS_TYPE_VIEW = "view";
	protected static final String ANALYTICS_TYPE_ACTION = "action";

	/**
	 * Base addresses that base prefixes to every resource path; base picks between them using
	 * FooApplication.DEBUG.
	 */
	protected static String server = "";
	protected static String serversandbox = "";

	/**
	 * Timeouts are in milliseconds and are read only in the constructor, so changing them affects
	 * only petitions built afterwards.
	 */
	protected static int connectionTimeout = 20000;
	protected static int socketTimeout = 60000;

	/**
	 * Raw resource ids of CA certificates; when non-empty, these take precedence over publicKeys
	 * for pinning.
	 */
	protected static ArrayList<Integer> certificates;
	/**
	 * Passed as given, together with keyStore, to PublicKeySSLSocketFactory when no certificates
	 * are configured.
	 */
	protected static ArrayList<String> publicKeys;
	protected static KeyStore keyStore;


	ReentrantLock lock = new ReentrantLock();
	protected boolean usePinning = true;

	public AbstractHttpClient provider;

	/**
	 * Requires mAppContext to be set already, because addDefaultParams reads package info through
	 * it; every factory below calls prepare first. The factories pass method code 1 from get, 2
	 * from post and 3 from postJSON.
	 */
	public FooPetition(String url, TalabParser<String> parser, int method, boolean withDeviceId) {

		getTalab().setUrl(url);
		getTalab().setMethod(method);

		this.parser = parser;

		addDefaultParams(mAppContext);

		try {
			final SchemeRegistry schemeRegistry = new SchemeRegistry();

			// Configure and set params
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, getConnectionTimeout());
			HttpConnectionParams.setSoTimeout(httpParams, getSocketTimeout());

			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

			// Instantiate the registry - only 2 needed for HTTP and HTTPS

			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			// Selects the HTTPS socket factory. Certificates are checked first, then public keys,
			// then the default factory, which uses the platform's trust. For example, if
			// certificates is empty and publicKeys holds one entry, PublicKeySSLSocketFactory is
			// used.
			if (usePinning && certificates!=null && !certificates.isEmpty()) {
				SSLSocketFactory sf = new SSLSocketFactory(getPublicKeyPinningKeyStore(mAppContext, certificates));
				schemeRegistry.register(new Scheme("https", sf, 443));
			} else if (usePinning && publicKeys!=null && !publicKeys.isEmpty()) {
				PublicKeySSLSocketFactory sf = new PublicKeySSLSocketFactory(publicKeys, keyStore);
				schemeRegistry.register(new Scheme("https", sf, 443));
			} else {
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			}

			// The thread-safe manager lets the one client serve connections from more than one
			// thread.
			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

			provider = new DefaultHttpClient(cm, httpParams);

		} catch (Exception e) {
			e.printStackTrace();
			// This fallback client is built without httpParams, so the configured timeouts,
			// HTTP/1.1 and UTF-8 settings do not apply to it.
			provider = new DefaultHttpClient();
			if (usePinning && ((certificates != null && !certificates.isEmpty()) || (publicKeys != null && !publicKeys.isEmpty()))) {
				// pinning could not be set up: https requests fail to the listener rather than go unpinned
				provider.getConnectionManager().getSchemeRegistry().unregister("https");
			}
		}
	}

	public static String getServer() { return server; }

	@SuppressWarnings("WeakerAccess")
	public static void setServer(String server) {
		FooPetition.server = server;
	}

	public static String getServerSandbox() { return serversandbox; }

	@SuppressWarnings("WeakerAccess")
	public static void setServersandbox(String serversandbox) {
		FooPetition.serversandbox = serversandbox;
	}

	public static int getConnectionTimeout() {
		return connectionTimeout;
	}

	public static int getSocketTimeout() {
		return socketTimeout;
	}

	public static void setConnectionTimeout(int connectionTimeout) {
		FooPetition.connectionTimeout = connectionTimeout;
	}

	public static void setSocketTimeout(int socketTimeout) {
		FooPetition.socketTimeout = socketTimeout;
	}

	public FooPetition setUsePinning(boolean usePinning){
		return this;
	}

	public static ArrayList<Integer> getCertificates() {
		return certificates;
	}

	public static void setCertificates(ArrayList<Integer> certificates) {
		FooPetition.certificates = certificates;
	}

	public static ArrayList<String> getPublicKeys() {
		return publicKeys;
	}

	public static void setPublicKeys(ArrayList<String> publicKeys) {
		FooPetition.publicKeys = publicKeys;
	}

	public static KeyStore getKeyStore() {
		return keyStore;
	}

	public static void setKeyStore(KeyStore keyStore) {
		FooPetition.keyStore = keyStore;
	}



	private static boolean shouldUpdateSecurityProvider = true;

	public static void setShouldUpdateSecurityProvider(boolean update) {
		shouldUpdateSecurityProvider = update;
	}

	public static boolean isShouldUpdateSecurityProvider() {
		return shouldUpdateSecurityProvider;
	}

	/**
	 * Asks Google Play services to install or update the security provider. If Play services can
	 * be repaired, the matching error dialog is built. If they are missing, the error is only
	 * logged and the method returns normally.
	 */
	public static void updateAndroidSecurityProvider(Activity callingActivity) {
		try {
			ProviderInstaller.installIfNeeded(callingActivity);
		} catch (GooglePlayServicesRepairableException e) {
			// Google Play services can be repaired; build the matching error dialog
			GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity,0);
		} catch (GooglePlayServicesNotAvailableException e) {
			L.e("Security Exception: Google Play Services not available.");
		}
	}

	/**
	 * Each raw resource id is parsed as an X.509 certificate and stored under the alias "ca" plus
	 * the id, so id 42 becomes "ca42". The stream is closed even when parsing throws. The
	 * exception then reaches the constructor's catch, which falls back to the default client
	 * without https.
	 */
	private KeyStore getPublicKeyPinningKeyStore(Context context, ArrayList<Integer> certificates) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException {
		// Load CAs from raw resources
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		for (Integer rawId : certificates) {
			InputStream caInput = context.getResources().openRawResource(rawId);
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
			} finally {
				caInput.close();
			}
			keyStore.setCertificateEntry("ca" + rawId, ca);
		}

		return keyStore;
	}

	/**
	 * With no connection and a listener present, the listener is told and nothing is sent. With no
	 * listener, the request still proceeds. A malformed URL makes the method return quietly,
	 * without notifying the listener.
	 */
	public void run() {
		if (!Utils.isConnectionAvailable(mAppContext) && getListener() != null) {
			getListener().onConnectionNotAvailable(this);
			return;
		}

		URL url = null;
		try {
			url = new URL(getTalab().getUrl());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (url == null) {
			return;
		}

		// Delegates to the inherited run, which uses a StringHandler, this petition's parser and
		// the pinned or fallback client.
		run(getTalab(), new StringHandler(), parser, provider, null, null);

	}

	@Override
	public void updateHeaders(URL url) {

		if (FooSession.getSession(url.getHost()) != null) {
			getTalab().addHeader("x-session", FooSession.getSession(url.getHost()));
		}

		String deviceId;

		if (FooDevice.getDeviceId(url.getHost()) != null) {
			deviceId = FooDevice.getDeviceId(url.getHost());
			getTalab().addHeader("x-device", deviceId);
		} else {
			deviceId = FooDevice.getUniqueDeviceId(mAppContext);
			getTalab().addHeader("x-device-uuid", deviceId);
			getTalab().addHeader("x-device-uid", deviceId);
		}

		PackageInfo packageInfo = Utils.getVersion(mAppContext);

		Configuration configuration = mAppContext.getResources().getConfiguration();
		int screenLayout = configuration.screenLayout;
		// Masking keeps only the size bits. Because the size constants rise from small to xlarge,
		// both large and xlarge screens count as tablet.
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

		String device = "mobile";

		if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			device = "tablet";
		}

		// The value joins OS release, form factor, manufacturer and model, app version name and
		// density bucket, for example "android 13, mobile, Maker Model, 2.1, 2x".
		getTalab().addHeader("x-agent", "android " + android.os.Build.VERSION.RELEASE + ", " + device + ", " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ", " + packageInfo.versionName + ", " + getDensity());
		getTalab().addHeader("x-platform", "android");
		// Casts the feature registered under R.id.feature_multilanguage; a ClassCastException
		// follows if that id maps to another type.
		getTalab().addHeader("x-lang", ((FeatureMultiLanguage)Foo.get(R.id.feature_multilanguage)).getCurrentLanguage());
		getTalab().addHeader("x-app", packageInfo.packageName);
		// Device id plus the current time in milliseconds, for example "abc-1700000000000". Two
		// requests from one device in the same millisecond would share the same id.
		getTalab().addHeader("x-foo-request-id", deviceId + "-" + System.currentTimeMillis());

	}

	/**
	 * Buckets the screen dpi: up to 160 gives "1x", 161 to 320 gives "2x", and anything higher
	 * gives "3x". For example, 240 gives "2x" and 480 gives "3x".
	 */
	public static String getDensity() {

		Resources resources = mAppContext.getResources();
		DisplayMetrics d = resources.getDisplayMetrics();

		String density = "1x";

		if (d.densityDpi <= 160) {
			density = "1x";
		} else if (d.densityDpi<=320) {
			density = "2x";
		} else density = "3x";

		return density;
	}


	/**
	 * Set once by prepare and never replaced by later calls. Any petition constructed before it is
	 * set fails on its first use of this field.
	 */
	public static Context mAppContext;

	protected static FooPetition get(String url, TalabParser<String> parser, boolean withDeviceId) {
		return new FooPetition(url, parser, 1, withDeviceId);
	}

	protected static FooPetition post(String url, TalabParser<String> parser, boolean withDeviceId) {
		return new FooPetition(url, parser, 2, withDeviceId);
	}

	protected static FooPetition postJSON(String url, TalabParser<String> parser, boolean withDeviceId) {
		return new FooPetition(url, parser, 3, withDeviceId);
	}

	/**
	 * Stores the application context rather than the passed one, so the static field does not hold
	 * on to an Activity.
	 */
	protected static void prepare(Context context) {
		if (mAppContext == null) {
			mAppContext = context.getApplicationContext();
		}
	}

	/**
	 * Returns this so that calls can be chained after a factory method.
	 */
	public FooPetition addParam(String key, Object value) {
		getTalab().addParam(key, value);
		return this;
	}

	public FooPetition setBody(String body) {
		getTalab().setBody(body);
		return this;
	}

	/**
	 * The sandbox flag is sent as "1" in debug builds and "0" otherwise. The language comes from
	 * the device's default locale and is sent under two keys. The x-lang header comes from the
	 * multilanguage feature instead.
	 */
	public void addDefaultParams(Context context) {

		getTalab().addParam("client", "android");
		getTalab().addParam("sandbox", FooApplication.DEBUG ? TRUE : FALSE);

		PackageInfo packageInfo = Utils.getVersion(context);

		getTalab().addParam("appversion", packageInfo.versionName);
		getTalab().addParam("osversion", android.os.Build.VERSION.RELEASE);

		final String language = Locale.getDefault().getLanguage();
		getTalab().addParam("language", language);
		getTalab().addParam("lang", language);

	}

	/**
	 * Switches the method to code 3, the same code postJSON uses, and attaches type, key and value
	 * as one JSON object param. If building the object throws, the param is left out, but the
	 * method change stays.
	 */
	public FooPetition addAnalytics(String type, String key, String value) {

		getTalab().setMethod(3);

		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			jsonObject.put("key", key);
			jsonObject.put("value", value);
			addParam("analytics", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Resource paths are appended directly with no separator added, so the server strings must end
	 * with one. If server is S, auth("status") gives S plus "auth/status".
	 */
	protected static String base(String resource) {

		if (FooApplication.DEBUG) {
			return serversandbox + resource;
		} else {
			return server + resource;
		}
	}

	public FooPetition setPetitionListener(FooPetitionListener listener) {
		super.setListener(listener);
		return this;
	}

	/**
	 * Starts the request at once. Options such as setSilent must therefore be set on the listener
	 * before this call, using setPetitionListener.
	 */
	public FooPetition runPetitionListener(FooPetitionListener listener) {
		super.setListener(listener);
		run();
		return this;
	}

	/**
	 * Has an effect only when a FooPetitionListener is already attached; otherwise the value is
	 * silently dropped. The same applies to the next two setters.
	 */
	public FooPetition setFinishOnError(boolean finish) {

		if (getListener() != null && getListener() instanceof FooPetitionListener) {
			((FooPetitionListener)getListener()).setFinishOnError(finish);
		}

		return this;
	}

	public FooPetition setBackOnError(boolean backOnError) {

		if (getListener() != null && getListener() instanceof FooPetitionListener) {
			((FooPetitionListener)getListener()).setBackOnError(backOnError);
		}

		return this;
	}

	public FooPetition setSilent(boolean silent) {
		if (getListener() != null && getListener() instanceof FooPetitionListener) {
			((FooPetitionListener)getListener()).setSilent(silent);
		}

		return this;
	}


	protected static String auth(String resource) {
		return base("auth/") + resource;
	}

	protected static String media(String resource) {
		return base("media/") + resource;
	}

	protected static String pages(String resource) {
		return base("pages/") + resource;
	}

	/**
	 * Sends only the default params to the auth status path and parses the reply with
	 * StatusHandler.
	 */
	public static FooPetition status(Context context) {

		prepare(context);

		FooPetition petition = get(auth("status"), new StatusHandler(), false);
		return petition;
	}

	public static FooPetition submitCode(Context context, String email, String code, String password) {

		prepare(context);

		FooPetition petition = post(auth("submit-code"), new BaseHandler(), false);
		petition.addParam("email", email);
		petition.addParam("code", code);
		petition.addParam("password", password);

		return petition;
	}

	public static FooPetition requestCode(Context context, String email) {

		prepare(context);

		FooPetition petition = get(auth("request-code"), new BaseHandler(), false);
		petition.addParam("email", email);

		return petition;
	}

	/**
	 * Extra fields are added after username and password. A null map throws a NullPointerException
	 * at keySet.
	 */
	public static FooPetition register(Context context, String username, String password, HashMap<String, String> extra) {

		prepare(context);

		FooPetition petition = post(auth("register"), new UserHandler(), false);
		petition.addParam("username", username);
		petition.addParam("password", password);

		Set<String> extraKeys = extra.keySet();
		for (String key : extraKeys) {
			petition.addParam(key, extra.get(key));
		}

		return petition;
	}

	public static FooPetition requestEmailCode(Context context) {

		prepare(context);

		FooPetition petition = get(auth("request-email-code"), new BaseHandler(), false);
		return petition;
	}

	public static FooPetition changePassword(Context context, String oldPassword, String newPassword) {

		prepare(context);

		FooPetition petition = post(auth("change-password"), new BaseHandler(), false);
		petition.addParam("old", oldPassword);
		petition.addParam("new", newPassword);
		return petition;
	}

	/**
	 * Maps the arguments to the server's short names: fbid, fname and fbtoken.
	 */
	public static FooPetition fBLogin(Context context, String email, String name, String facebookId, String facebookToken) {

		prepare(context);

		FooPetition petition = post(auth("fblogin"), new UserHandler(), false);
		petition.addParam("email", email);
		petition.addParam("fbid", facebookId);
		petition.addParam("fname", name);
		petition.addParam("fbtoken", facebookToken);

		return petition;
	}

	/**
	 * Sends every entry of fields as a param of a GET request; fields must not be null.
	 */
	public static FooPetition editProfile(Context context, HashMap<String, String> fields) {

		prepare(context);

		FooPetition petition = get(auth("profile"), new BaseHandler(), false);

		Set<String> keys = fields.keySet();

		for (String key: keys) {
			petition.addParam(key, fields.get(key));
		}

		return petition;
	}

	public static FooPetition logout(Context context) {

		prepare(context);

		FooPetition petition = get(auth("logout"), new BaseHandler(), false);
		return petition;
	}

	public static FooPetition login(Context context, String username, String password) {

		prepare(context);

		FooPetition petition = post(auth("login"), new UserHandler(), false);
		petition.addParam("username", username);
		petition.addParam("password", password);

		return petition;
	}

	public static FooPetition submitEmailCode(Context context, String code) {
		prepare(context);

		FooPetition petition = post(auth("submit-email-code"), new BaseHandler(), false);
		petition.addParam("code", code);
		return petition;
	}

	/**
	 * Attaches the file at path under the "image" part name. The file is not checked here for
	 * existence.
	 */
	public static FooPetition imageUpload(Context context, String path) {

		prepare(context);

		FooPetition petition = post(media("image-upload"), new BaseHandler(), false);
		petition.getTalab().addFile("image", new File(path));
		return petition;
	}

	public static FooPetition getPage(Context context, String contentType, String name) {

		prepare(context);

		FooPetition petition = get(pages("get"), new BaseHandler(), false);
		petition.addParam("contenttype", contentType);
		petition.addParam("name", name);

		return petition;
	}

	/**
	 * Each null argument, and an onlyPrivate of 0, is left out of the request. A nonzero
	 * onlyPrivate is sent as an integer. The menu path is built with base directly, without a
	 * group prefix.
	 */
	public static FooPetition getMenu(Context context, String category, String levels, String type, String withItems, int onlyPrivate) {

		prepare(context);

		FooPetition petition = get(base("menu/get"), new MenuHandler(), false);

		if (category!=null) {
			petition.addParam("id", category);
		}

		if (levels!=null) {
			petition.addParam("levels", levels);
		}

		if (type!=null) {
			petition.addParam("type", type);
		}

		if (withItems!=null) {
			petition.addParam("with_items", withItems);
		}

		if (onlyPrivate != 0) {
			petition.addParam("only_private", onlyPrivate);
		}

		return petition;
	}

}
