/*
 * Thrown by ECKey.fromPrivateJSON with id 1 when the password does not yield the account's key.
 */
package cn.dralatia.sdk.exception;

public class PwdException extends Exception {
    private int id;
    private PwdException previous = null;

    public PwdException(int id, String message, PwdException previous) {
        super(message);
        this.id = id;
        this.previous = previous;
    }
}
