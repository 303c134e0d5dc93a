/*
 * Checked exception for path errors that carries a message and a numeric id.
 */
package cn.dralatia.sdk.exception;

public class PathException extends Exception {
    private int id;

    public PathException(int id, String message) {
        super(message);
        this.id = id;
    }
}
