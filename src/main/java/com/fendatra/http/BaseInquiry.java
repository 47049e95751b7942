package com.fendatra.http;

import android.os.AsyncTask;
import android.os.Build;

import com.fendatra.util.logging.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;

/**
 * Performs a request using Apache's HttpClient. By default itself
 * implements {@link AsyncTask} to handle performing the request asynchronously
 * using the thread pool executor for Android 3.0 and above.
 * To listen to its callbacks, use {@link Inquiry#setListener(InquiryListener)}
 * before executing it
 */
public abstract class BaseInquiry<T> extends AsyncTask<NameValuePair, String, ResponseHandler<T>> {
	
	/**
	 * Any other value, including the field default 0, makes getMethod throw, so a method must be
	 * set before running.
	 */
	public static final int TYPE_GET = 1;
	public static final int TYPE_POST = 2;
	
	/*---------------------- PARAMETERS ----------------------*/
	/* params to use with the request */
	private List<NameValuePair> mParams;
	/* request headers */
	private List<NameValuePair> mHeaders;
	/* url to call */
	private String mUrl;
	/* method */
	private int mType;
	/*----------------------- ENGINE ----------------------------*/
	/* our main http client provider */
	private AbstractHttpClient mProvider;
	/* handle the response */
	private ResponseHandler<T> mResponseHandler; 
	/*--------------------- INTERNAL -----------------------*/
	/* the response */
	private T mResponse;
	/* exception */
	private Exception mException;

	/**
	 * Convenience to add a new param as a NameValuePair
	 * @param param
	 */
	public BaseInquiry<T> addParam(NameValuePair param){
		// After setParameters, params are appended to the caller's own list, which must then be
		// mutable.
		if(mParams == null){
			mParams = new ArrayList<NameValuePair>();
		}
		mParams.add(param);
		return this;
	}
	
	public Exception getException(){
		return mException;
	}
	
	/**
	 * Convenience to add a new param converting it to a NameValuePair 
	 * @param key
	 * @param value
	 */
	public BaseInquiry<T> addParam(String key, String value){
		return addParam(new BasicNameValuePair(key, value));
	}
	
	/**
	 * Set the parameters using a generic collection
	 * @param params the parameters to set
	 */
	public final BaseInquiry<T> setParameters(List<NameValuePair> params) {
		// This replaces any params added earlier rather than merging them; null clears them.
		this.mParams = params;
		return this;
	}

	/**
	 * @return the Parameters
	 */
	protected List<NameValuePair> getParameters() {
		return mParams;
	}

	/**
	 * Convenience to add a single NameValuePair to the headers list
	 * @param header the header to add
	 */
	public final BaseInquiry<T> addRequestHeader(NameValuePair header) {
		if(mHeaders == null){
			mHeaders = new ArrayList<NameValuePair>();
		}
		mHeaders.add(header);
		return this;
	}
	
	/**
	 * Convenience to add a single NameValuePair to the headers list
	 * @param header the header name
	 * @param value the header value
	 */
	public final BaseInquiry<T> addRequestHeader(String header, String value) {
		return addRequestHeader(new BasicNameValuePair(header, value));
	}
	
	/**
	 * Set the headers all at once by using a generic collection. 
	 * Note there are methods to set one by one.
	 * @param headers the headers to set
	 */
	public final BaseInquiry<T> setRequestHeaders(List<NameValuePair> headers) {
		this.mHeaders = headers;
		return this;
	}

	/**
	 * @return the Headers
	 */
	protected List<NameValuePair> getRequestHeaders() {
		return mHeaders;
	}

	/**
	 * Set the ResponseHandler for this request task
	 * @param responseHandler
	 */
	public final BaseInquiry<T> setResponseHandler(ResponseHandler<T> responseHandler){
		this.mResponseHandler = responseHandler;
		return this;
	}

	/**
	 * @return the ResponseHandler
	 */
	protected ResponseHandler<T> getResponseHandler() {
		if(mResponseHandler == null)
			throw new RuntimeException("Trying to run a RequestTask without a Response Handler. Call setResponseHandler");
		return mResponseHandler;
	}
	
	/**
	 * Assign a new AbstractHttpClient to use
	 * @param client
	 */
	public final BaseInquiry<T> setHttpClient(AbstractHttpClient client){
		mProvider = client;
		return this;
	}
	
	/**
	 * @return The HttpClient
	 */
	protected AbstractHttpClient getHttpClient(){
		if(mProvider == null)
			throw new RuntimeException("Trying to run a RequestTask without a Http Client. Call setHttpClient");
		return mProvider;
	}
	
	/**
	 * Sets the url for this inquiry
	 * @param url
	 */
	public final BaseInquiry<T> setUrl(String url){
		mUrl = url;
		return this;
	}
	
	/**
	 * @return The Url for this inquiry
	 */
	protected String getUrl(){
		if(mUrl == null)
			throw new RuntimeException("Trying to run a RequestTask without setting a Url. Call setUrl");
		return mUrl;
	}
	
	/**
	 * Set the method by string.
	 * @param method
	 */
	public final BaseInquiry<T> setMethod(String method){
		// A null or unrecognised string leaves the previous method unchanged without any error.
		if(method != null && method.equalsIgnoreCase("post"))
			mType = TYPE_POST;
		else if(method != null && method.equalsIgnoreCase("get"))
			mType = TYPE_GET;
		return this;
	}
	
	/**
	 * @see #setMethod(String) This assumes that the integers given
	 * in this methods matches the ones used in the setMethod(String)
	 * method
	 * @param type
	 * @return
	 */
	public final BaseInquiry<T> setMethod(int type){
		// Values other than TYPE_GET and TYPE_POST are ignored silently.
		if(type == TYPE_POST || type == TYPE_GET){
			mType = type;
		}
		return this;
	}
	
	/**
	 * @return The Method
	 */
	protected int getMethod(){
		if(mType != TYPE_POST && mType != TYPE_GET)
			throw new RuntimeException("Trying to run a RequestTask without setting a method. Call setMethod");
		return mType;
	}
	
	/**
	 * @return The response, null otherwise
	 */
	public final T getResponse(){
		return mResponse;
	}
	
	@Override
	protected ResponseHandler<T> doInBackground(
			NameValuePair... pairs) {
		return executeSync(pairs);
	}
	
	/**
	 * This runs on the calling thread. Varargs are appended to the stored params, so a second call
	 * sends the earlier extras again. Any exception, including the setup checks in the getters, is
	 * stored for getException, logged, and turned into a null return.
	 */
	public final ResponseHandler<T> executeSync(NameValuePair... vararg){
		try {
			if(vararg != null && vararg.length != 0){
				for(int i=0; i<vararg.length; i++){
					addParam(vararg[i]);
				}
			}
			
			// Raw fields are logged before validation; a missing url is reported only when getUrl
			// runs inside request().
			L.getInstance().log(mUrl, mParams);
			mResponse = request();
			
			if(mResponse != null){
				L.getInstance().log(mResponse);
			}
			
			// This returns the handler itself, and the parsed value is read through getResponse().
			// A non-null return is what Inquiry treats as success.
			return getResponseHandler();
		} catch (Exception e) {
			mException = e;
			L.e(e);
			return null;
		}
	}
	
	public final T request() throws ClientProtocolException, IOException{
		return request(getUrl(), getResponseHandler(), getParameters(), getRequestHeaders(), getMethod(), getHttpClient());
	}
	
	/**
	 * Convenience to run this Task on the appropriate thread according to SDK
	 */
	public void run(NameValuePair... arguments){
		// executeOnExecutor exists only from API 11. From that level, plain execute runs tasks one
		// at a time on a serial executor, so the thread pool lets inquiries run in parallel.
		if(Build.VERSION.SDK_INT < 11){
			execute(arguments);
		}
		else{
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arguments);
		}
	}
	
	/**
	 * A shortcut method to perform a request.
	 * @param url The url to use
	 * @param callback The handler of the response
	 * @param params A list of parameters to send in the body
	 * @param headers A list of headers to send in the request
	 * @param type The method of the request
	 * @param provider The source of creating/tracking request
	 * @return The handled response if any
	 */
	public static final <R> R request(String url, ResponseHandler<R> callback, List<NameValuePair> params, List<NameValuePair> headers, int type, AbstractHttpClient provider) throws ClientProtocolException, IOException {
		HttpRequestBase request = null;
		
		// GET sends params in the query string, while POST sends them as a url-encoded form body.
		if(type == TYPE_GET){
			if(params != null && params.size() > 0){
				L.getInstance().log("url as received: " + url);
				// The separator depends on an existing query. "/p" with a=1 and b="x y" becomes
				// "/p?a=1&b=x+y", while "/p?k=v" becomes "/p?k=v&a=1&b=x+y".
				if(!url.contains("?")){
					L.getInstance().log("url contained ?");
					url += "?";
				}
				else{
					url += "&";
				}
				url += URLEncodedUtils.format(params, "utf-8");
			}
			L.getInstance().log("url to send: " + url);
			request = new HttpGet(url);
		}
		else if(type == TYPE_POST){
			request = new HttpPost(url);
			if(params != null && params.size() > 0)
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		}
		else
			throw new ClientProtocolException("Unknown TYPE! Use TYPE_GET or TYPE_POST");		
		
		// Headers are added, not set, so repeated names are all sent.
		if(headers != null && headers.size() != 0){
			for(int i=0; i<headers.size(); i++)
				request.addHeader(headers.get(i).getName(), headers.get(i).getValue());
		}
		
		// This turns off automatic retries on the supplied client, and the setting stays for all
		// its later requests. A failed request surfaces at once as an IOException.
		provider.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
		// The client passes the response to callback and returns its result; the entity is
		// released after the handler returns.
		return provider.execute(request, callback);
	}
}
