/*
 * Downloads one image over HTTP into the images folder on a background thread and reports the
 * outcome by local broadcast. doInBackground first calls updateMessageStatus with 4 for messageid
 * and broadcasts MESSAGE_RECEIVED with the participant, then runs downloadImageToSdCard, which on
 * any exception passes status 6 and sets failed. onPostExecute then runs on the UI thread, reads
 * the file and failed fields left by the background work, hands the file to SingleMediaScanner and
 * broadcasts DOWNLOAD_RESULT. When no target file was ever resolved, no result broadcast is sent.
 */
package mobi.ixtevan.raylibrary.utils.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import mobi.ixtevan.raylibrary.constant.PathConstants;

public class PhotoDownloadTask extends
		AsyncTask<Void, Integer, String> {
	private Context mContext;
    private String imageurl;
	private String messageid;
	/**
	 * Used as the file name inside PathConstants.IMAGES_PATH; resolveInFolder rejects names that
	 * lead out of that folder.
	 */
	private String imagename;
	private String participant;

	private boolean uploadFlag;

	private SSLSocketFactory defaultSSLSocketFactory = null;

	private static final int SERVER_STATUS_UPLOADED = 1;
	private static final int SECURITY_ERROR = -2;
	private static final int OTHER_INTERNAL_ERROR = -3;
	private static final int CANCELED = -4;
	/**
	 * Set only after resolveInFolder succeeds; onPostExecute treats null as the cue to send no
	 * result broadcast.
	 */
	private File file;
	int currentindex = -1;

	int bytesDownloaded = 0;
	boolean failed = false;
	public PhotoDownloadTask(Context context, String imageurl, String messageid, String imagename, String participant, ProgressBar progress) {
		mContext = context;
		this.imageurl = imageurl;
		this.messageid = messageid;
		this.imagename = imagename;
		this.participant = participant;
	}
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String arg0, SSLSession arg1) {
			return true;
		}
	};
	private void downloadImageToSdCard() {

		try {
			String filename = imageurl;
			URL imageUrl = new URL(filename);
			String folderPath = PathConstants.IMAGES_PATH;
			File imeages = new File(PathConstants.IMAGES_PATH);

			// The app and media folders are made first, then mkdirs adds any folders still missing
			// up to the images folder.
			if (!imeages.exists()) {
				createAppFolder();
				imeages.mkdirs();
			}

			Random generator = new Random();
			int n = 10000;
			n = generator.nextInt(n);
			// An escaping name throws here, so the catch records status 6 and failed while file
			// stays null, and onPostExecute sends nothing.
			this.file = resolveInFolder(folderPath, imagename);
			// Create a streams to write/read the file and also a buffer
			InputStream ins = null;
			// TODO Use shared buffer for all tasks instead of creating buffer
			// each time in task
			byte[] buffer = new byte[1024 * 1024];
			int size;
			URLConnection con = imageUrl.openConnection();
			HttpURLConnection conn = (HttpURLConnection) con;
			conn.setRequestMethod("GET");
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ins = conn.getInputStream();
			}
			FileOutputStream fos = new FileOutputStream(file);

			// Streams the body through a 1 MB buffer, adding each chunk's size to bytesDownloaded.
			while ((size = ins.read(buffer)) != -1) {
				fos.write(buffer, 0, size);
				this.bytesDownloaded += size;

				publishProgress((int) (this.bytesDownloaded * 100 / this.file
						.length()));
			}
			// Close the streams
			fos.close();

		} catch (Exception e) {
			// A failure after the file was resolved, such as a dropped connection, leaves file
			// set, so the result broadcast still goes out with failed true and that path.
			DB.getInstance(mContext).updateMessageStatus(messageid, 6);
			e.printStackTrace();
			failed = true;

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... arg0) {

		// The status call and the MESSAGE_RECEIVED broadcast both come before any byte is fetched,
		// whatever the download's outcome.
		DB.getInstance(mContext).updateMessageStatus(messageid, 4);
		Intent in = new Intent();
		in.setAction("mobi.ixtevan.foochat.action.MESSAGE_RECEIVED");
		in.putExtra("participant", participant);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(in);
		downloadImageToSdCard();

		return null;

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Only the value 1 sets uploadFlag, and once set it stays true; the three negative codes
		// fall through with no effect.
		switch (progress[0]) {
		case CANCELED:
			break;

		case SECURITY_ERROR:
			break;

		case OTHER_INTERNAL_ERROR:
			break;

		case SERVER_STATUS_UPLOADED:
			if (!this.uploadFlag) {
				this.uploadFlag = true;
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Intent in = new Intent(
				"mobi.ixtevan.foochat.action.DOWNLOAD_RESULT");
		if (file == null) {
			return;
		}

		new SingleMediaScanner(mContext, file, null);
		in.putExtra("messageid", messageid);
		in.putExtra("failed", failed);
		in.putExtra("path", file.getPath());
		in.putExtra("participant", participant);
		// Every result broadcast from this task carries mediatype 2; the video task adds no such
		// extra.
		in.putExtra("mediatype", 2);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(in);

	}

	@Override
	protected void onCancelled() {
	}

	/**
	 * Reads only the bounds first, then halves both sides while doubling scale until both are
	 * under 1024, and decodes with that sample size; e.g. 3000x2000 goes to 1500x1000 and then
	 * 750x500, so scale is 4.
	 */
	public Bitmap decodeFile(String path) {// you can provide file path here
		// decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		final int IMAGE_MAX_SIZE = 1024;

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp >= IMAGE_MAX_SIZE || height_tmp >= IMAGE_MAX_SIZE) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			} else {
				break;
			}
		}
		// decode with current scale values
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		return BitmapFactory.decodeFile(path, o2);
	}

	private void trustAllHosts() {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return new java.security.cert.X509Certificate[] {};
			}

			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}

			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}
		} };

		// Install the all-trusting trust manager
		try {
			defaultSSLSocketFactory = HttpsURLConnection
					.getDefaultSSLSocketFactory();
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Canonicalizes both paths and requires the target to start with the folder path plus a
	 * separator, e.g. "a.jpg" passes while "../a.jpg" throws IOException; the added separator
	 * keeps a sibling folder whose name merely starts with the same text from matching.
	 */
	private static File resolveInFolder(String folderPath, String name) throws IOException {
		File target = new File(folderPath, name);
		String basePath = new File(folderPath, ".").getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!target.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	/**
	 * mkdir makes only the last path element, so the app folder is made before the media folder in
	 * case the latter sits inside it.
	 */
	private void createAppFolder() {
		File appFolder = new File(PathConstants.APP_FOLDER_PATH);
		File photosfol = new File(PathConstants.MEDIA_PATH);
		if (!appFolder.exists()) {
			appFolder.mkdir();
		}
		if (!photosfol.exists()) {
			photosfol.mkdir();
		}
	}

}
