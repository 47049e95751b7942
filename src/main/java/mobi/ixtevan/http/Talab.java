package mobi.ixtevan.http;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.TreeMap;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * A http request. Holds the url, method, parameters, files, body and headers of the request
 * and, once executed, the response code, headers and body.
 *
 * @param <T> type of the response body
 */
public interface Talab<T extends Serializable> extends Serializable {

	/**
	 * Listener of the upload / download progress of a request.
	 * {@link #max(long)} is called with the total length (-1 when unknown) before any
	 * {@link #transferred(long)} call, which reports the bytes transferred so far.
	 */
	interface ProgressListener extends org.apache.http.entity.mime.ProgressListener {
		void max(long max);
	}

	Talab<T> setUrl(String url);

	/**
	 * @param method "get" or "post"
	 */
	Talab<T> setMethod(String method);

	/**
	 * @param method 1 = GET, 2 = POST, 3 = POST with the parameters as a JSON body
	 */
	Talab<T> setMethod(int method);

	Talab<T> setBody(String body);

	Talab<T> setBody(File file);

	Talab<T> setBody(File file, String contentType);

	Talab<T> addParam(String key, Object value);

	Talab<T> addFile(String key, File file);

	Talab<T> addFile(String key, File file, String contentType);

	Talab<T> addFile(String key, File file, String contentType, String filename);

	Talab<T> addFile(String key, File file, String mimeType, String contentType, String filename);

	Talab<T> addHeader(String key, String value);

	int getResponseCode();

	TreeMap<String, String> getResponseHeaders();

	T getResponse();

	Exception getException();

	String getUrl();

	HashMap<String, Object> getParameters();

	/**
	 * Executes the request on the calling thread and parses the response.
	 *
	 * @return the parser, or null if the request or the parsing failed (see {@link #getException()})
	 */
	TalabParser<T> executeSync(TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient client,
			ProgressListener uploadListener, ProgressListener downloadListener);

	/**
	 * Hands the request to a {@link TalabRunner} that executes it asynchronously.
	 */
	void executeAsync(TalabRunner<T> runner, TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient client,
			ProgressListener uploadListener, ProgressListener downloadListener);
}
