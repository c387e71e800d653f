/*
 * Stand-in for the device SDK's DeviceClient, which no registry serves. Commands go to the device
 * and its notifies come back over one TCP connection, one text line each:
 * "topic TAB operation TAB errorType TAB key=value TAB ...". Sends run on one background thread;
 * responses and notifies are delivered on the main thread.
 */
package com.jieli.lib.dv.control;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final CopyOnWriteArrayList<OnNotifyListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Socket socket;

    /**
     * Drops any earlier connection, then connects; the response is 1 once connected.
     */
    public void connect(final String address, final int port, final SendResponse response) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                close();
                try {
                    socket = new Socket(address, port);
                    socket.setTcpNoDelay(true);
                    receive(socket);
                    respond(response, 1);
                } catch (IOException e) {
                    respond(response, 0);
                }
            }
        });
    }

    private void receive(final Socket connection) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String line; (line = reader.readLine()) != null; ) {
                        final NotifyInfo info = new NotifyInfo(line);
                        // Through the sender, so that a command's response comes before the answer.
                        sender.execute(new Runnable() {
                            @Override
                            public void run() {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (OnNotifyListener listener : listeners) {
                                            listener.onNotify(info);
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch (IOException ignored) {
                }
                if (socket == connection) {
                    socket = null;
                }
            }
        }).start();
    }

    public void close() {
        Socket connection = socket;
        socket = null;
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean isConnected() {
        return socket != null;
    }

    public String getAddress() {
        Socket connection = socket;
        return connection == null ? null : connection.getInetAddress().getHostAddress();
    }

    public void registerNotifyListener(OnNotifyListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterNotifyListener(OnNotifyListener listener) {
        listeners.remove(listener);
    }

    public void tryToPut(SettingCmd cmd, SendResponse response) {
        send(cmd.getTopic(), cmd.getOperation(), cmd.getParams(), response);
    }

    public void tryToOpenRTStream(int camera, int format, int width, int height, int rate, SendResponse response) {
        send(camera == 2 ? "OPEN_PULL_RT_STREAM" : "OPEN_RT_STREAM", "PUT",
                params("format", format, "w", width, "h", height, "fps", rate), response);
    }

    public void tryToCloseRTStream(int camera, SendResponse response) {
        send(camera == 2 ? "CLOSE_PULL_RT_STREAM" : "CLOSE_RT_STREAM", "PUT", params(), response);
    }

    public void tryToRecordVideo(boolean start, SendResponse response) {
        send("VIDEO_CTRL", "PUT", params("status", start ? 1 : 0), response);
    }

    public void tryToRequestRecordState(SendResponse response) {
        send("VIDEO_CTRL", "GET", params(), response);
    }

    public void tryToTakePhoto(SendResponse response) {
        send("PHOTO_CTRL", "PUT", params(), response);
    }

    public void tryToSetTimeWatermark(boolean show, SendResponse response) {
        send("TIME_WATERMARK", "PUT", params("status", show ? 1 : 0), response);
    }

    private static Map<String, String> params(Object... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        return params;
    }

    private void send(final String topic, final String operation, final Map<String, String> params, final SendResponse response) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder line = new StringBuilder(topic).append('\t').append(operation).append("\t0");
                for (Map.Entry<String, String> param : params.entrySet()) {
                    line.append('\t').append(param.getKey()).append('=').append(param.getValue());
                }
                Socket connection = socket;
                int code = 0;
                if (connection != null) {
                    try {
                        connection.getOutputStream().write(line.append('\n').toString().getBytes(StandardCharsets.UTF_8));
                        code = 1;
                    } catch (IOException ignored) {
                    }
                }
                respond(response, code);
            }
        });
    }

    private void respond(final SendResponse response, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code);
            }
        });
    }
}
