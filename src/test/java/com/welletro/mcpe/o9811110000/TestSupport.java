package com.welletro.mcpe.o9811110000;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Starts the content server of stubs/server on a folder, and lets the main looper's clock move. */
final class TestSupport {
    private TestSupport() {
    }

    /** Serves the folder at the port that R.string.app_server names, in a process of its own. */
    static Process startServer(File folder) throws Exception {
        String server = RuntimeEnvironment.getApplication().getString(R.string.app_server);
        // The port is the text after the first ':' in app_server, so "host:8443" gives 8443.
        // Without a ':', the whole string is parsed.
        int port = Integer.parseInt(server.substring(server.indexOf(':') + 1));
        // Runs ContentServer.java as a single source file on the tests' own JVM. Output is
        // appended to target/content-server.log, which lastRequest reads.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/ContentServer.java", folder.getPath(), String.valueOf(port),
                "stubs/server/localhost.p12").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/content-server.log"))).start();
        // Probes every 100 ms and rethrows after about 300 failed probes (about 30 s). If the
        // process dies first, the loop ends and IllegalStateException is thrown.
        for (int tries = 0; process.isAlive(); tries++) {
            try (Socket probe = new Socket("localhost", port)) {
                return process;
            } catch (IOException e) {
                if (tries > 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("The content server stopped at once");
    }

    static void stopServer(Process server) throws InterruptedException {
        // waitFor makes sure the port is free before the next startServer.
        server.destroy();
        server.waitFor();
    }

    /** The content server's last log line for a GET of the path: request line, status and scheme. */
    static String lastRequest(String path) throws IOException {
        String last = null;
        // The log is appended across all runs, so the last matching line is the newest request.
        for (String line : Files.readAllLines(Paths.get("target/content-server.log"))) {
            // The trailing space keeps "/map/a" from matching "/map/ab".
            if (line.startsWith("GET " + path + " ")) {
                last = line;
            }
        }
        return last;
    }

    static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Moves the main looper's clock in steps of 100 ms, for at most 15 s of real time, until the condition holds. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Returns false rather than throwing on timeout, so callers assert the result. 300 steps
        // move the looper clock 30 s.
        for (int step = 0; step < 300 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep lets the background threads and the server make progress between
            // steps.
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
