/*
 * Recording callbacks: VideoRecord.prepare calls onPrepared or onError, and
 * VideoModel.stopRecorder calls onStop.
 */
package com.mitabex.wificar.interfaces;

public interface OnRecordStateListener {
    void onPrepared();

    void onStop();

    void onError(String info);

    void onCompletion(String fileInfo);
}
