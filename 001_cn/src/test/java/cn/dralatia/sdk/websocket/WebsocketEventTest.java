package cn.dralatia.sdk.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.dralatia.sdk.StandInNode;
import cn.dralatia.sdk.rpc.DralatiaAPI;
import cn.dralatia.sdk.rpc.Transaction.Transaction;
import cn.dralatia.sdk.rpc.params.BooleanParam;
import cn.dralatia.sdk.rpc.returns.CompileReturn;
import cn.dralatia.sdk.rpc.returns.ReceiptReturn;
import cn.dralatia.sdk.websocket.params.LogsParam;
import cn.dralatia.sdk.websocket.returns.SingEventDataReturn;
import cn.dralatia.sdk.websocket.type.WebSocketEvent;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.generated.Uint256;

/**
 * Event subscriptions over the websocket of the stand-in node (stubs/node).
 */
public class WebsocketEventTest {
    static final String PWD = "pwd";
    static final String SOURCE = "pragma solidity ^0.8.0;\n"
            + "contract Emitter {\n"
            + "    event Set(uint256 value);\n"
            + "    function set(uint256 v) public { emit Set(v); }\n"
            + "}\n";

    static StandInNode node;
    static DralatiaAPI api;
    static String account;
    static String address;

    @BeforeClass
    public static void start() throws Exception {
        node = new StandInNode();
        api = new DralatiaAPI(node.writeProperties());
        account = DralatiaAPI.newAccount(PWD);
        address = "0x" + JSONObject.fromObject(account).getString("address");
        api.eventConnect(1, new WebSocketAsyncHandler() {
            public void onOpen() {
            }

            public void onClose(int code, String reason) {
            }

            public void onFailure(IOException e) {
            }
        }).get(20, TimeUnit.SECONDS);
    }

    @AfterClass
    public static void stop() {
        api.closeWebSocket();
        node.close();
    }

    static Transaction sign(Transaction tx) throws Exception {
        tx.sign(account, PWD);
        return tx;
    }

    static ReceiptReturn transfer() throws Exception {
        ReceiptReturn receipt = api.sendTx(sign(new Transaction(address, "0x1111111111111111111111111111111111111111", 1, false)));
        assertEquals(0, receipt.getRawcode());
        return receipt;
    }

    @Test
    public void blockOfASentTransactionIsPushed() throws Exception {
        LinkedBlockingQueue<SingEventDataReturn> events = new LinkedBlockingQueue<>();
        String id = api.subscribeEvent(WebSocketEvent.BLOCK, events::add, new BooleanParam(true));
        ReceiptReturn receipt = transfer();
        SingEventDataReturn event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals("block", event.getEvent());
        assertEquals(id, event.getSubscriptionID());
        assertEquals(receipt.getTxHash(), JSONObject.fromObject(event.getData()).getJSONArray("transactions").getJSONObject(0).getString("hash"));
        api.unSubscribeEvent(id);
    }

    @Test
    public void logsArePushedOnlyForTheFilteredAddress() throws Exception {
        CompileReturn compiled = api.compileContract(SOURCE);
        String bin = compiled.getBin().get(0);
        String watched = api.deployContract(sign(new Transaction(address, bin, false))).getContractAddress();
        String other = api.deployContract(sign(new Transaction(address, bin, false))).getContractAddress();
        LinkedBlockingQueue<SingEventDataReturn> events = new LinkedBlockingQueue<>();
        String id = api.subscribeEvent(WebSocketEvent.LOGS, events::add, new LogsParam.Builder().addAddress(watched).build());
        String call = FunctionEncoder.encode(new Function("set", Arrays.asList(new Uint256(7)), Collections.emptyList()));
        api.invokeContract(sign(new Transaction(address, other, call, false)));
        api.invokeContract(sign(new Transaction(address, watched, call, false)));
        // Pushes come in order on one socket: the first is the watched contract's, so the other's was filtered out.
        SingEventDataReturn event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals("logs", event.getEvent());
        JSONArray logs = JSONArray.fromObject(event.getData());
        assertEquals(1, logs.size());
        assertTrue(watched.equalsIgnoreCase(logs.getJSONObject(0).getString("address")));
        api.unSubscribeEvent(id);
    }

    @Test
    public void unsubscribedListenerGetsNoMorePushes() throws Exception {
        LinkedBlockingQueue<SingEventDataReturn> events = new LinkedBlockingQueue<>();
        String id = api.subscribeEvent(WebSocketEvent.BLOCK, events::add, new BooleanParam(true));
        assertTrue(api.unSubscribeEvent(id));
        transfer();
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        // A subscription that is gone cannot be removed again.
        assertFalse(api.unSubscribeEvent(id));
    }

    @Test
    public void allSubscriptionsAreListedOverHttp() throws Exception {
        String block = api.subscribeEvent(WebSocketEvent.BLOCK, e -> { }, new BooleanParam(true));
        String logs = api.subscribeEvent(WebSocketEvent.LOGS, e -> { }, new LogsParam.Builder().addAddress(address).build());
        JSONArray all = api.getAllSubscription().getSubArray();
        assertTrue(all.toString(), all.contains(block) && all.contains(logs));
        api.unSubscribeEvent(block);
        api.unSubscribeEvent(logs);
        assertFalse(api.getAllSubscription().getSubArray().contains(block));
    }
}
