/*
 * Gives each test a fresh MainActivity talking over the loopback to one shared DeviceStandIn, then
 * checks what that device printed. A test notes the log size before an action and reads only the
 * lines after it, through logSince or waitForLog. The device answers on its own threads while the
 * screen's work waits on the Robolectric main looper. So every wait alternates a real sleep with
 * advancing the looper clock, letting both sides progress. Each test must build its activity
 * through launch, directly or via a helper, because closeActivity tears down whatever controller
 * was set last.
 */
package com.mitabex.wificar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.mitabex.wificar.tools.ClientManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.DeviceStandIn;

/**
 * Launches the real activity against the device stand-in, started once for all tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestBase {
    /**
     * Static, so one device and its listener on port 3333 serve every test class in the JVM.
     * Opening a second ServerSocket on that port would fail to bind.
     */
    static DeviceStandIn device;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Log size at the moment control mode was entered. Tests pass it to waitForLog and reassign it
     * to skip lines they have already matched.
     */
    int logged;

    @BeforeClass
    public static void startDevice() throws Exception {
        // @BeforeClass runs once per subclass, so this null check is what keeps the device to a
        // single start.
        if (device == null) {
            device = new DeviceStandIn();
            device.start();
        }
    }

    @After
    public void closeActivity() {
        // Tests that rebuild the activity reassign controller, so this always ends the last
        // activity built. Without any launch, controller is null and this throws.
        controller.pause().stop().destroy();
        // Runs the work that destruction posted, so it is done before the test finishes.
        idle();
    }

    /** Launches the app and waits until the car's frames are shown. */
    void launchStreaming() throws Exception {
        // This local hides the field. It is read before launch so that the OPEN_RT_STREAM sent
        // during start-up falls after the mark.
        int logged = device.log.size();
        launch();
        waitForLog(logged, "PUT OPEN_RT_STREAM");
        // The command alone isn't enough: the test goes on only once a decoded frame is on screen.
        waitFor(() -> frameShown(R.id.device_video_view));
    }

    void launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, so the grant above must
        // come first to be seen by those callbacks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    void enterControlMode() throws Exception {
        launch();
        // Waits for the command connection before opening control mode. The mark is taken last, so
        // callers see only commands sent from control mode on.
        waitFor(() -> ClientManager.getClient().isConnected());
        tapTab(R.string.tab_control_mode);
        logged = device.log.size();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0. Because the event goes straight to the view, x and
        // y are in that view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    boolean frameShown(int id) {
        android.widget.ImageView view = activity.findViewById(id);
        // A missing drawable or one with zero width counts as no frame yet.
        return view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() > 0;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the fake clock run, as the screen's delayed work needs. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, for at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is real time. The condition is checked before any idling, so one that
        // already holds returns at once. Each round sleeps 20 ms so the device's threads and
        // sockets can act, then moves the looper clock 20 ms, keeping both times level. That gives
        // about 500 rounds before the 10 s timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idleFor(20);
        }
    }

    static int imageOf(View view) {
        // getCreatedFromResId names the resource the shown drawable was loaded from, so tests
        // compare icons by resource id.
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** What the stand-in printed after its first n lines. */
    static List<String> logSince(int n) {
        List<String> log = new ArrayList<>(device.log);
        return log.subList(n, log.size());
    }

    /** Waits for the stand-in to print a line starting with the prefix after the first n lines. */
    String waitForLog(int n, String prefix) throws Exception {
        // A one-element array lets the lambda hand the matched line back, since captured locals
        // must be effectively final.
        String[] found = new String[1];
        waitFor(() -> {
            for (String line : logSince(n)) {
                // The earliest matching line after n wins; a prefix can also match a longer line.
                if (line.startsWith(prefix)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the top bar item with this label. */
    View tapTab(int labelId) {
        AdapterView<?> bar = activity.findViewById(R.id.bar_device_top_list_view);
        String label = activity.getString(labelId);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            // Tabs are found by their content description, which must equal the label string. The
            // child index is passed as both position and id.
            if (label.contentEquals(item.getContentDescription())) {
                bar.performItemClick(item, i, i);
                // Moves the clock 100 ms so the work posted by the click runs before the caller
                // asserts.
                idleFor(100);
                return item;
            }
        }
        // Also reached when the bar shows fewer items, for example the four kept after a restart
        // in split screen.
        throw new AssertionError("no tab " + label);
    }
}
