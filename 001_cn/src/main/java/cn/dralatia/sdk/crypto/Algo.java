/*
 * Names the four key-storage schemes and maps their string form back to a constant.
 */
package cn.dralatia.sdk.crypto;

/**
 * How an account's private key is stored: EC or SM2 key, DES-encrypted with the password or raw.
 */
public enum Algo {
    ECDES("ECDES"),
    ECRAW("ECRAW"),
    SMRAW("SMRAW"),
    SMDES("SMDES");

    private String algo;

    Algo(String algo) {
        this.algo = algo;
    }

    public String getAlgo() {
        return algo;
    }

    /**
     * Exact, case-sensitive match on the stored string; unknown text such as "ecdes" gives null
     * instead of throwing.
     */
    public static Algo getAlog(String algo) {
        for (Algo value : values()) {
            if (value.algo.equals(algo)) {
                return value;
            }
        }
        return null;
    }
}
