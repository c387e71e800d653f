/*
 * Setters overwrite the stick values and flip the button flags. One runnable on the given handler
 * reads them on every tick, passes a five-int packet to FlyCommandUtils and then posts itself
 * again. setController starts and stops that loop, so the car keeps getting the last state until
 * control mode is switched off. The gravity and track flags are only stored here for callers to
 * query.
 */
package com.mitabex.wificar.tools;

import android.os.Handler;
import android.widget.ImageView;

import com.mitabex.wificar.R;
import com.mitabex.wificar.utils.FlyCommandUtils;

/**
 * Holds the driving state and, while control mode is on, sends it as FLYING_CTRL every
 * SEND_INTERVAL ms: BYTE0 the car type, BYTE1 accelerator, BYTE2 turn (128 neutral), BYTE3 the
 * button flags, BYTE4 the sum of the others modulo 256.
 */
public class FlyController {
    private static final int SEND_INTERVAL = 100;
    private final Handler handler;
    private final int carType;
    /**
     * 128 is the neutral middle for both sticks, and the car gets it until a setter changes it.
     */
    private int controlAccelerator = 128;
    private int controlTurn = 128;
    private boolean controlMode, gravitySensor, trackMode;
    private boolean emergencyStop, leftForward, rightForward, snakeForward, snakeBackward;

    private final Runnable sendCommand = new Runnable() {
        @Override
        public void run() {
            // One bit per button: stop 1, left 2, right 4, snake forward 8, snake backward 16.
            int flags = (emergencyStop ? 1 : 0) | (leftForward ? 2 : 0) | (rightForward ? 4 : 0)
                    | (snakeForward ? 8 : 0) | (snakeBackward ? 16 : 0);
            int[] values = {carType, controlAccelerator, controlTurn, flags, 0};
            // With type 2, accelerator 200, turn 100 and flags 1, the sum is 303, and its low
            // byte, 47, becomes the checksum.
            values[4] = (values[0] + values[1] + values[2] + values[3]) & 0xFF;
            FlyCommandUtils.tryToSendFlyCommand(values);
            // Reposting itself keeps a packet going out every 100 ms until removeCallbacks.
            handler.postDelayed(this, SEND_INTERVAL);
        }
    };

    public FlyController(Handler handler, int carType) {
        this.handler = handler;
        this.carType = carType;
    }

    public void setController(boolean controlMode) {
        this.controlMode = controlMode;
        // Removing first means that repeated setController(true) calls still leave only one loop
        // running.
        handler.removeCallbacks(sendCommand);
        if (controlMode) {
            handler.post(sendCommand);
        }
    }

    public boolean isControlMode() {
        return controlMode;
    }

    public void setControlAccelerator(int controlAccelerator) {
        this.controlAccelerator = controlAccelerator;
    }

    public void setControlTurn(int controlTurn) {
        this.controlTurn = controlTurn;
    }

    public boolean isGravitySensor() {
        return gravitySensor;
    }

    public void setGravitySensor(boolean gravitySensor) {
        this.gravitySensor = gravitySensor;
    }

    public boolean isTrackMode() {
        return trackMode;
    }

    public void setTrackMode(boolean trackMode) {
        this.trackMode = trackMode;
    }

    public boolean isEmergencyStop() {
        return emergencyStop;
    }

    public void setEmergencyStop(ImageView view) {
        emergencyStop = toggle(emergencyStop, view, R.drawable.btn_emergency_stop, R.drawable.btn_emergency_stop_on);
    }

    public void setLeftForward(ImageView view) {
        leftForward = toggle(leftForward, view, R.drawable.btn_left_forward, R.drawable.btn_left_forward_on);
    }

    public void setRightForward(ImageView view) {
        rightForward = toggle(rightForward, view, R.drawable.btn_right_forward, R.drawable.btn_right_forward_on);
    }

    public void setSnakeForward(ImageView view) {
        snakeForward = toggle(snakeForward, view, R.drawable.btn_snake_forward, R.drawable.btn_snake_forward_on);
    }

    public void setSnakeBackward(ImageView view) {
        snakeBackward = toggle(snakeBackward, view, R.drawable.btn_snake_backward, R.drawable.btn_snake_backward_on);
    }

    private static boolean toggle(boolean state, ImageView view, int offIcon, int onIcon) {
        // Shows the icon of the new state and returns that state, so off becomes on and gets
        // onIcon.
        view.setImageResource(state ? offIcon : onIcon);
        return !state;
    }
}
