/*
 * Blinks a view by repeating a fade between full and no opacity, and stops the blink by clearing
 * the animation and hiding the view.
 */
package com.mitabex.wificar.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimatorUtils {
    /**
     * Shows the view blinking until stopFlick.
     */
    public static void startFlick(View view) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        // Reverse repeat fades out over 500 ms and back in over 500 ms, a one-second cycle.
        animation.setRepeatMode(Animation.REVERSE);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public static void stopFlick(View view) {
        view.clearAnimation();
        // GONE also frees the view's layout space.
        view.setVisibility(View.GONE);
    }
}
