/*
 * Launches the app through the shared test base and keeps processing main-thread work for five
 * seconds. It then prints the visible view tree, one indented line per view, with its class, id
 * name, description, text and image.
 */
package com.mitabex.wificar;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's host on this machine: launches the real launcher activity under Robolectric against
 * the device stand-in started beside it, lets it run for five seconds and prints what the screen
 * shows, since no real screen exists here. Run it with the README's start command.
 */
public class AppHost extends DeviceTestBase {
    @Test
    public void run() throws Exception {
        launch();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Real sleeps give threads outside the main looper time to answer, and idle then runs
            // the work they queued.
            Thread.sleep(20);
            idle();
        }
        print(activity.getWindow().getDecorView(), "");
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            // A view that is invisible or gone is skipped together with its whole subtree.
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views without an id have NO_ID, which is -1, so only real ids are turned into entry
        // names.
        if (view.getId() > 0) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view.getContentDescription() != null) {
            line.append(" '").append(view.getContentDescription()).append("'");
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append("\"");
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Robolectric records the resource that a drawable came from; 0 means the drawable was
            // built in code, so its intrinsic size is printed instead.
            int resId = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            line.append(resId > 0 ? " image=" + view.getResources().getResourceEntryName(resId)
                    : " image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) view).getDrawable().getIntrinsicHeight());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
