/*
 * A background thread counts seconds: it sleeps one second per tick, adds one to the count and
 * posts the count to the handler; stopTimer ends the loop by clearing the flag and waking the
 * sleep.
 */
package com.mitabex.wificar.thread;

import android.os.Handler;

/**
 * Counts seconds from the given start and posts the count, as an Integer, under its message code
 * on each tick.
 */
public class MyTimer extends Thread {
    private final Handler handler;
    private final int what;
    private volatile int time;
    /**
     * True from construction until stopTimer, even before the thread is started.
     */
    private volatile boolean running = true;

    public MyTimer(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    public void setTimer(int time) {
        this.time = time;
    }

    public boolean isTimerRunning() {
        return running;
    }

    public void stopTimer() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the thread without posting, so a timer
                // stopped while sleeping sends no further tick.
                return;
            }
            // With setTimer(5), the first message carries 6, one second after start.
            handler.obtainMessage(what, ++time).sendToTarget();
        }
    }
}
