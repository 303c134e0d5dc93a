/*
 * Declared by the Transaction constructors; holds an id and an earlier TxException, which is not
 * set as the Java cause.
 */
package cn.dralatia.sdk.exception;

public class TxException extends Exception {
    private int id;
    private TxException previous = null;

    public TxException(int id, String message, TxException previous) {
        super(message);
        this.id = id;
        this.previous = previous;
    }
}
