/*
 * Built by TransferInfo.sendRequest from one element of the reply's files array; each missing key
 * falls back to a default.
 */
package com.lanlazo.paprika.transfer.session.file;

import org.json.JSONObject;

/**
 * One file of a transfer round as the transfer server hands it out: where to move it (url), its
 * relative path name, the offset to go on from (transferSize), its total size (-1 when unknown)
 * and its modification time in seconds. Read from {"url", "name", "offset", "size", "mtime"}.
 */
public class FileRequest {
    public String url;
    public String pathName;
    public long transferSize;
    public long totalSize;
    public long mtime;

    /**
     * Defaults are url and name null, offset 0 so the transfer starts at the first byte, size -1
     * and mtime 0; {"name": "a"} alone gives exactly these, with name a.
     */
    public FileRequest(JSONObject jo) {
        url = jo.optString("url", null);
        pathName = jo.optString("name", null);
        transferSize = jo.optLong("offset", 0);
        totalSize = jo.optLong("size", -1);
        mtime = jo.optLong("mtime", 0);
    }
}
