/*
 * Pairs a key with its address, which is computed once, at construction, from the public key.
 */
package cn.dralatia.sdk.crypto;

/**
 * An EC account key with its address.
 */
public class ECPriv {
    private ECKey ecKey;
    private byte[] address;

    public ECPriv(ECKey ecKey) {
        this.ecKey = ecKey;
        this.address = ECKey.computeAddress(ecKey.getPubKey());
    }

    public ECKey getEcKey() {
        return ecKey;
    }

    public byte[] getAddressByte() {
        // Returns the stored array itself, so changes by the caller alter this object's address.
        return address;
    }

    public byte[] getPrivateKeyByte() {
        return ecKey.getPrivKeyBytes();
    }
}
