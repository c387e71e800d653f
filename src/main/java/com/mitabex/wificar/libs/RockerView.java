/*
 * Draws a base circle and a knob. It turns touches, set positions and timed drive commands into
 * knob moves through moveTo, which clamps the knob to the radius, redraws and calls onMove.
 * Release puts the knob back at the centre and then calls onFinish on both listeners. Touches are
 * dropped in gravity mode or while voiceOpen is false, yet setPosition and the control methods
 * still move the knob then.
 */
package com.mitabex.wificar.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: the knob follows the finger within the radius, on the vertical axis in rocker mode
 * 2 and the horizontal one in mode 1, and reports its offset from the centre, y upward.
 */
public class RockerView extends View {
    /**
     * How long a control command holds the knob before releasing it, in milliseconds.
     */
    private static final int CONTROL_MILLIS = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnShakeListener onShakeListener;
    private OnAngleChangeListener onAngleChangeListener;
    private CallBackMode callBackMode = CallBackMode.CALL_BACK_MODE_MOVE;
    /**
     * 0 by default, letting both axes move; 1 and 2 each lock one axis in moveTo.
     */
    private int rockerMode;
    private int radius;
    /**
     * Knob offset from the centre in pixels, with y positive upward.
     */
    private float knobX, knobY;
    private int touchY;
    private boolean fixHeight, isJohnCustomMode, isGravityMode;
    /**
     * Starts true, so touches work until setVoiceOpen(false) is called.
     */
    private boolean voiceOpen = true;

    public enum CallBackMode {CALL_BACK_MODE_MOVE, CALL_BACK_MODE_STATE_DISTANCE_CHANGE}

    public enum DirectionMode {DIRECTION_4_ROTATE_45}

    public enum Direction {DIRECTION_UP, DIRECTION_DOWN, DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_CENTER}

    public interface OnShakeListener {
        void onMove(RockerView rockerView, float x, float y, int distance);

        void onFinish(RockerView rockerView);

        void direction(RockerView rockerView, Direction direction, double rockerAngle, int left, int right);
    }

    public interface OnAngleChangeListener {
        void angle(double angle);

        void onFinish();
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Half the smaller side, so the base circle fits the view; for example, a 300x200 view
        // gets radius 100.
        radius = Math.min(w, h) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(0xFFFFC107);
        // Canvas y grows downward, so knobY is subtracted; the knob's radius is a third of the
        // base radius.
        canvas.drawCircle(getWidth() / 2f + knobX, getHeight() / 2f - knobY, radius / 3f, paint);
    }

    /**
     * Ignored in gravity mode and while voice control has the rocker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isGravityMode || !voiceOpen) {
            // Returning true even while ignoring keeps the gesture from reaching views beneath.
            return true;
        }
        // Converts to centre-relative coordinates with y flipped, so a touch at the top edge gives
        // y = height / 2.
        float x = event.getX() - getWidth() / 2f;
        float y = getHeight() / 2f - event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Above the centre line gives 1; the line itself and below give 0.
                touchY = y > 0 ? 1 : 0;
                if (isJohnCustomMode && onAngleChangeListener != null) {
                    // atan2 of the unclamped finger position gives -180 to 180 degrees, with 0 to
                    // the right and 90 straight up.
                    onAngleChangeListener.angle(Math.toDegrees(Math.atan2(y, x)));
                }
                moveTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without fixHeight the knob stays where the finger left it, and no onFinish is
                // sent.
                if (fixHeight) {
                    release();
                }
                break;
        }
        return true;
    }

    private void moveTo(float x, float y) {
        // Mode 2 drops x and mode 1 drops y before clamping, so the locked axis stays at 0.
        if (rockerMode == 2) {
            x = 0;
        } else if (rockerMode == 1) {
            y = 0;
        }
        double length = Math.hypot(x, y);
        // Clamps to the circle by scaling both axes: with radius 100, the point (120, 160) has
        // length 200 and becomes (60, 80).
        if (length > radius) {
            x *= radius / length;
            y *= radius / length;
        }
        // In state-distance mode an unchanged position sends nothing; in move mode every call
        // redraws and reports.
        if (callBackMode == CallBackMode.CALL_BACK_MODE_STATE_DISTANCE_CHANGE && x == knobX && y == knobY) {
            return;
        }
        knobX = x;
        knobY = y;
        invalidate();
        if (onShakeListener != null) {
            // The third argument is the radius, not the current distance, so dividing x or y by it
            // gives -1 to 1.
            onShakeListener.onMove(this, x, y, radius);
        }
    }

    private void release() {
        // In state-distance mode a knob already at the centre gets no onMove here, but both
        // onFinish calls still run.
        moveTo(0, 0);
        if (onShakeListener != null) {
            onShakeListener.onFinish(this);
        }
        if (onAngleChangeListener != null) {
            onAngleChangeListener.onFinish();
        }
    }

    /**
     * Moves the knob as a finger would; x and y run from 0 to 100, 50 being the centre.
     */
    public void setPosition(int x, int y) {
        // Maps 0..100 to -radius..radius on each axis, so (100, 50) puts the knob at the right
        // edge and y 100 at the top. Before the first layout the radius is 0, and the knob stays
        // at the centre.
        moveTo((x - 50) / 50f * radius, (y - 50) / 50f * radius);
    }

    public void controlForward(Handler handler) {
        control(handler, 50, 100);
    }

    public void controlBackward(Handler handler) {
        control(handler, 50, 0);
    }

    public void controlTurnLeft(Handler handler) {
        control(handler, 0, 50);
    }

    public void controlTurnRight(Handler handler) {
        control(handler, 100, 50);
    }

    /**
     * Each call schedules its own release. A second command sent within 1000 ms is still cut off
     * by the first command's release.
     */
    private void control(Handler handler, int x, int y) {
        setPosition(x, y);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                release();
            }
        }, CONTROL_MILLIS);
    }

    /**
     * 1 while the finger is in the upper half, else 0.
     */
    public int getTouchY() {
        return touchY;
    }

    public void setOnShakeListener(DirectionMode directionMode, OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    public void setOnAngleChangeListener(OnAngleChangeListener onAngleChangeListener) {
        this.onAngleChangeListener = onAngleChangeListener;
    }

    public void setCallBackMode(CallBackMode callBackMode) {
        this.callBackMode = callBackMode;
    }

    public void setRockerMode(int rockerMode) {
        this.rockerMode = rockerMode;
    }

    /**
     * When true the knob returns to the centre as the finger lifts.
     */
    public void setFixHeight(boolean fixHeight) {
        this.fixHeight = fixHeight;
    }

    /**
     * When true the rocker also reports the finger's angle around the centre, as a steering wheel.
     */
    public void setIsJohnCustomMode(boolean isJohnCustomMode) {
        this.isJohnCustomMode = isJohnCustomMode;
    }

    public void setIsGravityMode(boolean isGravityMode) {
        this.isGravityMode = isGravityMode;
    }

    public void setVoiceOpen(boolean voiceOpen) {
        this.voiceOpen = voiceOpen;
    }
}
