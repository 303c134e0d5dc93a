/*
 * Holds the JSON-RPC protocol version strings; its single constant carries "2.0".
 */
package cn.dralatia.sdk.rpc.base;

public enum RPCVersion {
    V2_0("2.0");
    private String rpcVersion;

    RPCVersion(String rpcVersion) {
        this.rpcVersion = rpcVersion;
    }

    public String getRpcVersion() {
        return rpcVersion;
    }
}
