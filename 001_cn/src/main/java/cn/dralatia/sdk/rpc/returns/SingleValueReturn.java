/*
 * Concrete StdReturn that adds nothing, used where only the envelope's success flag and result
 * string matter.
 */
package cn.dralatia.sdk.rpc.returns;

public class SingleValueReturn extends StdReturn {
    public SingleValueReturn(String jsonString) {
        super(jsonString);
    }
}
