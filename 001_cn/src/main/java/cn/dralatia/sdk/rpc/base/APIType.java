/*
 * Enumerates the API categories a JSON-RPC method belongs to; each constant holds a short
 * lowercase string that getType returns, and MethodType maps its methods onto TRANSACTION or
 * CONTRACT.
 */
package cn.dralatia.sdk.rpc.base;

/**
 * JSONRPC的方法合集
 */
public enum APIType {
    /**
     * sendTransaction
     */
    TRANSACTION("tx"),

    /**
     * sendContract
     */
    CONTRACT("contract"),

    /**
     * getBlock
     * getBlockByNum
     */
    BLOCK("block"),

    /**
     * get account.
     */
    ACCOUNT("account"),

    /**
     * node manager.
     */
    NODE("node"),

    /**
     * cert manager.
     */
    CERT("cert"),

    SUB("sub"),

    ARCHIVE("archive"),

    MQ("mq"),

    RADAR("radar");

    private String type;

    APIType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }


}
