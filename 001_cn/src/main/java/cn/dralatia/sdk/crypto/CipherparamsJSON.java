package cn.dralatia.sdk.crypto;

/**
 * 加密参数
 */
public class CipherparamsJSON {

    String IV;

    /**
     * 加密参数
     * @param iv
     */
    CipherparamsJSON(String iv) {
        // The IV string is stored as given, with no check of length or format.
        this.IV = iv;
    }

}
