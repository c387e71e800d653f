/*
 * Checks the display options in the top bar, judging the decoded frames the app shows: the 180°
 * turn, split screen, and a resolution taken from the Wi-Fi name. DeviceStandIn paints a plain
 * coloured background with white "CAM n #frame" text near the top, so pixel counts alone tell an
 * upright frame from a turned one. The settings must outlast a relaunch, so two tests rebuild or
 * restart the activity and check again.
 */
package com.mitabex.wificar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.mitabex.wificar.libs.MjpegView;
import com.mitabex.wificar.tools.PreferencesHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

public class DisplayModeTest extends DeviceTestBase {
    /** The frame's caption is white text near its top edge; turned, it is near the bottom. */
    private boolean captionOnTop(int id) {
        // Assumes a BitmapDrawable, which holds once frameShown is true.
        Bitmap frame = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
        int top = 0, bottom = 0;
        for (int x = 0; x < frame.getWidth(); x += 2) {
            // Compares the top quarter of rows with the mirrored bottom quarter, sampling every
            // second pixel both ways. A 640×480 frame gives 320 columns by 60 rows per side.
            for (int y = 0; y < frame.getHeight() / 4; y += 2) {
                // Only the white caption has red above 0xE0: the backgrounds have red 0x15 (blue)
                // or 0x6A (purple). The orange box is red too, but it lies in rows 200 to 280 of a
                // 480 frame, outside both quarters.
                top += (frame.getPixel(x, y) & 0xFF0000) > 0xE00000 ? 1 : 0;
                bottom += (frame.getPixel(x, frame.getHeight() - 1 - y) & 0xFF0000) > 0xE00000 ? 1 : 0;
            }
        }
        // Strictly greater, so equal counts, such as a frame without a caption, read as not on
        // top.
        return top > bottom;
    }

    @Test
    public void flipTurnsTheFramesAndIsRestoredOnStart() throws Exception {
        launchStreaming();
        assertTrue(captionOnTop(R.id.device_video_view));
        tapTab(R.string.tab_turn_180);
        // Frames already shown are upright, so this waits for a turned one to be decoded.
        waitFor(() -> !captionOnTop(R.id.device_video_view));
        assertTrue(PreferencesHelper.getSharedPreferences(activity).getBoolean("has_turn_screen", false));

        // Ends this activity by hand. launchStreaming then replaces controller, and closeActivity
        // ends the new one.
        controller.pause().stop().destroy();
        launchStreaming();
        // Checked right after start, before any tap, so the turn must come from the stored
        // has_turn_screen value.
        assertTrue(((MjpegView) activity.findViewById(R.id.device_video_view)).getTurnBitmap());
        waitFor(() -> !captionOnTop(R.id.device_video_view));
    }

    @Test
    public void splitScreenMirrorsTheFramesAndSurvivesARestart() throws Exception {
        launchStreaming();
        tapTab(R.string.tab_control_mode);
        // Split screen is entered from control mode, and the assertions show that it hides the
        // control panel.
        View split = tapTab(R.string.tab_VR_mode);
        assertEquals(View.GONE, activity.findViewById(R.id.device_control_mode).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_bg2).getVisibility());
        waitFor(() -> frameShown(R.id.device_video_view2));
        assertEquals(R.mipmap.icon_splitscreen_off, imageOf(split));

        // Kept by identity, so the wait below ends only when a frame newer than this one is shown
        // after the restart.
        Object shown = ((ImageView) activity.findViewById(R.id.device_video_view)).getDrawable();
        // restart() brings the same activity instance back through onRestart, not a new one.
        controller.pause().stop().restart().resume();
        waitFor(() -> ((ImageView) activity.findViewById(R.id.device_video_view)).getDrawable() != shown);
        AdapterView<?> bar = activity.findViewById(R.id.bar_device_top_list_view);
        // Only four items remain after the restart, and the tap below needs the split screen tab
        // to be one of them.
        assertEquals(4, bar.getChildCount());
        tapTab(R.string.tab_VR_mode);
        assertEquals(View.GONE, activity.findViewById(R.id.device_video_view2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_bg2).getVisibility());
    }

    @Test
    public void theWifiNameSetsTheFakeResolution() throws Exception {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("CAR-720P");
        // The connection info is set before launch, so the app already sees the SSID while
        // starting.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        launch();
        // DeviceStandIn draws at the w and h that OPEN_RT_STREAM asked for, so a 1280-wide frame
        // shows that the app requested 1280×720.
        waitFor(() -> frameShown(R.id.device_video_view)
                && ((ImageView) activity.findViewById(R.id.device_video_view)).getDrawable().getIntrinsicWidth() == 1280);
        assertEquals(720, ((ImageView) activity.findViewById(R.id.device_video_view)).getDrawable().getIntrinsicHeight());
    }
}
