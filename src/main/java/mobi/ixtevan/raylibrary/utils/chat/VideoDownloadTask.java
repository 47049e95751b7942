/*
 * Downloads one video over HTTP into the video folder on a background thread and reports the
 * outcome by local broadcast. doInBackground calls updateMessageStatus with 4 for messageid and
 * broadcasts MESSAGE_RECEIVED before downloadVideosToSdCard runs; any exception there sets failed
 * and passes status 6. onPostExecute, on the UI thread, hands the resolved file to
 * SingleMediaScanner and broadcasts DOWNLOAD_RESULT with messageid, failed, path and participant,
 * or sends nothing when no file was resolved.
 */
package mobi.ixtevan.raylibrary.utils.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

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

public class VideoDownloadTask extends
		AsyncTask<Void, Integer, String> {
	private Context mContext;
	/**
	 * File name inside PathConstants.VIDEO_PATH, checked by resolveInFolder before anything is
	 * written.
	 */
	private String videoname;
	private String videourl;
	private String participant;
	private String messageid;
	private boolean uploadFlag;

	private SSLSocketFactory defaultSSLSocketFactory = null;

	private static final int SERVER_STATUS_UPLOADED = 1;
	private static final int SECURITY_ERROR = -2;
	private static final int OTHER_INTERNAL_ERROR = -3;
	private static final int CANCELED = -4;
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String arg0, SSLSession arg1) {
			return true;
		}
	};
	/**
	 * Null until resolveInFolder succeeds; onPostExecute sends no broadcast while it is null.
	 */
	private File file;
	int currentindex = -1;

	int bytesDownloaded = 0;
	/**
	 * Written in the catch on the background thread and read in onPostExecute, which AsyncTask
	 * runs after doInBackground returns.
	 */
	boolean failed = false;
	public VideoDownloadTask(Context context, String videourl, String messageid, String videoname, String participant) {
		mContext = context;
		this.videoname = videoname;
		this.videourl = videourl;
		this.participant = participant;
		this.messageid = messageid;
	}

	private void downloadVideosToSdCard() {

		try {
			String filename = videourl;
			URL videoUrl = new URL(filename);
			String folderPath = PathConstants.VIDEO_PATH;
			File videos = new File(PathConstants.VIDEO_PATH);

			// App and media folders come first, then mkdirs fills in whatever is still missing up
			// to the video folder.
			if (!videos.exists()) {
				createAppFolder();
				videos.mkdirs();
			}

			Random generator = new Random();
			int n = 10000;
			n = generator.nextInt(n);
			// Throws for a name that resolves outside the folder, e.g. "../clip.mp4"; the catch
			// then marks the task failed and file stays null.
			this.file = resolveInFolder(folderPath, videoname);
			// Create a streams to write/read the file and also a buffer
			InputStream ins = null;
			// TODO Use shared buffer for all tasks instead of creating buffer
			// each time in task
			byte[] buffer = new byte[1024 * 1024];
			int size;
			URLConnection con = videoUrl.openConnection();
			HttpURLConnection conn = (HttpURLConnection) con;
			conn.setRequestMethod("GET");
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ins = conn.getInputStream();
			}
			FileOutputStream fos = new FileOutputStream(file);

			// Copies in 1 MB chunks and totals bytesDownloaded; unlike the photo task, no progress
			// is published from this loop.
			while ((size = ins.read(buffer)) != -1) {
				fos.write(buffer, 0, size);
				this.bytesDownloaded += size;
			}
			// Close the streams
			fos.close();

		} catch (Exception e) {
			// Failures after resolveInFolder leave file set, so the result broadcast still carries
			// failed true along with the partly written path.
			failed = true;
			DB.getInstance(mContext).updateMessageStatus(messageid, 6);
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {

		// Runs before any byte is fetched, whatever the later outcome.
		DB.getInstance(mContext).updateMessageStatus(messageid, 4);
		Intent in = new Intent();
		in.setAction("mobi.ixtevan.foochat.action.MESSAGE_RECEIVED");
		in.putExtra("participant", participant);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(in);

		downloadVideosToSdCard();

		return null;
	}

	@Override
	protected void onCancelled() {
		publishProgress(CANCELED);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Only 1 sets uploadFlag; the negative codes are ignored.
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
		// No mediatype extra is added here, unlike the photo task's 2.
		new SingleMediaScanner(mContext, file, null);
		in.putExtra("failed", failed);
		in.putExtra("messageid", messageid);
		in.putExtra("path", file.getPath());
		in.putExtra("participant", participant);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(in);

	}

	/**
	 * A bounds-only pass comes first, then both sides are halved until both are under 1024; e.g.
	 * 1920x1080 becomes 960x540 after one halving, so inSampleSize is 2.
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
	 * Compares canonical paths against the folder path with a trailing separator, so "clip.mp4"
	 * passes while "../clip.mp4", or a sibling folder whose name starts with the same text, throws
	 * IOException.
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
	 * mkdir creates only the last path element, so the app folder goes first in case the media
	 * folder lies within it.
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
