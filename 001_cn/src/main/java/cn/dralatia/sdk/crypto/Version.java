/*
 * Maps the account JSON's version string to a constant and back.
 */
package cn.dralatia.sdk.crypto;

/**
 * Version of the account JSON format.
 */
public enum Version {
    V3("3.0");

    private String v;

    Version(String v) {
        this.v = v;
    }

    public String getV() {
        return v;
    }

    /**
     * Only "3.0" matches; any other text, including null, gives null.
     */
    public static Version getVersion(String v) {
        for (Version value : values()) {
            if (value.v.equals(v)) {
                return value;
            }
        }
        return null;
    }
}
