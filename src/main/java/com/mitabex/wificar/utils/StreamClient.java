/*
 * Creates one StreamClient at class load and hands that same object to every caller of
 * getInstance.
 */
package com.mitabex.wificar.utils;

/**
 * The app's one stream client; the screen only keeps a reference to it.
 */
public class StreamClient {
    private static final StreamClient instance = new StreamClient();

    public static StreamClient getInstance() {
        return instance;
    }
}
