/*
 * Converts a node-list response into NodeInfoReturn objects. getNodeInfos checks the envelope
 * through SingleValueReturn, parses its result as a JSON array and maps each element with the
 * private constructor, which copies the node fields.
 */
package cn.dralatia.sdk.rpc.returns;

import java.math.BigInteger;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class NodeInfoReturn {
    private int status;

    private String ip;

    private int port;

    private int id;

    private Boolean isPrimary;

    private BigInteger delay;

    private String hostname;

    private String hash;

    public static ArrayList<NodeInfoReturn> getNodeInfos(String jsonString) {
        SingleValueReturn singleValueReturn = new SingleValueReturn(jsonString);
        ArrayList<NodeInfoReturn> nodeInfos = new ArrayList<NodeInfoReturn>();

        // A failed envelope gives an empty list, never null.
        if (singleValueReturn.isSuccess()) {

            JSONArray resultArray = JSONArray.fromObject(singleValueReturn.getResult());

            for (Object node : resultArray) {
                JSONObject nodeJson = JSONObject.fromObject(node);
                nodeInfos.add(new NodeInfoReturn(nodeJson));
            }
            return nodeInfos;
        }
        return new ArrayList<NodeInfoReturn>();
    }

    /**
     * Every key read below must be present, since json-lib's getInt, getString and getBoolean
     * throw JSONException for a missing key.
     */
    private NodeInfoReturn(JSONObject nodeJson) {
        status = nodeJson.getInt("status");
        ip = nodeJson.getString("ip");
        port = nodeJson.getInt("port");
        id = nodeJson.getInt("id");
        isPrimary = nodeJson.getBoolean("isPrimary");
        // delay is read as hex with no "0x" stripping, so "3e8" gives 1000 while "0x3e8" throws
        // NumberFormatException.
        delay = new BigInteger(nodeJson.getString("delay"),16);
        hostname = nodeJson.getString("hostname");
        hash = nodeJson.getString("hash");
    }

    public int getStatus() {
        return status;
    }

    public String getHostname() {
        return hostname;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getId() {
        return id;
    }

    public Boolean getPrimary() {
        return isPrimary;
    }

    public BigInteger getDelay() {
        return delay;
    }

    public String getHash() {
        return hash;
    }
}
