/*
 * Builds one HTTP request through Apache HttpClient and runs it. The setters store the URL, a
 * method code, params, files, headers and an optional string or file body in fields. executeSync
 * reads these back through the getters and passes them to the static request method. That method
 * picks an entity by method code, executes the request and hands the raw response to a
 * TalabHandler. The resulting Response is stored and passed to a TalabParser, and any exception is
 * caught and kept rather than thrown.
 */
package mobi.ixtevan.http;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import mobi.ixtevan.logging.L;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.ProgressFileEntity;
import org.apache.http.entity.mime.ProgressMultipartEntity;
import org.apache.http.entity.mime.ProgressStringEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TalabImpl<T extends Serializable> implements Talab<T>{
	private static final long serialVersionUID = 7136610765943225754L;
	
	private HashMap<String, FileParam> mFiles;
	private HashMap<String, Object> mParams;
	private HashMap<String, String> mHeaders;
	private String mUrl;
	/**
	 * Method code: 0 means unset, 1 is GET, 2 is POST (form, multipart or raw body) and 3 is a
	 * POST whose params are sent as a JSON body.
	 */
	private int mType;
	private String mBody;
	private File mBodyFile;
	/**
	 * Chooses between mBody and mBodyFile; the last setBody call wins, but the field it does not
	 * set keeps its old value.
	 */
	private boolean mBodyTypeIsFile;		//body is file
	private String mBodyFileContentType;

	/**
	 * Null until executeSync assigns it, so the getResponse* methods fail with a
	 * NullPointerException before a request has run.
	 */
	private Response<T> mResponse;
	/**
	 * Holds the exception caught by executeSync; a later successful run does not clear it.
	 */
	private Exception mException;
	
	public TalabImpl(){
		
	}
	
	
	@Override public final TalabImpl<T> setUrl(String url){
		this.mUrl = url; 
		return this; 
	}
	
	/**
	 * Case-insensitive; null or any other string such as "put" leaves mType unchanged, so
	 * getMethod still throws if nothing valid was ever set.
	 */
	@Override public final TalabImpl<T> setMethod(String method){
		if(method != null && method.equalsIgnoreCase("post")){
			this.mType = 2;	//POST
		}else if(method != null && method.equalsIgnoreCase("get")){
			this.mType = 1;	//GET
		}
		return this; 
	}

	/**
	 * Any int is stored; codes other than 1, 2 and 3 are rejected only when request runs, with a
	 * ClientProtocolException.
	 */
	@Override public final TalabImpl<T> setMethod(int method){
		this.mType = method;
		return this; 
	}

	@Override public final TalabImpl<T> setBody(String body){
		this.mBody = body; 
		this.mBodyTypeIsFile = false;
		return this; 
	}

	/**
	 * The content type is reset, so the FileEntity is built with a null content type.
	 */
	@Override public final TalabImpl<T> setBody(File file){
		this.mBodyFile = file; 
		this.mBodyFileContentType = null;
		this.mBodyTypeIsFile = true;
		return this; 
	}
	@Override public final TalabImpl<T> setBody(File file, String contentType){
		this.mBodyFile = file; 
		this.mBodyFileContentType = contentType;
		this.mBodyTypeIsFile = true;
		return this; 
	}

	/**
	 * Values are later turned to text with toString. A HashMap value is wrapped as a JSONObject,
	 * so it becomes JSON text in query or multipart parts and a nested object in a JSON body. A
	 * repeated key replaces the earlier value.
	 */
	@Override public final TalabImpl<T> addParam(String key, Object value){
		if(mParams == null){
			mParams = new HashMap<String, Object>();
		}
		
		if(value instanceof HashMap<?,?>){
			JSONObject object = new JSONObject((HashMap<String,Object>)value);
			mParams.put(key, object);
		}else{
			mParams.put(key, value);
		}
		
		return this;
	}
	
	/**
	 * The shorter overloads pass a null mimeType, which becomes application/octet-stream below.
	 */
	@Override public final TalabImpl<T> addFile(String key, File file){
		return addFile(key, file, null, null, null);
	}
	
	@Override public final TalabImpl<T> addFile(String key, File file, String contentType){
		return addFile(key, file, null, contentType, null);
	}
	
	
	@Override public final TalabImpl<T> addFile(String key, File file, String contentType, String filename){
		return addFile(key, file, null, contentType, filename);
	}
	
	/**
	 * One file per key; a repeated key replaces the earlier file. The contentType argument is
	 * stored in FileParam.charset and reaches FileBody in its charset position.
	 */
	@Override public final TalabImpl<T> addFile(String key, File file, String mimeType, String contentType, String filename){
		if(mFiles == null){
			mFiles = new HashMap<String, TalabImpl.FileParam>();
		}
		if(mimeType == null){
			mimeType = "application/octet-stream"; //binary
		}
		mFiles.put(key, new FileParam(file, filename, mimeType, contentType));
		return this;
	}

	@Override public final TalabImpl<T> addHeader(String key, String value){
		if(mHeaders == null){
			mHeaders = new HashMap<String, String>();
		}
		mHeaders.put(key, value);
		return this;
	}

	@Override public final int getResponseCode(){
		return mResponse.code;
	}
	
	@Override public final TreeMap<String, String> getResponseHeaders(){
		return mResponse.headers;
	}
	
	@Override public final T getResponse(){
		return mResponse.response;
	}

	@Override public final Exception getException(){
		return mException;
	}

	/**
	 * executeSync calls this first, so a missing URL ends up in mException and executeSync returns
	 * null.
	 */
	@Override public final String getUrl() {
		if(mUrl == null){
			throw new RuntimeException("Trying to run a RequestTask without setting a Url. Call setUrl");
		}
		return mUrl;
	}

	/**
	 * 0 is the int field's default, so this throws unless setMethod stored a code.
	 */
	protected int getMethod() {
		if(this.mType == 0){
			throw new RuntimeException("Trying to run a RequestTask without setting a method. Call setMethod");
		}
		return this.mType;
	}
	
	
	public final String getBody(){
		return this.mBody;
	}
	
	protected final File getBodyFile() {
		return this.mBodyFile;
	}

	protected final String getBodyFileContentType(){
		return this.mBodyFileContentType;
	}

	protected final boolean isBodyFile(){
		return this.mBodyTypeIsFile;
	}
	
	@Override public final HashMap<String,Object> getParameters() {
		return mParams;
	}
	
	protected final HashMap<String,FileParam> getFiles(){
		return mFiles;
	}
	
	protected final HashMap<String, String> getRequestHeaders() {
		return mHeaders;
	}

	/**
	 * Returns the same parser passed in after it has parsed the response. Exceptions from
	 * validation, execution, the handler or parser.parse are caught, stored in mException, and
	 * turn the result into null. A null Response is logged as "NULL" but still passed to the
	 * parser.
	 */
	@Override public final TalabParser<T> executeSync(TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient client, Talab.ProgressListener uploadListener, Talab.ProgressListener downloadListener){
		try {
			mResponse = request(getUrl(), handler, getParameters(), getFiles(), getBody(), 
					getBodyFile(), getBodyFileContentType(), isBodyFile(), getRequestHeaders(), getMethod(), client, uploadListener, downloadListener);
			
			if(mResponse != null ){
				L.i(mResponse.response);
			}else{
				L.i("NULL");
			}
			parser.parse(this, mResponse);
			return parser;
		} catch (Exception e) {
			L.i(e);
			mException = e;
		}
		return null;
	}
	
	
	private static String formatUrl(String url, HashMap<String, Object> params){
		if(params == null){
			return url;
		}
		List<NameValuePair> realParams = new ArrayList<NameValuePair>();
		for(String key : params.keySet()){
			realParams.add(new BasicNameValuePair(key, params.get(key).toString()));
		}

		if(realParams.size() > 0){
			StringBuilder sb = new StringBuilder(url);
			if(!url.contains("?")){
				sb.append('?');
			}else{
				sb.append("&");
			}
			
			sb.append(URLEncodedUtils.format(realParams, "UTF-8"));
			url = sb.toString();
		}
		
		return url;
	}
	
	
	public final static <T extends Serializable> Response<T> request(String url, TalabHandler<T> handler, HashMap<String, Object> params, HashMap<String, FileParam> files, 
			String body, File bodyFile, String bodyFileContentType, boolean isFileBody, 
			HashMap<String, String> headers, int type, AbstractHttpClient client, 
			Talab.ProgressListener uploadListener, Talab.ProgressListener downloadListener) throws Exception {

		// Only a string body is checked against files; with a body file set, the raw-body branch
		// below is taken and files are ignored.
		if(files != null && files.size() > 0 && body != null){
			throw new ClientProtocolException("Can not set files in request and body at the same time.");
		}

		// A GET never uses bodyFile, so only a string body or files are rejected here.
		if((body != null || (files != null && files.size() > 0)) && type == 1){
			throw new ClientProtocolException("Can not send files or body using GET method.");
		}
		
		
		HttpRequestBase requestObject = null; 

		if (type == 1) {	//GET
			String realUrl = formatUrl(url, params);
			L.i(realUrl);
			requestObject = new HttpGet(realUrl);
		}else if(type == 2){	//POST
			HttpEntity entity;
			
			// With a raw body, params cannot go into the entity, so they are appended to the URL
			// instead.
			if(body != null || bodyFile != null ){
				
				if(uploadListener == null){
					// isFileBody, not which field is non-null, picks the entity type; the progress
					// variants report upload progress to uploadListener.
					entity = isFileBody ? new FileEntity(bodyFile, bodyFileContentType) : new StringEntity(body, "UTF-8");
				}else{
					entity = isFileBody ? new ProgressFileEntity(bodyFile, bodyFileContentType, uploadListener) : new ProgressStringEntity(body, "UTF-8", uploadListener);
				}
				String realUrl = formatUrl(url, params);
				L.i(realUrl);
				requestObject = new HttpPost(realUrl);

			}else{				
				
				// Multipart form: each param becomes a UTF-8 text part and each file a file part,
				// while the URL stays unchanged.
				MultipartEntity mulEntity;
				
				if(uploadListener == null){
					mulEntity = new MultipartEntity();
				}else{
					mulEntity  = new ProgressMultipartEntity(uploadListener);
				}
				
				requestObject = new HttpPost(url);
				L.i(url);
				if(params != null && params.size() > 0){
					for(String key : params.keySet()){
						mulEntity.addPart(key, new StringBody(params.get(key).toString(), Charset.forName("UTF-8")));
					}
				}
				if(files != null && files.size() > 0){
					for(String key : files.keySet()){
						mulEntity.addPart(key, files.get(key).toFileBody());
					}
				}
				entity = mulEntity;
			}
			
			
			if(uploadListener != null){
				// The total is taken before sending so the listener can scale progress; HttpEntity
				// reports a negative length when it cannot tell the size.
				uploadListener.max(entity.getContentLength());
			}
			((HttpPost)requestObject).setEntity(entity);
			
		}else if(type == 3){	//JSON body
			// Only params are sent; files and body are ignored for this type, and params wrapped
			// by addParam nest as JSON objects.
			JSONObject jsonParam = new JSONObject(params);
			HttpEntity entity;
			
			if(uploadListener == null){
				entity = new StringEntity(jsonParam.toString(), "UTF-8");
			}else{
				entity = new ProgressStringEntity(jsonParam.toString(), "UTF-8", uploadListener);
			}

			requestObject = new HttpPost(url);
			L.i(url);
			L.i(jsonParam.toString());
			if(uploadListener != null){
				uploadListener.max(entity.getContentLength());
			}
			
			
			((HttpPost)requestObject).setEntity(entity);
			// Set before custom headers; addHeader appends, so a caller-supplied Content-Type adds
			// a second header rather than replacing this one.
			requestObject.addHeader("Content-Type", "application/json");
		}else{
			throw new ClientProtocolException("Unknown TYPE! Use TYPE_GET or TYPE_POST");
		}
		
		//Add headers 
		if(headers != null && headers.size() != 0){
			for(String key : headers.keySet()){
				requestObject.addHeader(key, headers.get(key));
			}

		}

		// The handler turns the raw HttpResponse into a Response, using downloadListener for
		// progress; its result is returned unchanged.
		return handler.handleResponse(client.execute(requestObject), downloadListener);
	}

	/**
	 * Builds a GET with params in the query, or a POST with a URL-encoded form body, and lets
	 * client.execute apply the ResponseHandler.
	 */
	public final static <R>R requestold(String url, ResponseHandler<R> handler, List<NameValuePair> params, List<NameValuePair> headers, int type, AbstractHttpClient client) throws ClientProtocolException, IOException {

		HttpRequestBase requestObject = null; 

		if (type == 1) {	//GET
			String realUrl = url;
			
			if(params != null && params.size() > 0){
				if(!url.contains("?")){
					realUrl += '?';
				}else{
					realUrl += "&";
				}
				
				realUrl += URLEncodedUtils.format(params, "utf-8");
			}
			requestObject = new HttpGet(realUrl);
		}else if(type == 2){	//POST
			requestObject = new HttpPost(url);
			if(params != null && params.size() > 0){
				((HttpPost)requestObject).setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			}
			
		}else{
			throw new ClientProtocolException("Unknown TYPE! Use TYPE_GET or TYPE_POST");
		}
		
		//Add headers 
		if(headers != null && headers.size() != 0){
			for(int i=0; i<headers.size(); i++){
				requestObject.addHeader(headers.get(i).getName(), headers.get(i).getValue());
			}

		}

		// Disables retries on the passed client; the setting stays on that client for any later
		// request.
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
		return client.execute(requestObject, handler);
	}

	/**
	 * Serializable holder for one multipart file, so the request stays serializable; charset holds
	 * the contentType given to addFile.
	 */
	private static class FileParam implements Serializable{
		private static final long serialVersionUID = 68607590521379744L;

		public File file;
		public String filename;
		public String mimeType;
		public String charset;
		
		public FileParam(File file, String filename, String mimeType, String charset){
			this.file = file;
			this.filename = filename;
			this.mimeType = mimeType;
			this.charset = charset;
		}
		
		public ContentBody toFileBody(){
			return new FileBody(file, filename, mimeType, charset);
		}
	}

	/**
	 * Threading and result delivery are left entirely to the runner, which receives this request
	 * and all collaborators.
	 */
	@Override
	public void executeAsync(TalabRunner<T> runer, TalabHandler<T> handler,
			TalabParser<T> parser, AbstractHttpClient client,
			ProgressListener uploadListener, ProgressListener downloadListener) {
		runer.run(this, handler, parser, client, uploadListener, downloadListener);
	}


	
}
