/*
 * One tap throttle, shared by every caller through a static timestamp.
 */
package com.mitabex.wificar.tools;

public class BufChangeHex {
    private static long lastClickTime;

    /**
     * True when the last accepted tap was less than the given milliseconds ago.
     */
    public static boolean isFastDoubleClick(int millis) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < millis) {
            return true;
        }
        // Only accepted taps move the window: with 500 ms, taps at 0, 300 and 600 ms give false,
        // true, false.
        lastClickTime = now;
        return false;
    }
}
