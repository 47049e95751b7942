package mobi.ixtevan.http;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * Response of a {@link Talab}: status code, headers and body.
 *
 * @param <T> type of the response body
 */
public class Response<T extends Serializable> implements Serializable {
	private static final long serialVersionUID = -2466012493217441582L;

	/** http status code */
	public int code;
	/** response headers */
	public TreeMap<String, String> headers;
	/** response body */
	public T response;
}
