/*
 * Wraps a block-count response. StdReturn parses the envelope first. On success, the result
 * object's sumOfBlocks, startBlock and endBlock become BigIntegers; on failure, all three are
 * zero.
 */
package cn.dralatia.sdk.rpc.returns;

import java.math.BigInteger;

import net.sf.json.JSONObject;

public class BlockNumReturn extends StdReturn {

    private BigInteger sumOfBlocks;

    private BigInteger startBlock;

    private BigInteger endBlock;

    private String origin;

    public BlockNumReturn(String jsonString) {
        super(jsonString);

        // Set before parsing so that a failed response keeps the raw text. The success path
        // replaces it with just the result object.
        origin = jsonString;

        String result = getResult();
        if (!isSuccess()) {
            sumOfBlocks = new BigInteger("0");
            startBlock = new BigInteger("0");
            endBlock = new BigInteger("0");
        } else {
            JSONObject jsonObj = JSONObject.fromObject(result);

            if (isSuccess()) {
                // Only a value with the "0x" prefix is read as hex, e.g. "0x1a" gives 26. A value
                // without the prefix, such as "26", becomes zero instead of being parsed.
                sumOfBlocks = new BigInteger(jsonObj.getString("sumOfBlocks").startsWith("0x")
                  ? jsonObj.getString("sumOfBlocks").substring(2) : "0", 16);
                startBlock = new BigInteger(jsonObj.getString("startBlock").startsWith("0x") ? jsonObj.getString("startBlock").substring(2):"0",16);
                endBlock = new BigInteger(jsonObj.getString("endBlock").startsWith("0x")? jsonObj.getString("endBlock").substring(2):"0",16);
                origin=jsonObj.toString();
            } else {
                sumOfBlocks = new BigInteger("0");
                startBlock = new BigInteger("0");
                endBlock = new BigInteger("0");
                origin="";
            }
        }
    }

    public BigInteger getSumOfBlocks() {
        return sumOfBlocks;
    }

    public BigInteger getStartBlock() {
        return startBlock;
    }

    public BigInteger getEndBlock() {
        return endBlock;
    }

    public String getOrigin() {
        return origin;
    }
}
