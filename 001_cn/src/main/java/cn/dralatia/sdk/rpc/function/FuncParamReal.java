/*
 * Pairs an ABI type name with a Java value and converts them into a web3j ABI value for call and
 * constructor encoding.
 */
package cn.dralatia.sdk.rpc.function;

import org.web3j.abi.TypeDecoder;
import org.web3j.abi.datatypes.Type;

/**
 * A real contract function parameter: its ABI type (e.g. "uint256", "address", "string", "bytes32", "uint8[]")
 * and its value (a number, BigInteger, String, Boolean, byte[] or a List of these for arrays).
 */
public class FuncParamReal {
    private String type;
    private Object value;

    public FuncParamReal(String type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * The parameter as an ABI value, ready for encoding.
     * @return ABI value
     * @throws FunctionParamException when the value does not fit the type
     */
    public Type getAbiType() throws FunctionParamException {
        try {
            // Any conversion error is wrapped, with the value and type in the message; for
            // example, ("uint8", 300) does not fit in 8 bits and fails.
            return TypeDecoder.instantiateType(type, value);
        } catch (Exception e) {
            throw new FunctionParamException("parameter " + value + " does not fit type " + type, e);
        }
    }
}
