/*
 * Records one finger stroke at a time. ACTION_DOWN calls onTrackStop and starts a new path and new
 * lists, ACTION_MOVE extends the drawn path and adds check points, and ACTION_UP hands both lists
 * to onTrackStart. The path stays drawn until the next touch resets it.
 */
package com.mitabex.wificar.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes a path drawn with a finger: a touch stops the last track and starts a new drawing; on
 * release the listener gets the check points, at least CHECK_DISTANCE apart, and the whole curve.
 */
public class TrackView extends View {
    /**
     * Least straight-line distance in pixels between two successive check points.
     */
    private static final int CHECK_DISTANCE = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Replaced rather than cleared on each new stroke, so the lists passed to onTrackStart are not
     * emptied by the next one.
     */
    private List<Point> checkPoints = new ArrayList<>();
    private List<Point> curves = new ArrayList<>();
    private OnTrackListener onTrackListener;

    public interface OnTrackListener {
        void onTrackStart(List<Point> checkPoints, List<Point> curves);

        void onTrackStop();
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xFFFFC107);
    }

    public void setOnTrackListener(OnTrackListener onTrackListener) {
        this.onTrackListener = onTrackListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point point = new Point((int) event.getX(), (int) event.getY());
        // Every event's point is appended, so curves holds all raw samples, including the release
        // point, while checkPoints is thinned out.
        curves.add(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // onTrackListener must be set before the first touch, since it is called without a
                // null check.
                onTrackListener.onTrackStop();
                path.reset();
                path.moveTo(point.x, point.y);
                checkPoints = new ArrayList<>();
                curves = new ArrayList<>();
                checkPoints.add(point);
                curves.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(point.x, point.y);
                // Distance is measured from the last kept check point, not the previous sample.
                // With the last kept point at (0,0), (30,30) is about 42 away and is kept, while
                // (20,30) is about 36 away and is skipped.
                Point last = checkPoints.get(checkPoints.size() - 1);
                if (Math.hypot(point.x - last.x, point.y - last.y) >= CHECK_DISTANCE) {
                    checkPoints.add(point);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The release point is not added to checkPoints, and ACTION_CANCEL ends a stroke
                // without calling the listener.
                onTrackListener.onTrackStart(checkPoints, curves);
                break;
        }
        invalidate();
        return true;
    }
}
