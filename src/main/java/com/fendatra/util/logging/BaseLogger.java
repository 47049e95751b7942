/*
 * Holds a tag and an on/off flag for a Logger. Every typed log overload is turned into a string
 * and passed to log(String), which subclasses implement to choose the output. The parameter
 * overload first appends URL-encoded request parameters.
 */
package com.fendatra.util.logging;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

abstract class BaseLogger implements Logger {

	private boolean logging = false;
	/**
	 * Kept when the tag constructor receives null and when the one-argument constructor is used.
	 */
	private String tag = "fendatra";
	
	/**
	 * Create logger with logging status and tag.
	 *
	 * @param logging
	 * @param tag
	 */
	protected BaseLogger(boolean logging, String tag) {
		this.logging = logging;
		if(tag!=null) this.tag = tag;
	}

	/**
	 * Create logger with loggin status and default tag.
	 *
	 * @param logging
	 */
	protected BaseLogger(boolean logging) {
		this.logging = logging;
	}
	
	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void setTag(String tag) {
		// Unlike the constructor, this does not guard against null.
		this.tag = tag;
	}

	@Override
	public boolean isLogging() {
		return logging;
	}

	@Override
	public void log(boolean log) {
		log(String.valueOf(log));
	}

	@Override
	public void log(char log) {
		log(String.valueOf(log));
	}

	@Override
	public void log(char[] log) {
		log(String.valueOf(log));
	}

	@Override
	public void log(double log) {
		log(String.valueOf(log));
	}

	@Override
	public void log(float log) {
		log(String.valueOf(log));
	}

	@Override
	public void log(int log) {
		log(String.valueOf(log));
	}

	@Override
	public void log(long log) {
		log(String.valueOf(log));
	}

	@Override
	public void log(Object log) {
		// A null object is logged as the text "null".
		log(String.valueOf(log));
	}

	@Override
	public void log(char[] log, int offset, int count) {
		// String.valueOf throws IndexOutOfBoundsException when offset and count run outside the
		// array.
		log(String.valueOf(log,offset, count));
	}

	@Override
	public void log(String log, List<NameValuePair> params) {
		// With null params the message is logged as given. Example: "/search" with q="a b" and
		// page=2 becomes "/search?q=a+b&page=2". No extra "?" is added when the message already
		// ends with one.
		if(params!=null){
			if(!log.endsWith("?")){
				log += "?";
			}
			log += URLEncodedUtils.format(params, "utf-8");
		}
		log(log);
	}

}
