package mobi.ixtevan.logging;

import android.util.Log;

import mobi.ixtevan.framework.FooApplication;

/**
 * Framework logger. Writes with the application tag ({@link FooApplication#TAG}); debug and info messages only when
 * {@link FooApplication#DEBUG} is set.
 */
public final class L {

	private static final String DEFAULT_TAG = "Foo";

	private L() {
	}

	public static void d(String message) {
		if (FooApplication.DEBUG) {
			Log.d(getTag(), String.valueOf(message));
		}
	}

	public static void e(String message) {
		Log.e(getTag(), String.valueOf(message));
	}

	public static void i(String message) {
		if (FooApplication.DEBUG) {
			Log.i(getTag(), String.valueOf(message));
		}
	}

	public static void i(Object object) {
		i(String.valueOf(object));
	}

	private static String getTag() {
		return FooApplication.TAG != null ? FooApplication.TAG : DEFAULT_TAG;
	}

}
