package mobi.ixtevan.http;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.HttpResponse;

/**
 * Turns a {@link HttpResponse} into a {@link Response}.
 *
 * @param <T> type of the response body
 */
public interface TalabHandler<T extends Serializable> {

	/**
	 * @param downloadListener reports the progress of reading the body, may be null
	 */
	Response<T> handleResponse(HttpResponse response, Talab.ProgressListener downloadListener) throws IOException;
}
