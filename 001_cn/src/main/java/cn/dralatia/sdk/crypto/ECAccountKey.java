/*
 * Holds an account's address, encrypted payload, version and algorithm. It is built either from
 * explicit values or by parsing a JSON string. toJson writes it back out as a flat JSON object
 * under the same four string keys.
 */
package cn.dralatia.sdk.crypto;

import net.sf.json.JSONObject;

/**
 * ECkey
 */
public class ECAccountKey {

    private String address;
    private String encrypted;
    private Version version;
    private Algo algo;

    public ECAccountKey(String address, String encrypted, Version version, Algo algo) {
        this.address = address;
        this.encrypted = encrypted;
        this.version = version;
        this.algo = algo;
    }

    /**
     * 将字符串传进来
     * @param accountJson
     */
    public ECAccountKey(String accountJson) {
        // All four keys must be present as strings, because json-lib's getString throws when a key
        // is missing.
        JSONObject jsonObject = JSONObject.fromObject(accountJson);
        this.address = jsonObject.getString("address");
        this.encrypted = jsonObject.getString("encrypted");
        this.version = Version.getVersion(jsonObject.getString("version"));
        this.algo = Algo.getAlog(jsonObject.getString("algo"));
    }

    public String getAddress() {
        return address;
    }

    public String getEncrypted() {
        return encrypted;
    }

    public Version getVersion() {
        return version;
    }

    public Algo getAlgo() {
        return algo;
    }

    /**
     * Builds the JSON by string concatenation, wrapping each value in quotes as it stands; version
     * and algo must be non-null here.
     */
    public String toJson(){
        String result = "{";

        result += "\"address\":" + "\"" + this.getAddress() + "\"";
        result += ",\"encrypted\":" + "\"" + this.getEncrypted() + "\"";
        result += ",\"version\":" + "\"" + this.version.getV() + "\"";
        result += ",\"algo\":" + "\"" + this.algo.getAlgo() + "\"";
        result += "}";
        return result;
    }


}
