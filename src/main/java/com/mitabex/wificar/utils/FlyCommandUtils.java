/*
 * Builds PUT setting commands and sends them through one shared device client. One form sends a
 * single "state" value under a topic the caller gives. The other packs five integers as BYTE0 to
 * BYTE4 under the FLYING_CTRL topic. Neither form returns a result to the caller, and a failed
 * send is only logged.
 */
package com.mitabex.wificar.utils;

import android.support.v4.util.ArrayMap;

import com.mitabex.wificar.tools.ClientManager;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

public class FlyCommandUtils {
    private static String tag = "DeviceVideoFragment";
    /**
     * The client is fetched once, when the class loads, so every later send uses that same
     * instance.
     */
    private static DeviceClient deviceClient = ClientManager.getClient();

    /**
     * 控制单一按键功能
     * topic:功能topic
     * state：状态
     */
    public static void tryToSendFlyCommand(String topic, String state) {
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic(topic);
        settingCmd.setOperation("PUT");
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("state", state);
        settingCmd.setParams(params);
        deviceClient.tryToPut(settingCmd, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                // Any response code other than 1 is only logged; nothing is retried or reported
                // back.
                if (code != 1) {
                    Dbug.e(tag, "SEND FAIL!");
                }
            }
        });
    }

    /**
     * 控制飞行指令，发送5字节
     * 共五个BYTE
     * values.length=5
     */
    public static void tryToSendFlyCommand(int[] values) {
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("FLYING_CTRL");
        settingCmd.setOperation("PUT");

        ArrayMap<String, String> params = new ArrayMap<>();
        // The array needs at least five entries or this throws before anything is sent, and
        // entries past index 4 are ignored. Each int goes out as its decimal text, so 300 is sent
        // as "300" with no byte-range check.
        params.put("BYTE0", String.valueOf(values[0]));
        params.put("BYTE1", String.valueOf(values[1]));
        params.put("BYTE2", String.valueOf(values[2]));
        params.put("BYTE3", String.valueOf(values[3]));
        params.put("BYTE4", String.valueOf(values[4]));
        settingCmd.setParams(params);

        deviceClient.tryToPut(settingCmd, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1) {
                    Dbug.e(tag, "SEND FLY COMMAND FAIL!");
                }
            }
        });
    }
}
