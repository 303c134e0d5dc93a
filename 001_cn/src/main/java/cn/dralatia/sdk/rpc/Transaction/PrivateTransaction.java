package cn.dralatia.sdk.rpc.Transaction;

import cn.dralatia.sdk.crypto.ECKey;
import cn.dralatia.sdk.crypto.ECPriv;
import cn.dralatia.sdk.crypto.HashUtil;
import cn.dralatia.sdk.exception.TxException;
import cn.dralatia.sdk.rpc.base.VMType;
import cn.dralatia.sdk.rpc.function.FuncParamReal;
import cn.dralatia.sdk.rpc.function.FunctionParamException;
import cn.dralatia.sdk.rpc.utils.ByteUtil;
import cn.dralatia.sdk.rpc.utils.Utils;

import com.google.gson.Gson;

import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Dralatia SDK的私密交易类.
 */
public class PrivateTransaction extends Transaction {
    /**
     * Given to PrivateRawData as its collection during signing.
     */
    private String[] participants;
    private PrivateRawData privateRawData;
    /**
     * A double-underscore key, so it can only go in through KVExtra.add, not addKV.
     */
    private final String PrivateDataKey = "__privateData__";
    private Gson gson = new Gson();

    /**
     * 普通合约交易.
     * @param from 发送方
     * @param to 接收方
     * @param payload 负载
     * @param simulate 是否为模拟执行
     * @param participants 参与方
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String to, String payload, boolean simulate, String[] participants) throws TxException {
        super(from, to, payload, simulate);
        this.participants = participants;
    }

    /**
     * 部署或调用合约交易.
     * @param from 发送方
     * @param to 接收方
     * @param payload 负载
     * @param simulate 是否为模拟执行
     * @param vmType 合约类型
     * @param participants 参与方
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String to, String payload, boolean simulate, VMType vmType, String[] participants) throws TxException {
        super(from, to, payload, simulate, vmType);
        this.participants = participants;
    }

    /**
     * 部署或调用合约交易.
     * @param from 发送方
     * @param to 接收方
     * @param payload 负载
     * @param simulate 是否为模拟执行
     * @param vmType 合约类型
     * @param kvExtra extra数据
     * @param participants 参与方
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String to, String payload, boolean simulate, VMType vmType, KVExtra kvExtra, String[] participants) throws TxException {
        super(from, to, payload, simulate, vmType, kvExtra);
        this.participants = participants;
    }

    /**
     * 带opcode的交易构造方法.
     * @param from 发送方
     * @param to 接收方
     * @param payload 负载
     * @param opCode opcode
     * @param participants 参与方
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String to, String payload, int opCode, String[] participants) throws TxException {
        super(from, to, payload, opCode);
        this.participants = participants;
    }

    /**
     * 带opcode的交易构造方法.
     * @param from 发送方
     * @param to 接收方
     * @param payload 负载
     * @param opCode opcode
     * @param vmType 合约类型
     * @param participants 参与方
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String to, String payload, int opCode, VMType vmType, String[] participants) throws TxException {
        super(from, to, payload, opCode, vmType);
        this.participants = participants;
    }

    /**
     * 带opcode的交易构造方法，不带payload.
     * @param from 发送方
     * @param to 接收方
     * @param opCode opcode
     * @param participants 参与方
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String to, int opCode, String[] participants) throws TxException {
        super(from, to, opCode);
        this.participants = participants;
    }
    /**
     * 带opcode的交易构造方法，不带payload.
     * @param from 发送方
     * @param to 接收方
     * @param opCode opcode
     * @param vmType 合约类型
     * @param participants 参与方
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String to, int opCode, VMType vmType, String[] participants) throws TxException {
        super(from, to, opCode, vmType);
        this.participants = participants;
    }

    /**
     * 转账交易
     * @param from 转账方
     * @param to 收款方
     * @param amount 转账量
     * @param simulate 是否为模拟执行
     * @param participants 参与方
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String to, long amount, boolean simulate, String[] participants) throws TxException {
        // Transfers without a VM type are built as EVM.
        super(from, to, amount, simulate, VMType.EVM);
        this.participants = participants;
    }

    /**
     * 转账交易
     * @param from 转账方
     * @param to 收款方
     * @param amount 转账量
     * @param simulate 是否为模拟执行
     * @param vmType 合约类型
     * @param participants 参与方
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String to, long amount, boolean simulate, VMType vmType, String[] participants) throws TxException {
        super(from, to, amount, simulate, vmType);
        this.participants = participants;
    }

    /**
     * 根据方法签名调用合约方法.
     * @param from 发送方
     * @param payload 负载
     * @param simulate 是否为模拟执行
     * @param participants 参与方
     * @param realParameters 方法签名相关参数
     * @throws FunctionParamException 参数异常
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String payload, boolean simulate, String[] participants, FuncParamReal... realParameters) throws FunctionParamException, TxException {
        super(from, payload, simulate, realParameters);
        this.participants = participants;
    }

    /**
     * 根据方法签名调用合约方法.
     * @param from 发送方
     * @param payload 负载
     * @param simulate 是否为模拟执行
     * @param vmType 合约类型
     * @param participants 参与方
     * @param realParameters 方法签名相关参数
     * @throws FunctionParamException 参数异常
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String payload, boolean simulate, VMType vmType, String[] participants, FuncParamReal... realParameters) throws FunctionParamException, TxException {
        super(from, payload, simulate, vmType, realParameters);
        this.participants = participants;
    }

    /**
     * 部署合约交易
     * @param from 部署者
     * @param payload 负载
     * @param simulate 是否为模拟执行
     * @param participants 参与方
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String payload, boolean simulate, String[] participants) throws TxException {
        super(from, payload, simulate);
        this.participants = participants;
    }

    /**
     * 部署合约交易
     * @param from 部署者
     * @param payload 负载
     * @param simulate 是否为模拟执行
     * @param vmType 合约类型
     * @param participants 参与方
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String payload, boolean simulate, VMType vmType, String[] participants) throws TxException {
        super(from, payload, simulate, vmType);
        this.participants = participants;
    }

    /**
     * 部署合约交易
     * @param from 部署者
     * @param payload 负载
     * @param simulate 是否为模拟执行
     * @param vmType 合约类型
     * @param kvExtra extra数据
     * @param participants 参与方
     * @throws TxException 交易异常
     */
    public PrivateTransaction(String from, String payload, boolean simulate, VMType vmType, KVExtra kvExtra, String[] participants) throws TxException {
        super(from, payload, simulate, vmType, kvExtra);
        this.participants = participants;
    }


    /**
     * 私密交易的原始数据.
     */
    public class PrivateRawData {
        String payload;
        String[] collection;
        String publicSignature;

        public PrivateRawData(String payload, String[] collection) {
            this.payload = payload;
            this.collection = collection;
            this.publicSignature = "";
        }

        public void setPublicSignature(String publicSignature) {
            this.publicSignature = publicSignature;
        }

        public String[] getCollection() {
            return collection;
        }

        public String getPayload() {
            return payload;
        }

        public String getPublicSignature() {
            return publicSignature;
        }

        public void setPayload(String payload) {
            this.payload = payload;
        }
    }

    /**
     * Signs the sha3 hash of the current need-hash string and puts the hex of a single zero byte
     * in front of the signature hex. A leading "0x" is removed before the hex is turned back into
     * bytes.
     */
    private String genSigPub(ECKey ecdsa) {
        byte[] hashByte = HashUtil.sha3(this.getNeedHashString().getBytes());
        String hash = ByteUtil.toHexString(hashByte);
        if (hash.startsWith("0x")) {
            hash = hash.substring(2);
        }
        ECKey.ECDSASignature ecdsaSignature = ecdsa.sign(Utils.hexStringToByteArray(hash));
        byte[] flag = new byte[1];
        flag[0] = 0x0;
        return ByteUtil.toHexString(flag) + ecdsaSignature.toHex();
    }

    /**
     * Prepares the transaction before the parent signs. First a public extra is built from the
     * version key, the private data holding the payload hash, and the sha3 hash of every user
     * extra value. The payload is emptied and this form is signed into publicSignature. Then the
     * real payload and that signature go into the extra, and the payload is emptied again, so the
     * parent signs over the extra only.
     */
    private void preSign(ECKey ecdsa) {
        KVExtra pubTxExtra = new KVExtra();
        // The raw data starts as "0x" plus the hex sha3 of the payload. A null payload is hashed
        // as an empty byte array.
        privateRawData = new PrivateRawData(
            "0x" + ByteUtil.toHexString(HashUtil.sha3(super.getPayload() == null ? "".getBytes() : super.getPayload().getBytes())),
            participants);
        super.setHasExtra(true);
        pubTxExtra.add(PrivateDataKey, privateRawData);
        if (kvExtra != null) {
            for ( Map.Entry<String, Object> entry : kvExtra.getData().entrySet() ) {
                if (kvExtra.EXTRA_VERSION_KEY.equals(entry.getKey())) {
                    continue;
                }
                String valStr;
                if (entry.getValue() instanceof String) {
                    valStr = (String) entry.getValue();
                } else {
                    // Non-string values are hashed over their Gson JSON, strings over their raw
                    // text. The version key is skipped above because pubTxExtra already has its
                    // own.
                    valStr = gson.toJson(entry.getValue());
                }
                String valHash = "0x" + ByteUtil.toHexString(HashUtil.sha3(valStr.getBytes()));
                pubTxExtra.add(entry.getKey(), valHash);
            }
        }
        super.setExtra(pubTxExtra.toString());

        // The public extra was already turned into a string above, so the signature and real
        // payload set below do not appear in it. Moving these lines before setExtra would change
        // what genSigPub signs.
        String payloadTemp = super.getPayload();
        super.setPayload("");
        super.setNeedHashString();
        privateRawData.setPublicSignature(genSigPub(ecdsa));
        privateRawData.setPayload(payloadTemp);

        if (kvExtra == null) {
            kvExtra = new KVExtra();
        }
        // add is used because addKV rejects "__privateData__" as reserved. If no extra was given,
        // a new one is made, which also adds the version key.
        kvExtra.add(PrivateDataKey, privateRawData);

        super.setExtra(kvExtra.toString());
        super.setPayload("");
        super.setNeedHashString();
    }

    @Override
    public void signWithSM2(String accountJSON, String password) throws Exception {
        // Private transactions always refuse SM2 signing.
        throw new Exception("private transaction is not support SM2 accout yet.");
    }

    @Override
    public void signWithSM2(String accountJSON) throws Exception {
        throw new Exception("private transaction is not support SM2 accout yet.");
    }

    /**
     * Any upper-case letter in the account address is rejected with the SM2 message. A missing
     * address key makes getString throw.
     */
    private void checkAccountJSON(String accountJSON) throws Exception {
        JSONObject jsonObject = JSONObject.fromObject(accountJSON);
        String address = jsonObject.getString("address");
        for (int i = 0; i < address.length(); i++){
            char chr = address.charAt(i);
            if (Character.isUpperCase(chr)){
                throw new Exception("private transaction is not support SM2 accout yet.");
            }
        }
    }
    @Override
    public void sign(String accountJSON, String passwd) throws Exception {
        // preSign must run first, so that the extra and the empty payload are in their final form
        // when the parent signs.
        checkAccountJSON(accountJSON);
        preSign(ECKey.fromPrivateJSON(accountJSON, passwd));
        super.sign(accountJSON, passwd);
    }
    @Override
    public void sign(ECPriv ecdsa) throws Exception {
        // No address check on this path; the key comes straight from the ECPriv.
        preSign(ecdsa.getEcKey());
        super.sign(ecdsa);
    }


    @Override
    public boolean isPrivateTx() {
        return true;
    }
}
