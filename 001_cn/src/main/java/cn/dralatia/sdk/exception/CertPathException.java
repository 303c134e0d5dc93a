/*
 * Certificate path error with an id; previous is stored but is not set as the Java cause.
 */
package cn.dralatia.sdk.exception;

public class CertPathException extends Exception {
    private int id;
    private CertPathException previous = null;

    public CertPathException(int id, String message, CertPathException previous) {
        super(message);
        this.id = id;
        this.previous = previous;
    }
}
