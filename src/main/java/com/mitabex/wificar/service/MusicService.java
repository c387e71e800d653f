/*
 * Loops one raw sound for as long as the service lives: the first start command builds and starts
 * a looping player, and onDestroy releases it.
 */
package com.mitabex.wificar.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the raw sound given as "music_raw" in a loop until the service is stopped.
 */
public class MusicService extends Service {
    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands keep the current sound, even when they carry another music_raw id.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, intent.getIntExtra("music_raw", 0));
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
        // Not sticky, so the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
