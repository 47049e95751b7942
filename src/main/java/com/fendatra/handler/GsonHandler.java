package com.fendatra.handler;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * {@link ResponseHandler} that assumes JSON content
 * and uses {@code com.google.gson} framework to deserialize
 * the objects.
 * 
 * @param <T> The type of the result
 */
public abstract class GsonHandler<T> implements ResponseHandler<String> {
	
	/* object to be received */
	T object;
	
	/**
	 * @return The object received by the inquiry
	 */
	public T getResult(){
		return object;
	}
	
	/**
	 * The runtime class must extend GsonHandler<X> directly; in a deeper subclass the generic
	 * superclass is a plain Class, and the cast below throws ClassCastException.
	 */
	@Override
	public String handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		String temp;
		// The body is always decoded as UTF-8, whatever charset the response declares.
		if(response.getEntity() != null)
			temp = EntityUtils.toString(response.getEntity(), "UTF-8");
		else
			temp = null;
		Gson gson = new Gson();
		// T as the caller's subclass names it (new GsonHandler<Person>(){}); TypeToken<T> alone is only Object
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		// Gson returns null for null input, so getResult is null when the response has no entity.
		object = gson.fromJson(temp, type);
		return temp;
	}
	
	protected String getEncoding(){
		return "utf-8";
	}

}
