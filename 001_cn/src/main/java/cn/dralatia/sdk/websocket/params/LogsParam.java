/*
 * Collects a log-subscription filter into a string-keyed map through a fluent builder, then turns
 * that map into a JSON object string for the websocket request. The block bounds overwrite their
 * key on each call, while addresses and topics collect in lists that are created on first use.
 */
package cn.dralatia.sdk.websocket.params;

import cn.dralatia.sdk.rpc.params.Params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class LogsParam implements Params{
    /**
     * The builder supplies the keys, and the JSON key order follows the HashMap rather than the
     * order of the calls.
     */
    private Map<String, Object> filter;

    private LogsParam() {
        filter = new HashMap<>();
    }

    public Map<String, Object> getFilter() {
        return filter;
    }

    public void setFilter(Map<String, Object> filter) {
        this.filter = filter;
    }


    @Override
    public String serlize() {
        return JSONObject.fromObject(filter).toString();
    }

    @Override
    public Object serlizeByString() {
        return null;
    }

    public static class Builder {
        private LogsParam param = new LogsParam();

        public Builder() {
        }

        public Builder fromBlock(String from) {
            param.filter.put("fromBlock", from);
            return this;
        }

        public Builder toBlock(String to) {
            param.filter.put("toBlock", to);
            return this;
        }

        public Builder addAddress(String address) {
            List<String> addresses;
            // The list is created only when the first address is added, so a filter with no
            // addresses has no "addresses" key at all rather than an empty list.
            addresses = (List<String>) param.filter.get("addresses");
            if(addresses != null) {
                addresses.add(address);
            } else {
                addresses = new ArrayList<>();
                addresses.add(address);
                param.filter.put("addresses", addresses);
            }
            return this;
        }

        /**
         * Each call appends one array as a single entry, so addTopics({"a"}) followed by
         * addTopics({"b","c"}) serializes as [["a"],["b","c"]].
         */
        public Builder addTopics(String[] topic) {
            List<String[]> topics;
            topics = (List<String[]>) param.filter.get("topics");
            if (topics != null) {
                topics.add(topic);
            } else {
                topics = new ArrayList<>();
                topics.add(topic);
                param.filter.put("topics", topics);
            }
            return this;
        }

        public LogsParam build() {
            return param;
        }
    }
}
