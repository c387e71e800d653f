/*
 * Stand-in for the device SDK's OnRealTimeListener, which no registry serves: frames and audio
 * arrive on the stream's thread, state changes and errors on the main thread.
 */
package com.jieli.lib.dv.control.player;

public interface OnRealTimeListener {
    void onVideo(int type, int feq, byte[] videoData, long timestamp, long timestamp_v);

    void onAudio(int type, int feq, byte[] audioData, long timestamp, long timestamp_a);

    void onStateChanged(int state);

    void onError(int code, String info);
}
