/*
 * Exercises photo and video capture, whose target depends on the device's card. With the card
 * reported online, as on every new connection, the app sends PHOTO_CTRL and VIDEO_CTRL to the
 * device. After "sd 0" it writes JPEG and AVI files into the app's record folder and reports them
 * to the media scanner. tap spaces clicks in real time so the screen's guard against quick repeats
 * lets them through. The AVI check reads fixed offsets of the header and the first chunks.
 */
package com.mitabex.wificar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.media.MediaActionSound;
import android.view.View;
import android.widget.TextView;

import com.mitabex.wificar.base.MainApplication;
import com.mitabex.wificar.tools.ClientManager;
import com.mitabex.wificar.utils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class PhotoRecordTest extends DeviceTestBase {
    /**
     * Static, so the spacing also holds from one test to the next.
     */
    private static long lastTap;

    /** Taps after the screen's double-tap guard (1 s at most) has passed. */
    private void tap(int id) throws InterruptedException {
        // Sleeps only what is left of one second since the last tap. A tap 400 ms ago means a 600
        // ms wait; one over a second ago means none.
        Thread.sleep(Math.max(0, lastTap + 1000 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        activity.findViewById(id).performClick();
        idleFor(100);
    }

    private File newestFile(String suffix) {
        // Exactly one matching file must exist, so a file left by an earlier recording would fail
        // this.
        File[] files = new File(AppUtils.getAppStoragePath(activity, "record", false)).listFiles((dir, name) -> name.endsWith(suffix));
        assertEquals(1, files.length);
        return files[0];
    }

    private void removeCard() throws Exception {
        // Makes the device clear its card flag and send SD_STATUS online=0. The wait ensures the
        // app has taken this in before the next tap.
        device.type("sd 0");
        waitFor(() -> !MainApplication.getInstance().isSdcardExist());
    }

    @Test
    public void photoGoesToTheDeviceWithACardAndToAJpegWithout() throws Exception {
        launchStreaming();
        int logged = device.log.size();
        tap(R.id.view_control_device_take_photo);
        // An immediate second click, within a second of the paced tap, which the count of PUT
        // PHOTO_CTRL below requires to be dropped.
        activity.findViewById(R.id.view_control_device_take_photo).performClick();
        idleFor(100);
        // The device sends its PHOTO_CTRL notify only while its card is in.
        waitForLog(logged, "-> PHOTO_CTRL");
        assertEquals(1, logSince(logged).stream().filter(l -> l.startsWith("PUT PHOTO_CTRL")).count());

        removeCard();
        tap(R.id.view_control_device_take_photo);
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().stream().anyMatch(p -> p.endsWith(".jpg")));
        File photo = newestFile(".jpg");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
        // The photo has the stream's 640 px width, as the frames do.
        assertEquals(640, BitmapFactory.decodeFile(photo.getAbsolutePath()).getWidth());
        // One shutter click in all, so the photo taken on the device played none.
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
    }

    @Test
    public void photoIsRefusedWithoutStreamOrConnection() throws Exception {
        launchStreaming();
        removeCard();
        int logged = device.log.size();
        // Sends DEVICE_ERROR with errorType 17 and no keys. The wait shows the app answering by
        // closing the stream.
        device.type("error 17");
        waitForLog(logged, "PUT CLOSE_RT_STREAM");
        tap(R.id.view_control_device_take_photo);
        assertEquals(activity.getString(R.string.open_rts_tip), ShadowToast.getTextOfLatestToast());

        // With the connection closed as well, the refusal names the connection instead of the
        // stream.
        ClientManager.getClient().close();
        tap(R.id.view_control_device_take_photo);
        assertEquals(activity.getString(R.string.connect_device_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordOnTheDeviceShowsTheTimerUntilStopped() throws Exception {
        // Marked before launch: the app asks for VIDEO_CTRL while starting, and the device's
        // answer would otherwise fall before the mark.
        int logged = device.log.size();
        launchStreaming();
        waitForLog(logged, "-> VIDEO_CTRL");
        tap(R.id.view_control_device_record);
        // The device prints parameters as a map, hence "{status=1}". It changes its recording flag
        // only on PUT while the card is in.
        waitForLog(logged, "PUT VIDEO_CTRL {status=1}");
        TextView time = activity.findViewById(R.id.device_video_time_tv);
        // 00:01 to 00:09: at least one second has been counted, but fewer than ten.
        waitFor(() -> time.getVisibility() == View.VISIBLE && time.getText().toString().matches("00:0[1-9]"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.device_video_record_flag).getVisibility());

        tap(R.id.view_control_device_record);
        waitForLog(logged, "PUT VIDEO_CTRL {status=0}");
        waitFor(() -> time.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.device_video_record_flag).getVisibility());
    }

    @Test
    public void recordOnThePhoneWritesAnAviWithFramesAndAudio() throws Exception {
        launchStreaming();
        removeCard();
        tap(R.id.view_control_device_record);
        TextView time = activity.findViewById(R.id.device_video_time_tv);
        waitFor(() -> time.getText().toString().matches("00:0[1-9]"));
        tap(R.id.view_control_device_take_photo);
        // A photo tapped during a phone recording is refused with this toast.
        assertEquals(activity.getString(R.string.taking_video_error), ShadowToast.getTextOfLatestToast());

        tap(R.id.view_control_device_record);
        waitFor(() -> time.getVisibility() == View.GONE);
        File video = newestFile(".avi");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getAbsolutePath()));
        byte[] avi = Files.readAllBytes(video.toPath());
        ByteBuffer header = ByteBuffer.wrap(avi).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(avi, 0, 4));
        // The RIFF size field at offset 4 is little-endian and counts everything after "RIFF" and
        // itself, hence length minus 8.
        assertEquals(avi.length - 8, header.getInt(4));
        // Offset 48 is the total-frames field of the AVI main header, so more than five frames
        // were written.
        assertTrue(header.getInt(48) > 5);
        assertEquals("00dc", new String(avi, 326, 4));
        // The first video chunk "00dc" sits at 326, its size at 330 and the JPEG from 334, which
        // ties this to the app writer's fixed header length.
        assertEquals(640, BitmapFactory.decodeByteArray(avi, 334, header.getInt(330)).getWidth());
        // ISO-8859-1 maps each byte to one char, so the audio chunk id "01wb" can be found
        // anywhere in the bytes.
        assertTrue(new String(avi, "ISO-8859-1").contains("01wb"));
    }
}
