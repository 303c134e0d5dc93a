/*
 * Checked exception that wraps, with a message, the failure raised while encoding a contract
 * function parameter.
 */
package cn.dralatia.sdk.rpc.function;

/**
 * A contract function parameter that cannot be encoded for its ABI type.
 */
public class FunctionParamException extends Exception {
    public FunctionParamException(String message, Throwable cause) {
        super(message, cause);
    }
}
