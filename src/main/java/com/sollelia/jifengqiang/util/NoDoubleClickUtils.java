/*
 * Flags taps less than 500 ms apart using one static timestamp shared by all callers.
 */
package com.sollelia.jifengqiang.util;

public class NoDoubleClickUtils {
    private static final int DOUBLE_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    public static void reset() {
        lastClickTime = 0;
    }

    public synchronized static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // Every call stores its time, even when it reports a double click; after reset, the next
        // call returns false.
        boolean res = now - lastClickTime <= DOUBLE_CLICK_INTERVAL;
        lastClickTime = now;
        return res;
    }
}
