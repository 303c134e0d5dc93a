/*
 * Creates or loads a private key, derives the 20-byte account address from its public key and
 * signs 32-byte hashes. fromPrivateJSON ties these together: it decrypts the stored key, rebuilds
 * the pair and accepts it only if the derived address matches the stored one. The key pair is
 * fixed at construction, and every other method reads from it.
 */
package cn.dralatia.sdk.crypto;

import cn.dralatia.sdk.exception.PwdException;
import cn.dralatia.sdk.rpc.utils.ByteUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Sign;
import org.web3j.utils.Numeric;

/**
 * A secp256k1 key pair; signatures are deterministic (RFC 6979), low-s and carry the recovery id.
 */
public class ECKey {
    private ECKeyPair keyPair;

    /**
     * A new random key.
     */
    public ECKey(SecureRandom secureRandom) {
        BigInteger priv;
        do {
            byte[] bytes = new byte[32];
            secureRandom.nextBytes(bytes);
            priv = new BigInteger(1, bytes);
        } while (priv.signum() == 0 || priv.compareTo(Sign.CURVE_PARAMS.getN()) >= 0);
        this.keyPair = ECKeyPair.create(priv);
    }

    private ECKey(BigInteger priv) {
        this.keyPair = ECKeyPair.create(priv);
    }

    /**
     * The last 20 bytes of the Keccak-256 of the 64-byte X||Y (a leading 04 is skipped).
     */
    public static byte[] computeAddress(byte[] pubKey) {
        // Any length other than 65 is hashed as given, so a 64-byte X||Y gives the same address as
        // its 65-byte form.
        byte[] xy = pubKey.length == 65 ? Arrays.copyOfRange(pubKey, 1, 65) : pubKey;
        byte[] hash = HashUtil.sha3(xy);
        return Arrays.copyOfRange(hash, hash.length - 20, hash.length);
    }

    /**
     * The uncompressed public key, 04||X||Y.
     */
    public byte[] getPubKey() {
        byte[] pub = new byte[65];
        pub[0] = 0x04;
        System.arraycopy(Numeric.toBytesPadded(keyPair.getPublicKey(), 64), 0, pub, 1, 64);
        return pub;
    }

    public byte[] getPrivKeyBytes() {
        return Numeric.toBytesPadded(keyPair.getPrivateKey(), 32);
    }

    /**
     * Reads an account JSON (as EncryptKey writes it), decrypting the key with pwd.
     *
     * @throws PwdException when the password does not give the key of the account's address
     */
    public static ECKey fromPrivateJSON(String json, String pwd) throws Exception {
        ECAccountKey accountKey = new ECAccountKey(json);
        byte[] encrypted = ByteUtil.hexStringToBytes(accountKey.getEncrypted());
        byte[] priv;
        // RAW algos store the key bytes in clear, so pwd is ignored for them.
        if (accountKey.getAlgo() == Algo.ECRAW || accountKey.getAlgo() == Algo.SMRAW) {
            priv = encrypted;
        } else {
            try {
                priv = EncryptoUtils.decrypt(encrypted, pwd);
            } catch (Exception e) {
                // Any decryption failure is reported as a wrong password.
                throw new PwdException(1, "wrong password", null);
            }
        }
        ECKey key = new ECKey(new BigInteger(1, priv));
        String address = ByteUtil.toHexString(computeAddress(key.getPubKey()));
        // Catches a wrong password that decrypted without error into other bytes, because those
        // give another address; the comparison ignores case and a 0x prefix.
        if (!address.equalsIgnoreCase(Numeric.cleanHexPrefix(accountKey.getAddress()))) {
            throw new PwdException(1, "wrong password", null);
        }
        return key;
    }

    public ECDSASignature sign(byte[] hash) {
        // false means hash is signed as given and not hashed again, so callers pass the 32-byte
        // digest.
        Sign.SignatureData data = Sign.signMessage(hash, keyPair, false);
        // web3j's v is 27 or 28; subtracting 27 stores the recovery id 0 or 1.
        return new ECDSASignature(data.getR(), data.getS(), (byte) (data.getV()[0] - 27));
    }

    public static class ECDSASignature {
        private byte[] r;
        private byte[] s;
        private byte v;

        public ECDSASignature(byte[] r, byte[] s, byte v) {
            this.r = r;
            this.s = s;
            this.v = v;
        }

        /**
         * r (32 bytes) || s (32 bytes) || v (recovery id 0 or 1) in hex, 130 characters.
         */
        public String toHex() {
            return ByteUtil.toHexString(r) + ByteUtil.toHexString(s) + ByteUtil.toHexString(new byte[]{v});
        }
    }
}
