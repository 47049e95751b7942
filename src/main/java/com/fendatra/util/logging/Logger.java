/*
 * Contract for a tagged logger that can be switched on or off, with log overloads for primitives,
 * char arrays, objects and a URL with request parameters.
 */
package com.fendatra.util.logging;

import java.util.List;

import org.apache.http.NameValuePair;

public interface Logger {
	String getTag();

	void setTag(String tag);

	boolean isLogging();

	/**
	 * The one method BaseLogger leaves to subclasses, where every other BaseLogger overload ends.
	 */
	void log(String log);

	void log(boolean log);

	void log(char log);

	void log(char[] log);

	void log(double log);

	void log(float log);

	void log(int log);

	void log(long log);

	void log(Object log);

	void log(char[] log, int offset, int count);

	void log(String log, List<NameValuePair>params);
}
