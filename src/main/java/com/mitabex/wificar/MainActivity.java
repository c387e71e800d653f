/*
 * Adds one DeviceJLFragment to the content area when the activity is created, keeps that instance
 * in a field, and calls its initStatus each time the activity resumes.
 */
package com.mitabex.wificar;

import android.app.Activity;
import android.os.Bundle;

import com.mitabex.wificar.fragment.DeviceJLFragment;

/**
 * The launcher: hosts the device screen and restores its top bar and picture on every resume.
 */
public class MainActivity extends Activity {
    private DeviceJLFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new DeviceJLFragment();
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.initStatus();
    }
}
