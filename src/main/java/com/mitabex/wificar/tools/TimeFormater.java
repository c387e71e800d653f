/*
 * Formats a recording time: 125 seconds gives 02:05, and 6000 gives 100:00.
 */
package com.mitabex.wificar.tools;

import java.util.Locale;

public class TimeFormater {
    /**
     * Seconds as mm:ss.
     */
    public static String showRecordingTimeFormat(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
