/*
 * Keeps one side's session state and turns each exchange into one request through the inherited
 * request method, then stores the reply's state, mode, no_retry and files. serverUrl, and the
 * credentials held by the base class, must be set before the first sendRequest. getFileCount and
 * getFileRequest read the files of the last reply only. cancel may be called from another thread
 * to close the request in flight.
 */
package com.lanlazo.paprika.transfer.session;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanlazo.paprika.transfer.info.ClientInfo;

/**
 * The session of one side of a transfer with the transfer server. Each exchange is a POST to
 * serverUrl + "session", with the device id and password (authToken) as HTTP Basic, of
 * <pre>
 * {"key": key, "role": "send"|"receive", "command": "query"|"transfer"|"complete"|"cancel"|"fail",
 *  "client": {ClientInfo}, "files": [{"name", "size" (-1 = missing), "mtime" (s)}],
 *  "failed_hosts": ["host:port"]}
 * </pre>
 * "files" are the sender's files, or the receiver's local sizes that the server takes as resume
 * offsets. The reply is
 * <pre>
 * {"state": "transfer"|"complete"|"cancel"|"fail"|"no_request"|"wrong_key",
 *  "mode": "ACTIVE"|"PASSIVE"|"SERVER", "no_retry": bool,
 *  "files": [{"url", "name", "offset", "size", "mtime" (s)}]}
 * </pre>
 * The server may hold a request until the other side is there.
 */
public class TransferInfo extends TransferSessionBase {

    /**
     * Names must match the server's mode strings exactly, since sendRequest uses valueOf; any
     * other string throws IllegalArgumentException.
     */
    public enum Mode {
        ACTIVE, PASSIVE, SERVER
    }

    public static class FileRequest extends com.lanlazo.paprika.transfer.session.file.FileRequest {
        public FileRequest(JSONObject jo) {
            super(jo);
        }
    }

    public static class FileInfo extends com.lanlazo.paprika.transfer.session.file.FileInfo {
        public FileInfo(String pathName, long size, long mtime) {
            super(pathName, size, mtime);
        }
    }

    /**
     * The mode of the last answer that named one; ACTIVE before that. Never null: TransferTask's
     * onStateChanged switches on it whenever a session exists, also when the task ends with no
     * mode from the server ("no_request", a network failure).
     */
    public Mode mode = Mode.ACTIVE;
    /**
     * The session path is resolved against this URL, so a trailing slash matters: a base ending in
     * /api/ gives .../api/session, one ending in /api gives .../session.
     */
    public URL serverUrl;
    public boolean noRetry;
    /**
     * Sent as failed_hosts on every exchange; the set keeps hosts in the order they were added and
     * holds each only once.
     */
    public Set<String> failedHosts = new LinkedHashSet<String>();

    protected final String key;
    /**
     * Defaults to receive; the sender session in the protocol package sets send.
     */
    protected String role = "receive";

    private com.lanlazo.paprika.transfer.session.file.FileInfo[] localFiles;
    /**
     * Starts empty so getFileCount is 0 before any reply.
     */
    private FileRequest[] fileRequests = new FileRequest[0];
    private String state;
    private String command;

    public TransferInfo(String key) {
        this.key = key;
    }

    /** The last state the server answered, null before any answer. */
    public String getState() {
        return state;
    }

    public String getStatus() {
        return getState();
    }

    public void setLocalFiles(com.lanlazo.paprika.transfer.session.file.FileInfo[] files) {
        localFiles = files;
    }

    public void sendRequest(String command, ClientInfo clientInfo) throws IOException, JSONException {
        JSONObject jo = new JSONObject();
        jo.put("key", key);
        jo.put("role", role);
        jo.put("command", command);
        if (clientInfo != null) {
            JSONObject client = new JSONObject();
            clientInfo.fillJson(client);
            jo.put("client", client);
        }
        JSONArray files = new JSONArray();
        // A null file list goes out as an empty array.
        if (localFiles != null)
            for (com.lanlazo.paprika.transfer.session.file.FileInfo file : localFiles)
                files.put(file.toJson());
        jo.put("files", files);
        jo.put("failed_hosts", new JSONArray(failedHosts));
        // Stored before the request goes out, so getNextCommand reports it even when the request
        // throws.
        this.command = command;

        JSONObject rs = request(new URL(serverUrl, "session"), jo);
        // state becomes null when the reply has none; mode changes only when the reply names one;
        // the file list is replaced by every reply, and is empty when files is absent.
        state = rs.optString("state", null);
        if (rs.has("mode"))
            mode = Mode.valueOf(rs.getString("mode"));
        noRetry = rs.optBoolean("no_retry", false);
        JSONArray requests = rs.optJSONArray("files");
        FileRequest[] list = new FileRequest[requests != null ? requests.length() : 0];
        for (int i = 0; i < list.length; i++)
            list[i] = new FileRequest(requests.getJSONObject(i));
        fileRequests = list;
    }

    public void update(String command, ClientInfo clientInfo) throws IOException, JSONException {
        sendRequest(command, clientInfo);
    }

    /** Tells the server the final state; the local state is that one even when the request fails. */
    public void updateState(String state) throws IOException, JSONException {
        try {
            sendRequest(state, null);
        } finally {
            this.state = state;
        }
    }

    /** The command of the last exchange: after a "query" the caller goes on with "transfer". */
    public String getNextCommand() {
        return command;
    }

    public int getFileCount() {
        return fileRequests.length;
    }

    /**
     * index runs from 0 to getFileCount() - 1; anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    public FileRequest getFileRequest(int index) {
        return fileRequests[index];
    }

    /** Closes the request in flight. */
    public void cancel() {
        cancelAll();
    }
}
