package com.fendatra.handler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * {@link ResponseHandler} that returns a response as String. Make sure
 * that the response encoding is set by calling
 * {@link #BasicHandler(String)} OR {@link #BasicHandler()} in case of UTF-8
 */
public class BasicHandler implements ResponseHandler<String> {
	
	/* string response */
	private String mResponse;
	/* encoding of the response */
	private String mEncoding;
	
	/**
	 * Creates a new {@link BasicHandler} with a preferred encoding (i.e "UTF-8")
	 */
	public BasicHandler(String encoding){
		// A null encoding falls back to the library default inside EntityUtils.toString rather
		// than failing here.
		mEncoding = encoding;
	}
	
	/**
	 * Creates a new {@link BasicHandler} with UTF-8 encoding
	 */
	public BasicHandler(){
		this("UTF-8");
	}

	@Override
	public String handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		
		// With no entity the result is null, not an empty string, and any text kept from an
		// earlier call is cleared.
		if(response.getEntity() != null){
			mResponse = EntityUtils.toString(response.getEntity(), mEncoding);
		}
		else{
			mResponse = null;
		}
		
		return mResponse;
	}
	
	/**
	 * @return The String response
	 */
	public String getResponse(){
		// Holds the text from the most recent handleResponse call, and null before the first call.
		return mResponse;
	}

}
