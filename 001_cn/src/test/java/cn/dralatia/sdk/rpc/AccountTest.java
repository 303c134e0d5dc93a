/*
 * Round-trips accounts through DralatiaAPI's account helpers. An EC account is created under a
 * password, decrypted to an ECPriv, encrypted again under a new password and decrypted once more.
 * An SM2 account is created raw, then encrypted and decrypted as JSON. Each test checks that the
 * key comes through unchanged and that a wrong password never yields the original key.
 */
package cn.dralatia.sdk.rpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.dralatia.sdk.crypto.ECPriv;
import cn.dralatia.sdk.exception.PwdException;
import cn.dralatia.sdk.rpc.utils.ByteUtil;

import java.security.GeneralSecurityException;

import net.sf.json.JSONObject;

import org.junit.Test;

public class AccountTest {

    @Test
    public void ecAccountIsCreatedEncryptedAndDecrypted() throws Exception {
        String account = DralatiaAPI.newAccount("pwd");
        ECPriv key = DralatiaAPI.decryptAccount(account, "pwd");
        // The address stored in the account JSON must equal the hex of the address derived from
        // the decrypted key, so neither form carries a 0x prefix.
        assertEquals(JSONObject.fromObject(account).getString("address"), ByteUtil.toHexString(key.getAddressByte()));

        // The decrypted key is sealed again under a different password, and opening that copy must
        // give back the same private key bytes.
        String again = DralatiaAPI.encryptAccount(key, "other");
        assertArrayEquals(key.getPrivateKeyByte(), DralatiaAPI.decryptAccount(again, "other").getPrivateKeyByte());
        // The EC path reports a wrong password as PwdException. The SM2 path below may instead
        // throw a GeneralSecurityException or return some other key.
        assertThrows(PwdException.class, () -> DralatiaAPI.decryptAccount(account, "wrong"));
    }

    @Test
    public void sm2AccountIsCreatedEncryptedAndDecrypted() throws Exception {
        JSONObject plain = JSONObject.fromObject(DralatiaAPI.newAccountRawSM2());
        String encrypted = DralatiaAPI.encryptAccountSM2(plain.toString(), "pwd");
        // The encrypted form flags itself and replaces privateKey, so the plaintext key must no
        // longer appear in it.
        assertTrue(JSONObject.fromObject(encrypted).getBoolean("privateKeyEncrypted"));
        assertNotEquals(plain.getString("privateKey"), JSONObject.fromObject(encrypted).getString("privateKey"));

        JSONObject decrypted = JSONObject.fromObject(DralatiaAPI.decryptAccountSM2(encrypted, "pwd"));
        assertEquals(plain.getString("privateKey"), decrypted.getString("privateKey"));
        assertEquals(plain.getString("address"), decrypted.getString("address"));

        // A wrong password either fails the padding check or opens another key, never this one.
        try {
            String wrong = DralatiaAPI.decryptAccountSM2(encrypted, "wrong");
            assertNotEquals(plain.getString("privateKey"), JSONObject.fromObject(wrong).getString("privateKey"));
        } catch (GeneralSecurityException expected) {
        }
    }
}
