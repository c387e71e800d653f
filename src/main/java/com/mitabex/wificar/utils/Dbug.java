/*
 * Thin wrappers that pass a tag and a message straight to Android's Log at error, warning and info
 * level.
 */
package com.mitabex.wificar.utils;

import android.util.Log;

public class Dbug {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
