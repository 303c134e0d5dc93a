/*
 * Parses a throughput response whose result is one text line of semicolon-separated parts. It
 * yields start and end time strings, a block total and two rates. Failure gives empty strings,
 * zeros and an empty origin.
 */
package cn.dralatia.sdk.rpc.returns;

import java.math.BigInteger;

public class TPSReturn extends StdReturn {
    private String startTime;

    private String endTime;

    private BigInteger totalBlockNum;

    private Double blocksPerSec;

    private Double tps;

    private String origin;

    /**
     * cast json string response to TPS return.
     *
     * @param jsonString raw response
     */
    public TPSReturn(String jsonString) {
        super(jsonString);

        origin = isSuccess() ? jsonString : "";
        if (!isSuccess()) {
            startTime = "";
            endTime = "";
            totalBlockNum = new BigInteger("0");
            blocksPerSec = 0.0;
            tps = 0.0;
        } else {
            // At least five parts are required; fewer throws ArrayIndexOutOfBoundsException.
            String[] resArr = getResult().split(";");
            // Drops a fixed 11-character prefix from the first part and 9 characters from the
            // second. A shorter part throws StringIndexOutOfBoundsException.
            startTime = resArr[0].substring(11);
            endTime = resArr[1].substring(9);
            // Only the text between the first and second colon is used, e.g. "n:120" gives 120,
            // and the value must fit in a long.
            totalBlockNum = BigInteger.valueOf(Long.valueOf(resArr[2].split(":")[1]));
            // A part such as "r:2.5" gives 2.5; non-numeric text throws NumberFormatException.
            blocksPerSec = Double.valueOf(resArr[3].split(":")[1]);
            tps = Double.valueOf(resArr[4].split(":")[1]);
        }
    }

    /**
     * @return start time
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @return end time
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * @return total block number
     */
    public BigInteger getTotalBlockNum() {
        return totalBlockNum;
    }

    /**
     * @return blocks per seconds.
     */
    public Double getBlocksPerSec() {
        return blocksPerSec;
    }

    /**
     * @return transaction per seconds.
     */
    public Double getTps() {
        return tps;
    }

    /**
     * @return origin response
     */
    public String getOrigin() {
        return origin;
    }

    @Override
    public String toString() {
        return "TPSReturn{" +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", totalBlockNum=" + totalBlockNum +
                ", blocksPerSec=" + blocksPerSec +
                ", tps=" + tps +
                '}';
    }
}
