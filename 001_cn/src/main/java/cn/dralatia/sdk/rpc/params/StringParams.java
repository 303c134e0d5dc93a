/*
 * Passes a string through unchanged and unquoted, so the caller must supply any JSON quoting it
 * needs.
 */
package cn.dralatia.sdk.rpc.params;

public class StringParams implements Params {
    private String stringParam;

    public StringParams(String param) {
        this.stringParam = param;
    }

    @Override
    public String serlize() {
        return stringParam;
    }

    @Override
    public String serlizeByString() {
        return stringParam;
    }
}
