/*
 * Reads the response body as UTF-8 text, passes it to the subclass's parse method, and returns
 * that same text to the HTTP client. Any exception from parse is printed and rethrown as a
 * RuntimeException that keeps only the exception's string form.
 */
package com.fendatra.handler;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

/**
 * Assumes JSON content
 * 
 */
public abstract class JsonHandler implements ResponseHandler<String> {
	
	/**
	 * Parses into a serializable object from the
	 * given string
	 * 
	 * @param response The response as String to be
	 * parsed or serialized
	 */
	public abstract void parse(String response) throws Exception;
	
	@Override
	public String handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		
		// Stays null when the response has no entity, so parse must accept a null argument.
		String temp = null;
		if(response.getEntity() != null)
			temp = EntityUtils.toString(response.getEntity(), "UTF-8");

		try {
			parse(temp);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
		
		// Returns the raw body, not the parsed result.
		return temp;
	}
	
	protected String getEncoding(){
		return "utf-8";
	}
	
}
