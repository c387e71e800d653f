/*
 * Holds a single DeviceClient made at class load and returns that same object to every caller.
 */
package com.mitabex.wificar.tools;

import com.jieli.lib.dv.control.DeviceClient;

public class ClientManager {
    private static final DeviceClient client = new DeviceClient();

    public static DeviceClient getClient() {
        return client;
    }
}
