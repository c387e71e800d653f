/*
 * Checks the link to the device end to end: stream opening and reopening, the Wi-Fi strength
 * readout, events the device reports, and raw commands sent through FlyCommandUtils. Each step
 * waits for the device's log to show, after a given point, the request the app should send.
 */
package com.mitabex.wificar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.mitabex.wificar.base.MainApplication;
import com.mitabex.wificar.tools.ClientManager;
import com.mitabex.wificar.utils.FlyCommandUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

public class DeviceLinkTest extends DeviceTestBase {
    @Test
    public void connectShowsLiveVideoRssiAndReopensAfterAPauseAndAStreamError() throws Exception {
        int logged = device.log.size();
        launchStreaming();
        waitForLog(logged, "GET VIDEO_CTRL");
        // Starting the stream also queries the video settings and sends the time watermark with
        // status 0.
        waitForLog(logged, "PUT TIME_WATERMARK {status=0}");

        android.net.wifi.WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setRssi(-55);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        idle();
        // The readout shows the strength without its minus sign, so -55 appears as 55.
        assertEquals("55", ((TextView) activity.findViewById(R.id.view_control_device_wifi)).getText().toString());

        logged = device.log.size();
        // A pause and resume must open the stream again.
        controller.pause().resume();
        waitForLog(logged, "PUT OPEN_RT_STREAM");
        logged = device.log.size();
        device.type("drop");
        // A dropped stream is closed first and reopened about a second later.
        waitForLog(logged, "PUT CLOSE_RT_STREAM");
        idleFor(1000);
        waitForLog(logged, "PUT OPEN_RT_STREAM");
    }

    @Test
    public void deviceNotifiesSwitchCameraCardAndErrors() throws Exception {
        launchStreaming();
        int logged = device.log.size();
        device.type("switch");
        waitForLog(logged, "PUT CLOSE_PULL_RT_STREAM");
        // A camera switch closes the pull stream and then opens it again.
        waitForLog(logged, "PUT OPEN_PULL_RT_STREAM");

        logged = device.log.size();
        device.type("pull 1");
        waitFor(() -> MainApplication.getInstance().getDeviceSettingInfo().isExistRearView());
        idleFor(200);
        device.type("pull 0");
        // Losing the rear camera falls back to type 1, and the live stream is then closed and
        // reopened.
        waitFor(() -> MainApplication.getInstance().getDeviceSettingInfo().getCameraType() == 1);
        idleFor(200);
        waitForLog(logged, "PUT CLOSE_RT_STREAM");
        idleFor(300);
        waitForLog(logged, "PUT OPEN_RT_STREAM");

        device.type("sd 0");
        // An sd 0 report marks the card as absent.
        waitFor(() -> !MainApplication.getInstance().isSdcardExist());

        MainApplication.getInstance().getDeviceSettingInfo().setCameraType(2);
        device.type("error 16");
        // Error 16 while on camera type 2 falls back to type 1.
        waitFor(() -> MainApplication.getInstance().getDeviceSettingInfo().getCameraType() == 1);
        logged = device.log.size();
        device.type("error 17");
        waitForLog(logged, "PUT CLOSE_RT_STREAM");
        idleFor(3000);
        // Error 17 closes the stream, and no reopen may follow within three seconds.
        assertFalse(logSince(logged).stream().anyMatch(l -> l.startsWith("PUT OPEN_RT_STREAM")));
    }

    @Test
    public void flyCommandsReachTheDevice() throws Exception {
        launch();
        waitFor(() -> ClientManager.getClient().isConnected());
        int logged = device.log.size();
        FlyCommandUtils.tryToSendFlyCommand("LIGHT_CTRL", "1");
        waitForLog(logged, "PUT LIGHT_CTRL {state=1}");
        // The last value, 47, is the low byte of 2+200+100+1 = 303, which the device reports as
        // sum=ok; flag 1 shows as stop=1.
        FlyCommandUtils.tryToSendFlyCommand(new int[]{2, 200, 100, 1, 47});
        assertEquals("FLYING_CTRL type=2 accelerator=200 turn=100 stop=1 left=0 right=0 snakeF=0 snakeB=0 sum=ok",
                waitForLog(logged, "FLYING_CTRL"));
    }
}
