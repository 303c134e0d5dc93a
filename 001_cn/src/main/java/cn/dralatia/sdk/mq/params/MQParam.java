/*
 * Holds the fields of a message-queue registration request in a map that serlize turns into a JSON
 * string. Callers fill the map through the nested Builder, whose setters write entries. build then
 * signs the current values with SM2 and stores the result under "signature" before returning the
 * param. The signed text joins the fields with colons in a fixed order, so setters called after
 * build change the map but not the stored signature.
 */
package cn.dralatia.sdk.mq.params;

import cn.dralatia.sdk.crypto.EncryptoUtils;
import cn.dralatia.sdk.rpc.params.Params;
import cn.dralatia.sdk.rpc.utils.ByteUtil;
import cn.dralatia.sdk.sm.sm2.SM2Facade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 注册时的参数
 */
public class MQParam implements Params {
    /**
     * The constructor seeds every key, so serlize always emits all of them and concatNeedHash can
     * read each entry without a null check, as long as no setter is given null.
     */
    private Map<String,Object> metas = new HashMap<>();

    /**
     * Package-private, so code outside this package obtains instances through the nested Builder.
     */
    MQParam() {
        metas.put("routingKeys", new ArrayList<>());
        metas.put("queueName", "");
        metas.put("from", "");
        metas.put("signature", "");
        metas.put("isVerbose", false);
        metas.put("fromBlock", "");
        metas.put("toBlock", "");
        metas.put("addresses", new ArrayList<>());
        metas.put("topics", new ArrayList<>());
    }

    @Override
    public Object serlize() {
        return JSONObject.fromObject(metas).toString();
    }

    @Override
    public Object serlizeByString() {
        return null;
    }


    /**
     * Builder of MQParam.
     */
    public static class Builder {

        /**
         * One MQParam is created with the Builder, and build returns that same instance, so using
         * the Builder after build also changes the returned param.
         */
        private MQParam param = new MQParam();

        /**
         * Prints the current map as JSON to standard output and leaves the state unchanged.
         */
        public Builder marshaltoJSON(){
            System.out.println(JSONObject.fromObject(param.metas));
            return this;
        }

        /**
         * set queuename
         *
         * @param qname queue name
         * @return Builder
         */
        public Builder regQueueName(String qname){
            param.metas.put("queueName", qname);
            return this;
        }

        /**
         * set routingKeys
         *
         * @param routingKeys routingKeys
         * @return Builder
         */
        public Builder regRoutingKeys(ArrayList<String> routingKeys) {
            // The caller's list is stored by reference, so later changes to it show up at build
            // time; it must not be null, because compositeStrs iterates it while signing.
            param.metas.put("routingKeys", routingKeys);
            return this;
        }

        /**
         * set from
         *
         * @param from from
         * @return Builder
         */
        public Builder setFrom(String from) {
            // Must not be null, because concatNeedHash lowercases it while signing.
            param.metas.put("from", from);
            return this;
        }


        /**
         * delivery type of message, delivery real data if true, otherwise delivery tx hash idea
         *
         * @param isVerbose isVerbose
         * @return Builder
         */
        public Builder setVerbose(boolean isVerbose) {
            param.metas.put("isVerbose", isVerbose);
            return this;
        }

        /**
         * fromBlock
         *
         * @param from fromBlock
         * @return Builder
         */
        public Builder fromBlock(String from) {
            param.metas.put("fromBlock", from);
            return this;
        }

        /**
         * toBlock
         *
         * @param to toBlock
         * @return Builder
         */
        public Builder toBlock(String to) {
            param.metas.put("toBlock", to);
            return this;
        }

        /**
         * add contract address
         *
         * @param address contractAddress
         * @return Builder
         */
        public Builder addAddress(String address) {
            // The constructor seeds this list, so the else branch runs only if the entry was
            // replaced with null.
            List<String> addresses = (List<String>) param.metas.get("addresses");
            if (addresses != null) {
                addresses.add(address);
            } else {
                addresses = new ArrayList<>();
                addresses.add(address);
                param.metas.put("addresses", addresses);
            }
            return this;
        }

        /**
         * add contract topics
         *
         * @param topic topic
         * @return Builder
         */
        public Builder addTopics(String[] topic) {
            // Each call adds one group; in the signed text, members of a group are joined with ","
            // and groups with ".".
            List<String[]> topics = (List<String[]>) param.metas.get("topics");
            if (topics != null) {
                topics.add(topic);
            } else {
                topics = new ArrayList<>();
                topics.add(topic);
                param.metas.put("topics", topics);
            }
            return this;
        }

        /**
         * build MQParam.
         *
         * @return MQParam
         */
        public MQParam build(String accountJSON, String password) {
            // Any signing failure, such as malformed account JSON or a wrong password, is rethrown
            // as an unchecked RuntimeException.
            try {
                signWithSM2(accountJSON, password);
            } catch (Exception e) {
                throw new RuntimeException("MQParam sign error.", e);
            }
            return param;
        }

        // utils

        public void signWithSM2(String accountJSON, String password) throws Exception {
            // The account JSON must carry privateKeyEncrypted, privateKey and publicKey.
            JSONObject jsonObject = JSONObject.fromObject(accountJSON);
            boolean privateKeyEncrypted = jsonObject.getBoolean("privateKeyEncrypted");
            String rawPrivateKey = jsonObject.getString("privateKey");
            String pub = jsonObject.getString("publicKey");
            String privateKey;

            if (privateKeyEncrypted) {
                // The stored key is hex; it is decoded, decrypted with the password and
                // re-encoded, so both branches leave a hex private key for signing.
                privateKey = ByteUtil.toHexString(EncryptoUtils.decrypt(ByteUtil.hexStringToBytes(rawPrivateKey), password));
            } else {
                privateKey = rawPrivateKey;
            }
            // This is the plain joined text, not a hash of it, and SM2Facade.sign receives it as
            // is.
            String needHash = concatNeedHash();
            if (needHash.startsWith("0x")) {
                needHash = needHash.substring(2);
            }
            byte[] flag = new byte[1];
            // SM2
            flag[0] = 0x01;
            byte[] signatureBytes = SM2Facade.sign(ByteUtil.hexStringToBytes(privateKey), needHash);
            // The layout is one flag byte written as "01", then the lowercase public key, then the
            // signature bytes as hex.
            String signature = ByteUtil.toHexString(flag) + pub.toLowerCase() + ByteUtil.toHexString(signatureBytes);
            System.out.println("signed string: " + signature);
            param.metas.put("signature", signature);
        }

        String concatNeedHash() {
            String from = (String) param.metas.get("from");
            // For "0xAB12", lowercasing gives "0xab12" and the first two characters are dropped,
            // which leaves "ab12".
            from = from.toLowerCase();
            if (from.contains("0x")) {
                from = from.substring(2);
            }
            // The order here fixes what gets signed; for example, queue "q1", routing keys [a, b],
            // from "ab12" and all other fields at their defaults give
            // "qname=q1:routingKeys=a.b:from=ab12:isVerbose=false:fromBlock=:toBlock=:addresses=:topics=".
            String result = "qname=" + param.metas.get("queueName") +
                            ":routingKeys=" + compositeStrs((ArrayList<String>)param.metas.get("routingKeys")) +
                            ":from=" + from +
                            ":isVerbose=" + param.metas.get("isVerbose") +
                            ":fromBlock=" + param.metas.get("fromBlock") +
                            ":toBlock=" + param.metas.get("toBlock") +
                            ":addresses=" + compositeStrs((ArrayList<String>) param.metas.get("addresses")) +
                            ":topics=" + compositeStringArray((ArrayList<String[]>) param.metas.get("topics"));
            return result;
        }

        /**
         * For [a, b], the loop builds "a.b." and the trim gives "a.b"; an empty list gives "".
         */
        private String compositeStrs(ArrayList<String> array) {
            String result = "";
            for (String str : array) {
                result += str + ".";
            }
            if (result.length() != 0) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        }

        /**
         * For [[t1, t2], [t3]]: after the first group the result is "t1,t2.", after the second it
         * is "t1,t2.t3.", and the final trim gives "t1,t2.t3". An empty group removes the trailing
         * "." and adds it back, so it adds nothing.
         */
        private String compositeStringArray(ArrayList<String[]> array) {
            String result = "";
            for (String[] strs : array) {
                for (String str : strs) {
                    result += str + ",";
                }
                if (result.length() != 0) {
                    result = result.substring(0, result.length() - 1) + ".";
                }
            }
            if (result.length() != 0) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        }
    }

}
