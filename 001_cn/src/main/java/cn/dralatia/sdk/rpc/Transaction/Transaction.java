/*
 * Builds a transaction for a transfer, contract deploy, invoke or management opcode, signs it with
 * an EC or SM2 key and renders it as JSON. Every public constructor funnels into the private one,
 * which fills the fields, stamps timestamp and nonce, and computes the need-hash text;
 * constructors that change payload or extra afterwards recompute it. Signing always rebuilds the
 * need-hash text before hashing, so setter changes made after construction are covered, while
 * getNeedHashString shows them only after setNeedHashString or a sign call.
 */
package cn.dralatia.sdk.rpc.Transaction;

import cn.dralatia.sdk.crypto.ECKey;
import cn.dralatia.sdk.crypto.ECPriv;
import cn.dralatia.sdk.crypto.EncryptoUtils;
import cn.dralatia.sdk.crypto.HashUtil;
import cn.dralatia.sdk.exception.TxException;
import cn.dralatia.sdk.rpc.base.VMType;
import cn.dralatia.sdk.rpc.function.FuncParamReal;
import cn.dralatia.sdk.rpc.function.FunctionParamException;
import cn.dralatia.sdk.rpc.params.Params;
import cn.dralatia.sdk.rpc.utils.ByteUtil;
import cn.dralatia.sdk.rpc.utils.Utils;
import cn.dralatia.sdk.sm.sm2.SM2Facade;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Type;

/**
 * SDK的交易类.
 * <p>
 * serlize() gives the transaction JSON, all keys always present:
 * <pre>
 * {"from":"0x..","to":"0x..","value":&lt;long, transfer amount, 0 otherwise&gt;,"payload":"&lt;text, "" for a transfer&gt;",
 *  "timestamp":&lt;long ns&gt;,"nonce":&lt;long&gt;,"simulate":&lt;bool&gt;,"type":"EVM"|"JVM","opcode":&lt;0 normal, 1 update, 2 freeze, 3 unfreeze&gt;,
 *  "extra":"&lt;text, "" when none&gt;","signature":"&lt;hex&gt;"}
 * </pre>
 * from and to carry "0x" (added when missing); a deploy has "to":"0x0". The payload is the contract bin for a deploy,
 * the ABI-encoded call data for an invoke and the new bin for an update.
 * <p>
 * The need-hash text (UTF-8), exactly:
 * <pre>
 * from=&lt;from&gt;&amp;to=&lt;to&gt;&amp;value=&lt;value&gt;&amp;payload=&lt;payload&gt;&amp;timestamp=&lt;timestamp&gt;&amp;nonce=&lt;nonce&gt;&amp;opcode=&lt;opcode&gt;&amp;extra=&lt;extra&gt;&amp;vmtype=&lt;type&gt;
 * </pre>
 * with decimal numbers and the strings exactly as in the JSON; simulate and signature are not part of it.
 * The transaction hash is "0x" + hex Keccak-256 of that text.
 * <p>
 * Signature: EC "00" + r + s + v (recovery id) over the Keccak-256 of the need-hash text;
 * SM2 "01" + public key (04||X||Y, lower case) + DER SM2 signature (SM3, default user id) over the need-hash text itself.
 */
public class Transaction implements Params {
    /**
     * The deploy constructors use this as to, and with0x leaves it unchanged.
     */
    private static final String DEPLOY_TO = "0x0";

    private String from;
    private String to;
    private long value;
    private String payload = "";
    private long timestamp;
    private long nonce;
    private boolean simulate;
    private VMType vmType = VMType.EVM;
    private int opcode;
    /**
     * Gates extra: while false, getExtra yields "" whatever extra holds.
     */
    private boolean hasExtra;
    private String extra = "";
    private String signature = "";
    /**
     * Cached signing text; it is stale after setPayload, setExtra or setHasExtra until
     * setNeedHashString or a sign call rebuilds it.
     */
    private String needHashString;
    protected KVExtra kvExtra;

    /**
     * 调用合约交易.
     * @param from 发送方
     * @param to 合约地址
     * @param payload 负载
     * @param simulate 是否为模拟执行
     * @throws TxException 交易异常
     */
    public Transaction(String from, String to, String payload, boolean simulate) throws TxException {
        this(from, to, payload, simulate, VMType.EVM);
    }

    public Transaction(String from, String to, String payload, boolean simulate, VMType vmType) throws TxException {
        // Value 0 and opcode 0 mark a plain contract call.
        this(from, to, 0, payload, simulate, vmType, 0);
    }

    public Transaction(String from, String to, String payload, boolean simulate, VMType vmType, KVExtra kvExtra) throws TxException {
        this(from, to, payload, simulate, vmType);
        // Runs after the full constructor, so the extra replaces the empty one and the need-hash
        // text is rebuilt.
        setKvExtra(kvExtra);
    }

    /**
     * 带opcode的交易 (1 升级, payload 为新的 bin).
     */
    public Transaction(String from, String to, String payload, int opCode) throws TxException {
        this(from, to, payload, opCode, VMType.EVM);
    }

    public Transaction(String from, String to, String payload, int opCode, VMType vmType) throws TxException {
        // simulate is forced to false for opcode transactions.
        this(from, to, 0, payload, false, vmType, opCode);
    }

    /**
     * 带opcode的交易，不带payload (2 冻结, 3 解冻).
     */
    public Transaction(String from, String to, int opCode) throws TxException {
        this(from, to, opCode, VMType.EVM);
    }

    public Transaction(String from, String to, int opCode, VMType vmType) throws TxException {
        // Empty payload: freeze and unfreeze carry only the opcode.
        this(from, to, 0, "", false, vmType, opCode);
    }

    /**
     * 转账交易.
     */
    public Transaction(String from, String to, long amount, boolean simulate) throws TxException {
        this(from, to, amount, simulate, VMType.EVM);
    }

    public Transaction(String from, String to, long amount, boolean simulate, VMType vmType) throws TxException {
        // Transfers have an empty payload and opcode 0; value carries the amount.
        this(from, to, amount, "", simulate, vmType, 0);
    }

    /**
     * 部署合约交易，构造函数参数按 ABI 编码后接在 bin 之后.
     * @param from 部署者
     * @param payload 合约 bin
     * @param simulate 是否为模拟执行
     * @param realParameters 构造函数参数
     * @throws FunctionParamException 参数异常
     * @throws TxException 交易异常
     */
    public Transaction(String from, String payload, boolean simulate, FuncParamReal... realParameters) throws FunctionParamException, TxException {
        this(from, payload, simulate, VMType.EVM, realParameters);
    }

    public Transaction(String from, String payload, boolean simulate, VMType vmType, FuncParamReal... realParameters) throws FunctionParamException, TxException {
        // Builds the plain deploy first and then overwrites payload, so the need-hash text
        // computed there is replaced below.
        this(from, payload, simulate, vmType);
        List<Type> types = new ArrayList<Type>();
        for (FuncParamReal p : realParameters) {
            // getAbiType throws FunctionParamException for a value that does not fit its type,
            // which aborts construction.
            types.add(p.getAbiType());
        }
        // Appends the ABI encoding of the constructor arguments after the bin; the need-hash text
        // must be rebuilt because payload changed.
        this.payload = payload + FunctionEncoder.encodeConstructor(types);
        setNeedHashString();
    }

    /**
     * 部署合约交易.
     * @param from 部署者
     * @param payload 合约 bin
     * @param simulate 是否为模拟执行
     * @throws TxException 交易异常
     */
    public Transaction(String from, String payload, boolean simulate) throws TxException {
        this(from, payload, simulate, VMType.EVM);
    }

    public Transaction(String from, String payload, boolean simulate, VMType vmType) throws TxException {
        // to is fixed to "0x0", and value and opcode to 0.
        this(from, DEPLOY_TO, 0, payload, simulate, vmType, 0);
    }

    public Transaction(String from, String payload, boolean simulate, VMType vmType, KVExtra kvExtra) throws TxException {
        this(from, payload, simulate, vmType);
        setKvExtra(kvExtra);
    }

    private Transaction(String from, String to, long value, String payload, boolean simulate, VMType vmType, int opcode) {
        // with0x throws NullPointerException on a null address, because it calls startsWith.
        this.from = with0x(from);
        this.to = with0x(to);
        this.value = value;
        // A null payload becomes "", so neither the JSON nor the need-hash text ever contains
        // null.
        this.payload = payload == null ? "" : payload;
        this.simulate = simulate;
        this.vmType = vmType;
        this.opcode = opcode;
        // Nanoseconds, as TxParams: millis times 1,000,000 plus a random offset.
        this.timestamp = new Date().getTime() * 1000000 + Utils.randInt(1000, 1000000);
        this.nonce = Utils.genNonce();
        // Computed last, after every field it reads has been set.
        setNeedHashString();
    }

    private static String with0x(String address) {
        // Example: "abc" becomes "0xabc" and "0xabc" is left alone; only lower-case 0x is
        // recognised, so "0Xabc" gets a second prefix.
        return address.startsWith("0x") ? address : "0x" + address;
    }

    private void setKvExtra(KVExtra kvExtra) {
        this.kvExtra = kvExtra;
        // hasExtra must be true or getExtra would hide the text, and the need-hash text is rebuilt
        // because extra is part of it.
        setHasExtra(true);
        setExtra(kvExtra.toString());
        setNeedHashString();
    }

    /**
     * Signs with an EC account JSON and its password.
     */
    public void sign(String accountJSON, String password) throws Exception {
        signWithECKey(ECKey.fromPrivateJSON(accountJSON, password));
    }

    public void sign(ECPriv ecPriv) throws Exception {
        signWithECKey(ecPriv.getEcKey());
    }

    private void signWithECKey(ECKey key) {
        // Rebuilding first makes the signature cover any field changed by a setter since the last
        // rebuild.
        setNeedHashString();
        byte[] hash = HashUtil.sha3(needHashString.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // "00" marks an EC signature; each call replaces any earlier signature, and the signature
        // itself is not part of the signed text.
        this.signature = "00" + key.sign(hash).toHex();
    }

    /**
     * Signs with an SM2 account JSON (publicKey, privateKey, privateKeyEncrypted); an encrypted key is decrypted
     * with the password.
     */
    public void signWithSM2(String accountJSON, String password) throws Exception {
        JSONObject jsonObject = JSONObject.fromObject(accountJSON);
        String publicKey = jsonObject.getString("publicKey");
        byte[] privateKey = ByteUtil.hexStringToBytes(jsonObject.getString("privateKey"));
        // The flag written by Account decides whether the stored hex is ciphertext that needs the
        // password.
        if (jsonObject.getBoolean("privateKeyEncrypted")) {
            privateKey = EncryptoUtils.decrypt(privateKey, password);
        }
        setNeedHashString();
        // With a wrong password, decrypt either throws or returns other bytes, and the signature
        // is then made with a key other than publicKey.
        this.signature = "01" + publicKey.toLowerCase() + ByteUtil.toHexString(SM2Facade.sign(privateKey, needHashString));
    }

    /**
     * Signs with an SM2 account whose private key is not encrypted.
     */
    public void signWithSM2(String accountJSON) throws Exception {
        // The password matters only when privateKeyEncrypted is true; an encrypted account passed
        // here is decrypted with an empty password.
        signWithSM2(accountJSON, "");
    }

    /**
     * Recomputes the need-hash text from the current fields.
     */
    public void setNeedHashString() {
        // Worked: from 0xa, to 0xb, value 5, empty payload, timestamp 7, nonce 9, opcode 0, no
        // extra and EVM give
        // from=0xa&to=0xb&value=5&payload=&timestamp=7&nonce=9&opcode=0&extra=&vmtype=EVM.
        this.needHashString = "from=" + from + "&to=" + to + "&value=" + value + "&payload=" + payload
                + "&timestamp=" + timestamp + "&nonce=" + nonce + "&opcode=" + opcode + "&extra=" + getExtra()
                + "&vmtype=" + vmType.name();
    }

    public String getNeedHashString() {
        return needHashString;
    }

    @Override
    public String serlize() {
        // Gson writes the numbers as JSON numbers and escapes the strings; extra goes through
        // getExtra, so it is "" unless hasExtra is set.
        JsonObject json = new JsonObject();
        json.addProperty("from", from);
        json.addProperty("to", to);
        json.addProperty("value", value);
        json.addProperty("payload", payload);
        json.addProperty("timestamp", timestamp);
        json.addProperty("nonce", nonce);
        json.addProperty("simulate", simulate);
        json.addProperty("type", vmType.name());
        json.addProperty("opcode", opcode);
        json.addProperty("extra", getExtra());
        json.addProperty("signature", signature);
        return json.toString();
    }

    @Override
    public String serlizeByString() {
        return serlize();
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        // Does not rebuild the need-hash text; signing does.
        this.payload = payload == null ? "" : payload;
    }

    public void setHasExtra(boolean hasExtra) {
        this.hasExtra = hasExtra;
    }

    public String getExtra() {
        // For example, setExtra("x") alone still gives "" until setHasExtra(true) is called.
        return hasExtra ? extra : "";
    }

    public void setExtra(String extra) {
        this.extra = extra == null ? "" : extra;
    }

    public boolean isPrivateTx() {
        return false;
    }

    public boolean isSimulate() {
        return simulate;
    }
}
