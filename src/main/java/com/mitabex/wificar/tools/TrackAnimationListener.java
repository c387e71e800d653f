/*
 * Chains one view animation per leg. Each end event advances index, sends the car a direction for
 * the next leg through the listener, and animates the marker there with this object as listener
 * again. index starts at 0, so the first animation to end must be the one that brings the marker
 * to the first check point.
 */
package com.mitabex.wificar.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.view.View;

import java.util.List;

/**
 * Moves the marker from check point to check point, one animation a leg, and drives the car along
 * each leg: turn and accelerator in ±RANGE, up the screen being forward. The car stops at the end
 * of the path or when the animation is cancelled.
 */
public class TrackAnimationListener extends AnimatorListenerAdapter {
    public static final float RANGE = 214;
    private static final int MILLIS_PER_PIXEL = 5;
    private final List<Point> checkPoints;
    private final View air;
    private final int airWidth, airHeight;
    private final AnimatorTrackListener listener;
    private int index;
    /**
     * Once set, later end events do nothing, so a cancelled chain never resumes.
     */
    private boolean cancelled;

    public interface AnimatorTrackListener {
        void trackFly(float turn, float accelerator);
    }

    public TrackAnimationListener(List<Point> checkPoints, List<Point> curves, View air, View trackView,
                                  int airWidth, int airHeight, AnimatorTrackListener listener) {
        this.checkPoints = checkPoints;
        this.air = air;
        this.airWidth = airWidth;
        this.airHeight = airHeight;
        this.listener = listener;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
        listener.trackFly(0, 0);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (cancelled) {
            return;
        }
        if (++index >= checkPoints.size()) {
            listener.trackFly(0, 0);
            return;
        }
        Point from = checkPoints.get(index - 1);
        Point to = checkPoints.get(index);
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        float length = (float) Math.hypot(dx, dy);
        // The direction is the unit vector of the leg times RANGE. A leg from (120,300) to
        // (120,250) has dx 0, dy -50 and length 50, so turn is 0 and accelerator is 214.
        listener.trackFly(-dx / length * RANGE, -dy / length * RANGE);
        // Centres the marker on the target point; the duration is 5 ms per pixel, so that 50-pixel
        // leg takes 250 ms.
        air.animate().translationX(to.x - airWidth / 2).translationY(to.y - airHeight / 2)
                .setDuration((long) (length * MILLIS_PER_PIXEL)).setListener(this);
    }
}
