/*
 * Passes an int through as a boxed Integer, the same for serlize and serlizeByString.
 */
package cn.dralatia.sdk.rpc.params;

public class IntParams implements Params {
    private int ints;

    public IntParams(int intParam) {
        this.ints = intParam;
    }

    @Override
    public Integer serlize() {
        return ints;
    }

    @Override
    public Integer serlizeByString() {
        return ints;
    }
}
