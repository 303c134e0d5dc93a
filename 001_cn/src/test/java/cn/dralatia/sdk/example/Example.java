/*
 * Walks through the SDK end to end: it creates an EC and an SM2 account, compiles and deploys a
 * small storage contract, calls set and get, listens for a block event over the websocket while an
 * SM2-signed transfer is sent, then sends a private transaction to the first node and prints chain
 * information. Each transaction is signed with its account JSON and the password before it is
 * sent. The steps share the accounts, the contract address, the ABI and the node list, so they
 * have to run in this order.
 */
package cn.dralatia.sdk.example;

import cn.dralatia.sdk.rpc.DralatiaAPI;
import cn.dralatia.sdk.rpc.Transaction.PrivateTransaction;
import cn.dralatia.sdk.rpc.Transaction.Transaction;
import cn.dralatia.sdk.rpc.params.BooleanParam;
import cn.dralatia.sdk.rpc.returns.CompileReturn;
import cn.dralatia.sdk.rpc.returns.NodeInfoReturn;
import cn.dralatia.sdk.rpc.returns.ReceiptReturn;
import cn.dralatia.sdk.websocket.WebSocketAsyncHandler;
import cn.dralatia.sdk.websocket.returns.SingEventDataReturn;
import cn.dralatia.sdk.websocket.type.WebSocketEvent;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.generated.Uint256;

/**
 * Runs the SDK's main jobs against a node: hpc.properties from the class path (or the path given
 * as the first argument) tells where the node is.
 */
public class Example {

    /**
     * The contract stores one uint256, and set emits Stored, which is what the set receipt's
     * decoded log shows.
     */
    static final String SOURCE = "pragma solidity ^0.8.0;\n"
            + "contract Store {\n"
            + "    uint256 value;\n"
            + "    event Stored(address indexed who, uint256 value);\n"
            + "    function set(uint256 v) public { value = v; emit Stored(msg.sender, v); }\n"
            + "    function get() public view returns (uint256) { return value; }\n"
            + "}\n";

    public static void main(String[] args) throws Exception {
        DralatiaAPI api = args.length > 0 ? new DralatiaAPI(args[0]) : new DralatiaAPI();
        String password = "example password";

        String ecAccount = DralatiaAPI.newAccount(password);
        String sm2Account = DralatiaAPI.newAccountSM2(password);
        // The account JSON's address field is the sender used by the transactions below.
        String ecAddress = JSONObject.fromObject(ecAccount).getString("address");
        String sm2Address = JSONObject.fromObject(sm2Account).getString("address");
        System.out.println("EC account:  " + ecAccount);
        System.out.println("SM2 account: " + sm2Account);

        CompileReturn compiled = api.compileContract(SOURCE);
        // Only one contract is compiled, so the first ABI entry and the first bin entry both
        // belong to Store.
        String abi = compiled.getAbi().get(0);
        System.out.println("ABI: " + abi);

        Transaction deploy = new Transaction(ecAddress, compiled.getBin().get(0), false);
        deploy.sign(ecAccount, password);
        ReceiptReturn deployed = api.deployContract(deploy);
        String contract = deployed.getContractAddress();
        System.out.println("deploy receipt: " + deployed);

        // The payload is the ABI-encoded call of set with the argument 42.
        Transaction set = new Transaction(ecAddress, contract, call("set", new Uint256(42)), false);
        set.sign(ecAccount, password);
        ReceiptReturn setReceipt = api.invokeContract(set, "set", abi);
        System.out.println("set receipt: " + setReceipt);
        System.out.println("set event log: " + setReceipt.getDecodedLog());

        Transaction get = new Transaction(ecAddress, contract, call("get"), false);
        get.sign(ecAccount, password);
        System.out.println("get result: " + api.invokeContract(get, "get", abi).getDecodedRet());

        // Block events arrive over the websocket; the first one after the transfer is printed.
        CompletableFuture<SingEventDataReturn> blockEvent = new CompletableFuture<>();
        // Waiting up to 10 seconds on the future from eventConnect means subscribing starts only
        // after the socket is open; a connect failure also completes blockEvent exceptionally, so
        // the later get fails too.
        api.eventConnect(1, new WebSocketAsyncHandler() {
            public void onOpen() {
            }

            public void onClose(int code, String reason) {
            }

            public void onFailure(IOException e) {
                blockEvent.completeExceptionally(e);
            }
        }).get(10, TimeUnit.SECONDS);
        // blockEvent::complete acts as the EventListener; only the first push completes the
        // future, and later pushes leave it unchanged.
        String subscription = api.subscribeEvent(WebSocketEvent.BLOCK, blockEvent::complete, new BooleanParam(true));

        // The transfer is sent after subscribing, so the block event printed below can come from
        // the block that holds it.
        Transaction transfer = new Transaction(sm2Address, ecAddress, 0, false);
        transfer.signWithSM2(sm2Account, password);
        System.out.println("transfer receipt: " + api.sendTx(transfer));
        System.out.println("block event: " + blockEvent.get(10, TimeUnit.SECONDS).getData());
        api.unSubscribeEvent(subscription);
        api.closeWebSocket();

        List<NodeInfoReturn> nodes = api.getNodes();
        // The last argument lists node hashes; here it holds only the first node's hash.
        PrivateTransaction privateTx = new PrivateTransaction(ecAddress, contract, call("set", new Uint256(7)), false,
                new String[]{nodes.get(0).getHash()});
        privateTx.sign(ecAccount, password);
        System.out.println("private transaction receipt: " + api.invokeContract(privateTx));

        System.out.println("latest block: " + api.getLatestBlock());
        System.out.println("chain height: " + api.getChainHeight().getResult());
        for (NodeInfoReturn node : nodes) {
            System.out.println("node " + node.getId() + ": " + node.getIp() + ":" + node.getPort() + " hash " + node.getHash());
        }
        // System.exit ends the program without waiting for any threads still running.
        System.exit(0);
    }

    /**
     * Builds a call with no declared outputs; FunctionEncoder returns a 0x-prefixed hex string of
     * the 4-byte selector followed by the ABI-encoded params.
     */
    static String call(String method, org.web3j.abi.datatypes.Type... params) {
        return FunctionEncoder.encode(new Function(method, Arrays.asList(params), Collections.emptyList()));
    }
}
