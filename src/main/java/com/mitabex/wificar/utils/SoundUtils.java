/*
 * Plays short effect sounds through one SoundPool of four streams, built on first use, and loads
 * each raw resource only once by caching its sound id. The shutter click is built on first use as
 * well. Only the stream started by stopSound is kept, so that this one sound can be cut later.
 */
package com.mitabex.wificar.utils;

import android.content.Context;
import android.media.MediaActionSound;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundUtils {
    private static SoundPool soundPool;
    private static final SparseIntArray soundIds = new SparseIntArray();
    private static int stopStreamId;
    private static MediaActionSound shutterSound;

    /**
     * Plays a raw sound once, loading it on its first use; returns the stream id.
     */
    private static int play(Context context, int rawId) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        }
        int soundId = soundIds.get(rawId);
        // SparseIntArray answers 0 for a missing key, so 0 marks a resource that is not loaded
        // yet.
        if (soundId == 0) {
            soundId = soundPool.load(context, rawId, 1);
            soundIds.put(rawId, soundId);
        }
        return soundPool.play(soundId, 1, 1, 1, 0, 1);
    }

    public static void dingSound(Context context, int rawId) {
        play(context, rawId);
    }

    /**
     * The emergency-stop sound; stopStopSound cuts it.
     */
    public static void stopSound(Context context, int rawId) {
        stopStreamId = play(context, rawId);
    }

    public static void stopStopSound() {
        // Needs an earlier play so that soundPool exists, and stops only the latest stopSound
        // stream.
        soundPool.stop(stopStreamId);
    }

    public static void shootSound(Context context) {
        if (shutterSound == null) {
            shutterSound = new MediaActionSound();
        }
        shutterSound.play(MediaActionSound.SHUTTER_CLICK);
    }
}
