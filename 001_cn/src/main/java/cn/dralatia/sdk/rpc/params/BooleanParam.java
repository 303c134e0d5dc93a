/*
 * Passes a boolean through as a boxed Boolean; both serialization methods return the same value.
 */
package cn.dralatia.sdk.rpc.params;

public class BooleanParam implements Params {
    private Boolean bool;

    public BooleanParam(boolean bool) {
        this.bool = bool;
    }

    @Override
    public Object serlize() {
        return bool;
    }

    @Override
    public Object serlizeByString() {
        return bool;
    }
}
