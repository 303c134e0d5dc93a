/*
 * Test helper that runs the node.js script under stubs/node on two free loopback ports, waits
 * until the script prints a line starting with "listening", and writes a properties file that
 * points the SDK at those ports. The constructor blocks until the script is ready or fails, and
 * close stops the process, so a test can hold one in try-with-resources.
 */
package cn.dralatia.sdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the stand-in node (stubs/node/node.js) on two free ports of 127.0.0.1 and
 * writes an hpc.properties that points the SDK at it.
 */
public class StandInNode implements AutoCloseable {

    public final int rpcPort;
    public final int wsPort;
    private final Process process;

    /** extraArgs go to node.js as given, e.g. "--tls", caPem, certPem, keyPem. */
    public StandInNode(String... extraArgs) throws Exception {
        // Both ports are chosen before the process starts and are passed to it on its command
        // line.
        rpcPort = freePort();
        wsPort = freePort();
        List<String> command = new ArrayList<>(Arrays.asList("node", new File(repoRoot(), "stubs/node/node.js").getPath(),
                "--rpc", String.valueOf(rpcPort), "--ws", String.valueOf(wsPort)));
        command.addAll(Arrays.asList(extraArgs));
        // The script's stderr goes straight to the test output; stdout is read below to detect
        // readiness.
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        CompletableFuture<String> listening = new CompletableFuture<>();
        // The reader keeps draining stdout after the listening line, so the child never blocks on
        // a full pipe.
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    if (line.startsWith("listening")) {
                        listening.complete(line);
                    }
                }
            } catch (IOException ignored) {
            }
            // Reached when stdout ends; if the listening line was already seen this completion has
            // no effect, and otherwise the constructor's wait fails at once instead of running out
            // its 30 seconds.
            listening.completeExceptionally(new IOException("stand-in node exited"));
        });
        reader.setDaemon(true);
        reader.start();
        try {
            // On a timeout or an early exit the process is killed and the exception goes to the
            // caller.
            listening.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            process.destroyForcibly();
            throw e;
        }
    }

    /** Writes a temporary hpc.properties for this node; pairs "key", "value" add or replace keys. Returns its absolute path. */
    public String writeProperties(String... extraKeyValues) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("node", "{\"nodes\":[\"127.0.0.1\"]}");
        // Port values are bracketed lists with one entry per address in the nodes list.
        properties.setProperty("jsonRpcPort", "[" + rpcPort + "]");
        properties.setProperty("webSocketPort", "[" + wsPort + "]");
        properties.setProperty("namespace", "global");
        properties.setProperty("firstPollingInterval", "50");
        properties.setProperty("firstPollingTimes", "20");
        properties.setProperty("secondPollingInterval", "50");
        properties.setProperty("secondPollingTimes", "20");
        properties.setProperty("resendTime", "3");
        properties.setProperty("reConnectTime", "500");
        properties.setProperty("SendTcert", "false");
        properties.setProperty("https", "false");
        // Keys and values are read in pairs, and a trailing key without a value is ignored:
        // ("https", "true", "x") sets only https.
        for (int i = 0; i + 1 < extraKeyValues.length; i += 2) {
            properties.setProperty(extraKeyValues[i], extraKeyValues[i + 1]);
        }
        File file = File.createTempFile("hpc", ".properties");
        // Each call creates a new temporary file, which is removed only when the JVM exits.
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "stand-in node");
        }
        return file.getAbsolutePath();
    }

    @Override
    public void close() {
        // destroy asks the process to end and does not wait for it.
        process.destroy();
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free loopback port; the socket is closed on return, which
        // leaves the port free for node.js to bind.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static File repoRoot() {
        // Walks up from the working directory until stubs/node/node.js is found, so tests can run
        // from the repository root or from any directory below it.
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "stubs/node/node.js").isFile()) {
                return dir;
            }
        }
        throw new IllegalStateException("stubs/node/node.js not found above " + new File("").getAbsolutePath());
    }
}
