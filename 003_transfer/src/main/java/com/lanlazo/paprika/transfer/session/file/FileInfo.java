/*
 * Holds one local file's name, size and modification time and turns them into one element of the
 * files array that TransferInfo.sendRequest sends.
 */
package com.lanlazo.paprika.transfer.session.file;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file one side holds: its relative path name, its size (-1 when missing) and its modification
 * time in seconds. Sent to the transfer server as {"name", "size", "mtime"}.
 */
public class FileInfo {
    public String pathName;
    public long size;
    public long mtime;

    public FileInfo(String pathName, long size, long mtime) {
        this.pathName = pathName;
        this.size = size;
        this.mtime = mtime;
    }

    public JSONObject toJson() throws JSONException {
        // put returns the same object, so the chain builds it in one expression.
        return new JSONObject().put("name", pathName).put("size", size).put("mtime", mtime);
    }
}
