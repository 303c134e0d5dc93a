/*
 * Each request opens its own connection and registers it in connections, so that cancelAll on
 * another thread can disconnect it. It then writes the body, reads the whole reply and unregisters
 * the connection on every path. apiKey and authToken are read on each call, and statusCode is
 * overwritten by each, so concurrent calls on one instance share that field. The postRequest
 * variants only add device fields before calling request.
 */
package com.lanlazo.paprika.transfer.session;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.lanlazo.paprika.transfer.AuthTokenValue;
import com.lanlazo.paprika.transfer.info.RequestInfo;

/**
 * JSON over HTTP with the API server. Every call is a POST of a JSON object (an empty body when
 * there is none) answered by a JSON object. The API key goes in the X-Api-Key header; the access
 * token goes as "Authorization: Bearer", or, while there is no token, the device id and password
 * go as "Authorization: Basic". A reply outside 2xx throws IOException, with its status left in
 * statusCode.
 */
public class TransferSessionBase {
    public String apiKey;
    public AuthTokenValue authToken;
    /**
     * Status of the last reply, 0 while a request has had no reply.
     */
    public int statusCode;

    /**
     * Holds only requests in flight, guarded by its own monitor.
     */
    private final List<HttpURLConnection> connections = new ArrayList<HttpURLConnection>();

    public TransferSessionBase() {
    }

    /** Sends body with the device description of info added. */
    public JSONObject postRequest(URL url, JSONObject body, RequestInfo info) throws IOException, JSONException {
        // A null body becomes a new object; otherwise the caller's object is changed by fillJson.
        if (body == null)
            body = new JSONObject();
        info.fillJson(body);
        return request(url, body);
    }

    public JSONObject postRequest(URL url, JSONObject body) throws IOException, JSONException {
        return request(url, body);
    }

    public JSONObject request(URL url, JSONObject body) throws IOException, JSONException {
        // 0 until a reply comes, so a connection failure never reads as an earlier reply's status.
        statusCode = 0;
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Registered before any I/O so cancelAll can also break the connect and the wait for a
        // held reply.
        synchronized (connections) {
            connections.add(connection);
        }
        try {
            // A reply the server holds must arrive within the 60 s read timeout, or the read
            // throws.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (apiKey != null)
                connection.setRequestProperty("X-Api-Key", apiKey);
            // A token wins over device credentials; with neither, no Authorization header is sent.
            if (authToken != null) {
                if (authToken.getToken() != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + authToken.getToken());
                } else if (authToken.getDeviceId() != null) {
                    String credentials = authToken.getDeviceId() + ':' + authToken.getDevicePassword();
                    connection.setRequestProperty("Authorization",
                            "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
                }
            }
            // The fixed length counts UTF-8 bytes, not characters: a body holding é counts it as
            // two.
            byte[] data = (body != null ? body.toString() : "").getBytes("UTF-8");
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream os = connection.getOutputStream();
            os.write(data);
            os.close();

            int code = connection.getResponseCode();
            statusCode = code;
            // Bodies of 400 and above come from the error stream, which may be null and is then
            // read as empty; 3xx bodies are read and then rejected too.
            String text = readText(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code < 200 || code >= 300)
                throw new IOException("HTTP " + code + " from " + url);
            // A blank body gives an empty object; text that is not a JSON object throws
            // JSONException.
            return text.trim().length() == 0 ? new JSONObject() : new JSONObject(text);
        } finally {
            synchronized (connections) {
                connections.remove(connection);
            }
            connection.disconnect();
        }
    }

    /** Closes every request in flight; each of them then throws IOException. */
    public void cancelAll() {
        // The list is copied under the lock and disconnected outside it, so the finally block of
        // each request can take the lock to unregister.
        HttpURLConnection[] open;
        synchronized (connections) {
            open = connections.toArray(new HttpURLConnection[connections.size()]);
        }
        for (HttpURLConnection connection : open)
            connection.disconnect();
    }

    private static String readText(InputStream is) throws IOException {
        if (is == null)
            return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) >= 0)
                bytes.write(buf, 0, n);
        } finally {
            is.close();
        }
        return bytes.toString("UTF-8");
    }
}
