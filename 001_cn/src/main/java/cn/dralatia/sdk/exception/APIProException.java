/*
 * Checked exception for API failures that carries a message and a numeric id.
 */
package cn.dralatia.sdk.exception;

public class APIProException extends Exception {
    private int id;

    public APIProException(int id, String message) {
        super(message);
        this.id = id;
    }
}
