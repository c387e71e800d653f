/*
 * Frames arrive through drawBitmap on any thread. The fields it reads are volatile, so setters
 * called from the main thread take effect on the next frame. Each decoded frame is scaled, then
 * turned, then kept for savePicture, written to the VideoModel while recording, and finally posted
 * to the view.
 */
package com.mitabex.wificar.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mitabex.wificar.models.VideoModel;
import com.mitabex.wificar.tools.ScanFilesHelper;
import com.mitabex.wificar.utils.Dbug;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the stream's JPEG frames, scaled to the fake resolution when one is set and turned upside
 * down when asked; while recording it hands each shown frame to the recorder.
 */
public class MjpegView extends ImageView {
    /**
     * Width and height for each fake resolution index. Index 0 goes unused because 0 means no
     * scaling, 1 scales to 1280x720 and 2 to 1920x1080, without keeping the source aspect ratio.
     */
    private static final int[][] FAKE_SIZES = {{0, 0}, {1280, 720}, {1920, 1080}};
    private volatile Bitmap bitmap;
    private volatile boolean turnBitmap;
    private volatile int fakeResolution;
    private volatile boolean setResolution;
    private VideoModel videoModel;

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes one frame on the caller's thread and shows it on the main thread.
     */
    public void drawBitmap(byte[] data) {
        Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Bytes that do not decode drop the frame, and the last shown frame stays on screen.
        if (frame == null) {
            Dbug.e("MjpegView", "Not a JPEG frame");
            return;
        }
        if (fakeResolution != 0) {
            // For example, a 640x480 frame with fakeResolution 1 becomes 1280x720, with filtering
            // on.
            frame = Bitmap.createScaledBitmap(frame, FAKE_SIZES[fakeResolution][0], FAKE_SIZES[fakeResolution][1], true);
        }
        if (turnBitmap) {
            Matrix matrix = new Matrix();
            matrix.postRotate(180);
            // Rotation runs after scaling; turning by 180 degrees keeps the width and height, so
            // the frame keeps its fake size.
            frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        }
        // Stored before the post, so savePicture saves the same scaled and turned frame that is
        // about to be shown.
        bitmap = frame;
        if (setResolution) {
            // The frame reaches the recorder on this decoding thread. videoModel must be set
            // before setResolution turns true, and VideoRecord.prepare sets them in that order.
            videoModel.writeVideo(frame);
        }
        final Bitmap shown = frame;
        // setImageBitmap has to run on the UI thread, hence the post; shown is a final copy for
        // the Runnable.
        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(shown);
            }
        });
    }

    /**
     * Saves the last frame shown as a JPEG at path and has it scanned.
     */
    public void savePicture(String path, ScanFilesHelper scanFilesHelper) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 90. The scan runs only after try-with-resources has closed the
            // stream, and a failed write skips it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Dbug.e("MjpegView", "Save picture failed: " + e.getMessage());
            return;
        }
        scanFilesHelper.scanFiles(path);
    }

    public void release() {
        // Drops the kept frame and clears the image directly, so this must run on the UI thread.
        bitmap = null;
        setImageBitmap(null);
    }

    public void setFakeResolution(int fakeResolution) {
        this.fakeResolution = fakeResolution;
    }

    public boolean getTurnBitmap() {
        return turnBitmap;
    }

    public void setTurnBitmap(boolean turnBitmap) {
        this.turnBitmap = turnBitmap;
    }

    public void setInitTurnBitmap(boolean turnBitmap) {
        setTurnBitmap(turnBitmap);
    }

    public void setVideoModel(VideoModel videoModel) {
        this.videoModel = videoModel;
    }

    /**
     * While true, every frame shown, at the size shown, goes to the video model.
     */
    public void setSetResolution(boolean setResolution) {
        this.setResolution = setResolution;
    }
}
