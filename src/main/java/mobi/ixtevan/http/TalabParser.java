package mobi.ixtevan.http;

import java.io.Serializable;

/**
 * Parses the response of a {@link Talab}.
 *
 * @param <T> type of the response body
 */
public interface TalabParser<T extends Serializable> {

	/**
	 * Parses the response of an executed request.
	 */
	void parse(Talab<T> request, Response<T> response) throws Exception;

	/**
	 * Parses a response body read from the cache.
	 */
	void parseCached(String response) throws Exception;

	boolean isSuccess();

	/**
	 * @return the parsed response body
	 */
	T getResponse();
}
