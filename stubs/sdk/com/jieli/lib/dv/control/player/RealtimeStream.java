/*
 * Stand-in for the device SDK's RealtimeStream, which no registry serves. The device sends one UDP
 * datagram a packet to the local port given to create: a type byte (1 a JPEG frame, 2 16-bit PCM
 * audio), the device's timestamp in ms as a big-endian int, then the data. Frames and audio go to
 * the listeners on the receiving thread; state changes and errors on the main thread.
 */
package com.jieli.lib.dv.control.player;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealtimeStream {
    public static final int STATE_RECEIVING = 1;
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_SOCKET = 2;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<OnRealTimeListener> listeners = new CopyOnWriteArrayList<>();
    private final int netMode;
    private volatile DatagramSocket socket;
    private volatile String address;
    private volatile boolean deviceTimestamp;
    private volatile int soTimeout, frameRate, sampleRate;

    public RealtimeStream(int netMode) {
        this.netMode = netMode;
    }

    public void registerStreamListener(OnRealTimeListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterStreamListener(OnRealTimeListener listener) {
        listeners.remove(listener);
    }

    public boolean create(int localPort) {
        return create(localPort, null);
    }

    /**
     * Binds the local port and starts receiving; with an address, only its packets are taken.
     */
    public boolean create(int localPort, String address) {
        try {
            socket = new DatagramSocket(localPort);
            socket.setSoTimeout(soTimeout);
        } catch (SocketException e) {
            postError(ERROR_SOCKET, "net mode " + netMode + ": " + e.getMessage());
            return false;
        }
        this.address = address;
        final DatagramSocket receiving = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive(receiving);
            }
        }).start();
        postState(STATE_RECEIVING);
        return true;
    }

    private void receive(DatagramSocket receiving) {
        byte[] buffer = new byte[65536];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (socket == receiving) {
            try {
                receiving.receive(packet);
            } catch (SocketTimeoutException e) {
                postError(ERROR_TIMEOUT, "No stream data for " + soTimeout + " ms");
                continue;
            } catch (IOException e) {
                break;
            }
            if (address != null && !address.equals(packet.getAddress().getHostAddress())) {
                continue;
            }
            ByteBuffer data = ByteBuffer.wrap(buffer, 0, packet.getLength());
            int type = data.get();
            long timestamp = deviceTimestamp ? data.getInt() : System.currentTimeMillis();
            byte[] payload = Arrays.copyOfRange(buffer, 5, packet.getLength());
            for (OnRealTimeListener listener : listeners) {
                if (type == 1) {
                    listener.onVideo(type, frameRate, payload, timestamp, timestamp);
                } else {
                    listener.onAudio(type, sampleRate, payload, timestamp, timestamp);
                }
            }
        }
        receiving.close();
        if (socket == receiving) {
            socket = null;
        }
    }

    private void postState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnRealTimeListener listener : listeners) {
                    listener.onStateChanged(state);
                }
            }
        });
    }

    private void postError(final int code, final String info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnRealTimeListener listener : listeners) {
                    listener.onError(code, info);
                }
            }
        });
    }

    public boolean isReceiving() {
        return socket != null;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
        DatagramSocket receiving = socket;
        if (receiving != null) {
            try {
                receiving.setSoTimeout(soTimeout);
            } catch (SocketException ignored) {
            }
        }
    }

    /**
     * With true the listeners get the device's timestamps, else the phone's clock.
     */
    public void useDeviceTimestamp(boolean deviceTimestamp) {
        this.deviceTimestamp = deviceTimestamp;
    }

    /**
     * Frames and audio arrive whole in one datagram each here, so the device's buffer sizes are
     * only noted.
     */
    public void configure(int videoBufferSize, int audioBufferSize) {
    }

    /**
     * Each JPEG frame carries its own size, so the stream needs no resolution here.
     */
    public void setResolution(int width, int height) {
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void close() {
        DatagramSocket receiving = socket;
        socket = null;
        if (receiving != null) {
            receiving.close();
        }
    }

    public void release() {
        close();
        listeners.clear();
    }
}
