/*
 * Contract for an update-check source. It supplies the link, request parameters and request type
 * for a query, and parse turns a context and url into an UpdateResult.
 */
package com.fendatra.util.updatecheck;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

public interface UpdateProvider {
	/**
	 * Immutable holder of one check's outcome; isUpdateRequired reports the force-upgrade flag
	 * given to the constructor.
	 */
	class UpdateResult {
		private boolean mUpdateAvailable;
		private boolean mForceUpgrade;
		private String mMessage;
		private String mMessageTitle;
		private String mUpdateLink;

		public UpdateResult(boolean updateAvailable, boolean forceUpgrade, String message, String messageTitle, String updateLink) {
			mUpdateAvailable = updateAvailable;
			mForceUpgrade = forceUpgrade;
			mMessage = message;
			mMessageTitle = messageTitle;
			mUpdateLink = updateLink;
		}

		public boolean isUpdateAvailable() {
			return mUpdateAvailable;
		}

		public boolean isUpdateRequired() {
			return mForceUpgrade;
		}

		public String getMessage() {
			return mMessage;
		}

		public String getMessageTitle() {
			return mMessageTitle;
		}

		public String getUpdateLink() {
			return mUpdateLink;
		}
	}

	UpdateResult parse(Context context, String url);

	String getLink(Context context);

	List<NameValuePair> getParameters(Context context);

	int getRequestType(Context context);
}
