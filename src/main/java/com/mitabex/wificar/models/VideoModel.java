/*
 * startRecorder opens the file and reserves HEADER_SIZE zero bytes. writeVideo and writeAudio
 * append chunks and add one index entry for each. stopRecorder appends the idx1 chunk and
 * overwrites the reserved bytes with the header, built from the counts and the last frame size
 * gathered along the way. The public methods are synchronized, so writers on different threads
 * never interleave within a chunk.
 */
package com.mitabex.wificar.models;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Handler;

import com.mitabex.wificar.interfaces.OnRecordStateListener;
import com.mitabex.wificar.utils.Dbug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes the phone-side recording as an AVI file: MJPEG video ("00dc") and 16-bit mono PCM audio
 * ("01wb"). The headers and the index are written when the recording stops, at stopRecorder, at
 * MAX_SIZE or on a write error; the listener then hears onStop on the main thread.
 */
public class VideoModel {
    /**
     * Length of what header() writes: the RIFF, hdrl, two strl and movi list headers add up to
     * 326, so movi data starts at offset 326.
     */
    private static final int HEADER_SIZE = 326;
    /**
     * 1 GiB; past this size the recording stops, which keeps the sizes within the header's int
     * fields.
     */
    private static final long MAX_SIZE = 1L << 30;
    private final Handler handler;
    private RandomAccessFile file;
    private ByteBuffer index;
    private OnRecordStateListener listener;
    private int frameRate, sampleRate, width, height, frames;
    private long audioBytes;

    public VideoModel(Fragment fragment) {
        // The fragment must be attached here; onStop is posted to its activity's main looper.
        handler = new Handler(fragment.getActivity().getMainLooper());
    }

    public synchronized void startRecorder(String path, int frameRate, int sampleRate, OnRecordStateListener listener) throws IOException {
        file = new RandomAccessFile(path, "rw");
        file.setLength(0);
        file.write(new byte[HEADER_SIZE]);
        // Each index entry takes 16 bytes, so 1024 entries fit before the first doubling.
        index = ByteBuffer.allocate(16 * 1024).order(ByteOrder.LITTLE_ENDIAN);
        this.frameRate = frameRate;
        this.sampleRate = sampleRate;
        this.listener = listener;
        // Width and height stay 0 until the first frame, so an audio-only recording has a 0x0
        // video stream.
        width = height = frames = 0;
        audioBytes = 0;
    }

    public synchronized boolean isRecording() {
        return file != null;
    }

    public synchronized void writeVideo(Bitmap frame) {
        if (file == null) {
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // The header uses the size of the last frame written.
        width = frame.getWidth();
        height = frame.getHeight();
        frames++;
        writeChunk("00dc", jpeg.toByteArray());
    }

    public synchronized boolean writeAudio(byte[] pcm) {
        if (file == null) {
            return false;
        }
        audioBytes += pcm.length;
        return writeChunk("01wb", pcm);
    }

    private boolean writeChunk(String id, byte[] data) {
        try {
            long offset = file.getFilePointer();
            // A chunk is id, length and data, plus one zero pad byte for an odd length. For
            // example, 1001 bytes of data take 1010 bytes, and the stored length stays 1001.
            ByteBuffer chunk = ByteBuffer.allocate(8 + data.length + (data.length & 1)).order(ByteOrder.LITTLE_ENDIAN);
            chunk.put(id.getBytes()).putInt(data.length).put(data);
            file.write(chunk.array());
            if (index.remaining() < 16) {
                // Doubles the buffer; flip followed by put copies over exactly the bytes already
                // used.
                index = ByteBuffer.allocate(index.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN).put((ByteBuffer) index.flip());
            }
            // Offsets count from the movi fourcc 4 bytes before the data, so the first chunk, at
            // 326, gets offset 4.
            index.put(id.getBytes()).putInt(0x10).putInt((int) (offset - HEADER_SIZE + 4)).putInt(data.length);
            if (file.length() > MAX_SIZE) {
                // The nested call works because the lock is reentrant. This chunk still reports
                // success, and later writes find file null.
                stopRecorder();
            }
            return true;
        } catch (IOException e) {
            Dbug.e("VideoModel", "Write failed: " + e.getMessage());
            // A failed write ends the recording, which still gets its index and headers if they
            // can be written.
            stopRecorder();
            return false;
        }
    }

    /**
     * Writes the index and the headers, then closes the file.
     */
    public synchronized void stopRecorder() {
        if (file == null) {
            return;
        }
        try {
            // Taken before idx1 is appended, so it marks where the movi data ends.
            long moviEnd = file.length();
            file.seek(moviEnd);
            ByteBuffer idx1 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            idx1.put("idx1".getBytes()).putInt(index.position());
            file.write(idx1.array());
            file.write(index.array(), 0, index.position());
            file.seek(0);
            // Fills the reserved bytes with the finished header, built from the final file size.
            file.write(header(moviEnd, file.length()));
            file.close();
        } catch (IOException e) {
            Dbug.e("VideoModel", "Closing the recording failed: " + e.getMessage());
        }
        // Cleared even when closing failed, so later writes are ignored and the listener still
        // hears onStop.
        file = null;
        final OnRecordStateListener listener = this.listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStop();
            }
        });
    }

    private byte[] header(long moviEnd, long fileSize) {
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size leaves out its own 8-byte id and size field.
        b.put("RIFF".getBytes()).putInt((int) fileSize - 8).put("AVI ".getBytes());
        b.put("LIST".getBytes()).putInt(294).put("hdrl".getBytes());
        // Microseconds per frame; 30 fps gives 33333.
        b.put("avih".getBytes()).putInt(56).putInt(1000000 / frameRate).putInt(0).putInt(0).putInt(0x10)
                .putInt(frames).putInt(0).putInt(2).putInt(0).putInt(width).putInt(height)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        b.put("LIST".getBytes()).putInt(116).put("strl".getBytes());
        b.put("strh".getBytes()).putInt(56).put("vids".getBytes()).put("MJPG".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1).putInt(frameRate).putInt(0).putInt(frames).putInt(0).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height);
        b.put("strf".getBytes()).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .put("MJPG".getBytes()).putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        b.put("LIST".getBytes()).putInt(94).put("strl".getBytes());
        // Rate over scale is sampleRate * 2 / 2 = sampleRate samples per second, and the length is
        // audioBytes / 2 16-bit samples. For example, 16000 bytes at 8000 Hz is one second.
        b.put("strh".getBytes()).putInt(56).put("auds".getBytes()).putInt(0).putInt(0).putInt(0).putInt(0)
                .putInt(2).putInt(sampleRate * 2).putInt(0).putInt((int) (audioBytes / 2)).putInt(0).putInt(-1).putInt(2)
                .putLong(0);
        // PCM, one channel, sampleRate, sampleRate * 2 bytes per second, 2-byte blocks, 16 bits,
        // no extra bytes.
        b.put("strf".getBytes()).putInt(18).putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).putShort((short) 0);
        // The movi list size covers its fourcc plus every chunk up to moviEnd.
        b.put("LIST".getBytes()).putInt((int) (moviEnd - HEADER_SIZE + 4)).put("movi".getBytes());
        return b.array();
    }
}
