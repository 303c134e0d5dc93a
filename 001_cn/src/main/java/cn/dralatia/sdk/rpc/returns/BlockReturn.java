/*
 * Turns block responses into BlockReturn objects. The public constructor reads one block from a
 * single-result response, and getBlocks builds one instance per element of an array result. Both
 * paths let StdReturn parse the envelope first. Hashes are then read as strings, writeTime as
 * decimal, and avgTime and txcounts as hex with an optional "0x" prefix. On failure each field
 * gets "0" or zero, and transactions becomes "[]".
 */
package cn.dralatia.sdk.rpc.returns;

import cn.dralatia.sdk.rpc.DralatiaAPI;

import java.math.BigInteger;
import java.util.ArrayList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class BlockReturn extends StdReturn {

    /**
     * Logs under the DralatiaAPI class's logger, so output follows that category's configuration.
     */
    private static Logger logger = Logger.getLogger(DralatiaAPI.class);

    private String version;

    private String number;

    private String hash;

    private String parentHash;

    private String merkleRoot;

    private BigInteger writeTime;

    private BigInteger avgTime;

    private BigInteger txCount;

    private String transactions;

    /**
     *  cast jsonString to an array of blocks.
     * @param jsonObjString raw response.
     * @return an array of block returns.
     */
    public static ArrayList<BlockReturn> getBlocks(String jsonObjString) {

        // Only a top-level "code" of exactly 0 yields blocks. A missing or non-zero code logs a
        // warning and returns an empty list, never null.
        JSONObject response = JSONObject.fromObject(jsonObjString);
        if (response.has("code") && response.getInt("code") == 0) {
            SingleValueReturn singleValueReturn = new SingleValueReturn(jsonObjString);

            JSONArray jsonArray = JSONArray.fromObject(singleValueReturn.getResult());

            ArrayList<BlockReturn> blks = new ArrayList<BlockReturn>();
            for (Object blk : jsonArray) {
                // Each element is also given the full original response, so its success flag comes
                // from the envelope rather than from the element.
                blks.add(new BlockReturn(blk, jsonObjString));
            }

            return blks;
        }
        logger.warn("Block number is zero");
        return new ArrayList<BlockReturn>();

    }

    /**
     * cast a json string to BlockReturn, for single result.
     * @param jsonString raw response.
     */
    public BlockReturn(String jsonString) {
        super(jsonString);

        String result = getResult();
        // Needs both a success flag and a non-null result; otherwise the zero defaults below
        // apply.
        if (isSuccess() && result != null) {
            JSONObject jsonObj = JSONObject.fromObject(result);

            number = jsonObj.getString("number");
            version = jsonObj.getString("version");
            hash = jsonObj.getString("hash");
            parentHash = jsonObj.getString("parentHash");
            // No radix is given, so writeTime must be plain decimal digits; a "0x" value throws
            // NumberFormatException.
            writeTime = new BigInteger(jsonObj.getString("writeTime"));

            String avgTimeStr = jsonObj.getString("avgTime");
            if (avgTimeStr.startsWith("0x"))
                avgTimeStr = avgTimeStr.substring(2);
            // For example, "0x3e8" loses its prefix and parses as 1000, and "3e8" gives the same
            // result.
            avgTime = new BigInteger(avgTimeStr, 16);

            String txCountStr = jsonObj.getString("txcounts");
            if (txCountStr.startsWith("0x"))
                txCountStr = txCountStr.substring(2);
            txCount = new BigInteger(txCountStr, 16);

            merkleRoot = jsonObj.getString("merkleRoot");

            // transactions is kept as raw JSON text, not parsed into objects, and "[]" is used
            // when the key is absent.
            if (jsonObj.containsKey("transactions")) {
                transactions = jsonObj.getString("transactions");
            } else {
                transactions = "[]";
            }
        } else {
            number = "0";
            hash = "0";
            parentHash = "0";
            writeTime = new BigInteger("0");
            avgTime = new BigInteger("0");
            txCount = new BigInteger("0");
            merkleRoot = "0";
            transactions = "[]";
        }
    }

    private BlockReturn(Object jsonObject, String originString) {
        super(originString);

        // The element supplies the fields, while the envelope passed to super only decides
        // success. version is not read on this path.
        JSONObject jsonObj = JSONObject.fromObject(jsonObject);
        if (isSuccess()) {

            number = jsonObj.getString("number");
            hash = jsonObj.getString("hash");
            parentHash = jsonObj.getString("parentHash");
            writeTime = new BigInteger(jsonObj.getString("writeTime"));

            String avgTimeStr = jsonObj.getString("avgTime");
            if (avgTimeStr.startsWith("0x"))
                avgTimeStr = avgTimeStr.substring(2);
            avgTime = new BigInteger(avgTimeStr, 16);

            String txCountStr = jsonObj.getString("txcounts");
            if (txCountStr.startsWith("0x"))
                txCountStr = txCountStr.substring(2);
            txCount = new BigInteger(txCountStr, 16);

            merkleRoot = jsonObj.getString("merkleRoot");

            if (jsonObj.containsKey("transactions")) {
                transactions = jsonObj.getString("transactions");
            } else {
                transactions = "[]";
            }
        } else {
            number = "0";
            hash = "0";
            parentHash = "0";
            writeTime = new BigInteger("0");
            avgTime = new BigInteger("0");
            txCount = new BigInteger("0");
            merkleRoot = "0";
            transactions = "[]";
        }
    }

    public String getNumber() {
        return number;
    }

    public String getHash() {
        return hash;
    }

    public String getParentHash() {
        return parentHash;
    }

    public String getMerkleRoot() {
        return merkleRoot;
    }

    public BigInteger getWriteTime() {
        return writeTime;
    }

    public BigInteger getAvgTime() {
        return avgTime;
    }

    public BigInteger getTxCount() {
        return txCount;
    }

    public String getTransactions() {
        return transactions;
    }
}
