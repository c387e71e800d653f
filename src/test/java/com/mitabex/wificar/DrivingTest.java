/*
 * Works the car controls and checks what reaches DeviceStandIn. That device decodes every
 * FLYING_CTRL into one line giving type, accelerator, turn and five button bits. sum=ok means the
 * fifth byte equals the first four summed mod 256. Assertions match prefixes of that line, with
 * 128 as the centre of both axes, and flyCommandsSince counts such lines after a mark to see
 * whether sending runs or has stopped.
 */
package com.mitabex.wificar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import com.mitabex.wificar.tools.ClientManager;
import com.mitabex.wificar.tools.PreferencesHelper;
import com.mitabex.wificar.utils.SoundUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DrivingTest extends DeviceTestBase {
    private long flyCommandsSince(int n) {
        // Other commands are printed as "operation topic {params}" and are not counted.
        return logSince(n).stream().filter(l -> l.startsWith("FLYING_CTRL")).count();
    }

    @Test
    public void controlModeTabSendsFlyCommandsWhileOn() throws Exception {
        launch();
        tapTab(R.string.tab_gravity_sensor);
        // Checked before the connection exists: this tab, tapped outside control mode, gives only
        // the device_no_control_mode toast.
        assertEquals(activity.getString(R.string.device_no_control_mode), ShadowToast.getTextOfLatestToast());
        waitFor(() -> ClientManager.getClient().isConnected());
        // The mark is taken after connecting, so only commands caused by the tap are counted.
        int n = device.log.size();
        tapTab(R.string.tab_control_mode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_control_mode).getVisibility());
        assertEquals(R.mipmap.bg_main_device_control, imageOf(activity.findViewById(R.id.iv_bg)));
        // The first command is neutral. Its sum is ok because the fifth byte is (2+128+128+0) %
        // 256 = 2.
        waitForLog(n, "FLYING_CTRL type=2 accelerator=128 turn=128 stop=0 left=0 right=0 snakeF=0 snakeB=0 sum=ok");
        idleFor(1000);
        // After one second of looper time the app must still be sending, with ten or more commands
        // since the mark.
        waitFor(() -> flyCommandsSince(n) >= 10);

        tapTab(R.string.tab_control_mode);
        assertEquals(View.GONE, activity.findViewById(R.id.device_control_mode).getVisibility());
        // The real sleep lets commands still in flight arrive before the mark. After that, a
        // further second of looper time plus 300 ms must add none.
        Thread.sleep(300);
        int stopped = device.log.size();
        idleFor(1000);
        Thread.sleep(300);
        assertEquals(0, flyCommandsSince(stopped));
    }

    @Test
    public void rockersDriveAcceleratorAndTurnAndPowerNarrowsTheRange() throws Exception {
        enterControlMode();
        View vertical = activity.findViewById(R.id.view_control_device_left_rocker);
        View horizontal = activity.findViewById(R.id.view_control_device_right_rocker);
        // A press at the top edge, y=0, pushes the vertical rocker fully up, which the device
        // reads as accelerator=255.
        touch(vertical, MotionEvent.ACTION_DOWN, 75, 0);
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=255 turn=128");
        assertEquals(R.mipmap.cambio_state_d, imageOf(activity.findViewById(R.id.view_control_device_gear)));
        touch(vertical, MotionEvent.ACTION_UP, 75, 0);
        assertEquals(R.mipmap.cambio_state, imageOf(activity.findViewById(R.id.view_control_device_gear)));
        touch(horizontal, MotionEvent.ACTION_DOWN, 150, 75);
        // The trailing space keeps "turn=1" from matching turn=128 or other values starting with
        // 1.
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=128 turn=1 ");
        touch(horizontal, MotionEvent.ACTION_UP, 150, 75);
        // A new mark after release, so the neutral line matched next is newer than the neutral
        // lines before the press.
        logged = device.log.size();
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=128 turn=128");

        tapTab(R.string.tab_power);
        assertEquals(4, PreferencesHelper.getSharedPreferences(activity).getInt("power_key", 0));
        touch(vertical, MotionEvent.ACTION_DOWN, 75, 150);
        // Pulled fully down at power 4, the accelerator reaches only 68, 60 below centre, where
        // the rocker at full range reached 127 above it.
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=68 turn=128");
        assertEquals(R.mipmap.cambio_state_r, imageOf(activity.findViewById(R.id.view_control_device_gear)));
    }

    @Test
    public void buttonsSwitchTheirStateIconAndFlags() throws Exception {
        enterControlMode();
        // soundPool is a private static field, read by reflection. Clearing it first means only
        // the clicks below are checked.
        SoundPool sounds = ReflectionHelpers.getStaticField(SoundUtils.class, "soundPool");
        shadowOf(sounds).clearPlayed();
        int[] buttons = {R.id.view_control_device_emergency_stop, R.id.view_control_device_left_forward,
                R.id.view_control_device_right_forward, R.id.view_control_device_snake_forward,
                R.id.view_control_device_snake_backward};
        // Each click toggles one flag, so all five end up on.
        for (int id : buttons) {
            activity.findViewById(id).performClick();
        }
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.skid));
        assertEquals(R.drawable.btn_emergency_stop_on, imageOf(activity.findViewById(R.id.view_control_device_emergency_stop)));
        assertEquals(R.drawable.btn_snake_backward_on, imageOf(activity.findViewById(R.id.view_control_device_snake_backward)));
        // All five bits give 1+2+4+8+16 = 31 in the fourth byte. The sum is ok because
        // (2+128+128+31) % 256 = 33.
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=128 turn=128 stop=1 left=1 right=1 snakeF=1 snakeB=1 sum=ok");

        // A second click turns only the stop flag off; left stays 1, showing that each button
        // toggles on its own.
        activity.findViewById(R.id.view_control_device_emergency_stop).performClick();
        logged = device.log.size();
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=128 turn=128 stop=0 left=1");
    }
}
