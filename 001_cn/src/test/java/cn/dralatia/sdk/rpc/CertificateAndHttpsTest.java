/*
 * Runs DralatiaAPI against a StandInNode in certificate mode and over TLS. certificates builds
 * property pairs pointing at the ECert, its key and a unique key pair under certs/, with any extra
 * pairs appended, and writeProperties turns them into a configuration file for a new DralatiaAPI.
 * queriesAndSendAreAccepted is the shared check: a height query, the node list and a signed
 * transfer must all succeed under whichever signing scheme the configuration selects. One test
 * also leaves a node's port empty and later fills it with a plain HttpServer, to show that a
 * failed node is reached again.
 */
package cn.dralatia.sdk.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.dralatia.sdk.StandInNode;
import cn.dralatia.sdk.rpc.Transaction.Transaction;
import cn.dralatia.sdk.rpc.returns.ReceiptReturn;
import cn.dralatia.sdk.rpc.returns.SingleValueReturn;
import cn.dralatia.sdk.websocket.WebSocketAsyncHandler;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * Certificate-signed requests (the stand-in node checks the signature header with the key of the
 * certificate sent) and HTTPS with a client certificate, against the stand-in node (stubs/node).
 */
public class CertificateAndHttpsTest {
    /**
     * These websocket callbacks do nothing and are shared with DralatiaAPITest; the tests only
     * wait on the future returned by eventConnect.
     */
    static final WebSocketAsyncHandler HANDLER = new WebSocketAsyncHandler() {
        public void onOpen() {
        }

        public void onClose(int code, String reason) {
        }

        public void onFailure(IOException e) {
        }
    };

    /**
     * Returns alternating property keys and values. The unique key name selects both
     * certs/<name>.key and certs/<name>.pub, and extra pairs such as CFCA or a port list are
     * appended after the fixed ones.
     */
    static String[] certificates(String uniqueKey, String... more) {
        String[] keys = {"SendTcert", "true", "ecertPath", "certs/ecert.crt", "ecertPriPath", "certs/ecert.key",
                "uniquePrivPath", "certs/" + uniqueKey + ".key", "uniquePubPath", "certs/" + uniqueKey + ".pub"};
        String[] all = new String[keys.length + more.length];
        System.arraycopy(keys, 0, all, 0, keys.length);
        System.arraycopy(more, 0, all, keys.length, more.length);
        return all;
    }

    static void queriesAndSendAreAccepted(DralatiaAPI api) throws Exception {
        assertTrue(api.getChainHeight().isSuccess());
        // The configuration from writeProperties is expected to report four nodes.
        assertEquals(4, api.getNodes().size());
        String account = DralatiaAPI.newAccount("pwd");
        Transaction tx = new Transaction(JSONObject.fromObject(account).getString("address"), "0x1111111111111111111111111111111111111111", 1, false);
        tx.sign(account, "pwd");
        ReceiptReturn receipt = api.sendTx(tx);
        // The result text is the assertion message, so a rejected send shows the node's answer; a
        // raw code of 0 means accepted.
        assertEquals(receipt.getResult(), 0, receipt.getRawcode());
    }

    @Test
    public void certificateModeSignsEachRequestWithTheTCertFetchedAtStart() throws Exception {
        try (StandInNode node = new StandInNode("--tcert")) {
            // Without the TCert of the start-up request the tcert header would be missing and no query would pass.
            DralatiaAPI api = new DralatiaAPI(node.writeProperties(certificates("unique_ec")));
            queriesAndSendAreAccepted(api);
            // The websocket handshake carries the same headers.
            api.eventConnect(1, HANDLER).get(20, TimeUnit.SECONDS);
            assertTrue(api.closeWebSocket());

            // An SM2 unique key signs with SM2, and with CFCA the ECert signs directly, with no TCert.
            queriesAndSendAreAccepted(new DralatiaAPI(node.writeProperties(certificates("unique_sm2"))));
            queriesAndSendAreAccepted(new DralatiaAPI(node.writeProperties(certificates("unique_ec", "CFCA", "true"))));
        }
    }

    @Test
    public void nodeDownAtATCertRequestIsReconnected() throws Exception {
        // Binds an ephemeral loopback port and closes it at once, leaving a known port number with
        // nothing listening on it.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        try (StandInNode node = new StandInNode()) {
            // With CFCA nothing is sent at start, so getTCert is the first request to the node, which does not listen yet.
            DralatiaAPI api = new DralatiaAPI(node.writeProperties(certificates("unique_ec", "CFCA", "true", "jsonRpcPort", "[" + port + "]")));
            api.setRequestNode(1);
            // Node 1 is chosen and its port is empty, so the TCert request must fail with a
            // RuntimeException instead of returning.
            assertThrows(RuntimeException.class, () -> api.getTCert("certs/unique_ec.pub", "certs/unique_ec.key", 1));
            byte[] height = "{\"jsonrpc\":\"2.0\",\"namespace\":\"global\",\"id\":1,\"code\":0,\"result\":\"0x7\"}".getBytes(StandardCharsets.UTF_8);
            // A minimal HTTP server now takes the freed port and answers every request with chain
            // height 0x7. Any query that reaches the revived node therefore returns that value.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, height.length);
                exchange.getResponseBody().write(height);
                exchange.close();
            });
            server.start();
            try {
                // Once it listens, the reconnect marks it up again and requests reach it.
                String result = null;
                // Polls up to 100 times at 100 ms, about ten seconds, because the node need not be
                // usable the moment the server starts.
                for (int i = 0; i < 100 && !"0x7".equals(result); i++) {
                    Thread.sleep(100);
                    result = api.getChainHeight().getResult();
                }
                assertEquals("0x7", result);
            } finally {
                // Stopped in finally so the port is released even when the height assertion fails.
                server.stop(0);
            }
        }
    }

    @Test
    public void queryGoesOverHttpsWithAClientCertificate() throws Exception {
        // Finds the directory of the test certificates on the classpath. The node gets absolute
        // paths, while the SDK properties use the relative certs/ names.
        String certs = new File(getClass().getResource("/certs/ca.crt").toURI()).getParent() + File.separator;
        try (StandInNode node = new StandInNode("--tls", certs + "ca.crt", certs + "node.crt", certs + "node.key")) {
            DralatiaAPI api = new DralatiaAPI(node.writeProperties("https", "true", "tlsca", "certs/ca.crt",
                    "tlspeerCert", "certs/client.crt", "tlspeerPriv", "certs/client.key"));
            SingleValueReturn height = api.getChainHeight();
            // The result is passed as the message so a failed TLS handshake or request shows its
            // error text.
            assertTrue(height.getResult(), height.isSuccess());
            // The websocket goes over TLS too (wss).
            api.eventConnect(1, HANDLER).get(20, TimeUnit.SECONDS);
            assertTrue(api.closeWebSocket());
        }
    }
}
