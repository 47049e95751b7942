package com.fendatra.http;

import org.apache.http.client.ResponseHandler;

/**
 * Generic handler for an {@link Inquiry}
 *
 * @param <T> The type of the result of the response
 */
public interface InquiryListener<T> {
	
	/**
	 * Happens before the inquiry starts
	 * @param inquiry The inquiry sending the callback
	 */
	public void onRequestStart(Inquiry<T> inquiry);

	/**
	 * After its done processing
	 * @param inquiry The inquiry sending the callback
	 * @param result The response handler of the inquiry
	 */
	public void onRequestDone(Inquiry<T> inquiry, ResponseHandler<T> result);

	/**
	 * When an error occurs
	 * @param inquiry The inquiry sending the callback
	 */
	public void onRequestError(Inquiry<T> inquiry);
}
