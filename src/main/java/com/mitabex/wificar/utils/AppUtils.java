/*
 * Supplies stream settings, per-device preference keys, app storage folders and time-stamped names
 * for saved photos and videos.
 */
package com.mitabex.wificar.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    private static final int[][] RTS_RESOLUTIONS = {{640, 480}, {1280, 720}};

    public static String getAutoRearCameraKey(String uuid) {
        // The device uuid makes each car's auto rear camera setting a separate key.
        return "auto_rear_camera_" + uuid;
    }

    /**
     * 0 asks the device for JPEG frames, the only format the screen draws; 1 would be H.264.
     */
    public static int getRtsFormat() {
        return 0;
    }

    public static int getStreamResolutionLevel() {
        // Always level 0, which getRtsResolution turns into 640x480.
        return 0;
    }

    /**
     * Width and height of a stream resolution level.
     */
    public static int[] getRtsResolution(int level) {
        // Only levels 0 and 1 exist; any other level throws ArrayIndexOutOfBoundsException.
        return RTS_RESOLUTIONS[level];
    }

    /**
     * The folder dirName in the app's external files (or cache) folder, made when missing.
     */
    public static String getAppStoragePath(Context context, String dirName, boolean isCache) {
        File dir = new File(isCache ? context.getExternalCacheDir() : context.getExternalFilesDir(null), dirName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getLocalPhotoName() {
        return getLocalName("IMG_", ".jpg");
    }

    public static String getLocalVideoName() {
        return getLocalName("VID_", ".avi");
    }

    private static String getLocalName(String prefix, String suffix) {
        // Builds a new formatter on each call; names are the prefix, then date, time and
        // milliseconds, then the suffix, so two names differ only when they are made in different
        // milliseconds.
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + suffix;
    }
}
