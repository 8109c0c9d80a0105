/*
 * Thin wrappers over android.util.Log at five levels. The overloads without a tag log under the
 * class's fixed TAG, while those that take a tag pass it straight through. The variants with an
 * Exception forward it, so Log prints its stack trace after the message.
 */
package com.sollelia.jifengqiang.util;

import android.util.Log;

public class LogUtils {
	/**
	 * Used by every overload that takes no tag.
	 */
	private static final String TAG = "";

	public static void verbose(String content) {
		Log.v(TAG, content);
	}

	public static void debug(String content) {
		Log.d(TAG, content);
	}

	public static void info(String content) {
		Log.i(TAG, content);
	}

	public static void warn(String content) {
		Log.w(TAG, content);
	}

	public static void error(String content) {
		Log.e(TAG, content);
	}

	public static void error(String content, Exception e) {
		Log.e(TAG, content, e);
	}

	public static void verbose(String tag, String content) {
		Log.v(tag, content);
	}

	public static void debug(String tag, String content) {
		Log.d(tag, content);
	}

	public static void debug(String tag, String content, Exception e) {
		Log.d(tag, content, e);
	}

	public static void info(String tag, String content) {
		Log.i(tag, content);
	}

	public static void warn(String tag, String content) {
		Log.w(tag, content);
	}

	public static void error(String tag, String content) {
		Log.e(tag, content);
	}

	public static void error(String tag, String content, Exception e) {
		Log.e(tag, content, e);
	}

}
