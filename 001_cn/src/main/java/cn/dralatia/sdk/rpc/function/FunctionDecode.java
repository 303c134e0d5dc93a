/*
 * Decodes ABI-encoded data into JSON text. resultDecode finds a function in the ABI and decodes
 * its return data; logDecode matches each log's first topic against the event signature hashes and
 * rebuilds the event's arguments from topics and data. Both build web3j type references from the
 * ABI parameter list through typeReferences and typeReference, then turn the decoded values into
 * JSON with toJson. Unmatched input gives an empty JSON array rather than an error.
 */
package cn.dralatia.sdk.rpc.function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.web3j.abi.EventEncoder;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Array;
import org.web3j.abi.datatypes.BytesType;
import org.web3j.abi.datatypes.Type;
import org.web3j.utils.Numeric;

/**
 * Decodes contract results and event logs by the contract's ABI JSON.
 */
public class FunctionDecode {

    /**
     * Decodes a method's return data by its ABI outputs.
     * @param methodName the method's name
     * @param abi the contract ABI JSON
     * @param ret the return data hex
     * @return JSON array text of the output values, in order
     * @throws UnsupportedEncodingException never for valid ABI text
     */
    public static String resultDecode(String methodName, String abi, String ret) throws UnsupportedEncodingException {
        JsonArray result = new JsonArray();
        for (JsonElement item : JsonParser.parseString(abi).getAsJsonArray()) {
            JsonObject entry = item.getAsJsonObject();
            // The first entry named methodName that is a function, or has no type, wins; with
            // overloads, only the first in ABI order is used.
            if (entry.has("name") && methodName.equals(entry.get("name").getAsString())
                    && (!entry.has("type") || "function".equals(entry.get("type").getAsString()))) {
                List<TypeReference<Type>> outputs = typeReferences(entry.getAsJsonArray("outputs"));
                // A function without outputs yields "[]" without reading ret.
                if (!outputs.isEmpty()) {
                    for (Type value : FunctionReturnDecoder.decode(ret, outputs)) {
                        result.add(toJson(value));
                    }
                }
                // Stops after the first match; no match at all also yields "[]".
                break;
            }
        }
        return result.toString();
    }

    /**
     * Decodes the receipt's logs whose first topic is the signature hash of an event in the ABI.
     * @param abi the contract ABI JSON
     * @param log the receipt's log JSON, an array of {address, topics, data}
     * @return JSON array text of {"event", "address", "values"} objects, values in the event's input order
     * @throws UnsupportedEncodingException never for valid ABI text
     */
    public static String logDecode(String abi, String log) throws UnsupportedEncodingException {
        JsonArray result = new JsonArray();
        // Null or blank log text becomes JSON null, which fails the array test below, so the
        // result is "[]".
        JsonElement logs = log == null || log.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(log);
        if (!logs.isJsonArray()) {
            return result.toString();
        }
        JsonArray events = JsonParser.parseString(abi).getAsJsonArray();
        for (JsonElement l : logs.getAsJsonArray()) {
            JsonObject logEntry = l.getAsJsonObject();
            JsonArray topics = logEntry.getAsJsonArray("topics");
            // Logs without topics are skipped, because they carry no event signature.
            if (topics == null || topics.size() == 0) {
                continue;
            }
            for (JsonElement item : events) {
                JsonObject event = item.getAsJsonObject();
                // Only ABI entries of type event are tried; functions and entries without a type
                // are skipped.
                if (!"event".equals(event.has("type") ? event.get("type").getAsString() : null)) {
                    continue;
                }
                JsonArray inputs = event.getAsJsonArray("inputs");
                // Canonical signature listing every input type, indexed or not: Transfer(address
                // indexed from, address to, uint256 value) gives
                // "Transfer(address,address,uint256)", whose Keccak-256 is the expected first
                // topic.
                StringBuilder signature = new StringBuilder(event.get("name").getAsString()).append("(");
                for (int i = 0; i < inputs.size(); i++) {
                    signature.append(i == 0 ? "" : ",").append(inputs.get(i).getAsJsonObject().get("type").getAsString());
                }
                String topic = EventEncoder.buildEventSignature(signature.append(")").toString());
                // Compared without 0x and ignoring case, so neither the prefix nor the hex case
                // matters.
                if (!Numeric.cleanHexPrefix(topic).equalsIgnoreCase(Numeric.cleanHexPrefix(topics.get(0).getAsString()))) {
                    continue;
                }
                // data holds only the non-indexed inputs, because typeReferences drops the indexed
                // ones.
                List<Type> data = FunctionReturnDecoder.decode(logEntry.get("data").getAsString(), typeReferences(inputs));
                JsonArray values = new JsonArray();
                // Topic 0 is the signature, so indexed values start at topic 1.
                int topicIndex = 1;
                int dataIndex = 0;
                // Walks the inputs in ABI order, taking each from topics or data; for example,
                // inputs [indexed a, b, indexed c] give a = topics[1], b = data[0], c = topics[2].
                for (JsonElement input : inputs) {
                    JsonObject in = input.getAsJsonObject();
                    if (in.has("indexed") && in.get("indexed").getAsBoolean()) {
                        // For string, bytes and array types the topic holds only a hash, which
                        // web3j returns as bytes32.
                        values.add(toJson(FunctionReturnDecoder.decodeIndexedValue(topics.get(topicIndex++).getAsString(),
                                typeReference(in.get("type").getAsString()))));
                    } else {
                        values.add(toJson(data.get(dataIndex++)));
                    }
                }
                JsonObject decoded = new JsonObject();
                decoded.addProperty("event", event.get("name").getAsString());
                decoded.add("address", logEntry.get("address"));
                decoded.add("values", values);
                result.add(decoded);
                // One event per log; a log that matches no event is left out of the result.
                break;
            }
        }
        return result.toString();
    }

    /**
     * Type references of the ABI parameters, leaving out indexed ones (they are in the topics).
     */
    private static List<TypeReference<Type>> typeReferences(JsonArray params) {
        List<TypeReference<Type>> references = new ArrayList<TypeReference<Type>>();
        if (params != null) {
            for (JsonElement p : params) {
                JsonObject param = p.getAsJsonObject();
                if (!param.has("indexed") || !param.get("indexed").getAsBoolean()) {
                    references.add(typeReference(param.get("type").getAsString()));
                }
            }
        }
        return references;
    }

    @SuppressWarnings("unchecked")
    private static TypeReference<Type> typeReference(String type) {
        try {
            // makeTypeReference parses names such as "uint256" or "address[]"; an unknown name
            // throws ClassNotFoundException, which is rethrown unchecked.
            return (TypeReference<Type>) TypeReference.makeTypeReference(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("unsupported ABI type " + type, e);
        }
    }

    /**
     * Numbers as JSON numbers, booleans as booleans, addresses and strings as strings, bytes as 0x hex, arrays as
     * arrays.
     */
    private static JsonElement toJson(Type value) {
        // Arrays are handled first, recursing per element, so nested arrays become nested JSON
        // arrays.
        if (value instanceof Array) {
            JsonArray array = new JsonArray();
            for (Object element : ((Array<?>) value).getValue()) {
                array.add(toJson((Type) element));
            }
            return array;
        }
        Object raw = value.getValue();
        // Bytes are checked before numbers because their raw value is byte[]; for example, bytes4
        // 12 34 56 78 gives "0x12345678".
        if (value instanceof BytesType) {
            return new JsonPrimitive(Numeric.toHexString((byte[]) raw));
        } else if (value instanceof Address) {
            // Address.toString gives the 0x-prefixed hex.
            return new JsonPrimitive(value.toString());
        } else if (raw instanceof BigInteger) {
            // A BigInteger stays a JSON number with all its digits, not a double.
            return new JsonPrimitive((BigInteger) raw);
        } else if (raw instanceof Boolean) {
            return new JsonPrimitive((Boolean) raw);
        }
        // Anything else, such as a string, uses String.valueOf of its raw value.
        return new JsonPrimitive(String.valueOf(raw));
    }
}
