/*
 * Sends formatted messages to the Android log at a chosen priority. A shared static switch can
 * turn all output off, and the class-level lock makes concurrent calls run one at a time.
 */
package app.dns.client;

import android.util.Log;

import java.util.Locale;

public class DebugLog {

	protected static boolean enabled = true;

	protected synchronized static void log(int priority, String tag, Throwable t, String msg, Object... args) {
		if (!enabled) {
			return;
		}
		try {
			//保证TAG的有效性
			tag = (tag == null || "".equals(tag.trim())) ? "debug" : tag;
			//格式化msg
			if (args.length != 0) {
				// Formatting happens only when arguments are given, so a message containing '%'
				// with no arguments is logged exactly as written.
				msg = String.format(Locale.getDefault(), msg, args);
			}

			switch (priority) {
				// Any priority that is not DEBUG, INFO, WARN or ERROR, such as Log.VERBOSE or 42,
				// is logged as verbose.
				default:
					Log.v(tag, msg, t);
					break;
				case Log.DEBUG:
					Log.d(tag, msg, t);
					break;
				case Log.INFO:
					Log.i(tag, msg, t);
					break;
				case Log.WARN:
					Log.w(tag, msg, t);
					break;
				case Log.ERROR:
					Log.e(tag, msg, t);
					break;
			}
		} catch (Throwable error) {
			// Errors such as a bad format pattern are printed here and never reach the caller.
			error.printStackTrace();
		}
	}
}
