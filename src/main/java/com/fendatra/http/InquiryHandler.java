package com.fendatra.http;

/**
 * Generic callback interface with generics.
 * 
 * @param <T> The type of the response.
 */
public interface InquiryHandler<T> {

	/**
	 * Handles a result
	 * @param result The result
	 */
	public void handle(T result) throws Exception;
}
