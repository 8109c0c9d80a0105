/*
 * Checks DebugLog.log's tag choice and formatting through Robolectric's captured log: a blank or
 * null tag falls back to "debug", a message without arguments is logged as it stands so a lone '%'
 * survives, arguments are applied with String.format rules, and an ASSERT priority comes out as
 * VERBOSE.
 */
package app.dns.client;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

	@Test
	public void defaultTagAndFormattingOnlyWithArguments() {
		ShadowLog.clear();
		DebugLog.log(Log.WARN, " ", null, "100%");
		DebugLog.log(Log.ASSERT, null, null, "other");
		DebugLog.log(Log.ERROR, "dns", null, "%d%%", 5);

		List<LogItem> debug = ShadowLog.getLogsForTag("debug");
		assertEquals(2, debug.size());
		assertEquals(Log.WARN, debug.get(0).type);
		assertEquals("100%", debug.get(0).msg);
		assertEquals(Log.VERBOSE, debug.get(1).type);
		LogItem error = ShadowLog.getLogsForTag("dns").get(0);
		assertEquals(Log.ERROR, error.type);
		assertEquals("5%", error.msg);
	}
}
