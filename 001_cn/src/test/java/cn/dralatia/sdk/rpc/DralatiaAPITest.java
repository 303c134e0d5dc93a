/*
 * Exercises DralatiaAPI end to end against one StandInNode shared by all tests. start creates the
 * node, a default API, an EC account with its 0x-prefixed address and an open websocket, and stop
 * closes them. Helpers sign with that account, encode contract calls with web3j, and deploy a
 * fresh Store while recording its ABI in a static field. Some tests build their own DralatiaAPI
 * from changed properties, so the shared instance keeps the default configuration.
 */
package cn.dralatia.sdk.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.dralatia.sdk.HmEncryption.Cryption.HmCryptor;
import cn.dralatia.sdk.HmEncryption.HmEncryptionAPI;
import cn.dralatia.sdk.HmEncryption.HmEncryptionReturn.PayerEncryptionReturn;
import cn.dralatia.sdk.HmEncryption.HmKeyGeneration.HmKeyPair;
import cn.dralatia.sdk.HmEncryption.HmKeyGeneration.HmPublicKey;
import cn.dralatia.sdk.Handler.AsyncHandler;
import cn.dralatia.sdk.StandInNode;
import cn.dralatia.sdk.exception.ParamErrorException;
import cn.dralatia.sdk.exception.PathException;
import cn.dralatia.sdk.mq.params.MQParam;
import cn.dralatia.sdk.mq.params.UnRegParam;
import cn.dralatia.sdk.rpc.Transaction.PrivateTransaction;
import cn.dralatia.sdk.rpc.Transaction.Transaction;
import cn.dralatia.sdk.rpc.base.MethodType;
import cn.dralatia.sdk.rpc.params.BooleanParam;
import cn.dralatia.sdk.rpc.returns.BlockReturn;
import cn.dralatia.sdk.rpc.returns.CompileReturn;
import cn.dralatia.sdk.rpc.returns.NodeInfoReturn;
import cn.dralatia.sdk.rpc.returns.ReceiptReturn;
import cn.dralatia.sdk.rpc.returns.SingleValueReturn;
import cn.dralatia.sdk.rpc.returns.StdReturn;
import cn.dralatia.sdk.websocket.params.LogsParam;
import cn.dralatia.sdk.websocket.returns.SingEventDataReturn;
import cn.dralatia.sdk.websocket.type.WebSocketEvent;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;

/**
 * The SDK's jobs against the stand-in node (stubs/node), which answers the first receipt query of
 * every transaction with -32001, so each send also goes through receipt polling. Events come over
 * the websocket opened at the start.
 */
public class DralatiaAPITest {
    /**
     * Password for every account the tests create, whether EC or SM2.
     */
    static final String PWD = "pwd";
    /**
     * Store keeps one uint256 and emits Stored(sender, value) on each set. Tests read the value
     * back through get, decoded events and raw log data.
     */
    static final String SOURCE = "pragma solidity ^0.8.0;\n"
            + "contract Store {\n"
            + "    uint256 value;\n"
            + "    event Stored(address indexed who, uint256 value);\n"
            + "    function set(uint256 v) public { value = v; emit Stored(msg.sender, v); }\n"
            + "    function get() public view returns (uint256) { return value; }\n"
            + "}\n";
    /**
     * Receiver of every transfer; its balance is never checked.
     */
    static final String OTHER = "0x1111111111111111111111111111111111111111";

    /**
     * Created once in start and shared by all tests, so chain height and deployed contracts build
     * up across tests.
     */
    static StandInNode node;
    static DralatiaAPI api;
    static String account;
    static String address;

    @BeforeClass
    public static void start() throws Exception {
        node = new StandInNode();
        api = new DralatiaAPI(node.writeProperties());
        account = DralatiaAPI.newAccount(PWD);
        // The account JSON holds the address without 0x. The prefixed form is what getCreator's
        // comparison expects.
        address = "0x" + JSONObject.fromObject(account).getString("address");
        // Subscription tests depend on this socket already being open, and the 20-second bound
        // makes start fail instead of hanging.
        api.eventConnect(1, CertificateAndHttpsTest.HANDLER).get(20, TimeUnit.SECONDS);
    }

    @AfterClass
    public static void stop() {
        api.closeWebSocket();
        node.close();
    }

    /**
     * Signs in place with the shared account and returns the same object, so a transaction,
     * including a PrivateTransaction, can be built and signed in one expression.
     */
    static <T extends Transaction> T signed(T tx) throws Exception {
        tx.sign(account, PWD);
        return tx;
    }

    /**
     * Builds and signs a new value transfer from the shared account to OTHER.
     */
    static Transaction transfer(long amount) throws Exception {
        return signed(new Transaction(address, OTHER, amount, false));
    }

    /**
     * Returns 0x-prefixed ABI call data: a 4-byte selector followed by 32-byte words. For example,
     * set(42) is the selector of set(uint256) followed by 42 as one word. No output types are
     * given because results are decoded from abi instead.
     */
    static String call(String method, Type... params) {
        return FunctionEncoder.encode(new Function(method, Arrays.asList(params), Collections.emptyList()));
    }

    /**
     * ABI of the most recently compiled Store. deployStore sets it, and it is read by
     * invokeContract calls that decode results and events.
     */
    static String abi;

    /**
     * Synchronized because it writes the static abi. Every call deploys a new Store, so tests
     * never share contract state, and only the first contract of the compile output is used.
     */
    static synchronized String deployStore() throws Exception {
        CompileReturn compiled = api.compileContract(SOURCE);
        abi = compiled.getAbi().get(0);
        ReceiptReturn receipt = api.deployContract(signed(new Transaction(address, compiled.getBin().get(0), false)));
        assertEquals(0, receipt.getRawcode());
        return receipt.getContractAddress();
    }

    @Test
    public void configurationComesFromThePropertiesFile() throws Exception {
        DralatiaAPI fromFile = new DralatiaAPI(node.writeProperties("namespace", "other"));
        fromFile.sendTx(transfer(1));
        // The file's namespace selects another chain on the same node.
        assertEquals("0x1", fromFile.getChainHeight().getResult());
        assertEquals(node.rpcPort, fromFile.getNodes().get(0).getPort());
        // A negative resendTime is rejected at construction with ParamErrorException, and a
        // missing file with PathException.
        assertThrows(ParamErrorException.class, () -> new DralatiaAPI(node.writeProperties("resendTime", "-1")));
        assertThrows(PathException.class, () -> new DralatiaAPI("missing.properties"));
    }

    @Test
    public void transferIsSentWithReceipt() throws Exception {
        Transaction tx = transfer(5);
        ReceiptReturn receipt = api.sendTx(tx);
        assertEquals(0, receipt.getRawcode());
        // The receipt's hash must match the hash getSignHash computes for the same signed
        // transaction.
        assertEquals(api.getSignHash(tx).getResult(), receipt.getTxHash());
        JSONObject sent = JSONObject.fromObject(api.getTxByHash(receipt.getTxHash()).getResult());
        // The node keeps the transfer's amount as an integer field of the transaction.
        assertEquals(5, sent.getInt("amount"));
    }

    @Test
    public void transferSignedWithSM2IsAccepted() throws Exception {
        String sm2 = DralatiaAPI.newAccountSM2(PWD);
        Transaction tx = new Transaction(JSONObject.fromObject(sm2).getString("address"), OTHER, 1, false);
        // SM2 accounts sign through signWithSM2 instead of sign, and the same sendTx path accepts
        // the result.
        tx.signWithSM2(sm2, PWD);
        assertEquals(0, api.sendTx(tx).getRawcode());
    }

    @Test
    public void batchIsSentAndAnsweredInOrder() throws Exception {
        ArrayList<Transaction> txs = new ArrayList<>(Arrays.asList(transfer(1), transfer(2)));
        ArrayList<MethodType> types = new ArrayList<>(Arrays.asList(MethodType.SENDTRANSACTION, MethodType.SENDTRANSACTION));
        // Method types are paired with transactions by position, and receipts come back in the
        // same order as the transactions.
        ArrayList<ReceiptReturn> receipts = api.sendBatch(txs, types);
        assertEquals(api.getSignHash(txs.get(0)).getResult(), receipts.get(0).getTxHash());
        assertEquals(api.getSignHash(txs.get(1)).getResult(), receipts.get(1).getTxHash());
    }

    @Test
    public void asyncSendCallsBack() throws Exception {
        String contract = deployStore();
        CompletableFuture<StdReturn> result = new CompletableFuture<>();
        // Routes the callback into the future so the test thread can wait with a timeout. onFailed
        // completes it exceptionally, which makes get rethrow.
        AsyncHandler handler = new AsyncHandler() {
            public void onSuccess(StdReturn stdReturn) {
                result.complete(stdReturn);
            }

            public void onFailed(StdReturn stdReturn) {
                result.completeExceptionally(new AssertionError(stdReturn.toString()));
            }
        };
        // Naming this node's hash as the only participant lets it run the private payload.
        api.invokeContractAsync(signed(new PrivateTransaction(address, contract, call("set", new Uint256(9)), false,
                new String[]{api.getNodeHash()})), handler);
        // Sent as a private invoke, the node ran the payload kept in the extra: its event carries 9.
        ReceiptReturn receipt = (ReceiptReturn) result.get(20, TimeUnit.SECONDS);
        assertEquals(0, receipt.getRawcode());
        // 9 appears as one 32-byte ABI word in the log data, which shows that set ran with the
        // private payload.
        assertTrue(receipt.getLog(), receipt.getLog().contains("0000000000000000000000000000000000000000000000000000000000000009"));
    }

    @Test
    public void contractIsCompiledDeployedAndInvokedWithDecodedResultAndLog() throws Exception {
        String contract = deployStore();
        ReceiptReturn set = api.invokeContract(signed(new Transaction(address, contract, call("set", new Uint256(42)), false)), "set", abi);
        // Decoding uses the method name and ABI passed to invokeContract. values follows the
        // event's parameter order, so index 1 is the stored value.
        JSONObject event = set.getDecodedLog().getJSONObject(0);
        assertEquals("Stored", event.getString("event"));
        assertEquals(42, event.getJSONArray("values").getInt(1));

        ReceiptReturn get = api.invokeContract(signed(new Transaction(address, contract, call("get"), true)), "get", abi);
        assertEquals(42, get.getDecodedRet().getInt(0));
    }

    @Test
    public void frozenContractRefusesInvokeUntilUnfrozen() throws Exception {
        String contract = deployStore();
        assertEquals(0, api.maintainContract(signed(new Transaction(address, contract, 2))).getRawcode());
        assertEquals("frozen", api.getContractStatus(contract).getResult());
        ReceiptReturn refused = api.invokeContract(signed(new Transaction(address, contract, call("set", new Uint256(1)), false)));
        // A refused invoke is reported through the receipt's raw code, -32002 here, not as an
        // exception.
        assertEquals(-32002, refused.getRawcode());

        // After the second maintain call the same invoke succeeds again, so the freeze can be
        // undone.
        assertEquals(0, api.maintainContract(signed(new Transaction(address, contract, 3))).getRawcode());
        assertEquals(0, api.invokeContract(signed(new Transaction(address, contract, call("set", new Uint256(1)), false))).getRawcode());
    }

    @Test
    public void privateTransactionKeepsItsPayloadPrivate() throws Exception {
        String contract = deployStore();
        String hash = api.getNodeHash();
        PrivateTransaction tx = signed(new PrivateTransaction(address, contract, call("set", new Uint256(7)), false, new String[]{hash}));
        ReceiptReturn receipt = api.invokeContract(tx);
        assertEquals(0, receipt.getRawcode());
        assertTrue(receipt.getLog().contains("0000000000000000000000000000000000000000000000000000000000000007"));

        // Only the read with the private flag shows the call data. substring(2) drops the 0x of
        // the encoded call before searching.
        String privateView = api.getTxByHash(receipt.getTxHash(), 1, true).getResult();
        String publicView = api.getTxByHash(receipt.getTxHash()).getResult();
        assertTrue(privateView.contains(call("set", new Uint256(7)).substring(2)));
        assertFalse(publicView.contains(call("set", new Uint256(7)).substring(2)));
        // The private receipt query finds the same transaction by its hash.
        assertEquals(receipt.getTxHash(), api.getTransactionReceipt(receipt.getTxHash(), 1, true).getTxHash());
    }

    @Test
    public void transactionsAndBlocksAreQueried() throws Exception {
        ReceiptReturn receipt = api.sendTx(transfer(1));
        BlockReturn latest = api.getLatestBlock();
        // The transfer must be the first transaction of the latest block, which relies on each
        // send producing its own block.
        assertEquals(receipt.getTxHash(), JSONArray.fromObject(latest.getTransactions()).getJSONObject(0).getString("hash"));
        assertEquals(latest.getNumber(), api.getChainHeight().getResult());
        assertEquals(latest.getHash(), api.getBlkByNum(latest.getNumber(), true).getHash());
        assertEquals(latest.getNumber(), api.getBlkByHash(latest.getHash(), true).getNumber());
        // Block numbers are 0x-prefixed hex: 0x1a becomes 26, and the range 25 to 26 returns the
        // last two blocks with the older one first.
        BigInteger number = new BigInteger(latest.getNumber().substring(2), 16);
        ArrayList<BlockReturn> lastTwo = api.getBlocks(number.subtract(BigInteger.ONE), number);
        assertEquals(latest.getParentHash(), lastTwo.get(0).getHash());
        // Index 0 of the latest block returns JSON that includes the transfer's hash.
        assertTrue(api.getTxByBlkHashAndIdx(latest.getHash(), 0).getResult().contains(receipt.getTxHash()));
        assertEquals(receipt.getTxHash(), api.getTransactionReceipt(receipt.getTxHash(), 1).getTxHash());
        // A batch receipt query with one hash returns one receipt for it.
        assertEquals(receipt.getTxHash(), api.getBatchTxReceipt(new ArrayList<>(Collections.singletonList(receipt.getTxHash()))).get(0).getTxHash());
    }

    @Test
    public void contractInformationIsQueried() throws Exception {
        String contract = deployStore();
        // The creator comes back with the 0x prefix, matching address.
        assertEquals(address, api.getCreator(contract).getResult());
        assertEquals("normal", api.getContractStatus(contract).getResult());
        assertTrue(api.getDeployedList(address).getResult().contains(contract));
        assertTrue(api.getCode(contract).getResult().length() > 2);
    }

    @Test
    public void nodesAreListedAndChosen() throws Exception {
        ArrayList<NodeInfoReturn> nodes = api.getNodes();
        // The first listed node is the one getNodeHash reports.
        assertEquals(api.getNodeHash(), nodes.get(0).getHash());
        // Node numbers passed in start at 1, while getCurrentRequestNode reports from 0, so
        // choosing node 1 reads back as 0.
        api.setRequestNode(1);
        try {
            api.getChainHeight();
            assertEquals(0, api.getCurrentRequestNode());
        } finally {
            // Cleared in finally so later tests fall back to the SDK's own node choice even when
            // the assertion fails.
            api.unSetRequestNode();
        }
        // The range is checked against the configured nodes, and 2 is out of range in the default
        // configuration.
        assertThrows(ParamErrorException.class, () -> api.setRequestNode(2));
    }

    @Test
    public void snapshotIsMadeArchivedAndRestored() throws Exception {
        api.sendTx(transfer(1));
        // The id returned for the latest block is the handle for every later step, and each step
        // targets node 1.
        String id = api.makeSnapshot("latest", 1).getResult();
        assertEquals("true", api.querySnapshotResult(id, 1).getResult());
        assertEquals("true", api.checkSnapshot(id, 1).getResult());
        assertEquals("true", api.archiveSnapshot(id, false, 1).getResult());
        assertEquals("true", api.queryArchive(id, 1).getResult());
        assertEquals("true", api.restoreArchive(id, false, 1).getResult());
        // Each step changes what the next query reports: after restore the archive query reads
        // false, and after delete so does the snapshot result.
        assertEquals("false", api.queryArchive(id, 1).getResult());
        assertEquals("true", api.deleteSnapshot(id, 1).getResult());
        assertEquals("false", api.querySnapshotResult(id, 1).getResult());
    }

    @Test
    public void queueIsRegisteredAndUnregisteredWithSM2Signatures() throws Exception {
        String sm2 = DralatiaAPI.newAccountSM2(PWD);
        String from = JSONObject.fromObject(sm2).getString("address");
        // build signs the queue registration with the SM2 account whose JSON and password it
        // receives.
        MQParam param = new MQParam.Builder().regQueueName("q1").regRoutingKeys(new ArrayList<>(Arrays.asList("MQBlock")))
                .setFrom(from).setVerbose(true).addAddress(OTHER).build(sm2, PWD);
        String registered = api.registerQueue(param, 1);
        assertTrue(registered, registered.contains("q1"));
        assertTrue(api.getAllQueueNames(1).contains("q1"));

        String exchanger = api.getExchName(1);
        // Unregistering needs the exchanger name from getExchName, plus a separate SM2 signature
        // over queue and exchanger passed along with the signer's address.
        String signature = new UnRegParam("q1", exchanger).signWithSM2(sm2, PWD);
        assertEquals("true", api.unregisterQueue("q1", exchanger, from, signature, 1));
        assertFalse(api.getAllQueueNames(1).contains("q1"));
        // An EC account cannot sign a queue: build fails instead of returning it unsigned.
        assertThrows(RuntimeException.class, () -> new MQParam.Builder().regQueueName("q2").setFrom(address).build(account, PWD));
    }

    @Test
    public void radarRegistersAContractSource() throws Exception {
        String contract = deployStore();
        // The receipt echoes the contract address that was registered together with its source.
        ReceiptReturn receipt = api.listenContract(SOURCE, contract, 0);
        assertEquals(contract, receipt.getContractAddress());
    }

    @Test
    public void blockOfASentTransactionIsPushed() throws Exception {
        LinkedBlockingQueue<SingEventDataReturn> events = new LinkedBlockingQueue<>();
        // Pushes arrive on the websocket opened in start, and the returned id ties them to this
        // listener.
        String id = api.subscribeEvent(WebSocketEvent.BLOCK, events::add, new BooleanParam(true));
        ReceiptReturn receipt = api.sendTx(transfer(1));
        // Waits up to ten seconds because pushes arrive asynchronously; null means no block was
        // pushed.
        SingEventDataReturn event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals("block", event.getEvent());
        assertEquals(id, event.getSubscriptionID());
        // The pushed block's first transaction is this transfer, which relies on one transaction
        // per block.
        assertEquals(receipt.getTxHash(), JSONObject.fromObject(event.getData()).getJSONArray("transactions").getJSONObject(0).getString("hash"));
        // Removed at the end so later sends stop pushing to a queue no one reads.
        api.unSubscribeEvent(id);
    }

    @Test
    public void logsArePushedOnlyForTheFilteredAddress() throws Exception {
        // Two separate Store contracts give the filter an address it must exclude.
        String watched = deployStore();
        String other = deployStore();
        LinkedBlockingQueue<SingEventDataReturn> events = new LinkedBlockingQueue<>();
        String id = api.subscribeEvent(WebSocketEvent.LOGS, events::add, new LogsParam.Builder().addAddress(watched).build());
        // The pushes of a block subscription open at the same time go to its own listener only.
        String blocks = api.subscribeEvent(WebSocketEvent.BLOCK, e -> { }, new BooleanParam(true));
        api.invokeContract(signed(new Transaction(address, other, call("set", new Uint256(7)), false)));
        api.invokeContract(signed(new Transaction(address, watched, call("set", new Uint256(7)), false)));
        // Pushes come in order on one socket: the first is the watched contract's, so the other's was filtered out.
        SingEventDataReturn event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals("logs", event.getEvent());
        JSONArray logs = JSONArray.fromObject(event.getData());
        assertEquals(1, logs.size());
        // Compared ignoring case because the pushed address may use a different hex case.
        assertTrue(watched.equalsIgnoreCase(logs.getJSONObject(0).getString("address")));
        api.unSubscribeEvent(id);
        api.unSubscribeEvent(blocks);
    }

    @Test
    public void unsubscribedListenerGetsNoMorePushes() throws Exception {
        LinkedBlockingQueue<SingEventDataReturn> events = new LinkedBlockingQueue<>();
        String id = api.subscribeEvent(WebSocketEvent.BLOCK, events::add, new BooleanParam(true));
        assertTrue(api.unSubscribeEvent(id));
        api.sendTx(transfer(1));
        // Half a second with nothing received shows that no push reached the removed listener.
        assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        // A subscription that is gone cannot be removed again.
        assertFalse(api.unSubscribeEvent(id));
    }

    @Test
    public void allSubscriptionsAreListedOverHttp() throws Exception {
        String block = api.subscribeEvent(WebSocketEvent.BLOCK, e -> { }, new BooleanParam(true));
        String logs = api.subscribeEvent(WebSocketEvent.LOGS, e -> { }, new LogsParam.Builder().addAddress(address).build());
        JSONArray all = api.getAllSubscription().getSubArray();
        // The listed array is the failure message, so it shows which ids were present.
        assertTrue(all.toString(), all.contains(block) && all.contains(logs));
        api.unSubscribeEvent(block);
        api.unSubscribeEvent(logs);
        assertFalse(api.getAllSubscription().getSubArray().contains(block));
    }

    @Test
    public void duplicateTransactionIsPolledByItsHash() throws Exception {
        Transaction tx = transfer(1);
        // Sending the identical signed transaction again must return code 0 and the same hash
        // without adding a block, so the height stays the same.
        ReceiptReturn first = api.sendTx(tx);
        String height = api.getChainHeight().getResult();
        ReceiptReturn again = api.sendTx(tx);
        assertEquals(0, again.getRawcode());
        assertEquals(first.getTxHash(), again.getTxHash());
        assertEquals(height, api.getChainHeight().getResult());
    }

    @Test
    public void pendingReceiptIsPolledWithinTheBudget() throws Exception {
        // The first receipt query answers -32001: a second query finds the receipt ...
        DralatiaAPI twoPolls = new DralatiaAPI(node.writeProperties("firstPollingTimes", "1", "secondPollingTimes", "1"));
        assertEquals(0, twoPolls.sendTx(transfer(1)).getRawcode());
        // ... and with a single query and a single send the wait ends without one.
        DralatiaAPI onePoll = new DralatiaAPI(node.writeProperties("firstPollingTimes", "1", "secondPollingTimes", "0", "resendTime", "1"));
        // When the budget runs out, the send returns -9998 instead of throwing.
        assertEquals(-9998, onePoll.sendTx(transfer(1)).getRawcode());
    }

    @Test
    public void nodeThatIsDownIsMarkedAndSkipped() throws Exception {
        int deadPort;
        // The same free-port approach: node 1 points at a port where nothing listens.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadPort = socket.getLocalPort();
        }
        // Ports are matched to node entries by position, so node 1 uses the dead port and node 2
        // the live one, while both share the live websocket port.
        DralatiaAPI twoNodes = new DralatiaAPI(node.writeProperties("node", "{\"nodes\":[\"127.0.0.1\",\"127.0.0.1\"]}",
                "jsonRpcPort", "[" + deadPort + "," + node.rpcPort + "]", "webSocketPort", "[" + node.wsPort + "," + node.wsPort + "]"));
        // A direct request to node 1 fails with -9999 and a network problem message.
        ReceiptReturn first = twoNodes.getTransactionReceipt("0x0", 1);
        assertEquals(-9999, first.getRawcode());
        assertTrue(first.getError(), first.getError().startsWith("network problem"));
        // Marked down, the node is no longer contacted ...
        assertTrue(twoNodes.getTransactionReceipt("0x0", 1).getError().startsWith("node status problem"));
        // ... and every request without a node chosen goes to the other one.
        for (int i = 0; i < 4; i++) {
            // Four sends without a chosen node all succeed, so none of them went to node 1.
            assertEquals(0, twoNodes.sendTx(transfer(1)).getRawcode());
        }
        // A batch for the node that is down fails its transactions instead of throwing.
        assertFalse(twoNodes.sendBatch(new ArrayList<>(Arrays.asList(transfer(1))),
                new ArrayList<>(Arrays.asList(MethodType.SENDTRANSACTION)), 1, false).get(0).isSuccess());
    }

    @Test
    public void failedReplyWithNothingAfterTheErrorMarkerIsRead() {
        // A -32002 reply whose message ends at the error marker must still parse, as a failure
        // with an empty result.
        SingleValueReturn reply = new SingleValueReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"global\",\"id\":1,"
                + "\"code\":-32002,\"message\":\"invalid transaction error msg:\"}");
        assertFalse(reply.isSuccess());
        assertEquals("", reply.getResult());
    }

    @Test
    public void homomorphicAmountsAreEncryptedAndVerifiedLocally() throws Exception {
        HmKeyPair hmKeys = new HmKeyPair();
        HmPublicKey hmKey = hmKeys.GetPublickey();
        // The receiver's secp256k1 key pair from Bouncy Castle. Its public key encrypts the
        // transfer for the receiver, and its private key checks it.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("secp256k1"));
        KeyPair receiver = generator.generateKeyPair();
        HmEncryptionAPI hm = new HmEncryptionAPI();

        // Pays 30 out of a balance of 100. The result holds the homomorphic transfer and remainder
        // plus an EC-encrypted copy of the transfer, and the null last argument is passed through
        // as is.
        PayerEncryptionReturn paid = hm.PayerEncryption(BigInteger.valueOf(30), BigInteger.valueOf(100), hmKey,
                (ECPublicKey) receiver.getPublic(), null);
        BigInteger all = HmCryptor.HmEnCryption(BigInteger.valueOf(100), hmKey);
        // NodeVerify accepts transfer plus remainder against the encrypted total, 30 + 70 against
        // 100. It rejects 30 + 30.
        assertTrue(hm.NodeVerify(paid.getHmtransferAmount(), paid.getHmRemainAmount(), all, hmKey));
        assertFalse(hm.NodeVerify(paid.getHmtransferAmount(), paid.getHmtransferAmount(), all, hmKey));
        // Only the receiver's own private key confirms that the EC copy matches the homomorphic
        // amount; any other key fails.
        assertTrue(hm.ReceiverVerify(paid.getHmtransferAmount(), paid.getEccTransferAmount(), (ECPrivateKey) receiver.getPrivate(), hmKey));
        ECPrivateKey other = (ECPrivateKey) generator.generateKeyPair().getPrivate();
        assertFalse(hm.ReceiverVerify(paid.getHmtransferAmount(), paid.getEccTransferAmount(), other, hmKey));
    }

    @Test
    public void homomorphicAmountsAreEncryptedAndCheckedByTheNode() throws Exception {
        // The node encrypts a transfer of 30 out of 100 and returns its public key's n and g as
        // decimal strings, so the local NodeVerify can check its result.
        JSONObject encrypted = JSONObject.fromObject(api.encryptoMessage(100, 30, "").getResult());
        JSONObject key = encrypted.getJSONObject("hmPublicKey");
        HmPublicKey nodeKey = new HmPublicKey(new BigInteger(key.getString("n")), new BigInteger(key.getString("g")));
        BigInteger transfer = new BigInteger(encrypted.getString("hmTransferAmount"));
        assertTrue(new HmEncryptionAPI().NodeVerify(transfer, new BigInteger(encrypted.getString("hmRemainAmount")),
                new BigInteger(encrypted.getString("hmAllAmount")), nodeKey));

        // Both entries carry the same ciphertext of 30, so the check with 30 passes and the one
        // with 31 fails. The failing ciphertext is reported as invalidHmValue.
        JSONObject checked = JSONObject.fromObject(api.checkHmValue(new ArrayList<>(Arrays.asList(30, 31)),
                new ArrayList<>(Arrays.asList(transfer.toString(), transfer.toString())), "").getResult());
        assertEquals("[true,false]", checked.getJSONArray("checkResult").toString());
        assertEquals(transfer.toString(), checked.getString("invalidHmValue"));
    }
}
