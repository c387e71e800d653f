/*
 * An empty type; its destroy call does nothing.
 */
package com.mitabex.wificar.libs;

/**
 * Placeholder for the H.264 frame capture; the screen asks for JPEG frames, so none is created.
 */
public class VideoCapture {
    public void destroy() {
    }
}
