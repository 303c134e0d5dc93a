/*
 * Holds extra key-value data for a transaction, seeded at construction with a reserved
 * "__version__" entry of "1.0" and rendered as JSON by toString. Public addKV and addAll reject
 * reserved keys, while the package-level add skips that check.
 */
package cn.dralatia.sdk.rpc.Transaction;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class KVExtra {
    private Map<String, Object> data;
    private final String EXTRA_PROTOCOL_VERSION = "1.0";
    final String EXTRA_VERSION_KEY = "__version__";

    /**
     * Keeps and writes into the caller's map itself, so the version entry also appears in that
     * map.
     */
    public KVExtra(HashMap<String, Object> data) {
        this.data = data;
        this.data.put(EXTRA_VERSION_KEY, EXTRA_PROTOCOL_VERSION);
    }
    public KVExtra() {
        data = new HashMap<>();
        data.put(EXTRA_VERSION_KEY, EXTRA_PROTOCOL_VERSION);
    }

    public void addKV(String key, Object value) throws IllegalArgumentException {
        // A key of just "__" also counts as reserved, and a null key throws NullPointerException
        // here.
        if (key.startsWith("__") && key.endsWith("__")) {
            throw new IllegalArgumentException("key with leading and tailing \"__\" is reserved");
        }
        add(key, value);
    }

    public void addAll(Map<String, Object> kvs) {
        for (Map.Entry<String, Object> entry : kvs.entrySet()) {
            addKV(entry.getKey(), entry.getValue());
        }
    }

    void add(String key, Object value) {
        data.put(key, value);
    }

    @Override
    public String toString() {
        return JSONObject.fromObject(data).toString();
    }

    Map<String, Object> getData() {
        return data;
    }
}
