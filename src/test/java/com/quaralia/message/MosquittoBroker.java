/*
 * Runs a real mosquitto process on loopback for one test. The constructor makes a temp dir, finds
 * a free port, writes a config allowing anonymous clients with persistence into that dir, and
 * starts the broker. stop() and start() restart it on the same port and config, so persisted
 * sessions and queued QoS 1 messages survive a restart. close() stops the broker and deletes the
 * dir. publish() sends one message through its own short-lived Paho client.
 */
package com.quaralia.message;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Debian's mosquitto on a free loopback port for a test; sessions persist in a temp dir across a restart. */
public class MosquittoBroker {
    private final File dir;
    private final File conf;
    private final int port;
    private Process process;

    public MosquittoBroker() throws Exception {
        dir = Files.createTempDirectory("mosquitto").toFile();
        dir.setWritable(true, false); // mosquitto run as root drops to its own user, which writes the db here
        dir.setExecutable(true, false);
        // Binding port 0 on loopback gives a free port number. The socket is then closed so
        // mosquitto can bind that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        conf = new File(dir, "mosquitto.conf");
        // persistence_location is written with a trailing slash, so it names the temp dir itself.
        String text = "listener " + port + " 127.0.0.1\nallow_anonymous true\npersistence true\npersistence_location "
                + dir.getAbsolutePath() + "/\n";
        Files.write(conf.toPath(), text.getBytes(StandardCharsets.UTF_8));
        start();
    }

    public String uri() {
        return "tcp://127.0.0.1:" + port;
    }

    public void start() throws Exception {
        // The log is opened in append mode, so output from every restart stays in one file in the
        // temp dir.
        process = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "log"))).start();
        // Waits for the broker by connecting up to 100 times at 50 ms intervals, about 5 seconds
        // in all. The first connection that succeeds ends the wait.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("mosquitto did not start on " + port);
    }

    /** Ends the broker (SIGTERM to its pid, so it saves its sessions). */
    public void stop() throws InterruptedException {
        if (process != null) {
            // destroy() followed by waitFor() means the process has exited before start() can
            // reuse the port.
            process.destroy();
            process.waitFor();
            // Cleared, so a second stop() or close() does nothing.
            process = null;
        }
    }

    public void close() throws Exception {
        stop();
        File[] files = dir.listFiles();
        // Deletes only the top-level files (config, log, persistence db) before removing the dir.
        if (files != null) for (File f : files) f.delete();
        dir.delete();
    }

    public void publish(String topic, String payload) throws Exception {
        MqttClient client = new MqttClient(uri(), "test-publisher", new MemoryPersistence());
        client.connect();
        // QoS 1 and not retained, so only subscribers present now, or sessions the broker keeps,
        // get the message.
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
    }
}
