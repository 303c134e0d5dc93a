package stubs.transfer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the two outside servers of the file transfer library 003_transfer
 * (com.lanlazo.paprika.transfer): the API server (devices, access tokens, keys) and the transfer
 * session server (pairs sender and receiver by key, picks the transfer mode, relays files in SERVER
 * mode). It follows the session protocol written in com.lanlazo.paprika.transfer.session.TransferInfo.
 * JDK HttpServer on 127.0.0.1 on a free port; the API base is {@link #apiUrl()}.
 * <p>
 * Direct modes first: the sender serves (PASSIVE) and the receiver connects (ACTIVE); each host a
 * side reports unreachable ("failed_hosts") moves the pair one step on: the receiver serves, then
 * both go through the relay (SERVER). A key made with "async" (upload) uses the relay at once and
 * needs no receiver while the sender sends.
 */
public final class TransferServer implements Closeable {
    /** How long a session request waits for the other side. */
    static final long HOLD_MILLIS = 20000;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> devicePasswords = new HashMap<>();
    private final Map<String, String> tokenDevices = new HashMap<>();
    private final Map<String, Key> keys = new HashMap<>();

    /** One key: its files, and the session of its sender and receiver. */
    static final class Key {
        String key, owner;
        boolean async;
        List<JSONObject> files = new ArrayList<>();   // {"name", "size", "mtime"}
        long[] receiverSizes = new long[0];
        final Set<String> failedHosts = new HashSet<>();
        final Set<String> waiting = new HashSet<>(), complete = new HashSet<>();
        int round;
        String end;                                    // "cancel" or "fail" once a side said so
        int level = -1;                                // 0 sender serves, 1 receiver serves, 2 relay
        int[] ports;
        byte[][] relay;
    }

    public TransferServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/api/v1/", new Handler() {
            JSONObject answer(HttpExchange ex, String path, JSONObject body) throws Exception {
                return api(ex, path, body);
            }
        });
        server.createContext("/transfer/session", new Handler() {
            JSONObject answer(HttpExchange ex, String path, JSONObject body) throws Exception {
                if (device(ex.getRequestHeaders().getFirst("Authorization")) == null)
                    throw new Status(401);
                return session(body);
            }
        });
        server.createContext("/transfer/relay/", this::relay);
        server.setExecutor(executor);
        server.start();
    }

    /** The API base URL, e.g. http://127.0.0.1:PORT/api/v1/ */
    public String apiUrl() {
        return base + "api/v1/";
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    //////// API server

    private synchronized JSONObject api(HttpExchange ex, String path, JSONObject body) throws Exception {
        if (ex.getRequestHeaders().getFirst("X-Api-Key") == null)
            throw new Status(403);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (path.equals("device/create")) {
            String id = "device-" + (devicePasswords.size() + 1), password = newSecret();
            devicePasswords.put(id, password);
            return new JSONObject().put("device_id", id).put("password", password);
        }
        if (path.equals("auth/device")) {
            String id = device(auth);
            if (id == null)
                throw new Status(401);
            String token = newSecret();
            tokenDevices.put(token, id);
            return new JSONObject().put("access_token", token);
        }
        String id = auth != null && auth.startsWith("Bearer ") ? tokenDevices.get(auth.substring(7)) : null;
        if (id == null)
            throw new Status(401);
        if (path.equals("device/update"))
            return new JSONObject().put("device_id", id);
        if (path.equals("key/create") || path.startsWith("key/update/")) {
            Key k;
            if (path.equals("key/create")) {
                k = new Key();
                do {
                    k.key = String.format("%06d", random.nextInt(1000000));
                } while (keys.containsKey(k.key));
                k.owner = id;
                keys.put(k.key, k);
            } else {
                k = keys.get(decode(path.substring(11)));
                if (k == null || !k.owner.equals(id))
                    throw new Status(404);
            }
            synchronized (k) {
                k.async = body.optBoolean("async", false);
                k.files = new ArrayList<>();
                JSONArray files = body.getJSONArray("file");
                for (int i = 0; i < files.length(); i++)
                    k.files.add(new JSONObject().put("name", files.getJSONObject(i).getString("name"))
                            .put("size", files.getJSONObject(i).getLong("size")).put("mtime", 0));
            }
            long expires = System.currentTimeMillis() / 1000 + body.optInt("timeout", 600);
            return new JSONObject().put("key", k.key).put("link", base + "k/" + k.key)
                    .put("region", body.optString("region", "local")).put("expires_time", (int) expires)
                    .put("server", base + "transfer/");
        }
        if (path.startsWith("key/search/") || path.startsWith("key/delete/")) {
            String key = decode(path.substring(11));
            if (!keys.containsKey(key))
                throw new Status(404);
            if (path.startsWith("key/delete/")) {
                keys.remove(key);
                return new JSONObject();
            }
            return new JSONObject().put("key", key).put("server", base + "transfer/");
        }
        throw new Status(404);
    }

    /** The device named by valid HTTP Basic credentials, else null. */
    private synchronized String device(String auth) {
        if (auth == null || !auth.startsWith("Basic "))
            return null;
        String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return pair.length == 2 && pair[1].equals(devicePasswords.get(pair[0])) ? pair[0] : null;
    }

    private String newSecret() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    //////// Transfer session server

    private JSONObject session(JSONObject rq) throws Exception {
        Key k;
        synchronized (this) {
            k = keys.get(rq.optString("key"));
        }
        if (k == null)
            return new JSONObject().put("state", "wrong_key");
        String role = rq.getString("role"), command = rq.getString("command");
        synchronized (k) {
            JSONArray files = rq.optJSONArray("files");
            if (files != null && role.equals("send") && files.length() > 0) {
                k.files = new ArrayList<>();
                for (int i = 0; i < files.length(); i++)
                    k.files.add(files.getJSONObject(i));
            } else if (files != null && role.equals("receive")) {
                k.receiverSizes = new long[files.length()];
                for (int i = 0; i < files.length(); i++)
                    k.receiverSizes[i] = files.getJSONObject(i).optLong("size", -1);
            }
            JSONArray failed = rq.optJSONArray("failed_hosts");
            for (int i = 0; failed != null && i < failed.length(); i++)
                k.failedHosts.add(failed.getString(i));

            if (command.equals("cancel") || command.equals("fail")) {
                k.end = command;
                k.notifyAll();
            }
            if (k.end != null)
                return reply(k, role, k.end);
            if (command.equals("query"))
                return reply(k, role, "transfer");

            long deadline = System.currentTimeMillis() + HOLD_MILLIS;
            if (command.equals("transfer")) {
                k.complete.remove(role);
                if (k.async) {
                    if (k.level != 2)
                        plan(k, 2);
                    return reply(k, role, "transfer");
                }
                k.waiting.add(role);
                if (k.waiting.size() == 2) {
                    k.waiting.clear();
                    k.round++;
                    plan(k, Math.min(2, k.failedHosts.size()));
                    k.notifyAll();
                } else {
                    int round = k.round;
                    while (k.round == round && k.end == null && waitUntil(k, deadline))
                        ;
                    if (k.end != null)
                        return reply(k, role, k.end);
                    if (k.round == round) {
                        k.waiting.remove(role);
                        return reply(k, role, "no_request");
                    }
                }
                return reply(k, role, "transfer");
            }
            if (command.equals("complete")) {
                if (k.async)
                    return reply(k, role, !role.equals("send") || relayComplete(k) ? "complete" : "transfer");
                k.complete.add(role);
                k.notifyAll();
                while (k.complete.size() < 2 && k.end == null && waitUntil(k, deadline))
                    ;
                return reply(k, role, k.end != null ? k.end : k.complete.size() == 2 ? "complete" : "transfer");
            }
            throw new Status(400);
        }
    }

    private static boolean waitUntil(Object lock, long deadline) throws InterruptedException {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0)
            return false;
        lock.wait(left);
        return true;
    }

    /** A new round: the mode for level, and a free port on this machine for each file. */
    private void plan(Key k, int level) throws IOException {
        k.level = level;
        k.ports = new int[k.files.size()];
        if (level < 2) {
            for (int i = 0; i < k.ports.length; i++)
                try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                    k.ports[i] = probe.getLocalPort();
                }
        } else if (k.relay == null || k.relay.length != k.files.size()) {
            k.relay = new byte[k.files.size()][];
        }
    }

    private static boolean relayComplete(Key k) throws JSONException {
        for (int i = 0; i < k.files.size(); i++)
            if (k.relay == null || k.relay[i] == null || k.relay[i].length != k.files.get(i).getLong("size"))
                return false;
        return true;
    }

    private JSONObject reply(Key k, String role, String state) throws JSONException {
        JSONObject rs = new JSONObject().put("state", state).put("no_retry", false);
        boolean sender = role.equals("send");
        if (k.level >= 0)
            rs.put("mode", k.level == 2 ? "SERVER" : (k.level == 0) == sender ? "PASSIVE" : "ACTIVE");
        if (state.equals("transfer") || state.equals("complete")) {
            JSONArray files = new JSONArray();
            for (int i = 0; i < k.files.size(); i++) {
                JSONObject f = k.files.get(i);
                long size = f.getLong("size"), offset;
                if (k.level == 2 && sender)
                    offset = k.relay[i] != null ? k.relay[i].length : 0;
                else
                    offset = i < k.receiverSizes.length && k.receiverSizes[i] >= 0 && k.receiverSizes[i] <= size ? k.receiverSizes[i] : 0;
                JSONObject r = new JSONObject().put("name", f.getString("name")).put("size", size)
                        .put("mtime", f.optLong("mtime", 0)).put("offset", offset);
                if (k.level == 2)
                    r.put("url", base + "transfer/relay/" + k.key + "/" + i);
                else if (k.level >= 0)
                    r.put("url", "http://127.0.0.1:" + k.ports[i] + "/" + k.key + "/" + i);
                files.put(r);
            }
            rs.put("files", files);
        }
        return rs;
    }

    //////// Relay (SERVER mode): the sender PUTs each file, the receiver GETs it once it is whole

    private void relay(HttpExchange ex) throws IOException {
        try {
            String[] part = ex.getRequestURI().getPath().substring("/transfer/relay/".length()).split("/");
            Key k;
            synchronized (this) {
                k = part.length == 2 ? keys.get(part[0]) : null;
            }
            int i = k != null && part[1].matches("\\d+") ? Integer.parseInt(part[1]) : -1;
            if (k == null || k.relay == null || i >= k.relay.length || i < 0) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            if (ex.getRequestMethod().equals("PUT")) {
                int start = (int) firstNumber(ex.getRequestHeaders().getFirst("Content-Range"), "bytes (\\d+)-");
                byte[] body = readAll(ex.getRequestBody());
                synchronized (k) {
                    byte[] held = k.relay[i] != null ? k.relay[i] : new byte[0];
                    byte[] data = Arrays.copyOf(held, Math.min(start, held.length) + body.length);
                    System.arraycopy(body, 0, data, Math.min(start, held.length), body.length);
                    k.relay[i] = data;
                }
                ex.sendResponseHeaders(200, -1);
                return;
            }
            byte[] data;
            long mtime;
            synchronized (k) {
                data = k.relay[i];
                if (data != null && data.length != k.files.get(i).getLong("size"))
                    data = null;
                mtime = k.files.get(i).optLong("mtime", 0);
            }
            if (data == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            int start = (int) Math.min(data.length, firstNumber(ex.getRequestHeaders().getFirst("Range"), "bytes=(\\d+)-"));
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            ex.getResponseHeaders().set("Last-Modified", format.format(new Date(mtime * 1000)));
            if (start > 0)
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
            ex.sendResponseHeaders(start > 0 ? 206 : 200, data.length - start == 0 ? -1 : data.length - start);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data, start, data.length - start);
            }
        } catch (JSONException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static long firstNumber(String header, String regex) {
        Matcher m = header != null ? Pattern.compile(regex).matcher(header) : null;
        return m != null && m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    //////// plumbing

    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) >= 0; )
            bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    /** An HTTP status other than 200 to answer with. */
    static final class Status extends Exception {
        final int code;

        Status(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    /** JSON in, JSON out; the path is relative to the context. */
    abstract static class Handler implements HttpHandler {
        abstract JSONObject answer(HttpExchange ex, String path, JSONObject body) throws Exception;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            int code = 200;
            byte[] out;
            try {
                String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                String path = ex.getRequestURI().getRawPath().substring(ex.getHttpContext().getPath().length());
                out = answer(ex, path, text.trim().isEmpty() ? new JSONObject() : new JSONObject(text))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (Status e) {
                code = e.code;
                out = new byte[0];
            } catch (Exception e) {
                code = e instanceof JSONException ? 400 : 500;
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }
}
