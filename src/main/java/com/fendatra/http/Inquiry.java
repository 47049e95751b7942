package com.fendatra.http;

import org.apache.http.client.ResponseHandler;

/**
 * Inquiry is responsible to perform calls using a HttpClient
 * asynchronously using AsyncTask. Inquiry itself has a callback
 * {@link InquiryListener} to handle {@link #onPreExecute()} and
 * {@link #onPostExecute(ResponseHandler)} for our default callback.
 */
public class Inquiry<T> extends BaseInquiry<T> {
	
	private InquiryListener<T> mListener;
	
	/**
	 * Set on response listener to receive the notification
	 * about completion of a request.
	 * @param listener
	 */
	public final Inquiry<T> setListener(InquiryListener<T> listener) {
		mListener = listener;
		return this;
	}
	
	/**
	 * @return the InquiryListener
	 */
	protected InquiryListener<T> getListener() {
		return mListener;
	}
	
	/**
	 * onRequestStart runs on the UI thread before doInBackground begins.
	 */
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if(mListener != null)
			mListener.onRequestStart(this);
	}
	
	/**
	 * A null result means executeSync caught an exception, readable through getException().
	 * Otherwise the listener receives the handler, and both callbacks run on the UI thread.
	 */
	@Override
	protected final void onPostExecute(ResponseHandler<T> result) {
		super.onPostExecute(result);
		if(mListener != null){
			if(result == null)
				mListener.onRequestError(this);
			else
				mListener.onRequestDone(this, getResponseHandler());
		}
	}

}
