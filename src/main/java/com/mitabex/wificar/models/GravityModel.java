/*
 * registerSensorListener attaches to the accelerometer at game rate, and each reading becomes two
 * 0..100 positions for the listener; unRegisterListener detaches. The sensor manager is fetched
 * through the fragment's activity on each call, so both calls need the fragment attached. The
 * listener must be set before registering.
 */
package com.mitabex.wificar.models;

import android.app.Fragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the phone's tilt, held in landscape, as x (sideways) and y (forward) from 0 to 100, 50
 * being level.
 */
public class GravityModel implements SensorEventListener {
    private final Fragment fragment;
    private OnOperationListener onOperationListener;

    public interface OnOperationListener {
        void onChange(int x, int y);
    }

    public GravityModel(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    private SensorManager getSensorManager() {
        return (SensorManager) fragment.getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerSensorListener() {
        SensorManager sensorManager = getSensorManager();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void unRegisterListener() {
        getSensorManager().unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[1] drives x and the negated values[0] drives y, turning the landscape axes into
        // sideways and forward.
        onOperationListener.onChange(toPosition(event.values[1]), toPosition(-event.values[0]));
    }

    private static int toPosition(float acceleration) {
        // Maps -g..g onto 0..100 and clamps. For example, 4.9 m/s² gives round(50 + 25) = 75, and
        // 12 m/s² clamps to 100.
        return Math.max(0, Math.min(100, Math.round(50 + acceleration / SensorManager.GRAVITY_EARTH * 50)));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
