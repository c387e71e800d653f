/*
 * Mutable holder shared through MainApplication. Its notify listener writes it as the device
 * reports, and VideoRecord.prepare reads the camera type to choose the frame rate and sample rate
 * for a recording.
 */
package com.mitabex.wificar.beans;

/**
 * The device state the app keeps from its notifies. Camera 1 is the front one, 2 the rear one;
 * record state 1 means recording and 2 not, 0 until the device has said.
 */
public class DeviceSettingInfo {
    private int cameraType = 1;
    private int recordState;
    /**
     * Frames per second used for a recording until DEVICE_DESCRIPTION reports front_rate; the rear
     * rate is used instead while the camera type is 2.
     */
    private int frontRate = 30;
    private int rearRate = 30;
    /**
     * Audio sample rate in Hz; DEVICE_DESCRIPTION sets front and rear from the same sample_rate
     * value.
     */
    private int frontSampleRate = 8000;
    private int rearSampleRate = 8000;
    /**
     * False until a PULL_VIDEO_STATUS notify reports status "1".
     */
    private boolean existRearView;

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public int getFrontRate() {
        return frontRate;
    }

    public void setFrontRate(int frontRate) {
        this.frontRate = frontRate;
    }

    public int getRearRate() {
        return rearRate;
    }

    public void setRearRate(int rearRate) {
        this.rearRate = rearRate;
    }

    public int getFrontSampleRate() {
        return frontSampleRate;
    }

    public void setFrontSampleRate(int frontSampleRate) {
        this.frontSampleRate = frontSampleRate;
    }

    public int getRearSampleRate() {
        return rearSampleRate;
    }

    public void setRearSampleRate(int rearSampleRate) {
        this.rearSampleRate = rearSampleRate;
    }

    public boolean isExistRearView() {
        return existRearView;
    }

    public void setExistRearView(boolean existRearView) {
        this.existRearView = existRearView;
    }
}
