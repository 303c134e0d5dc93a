/*
 * Assembles one JSON-RPC request by string concatenation, without a JSON library.
 */
package cn.dralatia.sdk.rpc.base;

/**
 * One JSON-RPC request: {"jsonrpc":..,"namespace":..,"method":"<type>_<method>","params":<params>,"id":..}.
 * params is JSON text and is inserted as given.
 */
public class APIRequest {
    private RPCVersion version;
    private String namespace;
    private APIType type;
    private String method;
    private String params;
    private int id;

    public APIRequest(RPCVersion version, String namespace, APIType type, String method, String params, int id) {
        this.version = version;
        this.namespace = namespace;
        this.type = type;
        this.method = method;
        this.params = params;
        this.id = id;
    }

    public String serialize() {
        // Nothing is escaped: namespace and method must hold no quotes or backslashes, and params
        // must already be valid JSON, or the output is not valid JSON. Example: getType() "tx"
        // with method "getReceipt" gives "tx_getReceipt".
        return "{\"jsonrpc\":\"" + version.getRpcVersion() + "\",\"namespace\":\"" + namespace
                + "\",\"method\":\"" + type.getType() + "_" + method + "\",\"params\":" + params
                + ",\"id\":" + id + "}";
    }
}
