/*
 * Static logging facade over android.util.Log. Four shared loggers, one each for the verbose,
 * debug, error and info methods, are built on first use. Each takes its on/off switch and tag from
 * FendatraApplication.get() at that moment, so later changes to those values do not reach it. The
 * v, d, e and i overloads turn their argument into a string and pass it to the matching shared
 * logger. The createX methods instead build a new logger with a caller-given tag on each call.
 */
package com.fendatra.util.logging;

import android.content.Context;
import android.util.Log;

import com.fendatra.space.FendatraApplication;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 
 * Fendatra logging utility.
 * Two methods of logging are available:
 * <li>
 * <ol>{@link #getInstance()} - getInstance(Context context) </ol>
 * <ol>{@link #v(String)} - e(String) - d(String) - i(String) </ol>
 * </li>
 * If you don't pass custom tags to Logger events, there is no major different between methods 1 and 2.
 */
public class L {

	/**
	 * Each field stays null until its getter first builds it and is reused afterwards.
	 */
	private static Logger verboseLog;
	private static Logger errorLog;
	private static Logger debugLog;
	private static Logger infoLog;

	/**
	 * Creates and returns a single generic {@link Logger}.
	 * @return {@link Logger} using the application's tag, or the default tag if it has none.
	 */
	public static Logger getInstance(){
		if (verboseLog == null) {
			boolean debug = FendatraApplication.get().doLog();
			String tag = FendatraApplication.get().getTag();
			// A null application tag keeps BaseLogger's default tag.
			if (tag == null)
				verboseLog = new BaseLogger(debug) {

					@Override
					public void log(String log) {
						// The shared verbose logger writes with Log.d, so output from v(...)
						// appears at debug level.
						if (isLogging())
							Log.d(getTag(), log);
					}
				};
			else
				verboseLog = new BaseLogger(debug, tag) {

					@Override
					public void log(String log) {
						if (isLogging())
							Log.d(getTag(), log);
					}
				};
		}
		return verboseLog;
	}

	/**
	 * Like {@link Log#v(String, String)} with extra tag
	 */
	public static Logger createV(String extraTag) {
		// A new logger is built on every call. Its switch follows doLog() at call time, and a null
		// extraTag falls back to the default tag.
		Logger log = new BaseLogger(FendatraApplication.get().doLog(), extraTag) {

			@Override
			public void log(String log) {
				if (isLogging())
					Log.v(getTag(), log);
			}
		};
		return log;
	}

	/**
	 * Like {@link Log#d(String, String)} with extra tag
	 */
	public static Logger createD(String extraTag) {
		Logger log = new BaseLogger(FendatraApplication.get().doLog(), extraTag) {

			@Override
			public void log(String log) {
				if (isLogging())
					Log.d(getTag(), log);
			}
		};
		return log;
	}

	/**
	 * Like {@link Log#e(String, String)} with extra tag
	 */
	public static Logger createE(String extraTag) {
		Logger log = new BaseLogger(FendatraApplication.get().doLog(), extraTag) {

			@Override
			public void log(String log) {
				if (isLogging())
					Log.e(getTag(), log);
			}
		};
		return log;
	}

	/**
	 * Like {@link Log#i(String, String)} with extra tag
	 */
	public static Logger createI(String extraTag) {
		Logger log = new BaseLogger(FendatraApplication.get().doLog(), extraTag) {

			@Override
			public void log(String log) {
				if (isLogging())
					Log.i(getTag(), log);
			}
		};
		return log;
	}

	public static void v(String log) {
		// Every v overload ends here and goes through the shared logger's isLogging check.
		v().log(log);
	}

	public static void v(boolean log) {
		v(String.valueOf(log));
	}

	public static void v(char log) {
		v(String.valueOf(log));
	}

	public static void v(char[] log) {
		v(String.valueOf(log));
	}

	public static void v(double log) {
		v(String.valueOf(log));
	}

	public static void v(float log) {
		v(String.valueOf(log));
	}

	public static void v(int log) {
		v(String.valueOf(log));
	}

	public static void v(long log) {
		v(String.valueOf(log));
	}

	public static void v(Object log) {
		v(String.valueOf(log));
	}

	public static void v(char[] log, int offset, int count) {
		v(String.valueOf(log, offset, count));
	}

	public static void v(String log, List<NameValuePair> params) {
		// Parameters are appended with formatRequest, which adds "&" rather than "?" when the URL
		// already has a query.
		log = formatRequest(log, params);
		v(log);
	}

	public static void d(String log) {
		// Every d overload ends here and writes through the shared debug logger.
		d().log(log);
	}

	public static void d(boolean log) {
		d(String.valueOf(log));
	}

	public static void d(char log) {
		d(String.valueOf(log));
	}

	public static void d(char[] log) {
		d(String.valueOf(log));
	}

	public static void d(double log) {
		d(String.valueOf(log));
	}

	public static void d(float log) {
		d(String.valueOf(log));
	}

	public static void d(int log) {
		d(String.valueOf(log));
	}

	public static void d(long log) {
		d(String.valueOf(log));
	}

	public static void d(Object log) {
		d(String.valueOf(log));
	}

	public static void d(char[] log, int offset, int count) {
		d(String.valueOf(log, offset, count));
	}

	public static void d(String log, List<NameValuePair> params) {
		log = formatRequest(log, params);
		d(log);
	}

	public static void e(String log) {
		// Every e overload ends here and writes with Log.e.
		e().log(log);
	}

	public static void e(boolean log) {
		e(String.valueOf(log));
	}

	public static void e(char log) {
		e(String.valueOf(log));
	}

	public static void e(char[] log) {
		e(String.valueOf(log));
	}

	public static void e(double log) {
		e(String.valueOf(log));
	}

	public static void e(float log) {
		e(String.valueOf(log));
	}

	public static void e(int log) {
		e(String.valueOf(log));
	}

	public static void e(long log) {
		e(String.valueOf(log));
	}

	public static void e(Object log) {
		e(String.valueOf(log));
	}

	public static void e(char[] log, int offset, int count) {
		e(String.valueOf(log, offset, count));
	}

	public static void e(String log, List<NameValuePair> params) {
		log = formatRequest(log, params);
		e(log);
	}

	public static void i(String log) {
		// Every i overload ends here and writes with Log.i.
		i().log(log);
	}

	public static void i(boolean log) {
		i(String.valueOf(log));
	}

	public static void i(char log) {
		i(String.valueOf(log));
	}

	public static void i(char[] log) {
		i(String.valueOf(log));
	}

	public static void i(double log) {
		i(String.valueOf(log));
	}

	public static void i(float log) {
		i(String.valueOf(log));
	}

	public static void i(int log) {
		i(String.valueOf(log));
	}

	public static void i(long log) {
		i(String.valueOf(log));
	}

	public static void i(Object log) {
		i(String.valueOf(log));
	}

	public static void i(char[] log, int offset, int count) {
		i(String.valueOf(log, offset, count));
	}

	public static void i(String log, List<NameValuePair> params) {
		log = formatRequest(log, params);
		i(log);
	}

	/**
	 * Returns the same shared logger as getInstance.
	 */
	public static Logger v() {
		return getInstance();
	}

	public static Logger e() {
		return getErrorLog();
	}

	public static Logger d() {
		return getDebugLog();
	}
	public static Logger i() {
		return getInfoLog();
	}

	private static Logger getDebugLog() {
		if (debugLog == null) {
			// A null application tag passed here also leaves BaseLogger's default tag, because
			// that constructor ignores null.
			debugLog = new BaseLogger(FendatraApplication.get().doLog(), FendatraApplication.get().getTag()) {

				@Override
				public void log(String log) {
					if (isLogging())
						Log.d(getTag(), log);
				}
			};
		}
		return debugLog;
	}

	private static Logger getErrorLog() {
		if (errorLog == null) {
			errorLog = new BaseLogger(FendatraApplication.get().doLog(), FendatraApplication.get().getTag()) {

				@Override
				public void log(String log) {
					if (isLogging())
						Log.e(getTag(), log);
				}
			};
		}
		return errorLog;
	}

	private static Logger getInfoLog() {
		if (infoLog == null) {
			infoLog = new BaseLogger(FendatraApplication.get().doLog(), FendatraApplication.get().getTag()) {

				@Override
				public void log(String log) {
					if (isLogging())
						Log.i(getTag(), log);
				}
			};
		}
		return infoLog;
	}

	/**
	 * The context is ignored, so this returns the same shared logger as getInstance().
	 */
	public static Logger getInstance(Context context) {
		return getInstance();
	}

	/**
	 * Adds formatted GET parameters to URL and returns the resulting String.
	 *
	 * @param location The URL to append the parameters too
	 * @param params
	 */
	public static String formatRequest(String location, List<NameValuePair> params) {
		// Example: "/a" with y=2 becomes "/a?y=2", and "/a?x=1" with y=2 becomes "/a?x=1&y=2". In
		// the first case a line is also written through the shared verbose logger.
		if (!location.contains("?")) {
			getInstance().log("url contained ?");
			location += "?";
		} else {
			location += "&";
		}
		location += URLEncodedUtils.format(params, "utf-8");
		return location;
	}
}
