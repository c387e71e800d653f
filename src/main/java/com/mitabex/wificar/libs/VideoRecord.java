/*
 * Called in the order setVideoModel, setMp4Record, prepare, then write for each audio chunk, then
 * close. prepare builds the file path and starts the VideoModel with the current camera's rates.
 * Only then does it connect the MjpegView, so frames start arriving after the file is open.
 */
package com.mitabex.wificar.libs;

import android.app.Fragment;

import com.mitabex.wificar.base.MainApplication;
import com.mitabex.wificar.beans.DeviceSettingInfo;
import com.mitabex.wificar.interfaces.OnRecordStateListener;
import com.mitabex.wificar.models.VideoModel;
import com.mitabex.wificar.utils.AppUtils;
import com.mitabex.wificar.utils.Dbug;

import java.io.File;
import java.io.IOException;

/**
 * Records the live stream on the phone: the frames the MjpegView shows and the stream's audio go
 * through the video model into one file in the app's "record" folder.
 */
public class VideoRecord {
    private VideoModel videoModel;
    private MjpegView mjpegView;
    private boolean setResolution;
    private Fragment fragment;
    private String currentFilePath;

    public void setVideoModel(VideoModel videoModel) {
        this.videoModel = videoModel;
    }

    /**
     * Keeps the view, the fragment and the flag; fakeResolutionType is only logged.
     */
    public void setMp4Record(MjpegView mjpegView, boolean setResolution, int fakeResolutionType, Fragment fragment) {
        this.mjpegView = mjpegView;
        this.setResolution = setResolution;
        this.fragment = fragment;
        Dbug.i("VideoRecord", "fake resolution type " + fakeResolutionType);
    }

    public void prepare(OnRecordStateListener listener) {
        currentFilePath = AppUtils.getAppStoragePath(fragment.getActivity(), "record", false)
                + File.separator + AppUtils.getLocalVideoName();
        DeviceSettingInfo info = MainApplication.getInstance().getDeviceSettingInfo();
        // Camera type 2 picks the rear rates; any other value picks the front ones.
        boolean rear = info.getCameraType() == 2;
        try {
            videoModel.startRecorder(currentFilePath, rear ? info.getRearRate() : info.getFrontRate(),
                    rear ? info.getRearSampleRate() : info.getFrontSampleRate(), listener);
        } catch (IOException e) {
            // On failure the view is not connected and onPrepared is not called.
            listener.onError(e.getMessage());
            return;
        }
        mjpegView.setVideoModel(videoModel);
        // This flag decides whether shown frames reach the file; when false, only the audio from
        // write is recorded.
        mjpegView.setSetResolution(setResolution);
        listener.onPrepared();
    }

    public boolean write(int type, byte[] data) {
        // type is ignored. False means the recorder is not open or the write failed.
        return videoModel.writeAudio(data);
    }

    public void close() {
        videoModel.stopRecorder();
    }

    public String getCurrentFilePath() {
        return currentFilePath;
    }
}
