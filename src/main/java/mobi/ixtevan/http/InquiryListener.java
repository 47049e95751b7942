package mobi.ixtevan.http;

import java.io.Serializable;

/**
 * Callbacks of an {@link Inquiry}.
 *
 * @param <T> type of the response body
 */
public interface InquiryListener<T extends Serializable> {

	/**
	 * Called on the ui thread before the request starts.
	 */
	void onRequestStart(Inquiry<T> inquiry);

	/**
	 * Called when the request or the parsing of the response failed.
	 */
	void onRequestError(Inquiry<T> inquiry);

	/**
	 * Called with the parser of the response.
	 *
	 * @param hasChanged false when the response equals the cached one
	 */
	void onRequestDone(Inquiry<T> inquiry, TalabParser<T> parser, boolean hasChanged);

	/**
	 * Called before the request starts when a cached response was parsed.
	 */
	void onCachedRequest(Inquiry<T> inquiry, TalabParser<T> parser);

	/**
	 * Called instead of running the request when there is no network connection.
	 */
	void onConnectionNotAvailable(Inquiry<T> inquiry);

	InquiryListener<T> setSilent(boolean silent);
}
