/*
 * Process-wide singleton that owns the connection to the car and the device state parsed from its
 * notifies. onCreate stores the instance, registers the notify listener and starts the connect
 * loop. A successful connect reads the Wi-Fi name for a resolution number, then broadcasts the
 * connect intent and, on a change, the resolution intent. Notify topics update deviceSettingInfo,
 * deviceDesc, the UUID and the SD card flag, and fragments read these through the getters.
 */
package com.mitabex.wificar.base;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.mitabex.wificar.R;
import com.mitabex.wificar.beans.DeviceDesc;
import com.mitabex.wificar.beans.DeviceSettingInfo;
import com.mitabex.wificar.tools.ClientManager;
import com.mitabex.wificar.utils.Dbug;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainApplication extends Application {
    private static final String TAG = "MainApplication";
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MainApplication instance;
    private final DeviceSettingInfo deviceSettingInfo = new DeviceSettingInfo();
    private final DeviceDesc deviceDesc = new DeviceDesc();
    /**
     * Created on the main thread, where the Application is built, so connect retries run on the
     * main looper.
     */
    private final Handler handler = new Handler();
    private boolean sdcardExist;
    private String deviceUUID;
    /**
     * The number found in the SSID, such as 720; 0 when none was found.
     */
    private int fakeResolutionNumber;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered before the first connect attempt, so the listener is in place for the first
        // notify.
        ClientManager.getClient().registerNotifyListener(onNotifyListener);
        connectDevice.run();
    }

    /**
     * Connects to the address and port in config.xml, retrying every 3 s until the car answers.
     */
    private final Runnable connectDevice = new Runnable() {
        @Override
        public void run() {
            ClientManager.getClient().connect(getString(R.string.device_address),
                    getResources().getInteger(R.integer.device_port), new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {
                            // There is no attempt limit: every code other than 1 posts the same
                            // Runnable again, so the loop runs until a connect succeeds.
                            if (code != 1) {
                                handler.postDelayed(connectDevice, 3000);
                                return;
                            }
                            // fakeResolutionNumber is updated before the connect intent is sent,
                            // so a receiver of that intent reads the new value.
                            readFakeResolutionNumber();
                            sendBroadcast(new Intent("com.mitabex.wificar_connect_device"));
                        }
                    });
        }
    };

    /**
     * The car's Wi-Fi name may carry the resolution it fakes, such as "720P" or "1080P".
     */
    private void readFakeResolutionNumber() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // String.valueOf turns a null SSID into text instead of throwing. The first run of three
        // or four digits followed by p or P wins, so a name containing 1080P gives 1080 and a name
        // without such a run gives 0.
        Matcher matcher = Pattern.compile("(\\d{3,4})[pP]").matcher(String.valueOf(wifiManager.getConnectionInfo().getSSID()));
        int number = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
        // The resolution intent fires only when the number changes, so reconnecting on the same
        // network sends just the connect intent.
        if (number != fakeResolutionNumber) {
            fakeResolutionNumber = number;
            sendBroadcast(new Intent("com.mitabex.wificar_fake_resolution"));
        }
    }

    private final OnNotifyListener onNotifyListener = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo info) {
            // A missing or non-numeric value makes Integer.parseInt throw out of onNotify, and the
            // updates made before it in that case stay applied.
            Map<String, String> params = info.getParams();
            switch (info.getTopic()) {
                case "DEVICE_DESCRIPTION":
                    deviceUUID = params.get("uuid");
                    deviceDesc.setNetMode(Integer.parseInt(params.get("net_mode")));
                    deviceSettingInfo.setFrontRate(Integer.parseInt(params.get("front_rate")));
                    deviceSettingInfo.setRearRate(Integer.parseInt(params.get("rear_rate")));
                    // The single sample_rate value sets both the front and the rear sample rate.
                    deviceSettingInfo.setFrontSampleRate(Integer.parseInt(params.get("sample_rate")));
                    deviceSettingInfo.setRearSampleRate(Integer.parseInt(params.get("sample_rate")));
                    break;
                case "SWITCH_CAMERA":
                    deviceSettingInfo.setCameraType(Integer.parseInt(params.get("camera")));
                    break;
                case "VIDEO_CTRL":
                    // Status "1" maps to record state 1; any other value, or none, maps to 2.
                    deviceSettingInfo.setRecordState("1".equals(params.get("status")) ? 1 : 2);
                    break;
                case "SD_STATUS":
                    sdcardExist = "1".equals(params.get("online"));
                    break;
                case "PULL_VIDEO_STATUS":
                    // Without a rear view the camera is set back to 1, so a later recording takes
                    // the front rates.
                    deviceSettingInfo.setExistRearView("1".equals(params.get("status")));
                    if (!deviceSettingInfo.isExistRearView()) {
                        deviceSettingInfo.setCameraType(1);
                    }
                    break;
            }
            // Every notify is logged, including topics that match no case above.
            Dbug.i(TAG, "notify " + info);
        }
    };

    public boolean isSdcardExist() {
        return sdcardExist;
    }

    public DeviceSettingInfo getDeviceSettingInfo() {
        return deviceSettingInfo;
    }

    public DeviceDesc getDeviceDesc() {
        return deviceDesc;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public int getFakeResolutionNumber() {
        return fakeResolutionNumber;
    }
}
