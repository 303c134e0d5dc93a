/*
 * Compile error with an id; previous is stored but is not set as the Java cause.
 */
package cn.dralatia.sdk.exception;

public class CompileException extends Exception {
    private int id;
    private CompileException previous = null;

    public CompileException(int id, String message, CompileException previous) {
        super(message);
        this.id = id;
        this.previous = previous;
    }
}
