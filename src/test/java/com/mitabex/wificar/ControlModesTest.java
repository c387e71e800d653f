/*
 * Drives the control screen's four modes through Robolectric: an accelerometer event, a lifecycle
 * round trip, recognizer results and a drawn track. Each mode is checked by the FLYING_CTRL lines
 * the device logs. Before each wait on a neutral packet, logged moves to the log's end, because
 * neutral packets were already sent before the action.
 */
package com.mitabex.wificar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mitabex.wificar.tools.ClientManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

public class ControlModesTest extends DeviceTestBase {
    @Test
    public void gravityTiltsTheRockersUntilSwitchedOff() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registered with the shadow sensor manager, so the gravity tab has an accelerometer to
        // listen to.
        shadowOf(sensors).addSensor(accelerometer);
        enterControlMode();
        tapTab(R.string.tab_gravity_sensor);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{-4.9f, 4.9f, 7f}).setTimestamp(1).build());
        // Equal tilts on two axes move both sticks 63 away from 128, one up and one down.
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=191 turn=65");

        tapTab(R.string.tab_gravity_sensor);
        logged = device.log.size();
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=128 turn=128");
        // Switching gravity off must also unregister the sensor listener.
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void leavingTheAppInGravityModeHandsTheSticksBack() throws Exception {
        enterControlMode();
        tapTab(R.string.tab_gravity_sensor);
        // The app is paused, stopped, restarted and resumed while gravity mode is on; afterwards
        // the left rocker must drive again, so the full accelerator of 255 has to come from the
        // touch.
        controller.pause().stop().restart().resume();
        tapTab(R.string.tab_control_mode);
        logged = device.log.size();
        touch(activity.findViewById(R.id.view_control_device_left_rocker), MotionEvent.ACTION_DOWN, 75, 0);
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=255 turn=128");
    }

    private void say(SpeechRecognizer recognizer, String word) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(word)));
        shadowOf(recognizer).triggerOnResults(results);
    }

    @Test
    public void voiceCommandsDriveTheCar() throws Exception {
        enterControlMode();
        // Storage is denied and only audio is granted, so the voice tab must start with the
        // microphone permission alone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tapTab(R.string.tab_voice_control);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_voice_command).getVisibility());
        // A recognizer with a last intent means that the polling loop has already called
        // startListening.
        waitFor(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        say(recognizer, "forward");
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=255 turn=128");
        logged = device.log.size();
        // The forward command does not last: a neutral packet with the stop flag clear must
        // follow.
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=128 turn=128 stop=0");
        say(recognizer, "stop");
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=128 turn=128 stop=1");

        tapTab(R.string.tab_voice_control);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_voice_command).getVisibility());
        // Leaving voice mode hides the command text and destroys the recognizer.
        assertTrue(shadowOf(recognizer).isDestroyed());
    }

    /** Up the screen, then to the right. */
    private static void draw(View track) {
        // Five points climb the column at x 120 from y 300 to 100, then two 50-pixel steps go
        // right to x 220.
        touch(track, MotionEvent.ACTION_DOWN, 120, 300);
        for (int y = 250; y >= 100; y -= 50) {
            touch(track, MotionEvent.ACTION_MOVE, 120, y);
        }
        touch(track, MotionEvent.ACTION_MOVE, 170, 100);
        touch(track, MotionEvent.ACTION_MOVE, 220, 100);
        touch(track, MotionEvent.ACTION_UP, 220, 100);
    }

    @Test
    public void aDrawnTrackDrivesTheCarUntilANewTouchStopsIt() throws Exception {
        enterControlMode();
        tapTab(R.string.tab_track_mode);
        ViewGroup drawArea = activity.findViewById(R.id.view_control_right_draw);
        assertEquals(View.VISIBLE, drawArea.getVisibility());
        View track = activity.findViewById(R.id.view_control_device_track_view);
        draw(track);
        assertEquals(2, drawArea.getChildCount());
        // The upward leg gives accelerator 214 at zero turn, which is logged as 255 and 128.
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=255 turn=128");
        // The rightward leg gives turn -214, which is logged as 1; the trailing space keeps
        // turn=128 from matching.
        waitForLog(logged, "FLYING_CTRL type=2 accelerator=128 turn=1 ");

        draw(track);
        // A new touch on the track while a drawn path is running must stop the car.
        touch(track, MotionEvent.ACTION_DOWN, 120, 300);
        int stopped = device.log.size();
        idleFor(3000);
        Thread.sleep(300);
        // Every packet in the three seconds after that touch must be neutral.
        assertTrue(logSince(stopped).stream().allMatch(l -> l.contains("accelerator=128 turn=128")));
    }
}
