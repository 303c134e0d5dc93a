/*
 * A session with the role send whose file list, given once at construction, goes out with every
 * exchange.
 */
package com.lanlazo.paprika.transfer.protocol;

/**
 * The sender's session: it sends its own file list with every exchange.
 */
public class TransferInfo extends com.lanlazo.paprika.transfer.session.TransferInfo {

    public TransferInfo(String key, FileInfo[] files) {
        super(key);
        role = "send";
        setLocalFiles(files);
    }
}
