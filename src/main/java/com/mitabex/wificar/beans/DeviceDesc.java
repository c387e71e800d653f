/*
 * Plain holder of two device values. MainApplication's DEVICE_DESCRIPTION notify sets the net
 * mode, which starts at 1; the video type starts at 0.
 */
package com.mitabex.wificar.beans;

/**
 * What the device says of itself: net mode 1 has the phone receive the stream on its own port,
 * net mode 0 on 2229 from the device's address; video type 0 is JPEG.
 */
public class DeviceDesc {
    private int netMode = 1;
    private int videoType;

    public int getNetMode() {
        return netMode;
    }

    public void setNetMode(int netMode) {
        this.netMode = netMode;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }
}
