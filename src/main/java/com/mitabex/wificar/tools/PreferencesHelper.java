/*
 * Keeps app settings in one private preferences file named wificar; the put helpers commit with
 * apply, which updates memory at once and writes to disk in the background.
 */
package com.mitabex.wificar.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("wificar", Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putIntValue(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
