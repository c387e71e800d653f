/*
 * Device stand-in: a small plain-Java program that plays the car on this machine. It takes the
 * app's command connection on 127.0.0.1:3333 (lines "topic TAB operation TAB errorType TAB
 * key=value ..."), answers each command with the notify the app waits for, streams JPEG frames it
 * draws itself and PCM audio over UDP while a stream is open (to 2224 for the front camera, 2225
 * for the rear one: net mode 1), prints every command it receives, FLYING_CTRL decoded, and sends
 * its own notifies on typed commands:
 *   switch | sd 1 | sd 0 | pull 1 | pull 0 | error N | drop (stop streaming silently) | quit
 * Run: java stubs/device/standin/DeviceStandIn.java
 */
package standin;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceStandIn {
    public static final int PORT = 3333;
    static final int FRAME_RATE = 20;
    static final int SAMPLE_RATE = 8000;
    /** Every line printed, for tests that run the stand-in in their own process. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final long startTime = System.currentTimeMillis();
    private volatile OutputStream client;
    private volatile int streamPort, width = 640, height = 480, camera = 1;
    private volatile boolean card, recording;

    public static void main(String[] args) throws IOException {
        DeviceStandIn device = new DeviceStandIn();
        device.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("quit")) {
                System.exit(0);
            }
            device.type(line.trim());
        }
    }

    public void start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        ServerSocket server = new ServerSocket(PORT, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.start();
        Thread stream = new Thread(this::stream);
        stream.setDaemon(true);
        stream.start();
        print("listening on 127.0.0.1:" + PORT);
    }

    /** A new connection is a freshly started car: front camera, card in, no stream. */
    private void serve(Socket socket) {
        try {
            client = socket.getOutputStream();
            streamPort = 0;
            camera = 1;
            card = true;
            recording = false;
            print("app connected");
            sendNotify("DEVICE_DESCRIPTION", 0, "uuid", "standin-1", "net_mode", "1", "front_rate", "" + FRAME_RATE,
                    "rear_rate", "" + FRAME_RATE, "sample_rate", "" + SAMPLE_RATE);
            sendNotify("SD_STATUS", 0, "online", "1");
            sendNotify("PULL_VIDEO_STATUS", 0, "status", "1");
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                handle(line);
            }
        } catch (IOException ignored) {
        }
        print("app disconnected");
    }

    private void handle(String line) {
        String[] fields = line.split("\t");
        String topic = fields[0];
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 3; i < fields.length; i++) {
            String[] pair = fields[i].split("=", 2);
            params.put(pair[0], pair[1]);
        }
        if (topic.equals("FLYING_CTRL")) {
            int[] b = new int[5];
            for (int i = 0; i < 5; i++) {
                b[i] = Integer.parseInt(params.get("BYTE" + i));
            }
            print(String.format("FLYING_CTRL type=%d accelerator=%d turn=%d stop=%d left=%d right=%d snakeF=%d snakeB=%d sum=%s",
                    b[0], b[1], b[2], b[3] & 1, b[3] >> 1 & 1, b[3] >> 2 & 1, b[3] >> 3 & 1, b[3] >> 4 & 1,
                    (b[0] + b[1] + b[2] + b[3]) % 256 == b[4] ? "ok" : "BAD"));
            return;
        }
        print(fields[1] + " " + topic + " " + params);
        switch (topic) {
            case "OPEN_RT_STREAM":
            case "OPEN_PULL_RT_STREAM":
                camera = topic.equals("OPEN_RT_STREAM") ? 1 : 2;
                width = Integer.parseInt(params.get("w"));
                height = Integer.parseInt(params.get("h"));
                sendNotify(topic, 0, "w", "" + width, "h", "" + height, "format", "0");
                streamPort = camera == 1 ? 2224 : 2225;
                break;
            case "CLOSE_RT_STREAM":
            case "CLOSE_PULL_RT_STREAM":
                streamPort = 0;
                sendNotify(topic, 0, "status", "1");
                break;
            case "VIDEO_CTRL":
                if (fields[1].equals("PUT") && card) {
                    recording = "1".equals(params.get("status"));
                }
                sendNotify("VIDEO_CTRL", 0, "status", recording ? "1" : "0", "path", "/DCIM/VID.AVI");
                break;
            case "PHOTO_CTRL":
                if (card) {
                    sendNotify("PHOTO_CTRL", 0, "desc", "\\/DCIM\\/IMG_" + System.currentTimeMillis() + ".JPG");
                }
                break;
            case "TIME_WATERMARK":
                sendNotify(topic, 0, "status", params.get("status"));
                break;
        }
    }

    /** A command typed on the console (or given by a test). */
    public void type(String command) {
        String[] words = command.split(" ");
        switch (words[0]) {
            case "switch":
                camera = 3 - camera;
                sendNotify("SWITCH_CAMERA", 0, "camera", "" + camera);
                break;
            case "sd":
                card = words[1].equals("1");
                sendNotify("SD_STATUS", 0, "online", words[1]);
                break;
            case "pull":
                sendNotify("PULL_VIDEO_STATUS", 0, "status", words[1]);
                break;
            case "error":
                sendNotify("DEVICE_ERROR", Integer.parseInt(words[1]));
                break;
            case "drop":
                streamPort = 0;
                print("stream dropped");
                break;
            default:
                print("commands: switch | sd 1 | sd 0 | pull 1 | pull 0 | error N | drop | quit");
        }
    }

    private synchronized void sendNotify(String topic, int errorType, String... keyValues) {
        StringBuilder line = new StringBuilder(topic).append("\tNOTIFY\t").append(errorType);
        for (int i = 0; i < keyValues.length; i += 2) {
            line.append('\t').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        try {
            client.write(line.append('\n').toString().getBytes(StandardCharsets.UTF_8));
            print("-> " + line.toString().trim());
        } catch (IOException | NullPointerException e) {
            print("notify failed: " + e.getMessage());
        }
    }

    private void print(String line) {
        log.add(line);
        System.out.println(line);
    }

    /** Sends a frame and its share of audio every 1/FRAME_RATE s while a stream is open. */
    private void stream() {
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress phone = InetAddress.getLoopbackAddress();
            for (int frame = 0; ; frame++) {
                Thread.sleep(1000 / FRAME_RATE);
                int port = streamPort;
                if (port == 0) {
                    continue;
                }
                send(socket, phone, port, 1, jpeg(frame));
                ByteBuffer pcm = ByteBuffer.allocate(SAMPLE_RATE / FRAME_RATE * 2);
                for (int i = 0; pcm.hasRemaining(); i++) {
                    pcm.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * (frame * SAMPLE_RATE / FRAME_RATE + i) / SAMPLE_RATE)));
                }
                send(socket, phone, port, 2, pcm.array());
            }
        } catch (IOException | InterruptedException e) {
            print("stream stopped: " + e.getMessage());
        }
    }

    private void send(DatagramSocket socket, InetAddress phone, int port, int type, byte[] data) throws IOException {
        ByteBuffer packet = ByteBuffer.allocate(5 + data.length);
        packet.put((byte) type).putInt((int) (System.currentTimeMillis() - startTime)).put(data);
        socket.send(new DatagramPacket(packet.array(), packet.capacity(), phone, port));
    }

    /** A test picture: the camera's colour, a box moving across and the frame count. */
    private byte[] jpeg(int frame) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(camera == 1 ? new Color(0x1565C0) : new Color(0x6A1B9A));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.ORANGE);
        g.fillRect(frame * 8 % width, height / 2 - 40, 80, 80);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height / 10));
        g.drawString("CAM " + camera + "  #" + frame, 20, height / 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
