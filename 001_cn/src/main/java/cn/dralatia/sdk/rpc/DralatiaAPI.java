package cn.dralatia.sdk.rpc;

import cn.dralatia.sdk.Handler.AsyncHandler;
import cn.dralatia.sdk.HttpRequestManager.HttpRequestManager;
import cn.dralatia.sdk.crypto.Algo;
import cn.dralatia.sdk.crypto.ECKey;
import cn.dralatia.sdk.crypto.ECPriv;
import cn.dralatia.sdk.crypto.EncryptKey;
import cn.dralatia.sdk.crypto.EncryptoUtils;
import cn.dralatia.sdk.crypto.Version;
import cn.dralatia.sdk.exception.APIProException;
import cn.dralatia.sdk.exception.CertPathException;
import cn.dralatia.sdk.exception.CompileException;
import cn.dralatia.sdk.exception.ParamErrorException;
import cn.dralatia.sdk.exception.PwdException;
import cn.dralatia.sdk.rpc.Transaction.Transaction;
import cn.dralatia.sdk.rpc.account.Account;
import cn.dralatia.sdk.rpc.base.APIRequest;
import cn.dralatia.sdk.rpc.base.APIType;
import cn.dralatia.sdk.rpc.base.MethodType;
import cn.dralatia.sdk.rpc.base.RPCVersion;
import cn.dralatia.sdk.rpc.cert.TCertPool;
import cn.dralatia.sdk.rpc.function.FunctionDecode;
import cn.dralatia.sdk.rpc.params.ArrayParam;
import cn.dralatia.sdk.rpc.params.BooleanParam;
import cn.dralatia.sdk.rpc.params.IntParams;
import cn.dralatia.sdk.rpc.params.JsonParams;
import cn.dralatia.sdk.rpc.params.KeyIntegerParams;
import cn.dralatia.sdk.rpc.params.KeyValueParams;
import cn.dralatia.sdk.rpc.params.Params;
import cn.dralatia.sdk.rpc.params.ParamsFactory;
import cn.dralatia.sdk.rpc.params.QueryTxParams;
import cn.dralatia.sdk.rpc.params.StringParams;
import cn.dralatia.sdk.rpc.returns.BlockNumReturn;
import cn.dralatia.sdk.rpc.returns.BlockReturn;
import cn.dralatia.sdk.rpc.returns.CompileReturn;
import cn.dralatia.sdk.rpc.returns.NodeInfoReturn;
import cn.dralatia.sdk.rpc.returns.ReceiptReturn;
import cn.dralatia.sdk.rpc.returns.SingleValueReturn;
import cn.dralatia.sdk.rpc.returns.StatusReturn;
import cn.dralatia.sdk.rpc.returns.StdReturn;
import cn.dralatia.sdk.rpc.returns.TPSReturn;
import cn.dralatia.sdk.rpc.utils.ByteUtil;
import cn.dralatia.sdk.sm.sm2.SM2Facade;
import cn.dralatia.sdk.websocket.EventListener;
import cn.dralatia.sdk.websocket.WebSocketAsyncHandler;
import cn.dralatia.sdk.websocket.WebsocketConnect;
import cn.dralatia.sdk.websocket.returns.SubscriptionReturn;
import cn.dralatia.sdk.websocket.type.WebSocketEvent;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * About Dralatia api
 */
public class DralatiaAPI {
    private static Logger logger = Logger.getLogger(DralatiaAPI.class);
    /**
     * volatile is required for the double-checked locking in getInstance. Without it, another
     * thread could see a reference before construction has finished.
     */
    private static volatile DralatiaAPI singletonDralatiaAPI;
    private HttpRequestManager httpRM;
    private String namespace;
    private WebsocketConnect websocketConnect = new WebsocketConnect();

    private int firstPollingInterval;
    private int firstPollingTimes;
    private int secondPollingInterval;
    private int secondPollingTimes;
    private int resendTimes;
    private int reConnectTime;

    private String nodeUrl;
    private String singleNodeUrl; // 单节点的 url, 在 snapshot 和 archive 相关 API 时使用
    private String jsonRpcPort;
    private String webSocketPort;
    private boolean sendTcert;
    private boolean isHttps;
    //以下三个值 of HttpRequestManager
    private int readTimeoutInHttpRm;
    private int writeTimeoutInHttpRm;
    private int connectTimeoutInHttpRm;

    //以下三个值 of WebSocket
    private int readTimeoutInWebsocket;
    private int writeTimeoutInWebsocket;
    private int connectTimeoutInWebsocket;

    private int heartbeatInterval;

    /**
     * 根据配置初始化httpRM
     */
    public DralatiaAPI(ApiProperities apiProperities) throws Exception {
        init(apiProperities);
    }

    /**
     * 默认配置项来获得HyperchainAPI，用于单例模式
     *
     * @throws Exception DralatiaAPI的构造时，读取配置文件可能引发Exception 暂定为file找不到Exception
     */
    public DralatiaAPI() throws Exception {
        ApiProperities apiProperities = new ApiProperities("hpc.properties");
        init(apiProperities);
    }

    /**
     * Get the SDK instance if it exists, or init a new SDK
     *
     * @return {@link DralatiaAPI}
     * @throws Exception Exception when init
     */
    public static DralatiaAPI getInstance() throws Exception {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each building one.
        if (singletonDralatiaAPI == null) {
            synchronized (DralatiaAPI.class) {
                if (singletonDralatiaAPI == null) {
                    // The singleton always comes from hpc.properties. Instances built through the
                    // other constructors are separate and never stored here.
                    singletonDralatiaAPI = new DralatiaAPI();
                }
            }
        }
        return singletonDralatiaAPI;
    }

    /**
     * 构造函数，用于配置是否发送Ecert，需要配置证书路径
     *
     * @param ecertPath      证书路径
     * @param ecertPriPath   证书私钥路径
     * @param uniquePrivPath 唯一标识私钥路径
     * @param uniquePubPath  唯一标识公钥路径
     * @throws Exception 证书文件读写产生exception
     */
    public DralatiaAPI(String ecertPath, String ecertPriPath, String uniquePrivPath, String uniquePubPath) throws Exception {
        // Only the four certificate paths are overridden. Whether they are used still depends on
        // the sendTcert setting read from hpc.properties.
        ApiProperities apiProperities = new ApiProperities("hpc.properties");
        apiProperities.setEcertPath(ecertPath);
        apiProperities.setEcertPriPath(ecertPriPath);
        apiProperities.setUniquePrivPath(uniquePrivPath);
        apiProperities.setUniquePubPath(uniquePubPath);

        init(apiProperities);
    }

    public DralatiaAPI(String path) throws Exception {
        ApiProperities apiProperities = new ApiProperities(path);
        init(apiProperities);
    }

    /**
     * Every constructor funnels through here. A failed check throws out of the constructor, so no
     * half-configured instance reaches the caller.
     */
    private void init(ApiProperities apiProperities) throws Exception {
        if (apiProperities == null) {
            throw new APIProException(1, null);
        }
        try {
            sendTcert = apiProperities.getSendTcert();
            firstPollingInterval = apiProperities.getFirstPollingInterval();
            firstPollingTimes = apiProperities.getFirstPollingTimes();
            secondPollingInterval = apiProperities.getSecondPollingInterval();
            secondPollingTimes = apiProperities.getSecondPollingTimes();
            resendTimes = apiProperities.getResendTimes();
            reConnectTime = apiProperities.getReConnectTime();
            namespace = apiProperities.getNamespace();
            isHttps = apiProperities.isHttps();
            // Negative values are rejected, but zero is allowed. A zero count skips that polling
            // stage or, for resendTimes, sending altogether.
            if (firstPollingInterval < 0) {
                throw new ParamErrorException(1, "Param firstPollingInterval must greater than or equal to 0！", null);
            }
            if (firstPollingTimes < 0) {
                throw new ParamErrorException(1, "Param firstPollingTimes must greater than or equal to 0！", null);
            }
            if (secondPollingInterval < 0) {
                throw new ParamErrorException(1, "Param secondPollingInterval must greater than or equal to 0！", null);
            }
            if (secondPollingTimes < 0) {
                throw new ParamErrorException(1, "Param secondPollingTimes must greater than or equal to 0！", null);
            }
            if (resendTimes < 0) {
                throw new ParamErrorException(1, "Param resendTimes must greater than or equal to 0！", null);
            }
            // A missing or empty namespace falls back to "global". All request envelopes and
            // synthetic receipts use this field.
            if (namespace == null || namespace.equals("")) {
                namespace = "global";
            }
            jsonRpcPort = apiProperities.getJsonRpcPort();
            webSocketPort = apiProperities.getWebSocketPort();
            String node = apiProperities.getNode();
            // The node setting must be a JSON object with a "nodes" member. A missing member makes
            // JSONObject.getString throw, and init logs and rethrows it.
            JSONObject nodes = JSONObject.fromObject(node);
            nodeUrl = nodes.getString("nodes");
            String tlsca = apiProperities.getTlsca();
            String tlspeerCert = apiProperities.getTlspeerCert();
            String tlspeerPriv = apiProperities.getTlspeerPriv();
            readTimeoutInHttpRm = apiProperities.getReadTimeoutInHttpRm();
            writeTimeoutInHttpRm = apiProperities.getWriteTimeoutInHttpRm();
            connectTimeoutInHttpRm = apiProperities.getConnectTimeoutInHttpRm();

            readTimeoutInWebsocket = apiProperities.getReadTimeoutInWebsocket();
            writeTimeoutInWebsocket = apiProperities.getWriteTimeoutInWebsocket();
            connectTimeoutInWebsocket = apiProperities.getConnectTimeoutInWebsocket();
            heartbeatInterval = apiProperities.getHeartbeatInterval();

            // Without tcert the four certificate paths and the CFCA flag are never read, even when
            // they are set.
            if (!sendTcert) {
                httpRM = new HttpRequestManager(nodeUrl, jsonRpcPort, webSocketPort, namespace, firstPollingInterval, firstPollingTimes,
                        secondPollingInterval, secondPollingTimes, reConnectTime, isHttps, tlsca, tlspeerCert, tlspeerPriv,
                        readTimeoutInHttpRm, writeTimeoutInHttpRm, connectTimeoutInHttpRm);
            } else {
                boolean useCFCA = apiProperities.useCFCA();
                String ecertPath = apiProperities.getEcertPath();
                String ecertPriPath = apiProperities.getEcertPriPath();
                String uniquePrivPath = apiProperities.getUniquePrivPath();
                String uniquePubPath = apiProperities.getUniquePubPath();
                //判断证书路径是否为空
                if (ecertPath == null || ecertPath.equals("")) {
                    throw new CertPathException(1, "Ecert Path is null,please check ecertpath!", null);
                }
                //判断私钥路径是否为空
                if (ecertPriPath == null || ecertPriPath.equals("")) {
                    throw new CertPathException(1, "Ecert PrivateKey Path is null,please check ecert private Key!", null);
                }
                if (uniquePrivPath == null || uniquePrivPath.equals("")) {
                    throw new CertPathException(1, "Unique privateKey path is null,please check unique private Key!", null);
                }
                if (uniquePubPath == null || uniquePubPath.equals("")) {
                    throw new CertPathException(1, "Unique publicKey path is null,please check unique public Key!", null);
                }
                //从本地获取证书文件
                TCertPool tcertPool = new TCertPool(ecertPath, ecertPriPath, uniquePrivPath, uniquePubPath);
                //初始化httpRequestManager方法
                httpRM = new HttpRequestManager(nodeUrl, jsonRpcPort, webSocketPort, namespace, tcertPool, firstPollingInterval, firstPollingTimes,
                        secondPollingInterval, secondPollingTimes, reConnectTime, isHttps, tlsca, tlspeerCert, tlspeerPriv, useCFCA,
                        readTimeoutInHttpRm, writeTimeoutInHttpRm, connectTimeoutInHttpRm);
            }
        } catch (Exception e) {
            // Logged and rethrown as the same object, so callers still see the original exception
            // type.
            logger.error("init DralatiaAPI error ", e);
            throw e;
        }


    }


    /**
     * reset the default namespace
     *
     * @param namespace namespace
     */
    public void setNamespace(String namespace) {
        // Both copies must change together. This one feeds the request envelopes built here, and
        // the manager keeps its own copy.
        this.namespace = namespace;
        httpRM.setNamespace(namespace);
    }

    public SingleValueReturn getTx(String start, String end) {
        QueryTxParams queryTxParams = new QueryTxParams(start, end);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getTransactions", ParamsFactory.getParams(queryTxParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));

    }

    /**
     * get discard transactions
     *
     * @return discard transactions
     */
    public SingleValueReturn getDiscardTx() {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getDiscardTransactions", ParamsFactory.getParams(), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));

    }

    /**
     * obtain the information transcations based on transaction hash
     *
     * @param txHash transaction hash
     * @return transaction information
     * {
     * "jsonrpc": "2.0",
     * "id": 4,
     * "namespace":"global",
     * "result": {
     * "timestamp": 1496106463,
     * "from": "0xca0d16982698769c343accf5e6e095befd7a2033",
     * "to": "0x000000000000000000000000000000000000000c",
     * "value": "0x0",
     * "execTimestamp": 1496106463,
     * "nodeId": 0,
     * "invalid": false,
     * "invalidMsg": "",
     * "txType": 1,
     * "opcode": 2,
     * "payload": "0xF89D8072768226938650405DD339D632BBF4B435F956C3CBB277ED7EB48B989200A4A0678FA8CE6F4491BDEBD0EBA3BF292257EC0A7719F32657FE8D5ECD317FC743A0440859A024E017467E169A9D71B921D521DB6CA49717211C22CE42CA35CC17B8193A0E327CD100191E8BC7E87BF47AD3BA3F89C6B28834DC560BA07BCA45E39CEE2",
     * "txHash": "0xa5d336e2a613b8c70ea87071f28c1f8e093b2b804780b85878a0a721f68edcae",
     * "blockHash": "0x7d45c74f62810a3098941e846f1a2c1fd92b69a8e2f0bdb0a5c5c13471375996",
     * "blockNumber": 322,
     * "index": 0
     * }
     * }
     */
    public SingleValueReturn getTxByHash(String txHash) {
        return getTxByHash(txHash, 0, false);
    }

    public SingleValueReturn getTxByHash(String txHash, int id, boolean isPrivateTx) {
        StringParams stringParams = new StringParams(txHash);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, isPrivateTx ? "getPrivateTransactionByHash" : "getTransactionByHash", ParamsFactory.getParams(stringParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, id));
    }

    /**
     * get transactions by tianssion list hash
     *
     * @param txHashList transaction hash list
     * @return list of transactions
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": [
     * {
     * "timestamp": 1496106463,
     * "from": "0xca0d16982698769c343accf5e6e095befd7a2033",
     * "to": "0x000000000000000000000000000000000000000c",
     * "value": "0x0",
     * "execTimestamp": 1496106463,
     * "nodeId": 0,
     * "invalid": false,
     * "invalidMsg": "",
     * "txType": 1,
     * "opcode": 2,
     * "payload": "0xF89D8072768226938650405DD339D632BBF4B435F956C3CBB277ED7EB48B989200A4A0678FA8CE6F4491BDEBD0EBA3BF292257EC0A7719F32657FE8D5ECD317FC743A0440859A024E017467E169A9D71B921D521DB6CA49717211C22CE42CA35CC17B8193A0E327CD100191E8BC7E87BF47AD3BA3F89C6B28834DC560BA07BCA45E39CEE2",
     * "txHash": "0xa5d336e2a613b8c70ea87071f28c1f8e093b2b804780b85878a0a721f68edcae",
     * "blockHash": "0x7d45c74f62810a3098941e846f1a2c1fd92b69a8e2f0bdb0a5c5c13471375996",
     * "blockNumber": 322,
     * "index": 0
     * },
     * {
     * "timestamp": 1496106463,
     * "from": "0xca0d16982698769c343accf5e6e095befd7a2033",
     * "to": "0x000000000000000000000000000000000000000c",
     * "value": "0x0",
     * "execTimestamp": 1496106463,
     * "nodeId": 0,
     * "invalid": false,
     * "invalidMsg": "",
     * "txType": 1,
     * "opcode": 2,
     * "payload": "0xF89D8072768226938650405DD339D632BBF4B435F956C3CBB277ED7EB48B989200A4A0678FA8CE6F4491BDEBD0EBA3BF292257EC0A7719F32657FE8D5ECD317FC743A0440859A024E017467E169A9D71B921D521DB6CA49717211C22CE42CA35CC17B8193A0E327CD100191E8BC7E87BF47AD3BA3F89C6B28834DC560BA07BCA45E39CEE2",
     * "txHash": "0xa5d336e2a613b8c70ea87071f28c1f8e093b2b804780b85878a0a721f68edcae",
     * "blockHash": "0x7d45c74f62810a3098941e846f1a2c1fd92b69a8e2f0bdb0a5c5c13471375996",
     * "blockNumber": 322,
     * "index": 0
     * }
     * ]
     * }
     */
    public SingleValueReturn getBatchTxByHash(ArrayList<String> txHashList) {
        // 拼装 Json 格式 payload
        ArrayParam<String> arrayParam = new ArrayParam<>(txHashList);
        // The node reads the hash list under the "hashes" key, not as bare positional params.
        JsonParams jsonParams = new JsonParams("hashes", arrayParam);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getBatchTransactions", ParamsFactory.getParams(new JsonParams[]{jsonParams}), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));

    }

    /**
     * get transaction count according to start and end time
     *
     * @param startTime start time
     * @param endTime   end time
     * @return tranasaction Count
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": 123
     * }
     */
    public SingleValueReturn getTxsCountByTime(BigInteger startTime, BigInteger endTime) {
        KeyIntegerParams kvParams = new KeyIntegerParams("startTime", startTime);
        kvParams.addKeyValue("endTime", endTime);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getTransactionsCountByTime", ParamsFactory.getParams(kvParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));

    }

    /**
     * get transaction by block hash and index
     *
     * @param blkHash block hash
     * @param index   index
     * @return transaction
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": {
     * "timestamp": 1496106463,
     * "from": "0xca0d16982698769c343accf5e6e095befd7a2033",
     * "to": "0x000000000000000000000000000000000000000c",
     * "value": "0x0",
     * "execTimestamp": 1496106463,
     * "nodeId": 0,
     * "invalid": false,
     * "invalidMsg": "",
     * "txType": 1,
     * "opcode": 2,
     * "payload": "0xF89D8072768226938650405DD339D632BBF4B435F956C3CBB277ED7EB48B989200A4A0678FA8CE6F4491BDEBD0EBA3BF292257EC0A7719F32657FE8D5ECD317FC743A0440859A024E017467E169A9D71B921D521DB6CA49717211C22CE42CA35CC17B8193A0E327CD100191E8BC7E87BF47AD3BA3F89C6B28834DC560BA07BCA45E39CEE2",
     * "txHash": "0xa5d336e2a613b8c70ea87071f28c1f8e093b2b804780b85878a0a721f68edcae",
     * "blockHash": "0x7d45c74f62810a3098941e846f1a2c1fd92b69a8e2f0bdb0a5c5c13471375996",
     * "blockNumber": 322,
     * "index": 0
     * }
     * }
     */
    public SingleValueReturn getTxByBlkHashAndIdx(String blkHash, int index) {
        StringParams blkHashParam = new StringParams(blkHash);
        // The index is sent as a decimal string, e.g. 3 becomes "3".
        StringParams indexParam = new StringParams(String.valueOf(index));
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getTransactionByBlockHashAndIndex", ParamsFactory.getParams(blkHashParam, indexParam), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get transaction by blockNum and index
     *
     * @param blkNumber blockNum
     * @param index     index
     * @return transaction
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": {
     * "timestamp": 1496106463,
     * "from": "0xca0d16982698769c343accf5e6e095befd7a2033",
     * "to": "0x000000000000000000000000000000000000000c",
     * "value": "0x0",
     * "execTimestamp": 1496106463,
     * "nodeId": 0,
     * "invalid": false,
     * "invalidMsg": "",
     * "txType": 1,
     * "opcode": 2,
     * "payload": "0xF89D8072768226938650405DD339D632BBF4B435F956C3CBB277ED7EB48B989200A4A0678FA8CE6F4491BDEBD0EBA3BF292257EC0A7719F32657FE8D5ECD317FC743A0440859A024E017467E169A9D71B921D521DB6CA49717211C22CE42CA35CC17B8193A0E327CD100191E8BC7E87BF47AD3BA3F89C6B28834DC560BA07BCA45E39CEE2",
     * "txHash": "0xa5d336e2a613b8c70ea87071f28c1f8e093b2b804780b85878a0a721f68edcae",
     * "blockHash": "0x7d45c74f62810a3098941e846f1a2c1fd92b69a8e2f0bdb0a5c5c13471375996",
     * "blockNumber": 322,
     * "index": 0
     * }
     * }
     */
    public SingleValueReturn getTxByBlkNumAndIdx(int blkNumber, int index) {
        // The int is turned into its decimal text and passed to the String overload.
        return getTxByBlkNumAndIdx(String.valueOf(blkNumber), index);
    }

    public SingleValueReturn getTxByBlkNumAndIdx(String blkNumber, int index) {
        StringParams blkNumberParam = new StringParams(blkNumber);
        StringParams indexParam = new StringParams(String.valueOf(index));
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getTransactionByBlockNumberAndIndex", ParamsFactory.getParams(blkNumberParam, indexParam), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * send tranasction to the blockchain
     *
     * @param transaction transaction
     * @return return result
     * @throws InterruptedException InterruptedException
     */
    public ReceiptReturn sendTx(Transaction transaction) throws InterruptedException {
        return sendTx(transaction, null);
    }

    @Deprecated
    public ReceiptReturn sendTx(Transaction transaction, String specificUrl) throws InterruptedException {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, transaction.isPrivateTx() ? "sendPrivateTransaction" : "sendTransaction", ParamsFactory.getParams(transaction), 1);
        logger.debug("[send_signedTransaction] 签名后交易： " + apiRequest.serialize());
        // Simulated transactions make exactly one request with no resend and no polling. The
        // node's reply is wrapped directly as the receipt.
        if (transaction.isSimulate()) {
            return new ReceiptReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, specificUrl));
        }
        // Resend returns null when every attempt ran out without a receipt. That case becomes the
        // -9998 receipt below.
        ReceiptReturn receiptReturn = Resend(apiRequest, specificUrl, transaction.isPrivateTx());
        if (receiptReturn != null) {
            return receiptReturn;
        }
        // Synthetic failure receipt with id "-1", in the same JSON shape as a node reply, so
        // callers can read its code and message the same way.
        return new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + "-9998" + "\",\"message\":\"" + "cannot get transication, request failed" + "\"}");
    }

    /**
     * 指定 node 进行签名后交易的发送
     *
     * @param transaction 签名后的交易
     * @param id          node id
     * @return 交易回执
     * @throws InterruptedException InterruptedException
     */
    public ReceiptReturn sendTx(Transaction transaction, int id) throws InterruptedException {
        // id is 1-based here: id 1 selects nodes.get(0).
        return sendTx(transaction, httpRM.nodes.get(id - 1).Url);
    }


    /**
     * send batch transactions to blockchain
     *
     * @param transactions batch transactions
     * @param methodTypes  specify for transaction types, such as "sendTransaction", "sendPrivateTransaction"
     * @return a list of return information of transactions
     * @throws ParamErrorException  ParamErrorException
     * @throws InterruptedException InterruptedException
     */
    public ArrayList<ReceiptReturn> sendBatch(ArrayList<Transaction> transactions, ArrayList<MethodType> methodTypes) throws InterruptedException, ParamErrorException {
        return sendBatch(transactions, methodTypes, null, false);
    }

    @Deprecated
    public ArrayList<ReceiptReturn> sendBatch(ArrayList<Transaction> transactions, ArrayList<MethodType> methodTypes, String specificUrl, boolean isPrivateTx) throws InterruptedException, ParamErrorException {
        // The two lists are paired by position, so a size mismatch is rejected before anything is
        // sent.
        if (transactions.size() != methodTypes.size()) {
            throw new ParamErrorException(0, "Array size does not match !", null);
        } else {
            //StringBuilder 拼Batch 的请求
            StringBuilder resultRequest = new StringBuilder("[");
            // Request ids come from ++indexId and run 1..n, e.g. ids 1, 2, 3 for three
            // transactions. methodTypes.get(indexId) is read before the increment, so it picks the
            // same position as i.
            int indexId = 0;
            boolean[] txSimulate = new boolean[transactions.size()];
            for (int i = 0; i < transactions.size(); i++) {
                APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, methodTypes.get(indexId).getMethodType(), methodTypes.get(indexId).getTypeString(), ParamsFactory.getParams(transactions.get(i)), ++indexId);
                resultRequest.append(apiRequest.serialize());
                resultRequest.append(",");
                txSimulate[i] = transactions.get(i).isSimulate();
            }
            // Overwrites the trailing comma, e.g. "[a,b," becomes "[a,b]". This needs at least one
            // transaction in the list.
            resultRequest.setCharAt(resultRequest.length() - 1, ']');
            logger.debug("[send_signedTransactions] 签名后交易： " + resultRequest.toString());
            // null here means every resend round hit a connection failure, or resendTimes is 0.
            ReceiptReturn[] receiptReturn = sendBatchTx(resultRequest.toString(), transactions.size(), txSimulate, specificUrl, isPrivateTx);
            if (receiptReturn != null) {
                return new ArrayList<ReceiptReturn>(Arrays.asList(receiptReturn));
            }
            receiptReturn = new ReceiptReturn[transactions.size()];
            //批处理请求失败时，为每笔交易生成失败回执
            for (int i = 0; i < transactions.size(); i++) {
                // Failure receipts reuse ids i + 1, so they line up with the ids the batch request
                // used.
                receiptReturn[i] = new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"id\":\"" + (i+1) + "\",\"code\":-9998,\"message\":\"FAILURE\",\"result\":\"\"}");
            }
            return new ArrayList<ReceiptReturn>(Arrays.asList(receiptReturn));
        }
    }

    /**
     * 批量发送交易，并指定 node 发送
     *
     * @param transactions 交易信息
     * @param methodTypes  交易类型
     * @param id           指定节点id
     * @param isPrivateTx  隐私交易标志位
     * @return 回执列表
     * @throws InterruptedException InterruptedException
     * @throws ParamErrorException  ParamErrorException
     */
    public ArrayList<ReceiptReturn> sendBatch(ArrayList<Transaction> transactions, ArrayList<MethodType> methodTypes, int id, boolean isPrivateTx) throws InterruptedException, ParamErrorException {
        return sendBatch(transactions, methodTypes, httpRM.nodes.get(id - 1).Url, isPrivateTx);
    }


    /**
     * send tarnscation asynchronous
     *
     * @param transaction  transaction
     * @param specificUrl  specificUrl
     * @return A FutureTask is returned immediately when called sendAsyncTx.
     * Call the FutureTask.get() method when the process needs to listen to the response and process the data
     */
    public FutureTask sendAsyncTx(Transaction transaction, String specificUrl) {
        // Each call creates a fresh thread with no pooling. An exception from sendTx surfaces from
        // futureTask.get() wrapped in an ExecutionException.
        Callable<StdReturn> callable = new Callable<StdReturn>() {
            @Override
            public StdReturn call() throws Exception {
                return sendTx(transaction, specificUrl);
            }
        };
        FutureTask<StdReturn> futureTask = new FutureTask<StdReturn>(callable);
        new Thread(futureTask).start();
        return futureTask;
    }

    @Deprecated
    public FutureTask sendAysncTx(Transaction transaction) {
        return sendAsyncTx(transaction, (String) null);
    }

    /**
     * 签名后发送交易  异步方法  不阻塞 内部起线程sendTx完成   同@sendTx
     *
     * @param transaction 交易信息
     * @return 异步task，执行结果通过FutureTask.get()返回
     */
    public FutureTask sendAsyncTx(Transaction transaction) {
        return sendAsyncTx(transaction, (String) null);
    }

    /**
     * 指定 node 发送签名后交易
     *
     * @param transaction 交易内容
     * @param id          node id
     * @return 异步task，执行结果通过FutureTask.get()返回
     */
    public FutureTask sendAsyncTx(Transaction transaction, int id) {
        return sendAsyncTx(transaction, httpRM.nodes.get(id - 1).Url);
    }


    /**
     * send asynchronous transactions to the blockchain，
     * if the send is successful, the onSuccess function is invoked, and the return information is in ReceiptReturn;
     * if the send fails, the onFailed function is invoked
     *
     * @param transaction transaction
     * @param callBack the asynchronous callback method summarizes the result of sendTx
     * @param specificUrl the address of the node the signed transaction is sent to
     */
    @Deprecated
    public void sendAsyncTx(Transaction transaction, AsyncHandler callBack, String specificUrl) {
        // The callback form sends once and does not go through Resend. Polling happens later
        // inside the HTTP callback.
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, transaction.isPrivateTx() ? "sendPrivateTransaction" : "sendTransaction", ParamsFactory.getParams(transaction), 1);
        logger.debug("[send_signedTransaction] 签名后交易： " + apiRequest.serialize());
        asyncHandle(apiRequest, transaction, callBack, specificUrl);
    }

    @Deprecated
    public void sendAysncTx(Transaction transaction, AsyncHandler callBack) {
        sendAsyncTx(transaction, callBack, null);
    }

    /**
     * 调用 sendAsyncTx 方法后会立即返回, 结果通过回调函数返回
     *
     * @param transaction 交易内容
     * @param callBack    回调函数
     */
    public void sendAsyncTx(Transaction transaction, AsyncHandler callBack) {
        sendAsyncTx(transaction, callBack, null);
    }

    /**
     * 调用 sendAsyncTx 方法后会立即返回, 结果通过回调函数返回
     *
     * @param transaction 交易内容
     * @param callBack    回调函数
     * @param id          node id
     */
    public void sendAsyncTx(Transaction transaction, AsyncHandler callBack, int id) {
        sendAsyncTx(transaction, callBack, httpRM.nodes.get(id - 1).Url);
    }

    /**
     * get the average time for a period of blocks
     *
     * @param from from
     * @param to   to
     * @return The average time consumed for the transaction to complete the consensus, unit: nanosecond
     */
    public SingleValueReturn getTxAvgTimeByBlkNum(int from, int to) {
        return getTxAvgTimeByBlkNum(String.valueOf(from), String.valueOf(to));
    }

    /**
     * get the average time for a period of blocks
     *
     * @param from from
     * @param to   to
     * @return The average time consumed for the transaction to complete the consensus, unit: nanosecond
     */
    public SingleValueReturn getTxAvgTimeByBlkNum(String from, String to) {
        KeyValueParams kvParams = new KeyValueParams("from", from);
        kvParams.addKeyValue("to", to);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getTxAvgTimeByBlockNumber", ParamsFactory.getParams(kvParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get receipt according to transaction hash
     *
     * @param txHash transaction hash
     * @return return the transaction receipt
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": {
     * "blockNumber": 2146,
     * "blockHash": "05d032d6b88320b78b6cb0e009122b28f767dccbd4463576dc607e033dd73f90",
     * "txHash": "0xa927d96e64db0ddeea253b16c033fe5ed439e188456dccc5d305a9803134b94a",
     * "index": 0,
     * "from": "0x1b1f2b32dacfa2044bfbdf14c29eb627aa94f4a1",
     * "to": "0x000000000000000000000000000000000000000c",
     * "gasUsed": 0,
     * "cumulativeGasUsed": 0,
     * "contractAddress": "",
     * "ret": "0x",
     * "log": null,
     * "status": 1
     * }
     * }
     */
    public ReceiptReturn getTransactionReceipt(String txHash) {
        return getTransactionReceipt(txHash, null, false);
    }

    /**
     * 指定 url 获取交易回执
     *
     * @param TxHash      交易哈希
     * @param specificUrl specificUrl
     * @return 交易回执
     */
    @Deprecated
    public ReceiptReturn getTransactionReceipt(String TxHash, String specificUrl) {
        return getTransactionReceipt(TxHash, specificUrl, false);
    }

    /**
     * 指定 url 和隐私交易标志位 获取交易回执
     *
     * @param TxHash      交易 hash
     * @param specificUrl 指定 node url
     * @param isPrivateTx 隐私交易标志位
     * @return 交易回执
     */
    @Deprecated
    public ReceiptReturn getTransactionReceipt(String TxHash, String specificUrl, boolean isPrivateTx) {
        StringParams stringParams = new StringParams(TxHash);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, isPrivateTx ? "getPrivateTransactionReceipt" : "getTransactionReceipt", ParamsFactory.getParams(stringParams), 1);
        return new ReceiptReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, specificUrl));
    }

    /**
     * 指定 node 和隐私标志位，根据交易 hash 获取交易回执信息
     *
     * @param txHash      交易 hash， isPrivateTx
     * @param id          node id
     * @param isPrivateTx 隐私交易标志位
     * @return 交易回执
     */
    public ReceiptReturn getTransactionReceipt(String txHash, int id, boolean isPrivateTx) {
        return getTransactionReceipt(txHash, httpRM.nodes.get(id - 1).Url, isPrivateTx);
    }

    /**
     * 指定 node 根据交易 hash 获取交易回执信息
     *
     * @param txHash 交易 hash
     * @param id     node id
     * @return 交易回执
     */
    public ReceiptReturn getTransactionReceipt(String txHash, int id) {
        return getTransactionReceipt(txHash, httpRM.nodes.get(id - 1).Url, false);
    }

    /**
     * get receipts of a list of transaction hashes
     *
     * @param txHashList txHash list
     * @return return an arraylist of receipt
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": [
     * {
     * "blockNumber": 2146,
     * "blockHash": "05d032d6b88320b78b6cb0e009122b28f767dccbd4463576dc607e033dd73f90",
     * "txHash": "0xa927d96e64db0ddeea253b16c033fe5ed439e188456dccc5d305a9803134b94a",
     * "index": 0,
     * "from": "0x1b1f2b32dacfa2044bfbdf14c29eb627aa94f4a1",
     * "to": "0x000000000000000000000000000000000000000c",
     * "gasUsed": 0,
     * "cumulativeGasUsed": 0,
     * "contractAddress": "",
     * "ret": "0x",
     * "log": null,
     * "status": 1
     * },
     * {
     * "blockNumber": 2146,
     * "blockHash": "05d032d6b88320b78b6cb0e009122b28f767dccbd4463576dc607e033dd73f90",
     * "txHash": "0xa927d96e64db0ddeea253b16c033fe5ed439e188456dccc5d305a9803134b94a",
     * "index": 0,
     * "from": "0x1b1f2b32dacfa2044bfbdf14c29eb627aa94f4a1",
     * "to": "0x000000000000000000000000000000000000000c",
     * "gasUsed": 0,
     * "cumulativeGasUsed": 0,
     * "contractAddress": "",
     * "ret": "0x",
     * "log": null,
     * "status": 1
     * }
     * ]
     * }
     */
    public ArrayList<ReceiptReturn> getBatchTxReceipt(ArrayList<String> txHashList) {
        // 拼装 Json 格式 payload
        ArrayParam<String> param = new ArrayParam<>(txHashList);
        JsonParams jsonParams = new JsonParams("hashes", param);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getBatchReceipt", ParamsFactory.getParams(new JsonParams[]{jsonParams}), 1);
        return ReceiptReturn.getReceipts(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }


    /**
     * get transaction count according to block hash
     *
     * @param blkHash block hash
     * @return the number of transactions contained in the block
     * <p>
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": 0x123
     * }
     */
    public SingleValueReturn getBlkTxCountByHash(String blkHash) {
        StringParams stringParams = new StringParams(blkHash);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getBlockTransactionCountByHash", ParamsFactory.getParams(stringParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get transaction count according to block number
     *
     * @param blkNum block number
     * @return the number of transactions contained in the block
     * <p>
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": 0x123
     * }
     */
    public SingleValueReturn getBlkTxCountByNum(String blkNum) {
        StringParams stringParams = new StringParams(blkNum);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getBlockTransactionCountByNumber", ParamsFactory.getParams(stringParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get the transaction signature hash
     *
     * @param transaction transaction
     * @return the transaction signature hash
     * <p>
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": "0x123"
     * }
     */
    public SingleValueReturn getSignHash(Transaction transaction) {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getSignHash", ParamsFactory.getParams(transaction), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get tranasaction count of current node
     *
     * @return current tranasaction count
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": 123
     * }
     */
    public SingleValueReturn getTxCount() {
        // An empty params list is passed as the literal "[]".
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getTransactionsCount", "[]", 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get tranasaction count of from blockNum to blockNum which have contractAddress in tx
     *
     * @param from            from blockNum tag
     * @param to              to blockNum tag
     * @param contractAddress contractAddress
     * @param txExtra         get tranasaction Count in tag of extra
     * @return current tranasaction count
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": 123
     * }
     */
    public SingleValueReturn getTxCountByContractAddr(String from, String to, String contractAddress, Boolean txExtra) {
        KeyValueParams keyValueParams = new KeyValueParams("from", from);
        keyValueParams.addKeyValue("to", to);
        keyValueParams.addKeyValue("address", contractAddress);
        keyValueParams.addKeyValue("txExtra", txExtra);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getTransactionsCountByContractAddr", ParamsFactory.getParams(keyValueParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));

    }

    /**
     * get tranasaction count of from blockNum to blockNum which have contractAddress and methodID in tx
     *
     * @param from            from blockNum tag
     * @param to              to blockNum tag
     * @param contractAddress contractAddress
     * @param methodID        methodID
     * @return current tranasaction count
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": 123
     * }
     */
    public SingleValueReturn getTxCountByMethodID(String from, String to, String contractAddress, String methodID) {
        KeyValueParams keyValueParams = new KeyValueParams("from", from);
        keyValueParams.addKeyValue("to", to);
        keyValueParams.addKeyValue("address", contractAddress);
        keyValueParams.addKeyValue("methodID", methodID);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getTransactionsCountByMethodID", ParamsFactory.getParams(keyValueParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get tranasactions between start time and end time
     *
     * @param startTime startTime
     * @param endTime   endTime
     * @return tranasaction
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": {
     * "txs":[
     * "timestamp": 1496106463,
     * "from": "0xca0d16982698769c343accf5e6e095befd7a2033",
     * "to": "0x000000000000000000000000000000000000000c",
     * "value": "0x0",
     * "execTimestamp": 1496106463,
     * "nodeId": 0,
     * "invalid": false,
     * "invalidMsg": "",
     * "txType": 1,
     * "opcode": 2,
     * "payload": "0xF89D8072768226938650405DD339D632BBF4B435F956C3CBB277ED7EB48B989200A4A0678FA8CE6F4491BDEBD0EBA3BF292257EC0A7719F32657FE8D5ECD317FC743A0440859A024E017467E169A9D71B921D521DB6CA49717211C22CE42CA35CC17B8193A0E327CD100191E8BC7E87BF47AD3BA3F89C6B28834DC560BA07BCA45E39CEE2",
     * "txHash": "0xa5d336e2a613b8c70ea87071f28c1f8e093b2b804780b85878a0a721f68edcae",
     * "blockHash": "0x7d45c74f62810a3098941e846f1a2c1fd92b69a8e2f0bdb0a5c5c13471375996",
     * "blockNumber": 322,
     * "index": 0
     * }
     * ],
     * "pageNumber": 1
     * }
     * }
     */
    public SingleValueReturn getTxByTime(BigInteger startTime, BigInteger endTime) {
        KeyIntegerParams kvParams = new KeyIntegerParams("startTime", startTime);
        kvParams.addKeyValue("endTime", endTime);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getTransactionsByTime", ParamsFactory.getParams(kvParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get discard tranasaction of from time to time
     *
     * @param startTime startTime
     * @param endTime   endTime
     * @return discard tranasaction
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": {
     * "txs":[
     * "timestamp": 1496106463,
     * "from": "0xca0d16982698769c343accf5e6e095befd7a2033",
     * "to": "0x000000000000000000000000000000000000000c",
     * "value": "0x0",
     * "execTimestamp": 1496106463,
     * "nodeId": 0,
     * "invalid": false,
     * "invalidMsg": "",
     * "txType": 1,
     * "opcode": 2,
     * "payload": "0xF89D8072768226938650405DD339D632BBF4B435F956C3CBB277ED7EB48B989200A4A0678FA8CE6F4491BDEBD0EBA3BF292257EC0A7719F32657FE8D5ECD317FC743A0440859A024E017467E169A9D71B921D521DB6CA49717211C22CE42CA35CC17B8193A0E327CD100191E8BC7E87BF47AD3BA3F89C6B28834DC560BA07BCA45E39CEE2",
     * "txHash": "0xa5d336e2a613b8c70ea87071f28c1f8e093b2b804780b85878a0a721f68edcae",
     * "blockHash": "0x7d45c74f62810a3098941e846f1a2c1fd92b69a8e2f0bdb0a5c5c13471375996",
     * "blockNumber": 322,
     * "index": 0
     * }
     * ],
     * "pageNumber": 1
     * }
     * }
     */
    public SingleValueReturn getDiscardTxByTime(BigInteger startTime, BigInteger endTime) {
        KeyIntegerParams kvParams = new KeyIntegerParams("startTime", startTime);
        kvParams.addKeyValue("endTime", endTime);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getDiscardTransactionsByTime", ParamsFactory.getParams(kvParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }


    /**
     * get next page of transaction
     *
     * @param blkNum          blkNum
     * @param txIndex         txIndex
     * @param minBlkNum       minBlkNumber
     * @param maxBlkNum       maxBlkNumber
     * @param separated       separated
     * @param pageSize        pageSize
     * @param containCurrent  containCurrent
     * @param address         address
     * @return next page of transaction
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": {
     * "txs":[
     * <p>
     * ]
     * }
     * }
     */
    public SingleValueReturn getNextPageTxs(String blkNum, int txIndex, String minBlkNum, String maxBlkNum, int separated, int pageSize, boolean containCurrent, String address) {
        KeyValueParams kvParams = new KeyValueParams("blkNumber", blkNum);
        kvParams.addKeyValue("txIndex", txIndex);
        kvParams.addKeyValue("minBlkNumber", minBlkNum);
        kvParams.addKeyValue("maxBlkNumber", maxBlkNum);
        kvParams.addKeyValue("separated", separated);
        kvParams.addKeyValue("pageSize", pageSize);
        kvParams.addKeyValue("containCurrent", containCurrent);
        kvParams.addKeyValue("address", address);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getNextPageTransactions", ParamsFactory.getParams(kvParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get prev page of transaction
     *
     * @param blkNum          blkNum
     * @param txIndex         txIndex
     * @param minBlkNum       minBlkNumber
     * @param maxBlkNum       maxBlkNumber
     * @param separated       separated
     * @param pageSize        pageSize
     * @param containCurrent  containCurrent
     * @param address         address
     * @return prev page of transaction
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": {
     * "txs":[
     * <p>
     * ]
     * }
     * }
     */
    public SingleValueReturn getPrevPageTxs(String blkNum, int txIndex, String minBlkNum, String maxBlkNum, int separated, int pageSize, boolean containCurrent, String address) {
        KeyValueParams kvParams = new KeyValueParams("blkNumber", blkNum);
        kvParams.addKeyValue("txIndex", txIndex);
        kvParams.addKeyValue("minBlkNumber", minBlkNum);
        kvParams.addKeyValue("maxBlkNumber", maxBlkNum);
        kvParams.addKeyValue("separated", separated);
        kvParams.addKeyValue("pageSize", pageSize);
        kvParams.addKeyValue("containCurrent", containCurrent);
        kvParams.addKeyValue("address", address);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.TRANSACTION, "getPrevPageTransactions", ParamsFactory.getParams(kvParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * 合约编译
     *
     * @param sourceCode 合约代码
     * @return 编译结果
     */
    public CompileReturn compileContract(String sourceCode) {
        StringParams strParams = new StringParams(sourceCode);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, "compileContract", ParamsFactory.getParams(strParams), 1);
        return new CompileReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * Static and independent of any node. It compiles the .java files directly inside sourceDir
     * into destDir and returns destDir on success.
     */
    public static String compileContractJava(String sdkPath, String sourceDir, String destDir) throws ParamErrorException, CompileException {
        if (sdkPath == null || sdkPath.equals("")) {
            throw new ParamErrorException(0, "sdKPath is should not be null", null);
        }
        if (sourceDir == null || sourceDir.equals("")) {
            throw new ParamErrorException(0, "sourceDir is should not be null", null);
        }
        if (destDir == null || destDir.equals("")) {
            throw new ParamErrorException(0, "destDir is should not be null", null);
        }
        List<File> files = new ArrayList<>();
        //获得文件文件夹下的文件
        File source = new File(sourceDir);
        if (!source.isDirectory()) {
            throw new ParamErrorException(0, "sourceDir should be a directory", null);
        }
        // listFiles yields null when the directory cannot be read, and that case is reported
        // together with the empty case.
        File[] fls = source.listFiles();
        if (fls == null || fls.length == 0) {
            throw new ParamErrorException(0, "sourceDir should not be empty !", null);
        }

        // Only direct children are scanned, so sources in subdirectories are not picked up.
        for (File file : fls) {
            String fileName = file.getName();
            //获取文件夹下的java文件。
            if (fileName.length() >= 5 && fileName.substring(fileName.length() - 5).equals(".java")) {
                files.add(file);
            }
        }
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
        Iterable<? extends JavaFileObject> compilationUnits =
                fileManager.getJavaFileObjectsFromFiles(files);
        // sdkPath is given as -sourcepath so that contract sources referring to SDK classes
        // resolve. Class files are written under destDir.
        JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, null,
                Arrays.asList("-sourcepath", sdkPath,
                        "-d", destDir),
                null, compilationUnits);
        // false when any compile error is reported. The exception below is raised only after the
        // file manager has been closed.
        boolean isOk = task.call();
        try {
            fileManager.close();
        } catch (IOException e) {
            // A failure to close is only logged and does not change the compile outcome.
            logger.error(e);
        }
        if (isOk) {
            return destDir;
        } else {
            throw new CompileException(1, "Compile run failed, Please check.", null);

        }
    }

    /**
     * deploy Contract to blockChain
     *
     * @param transaction transaction
     * @return Deploy Contract return
     * @throws InterruptedException InterruptedException
     */
    public ReceiptReturn deployContract(Transaction transaction) throws InterruptedException {
        return deployContract(transaction, null);
    }

    /**
     * 指定 url 部署合约
     *
     * @param transaction 合约信息
     * @param specificUrl 交易发送的节点
     * @return 交易回执
     * @throws InterruptedException InterruptedException
     */
    @Deprecated
    public ReceiptReturn deployContract(Transaction transaction, String specificUrl) throws InterruptedException {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, transaction.isPrivateTx() ? "deployPrivateContract" : "deployContract", ParamsFactory.getParams(transaction), 1);
        // Simulated deployments make one request with no resend and no polling.
        if (transaction.isSimulate()) {
            return new ReceiptReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, specificUrl));

        }
        ReceiptReturn receiptReturn = Resend(apiRequest, specificUrl, transaction.isPrivateTx());
        if (receiptReturn != null) {
            return receiptReturn;
        }
        // Returned when every resend round ran out without a receipt.
        return new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + "-9998" + "\",\"message\":\"" + "deploy timeout, request failed" + "\"}");
    }

    public ReceiptReturn deployContract(Transaction transaction, int id) throws InterruptedException {
        return deployContract(transaction, httpRM.nodes.get(id - 1).Url);
    }


    /**
     * deploy Contract asynchronous，like sendAsyncTx
     *
     * @param transaction transaction
     * @param specificUrl the node that receives the signed transaction
     * @return FutureTask
     */
    @Deprecated
    public FutureTask deployAsyncContract(Transaction transaction, String specificUrl) {
        Callable<StdReturn> callable = new Callable<StdReturn>() {
            //重写call方法，执行计算方法
            public StdReturn call() throws Exception {
                return deployContract(transaction, specificUrl);
            }
        };
        //FutureTask的方法结合实现了异步计算
        FutureTask<StdReturn> futureTask = new FutureTask<StdReturn>(callable);
        //Current Thread start a new thread which runs the futureTask's run method
        new Thread(futureTask).start();
        return futureTask;
    }

    @Deprecated
    public FutureTask deployAysncContract(Transaction transaction) {
        return deployAsyncContract(transaction, (String) null);
    }

    /**
     * deploy Contract asynchronous，like sendAsyncTx
     *
     * @param transaction transaction
     * @return FutureTask
     */
    public FutureTask deployAsyncContract(Transaction transaction) {
        return deployAsyncContract(transaction, (String) null);
    }

    /**
     * deploy Contract asynchronous，like sendAsyncTx
     *
     * @param transaction transaction
     * @param id          node id
     * @return FutureTask
     */
    public FutureTask deployAsyncContract(Transaction transaction, int id) {
        return deployAsyncContract(transaction, httpRM.nodes.get(id - 1).Url);
    }


    /**
     * deploy contract asynchronous with call back
     *
     * @param transaction transaction
     * @param callBack    call back
     * @param specificUrl the url for which node will receive the request
     */
    @Deprecated
    public void deployAsyncContract(Transaction transaction, AsyncHandler callBack, String specificUrl) {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, transaction.isPrivateTx() ? "deployPrivateContract" : "deployContract", ParamsFactory.getParams(transaction), 1);
        logger.debug("[send_signedTransaction] 签名后交易： " + apiRequest.serialize());
        asyncHandle(apiRequest, transaction, callBack, specificUrl);
    }

    @Deprecated
    public void deployAysncContract(Transaction transaction, AsyncHandler callBack) {
        deployAsyncContract(transaction, callBack, null);
    }

    /**
     * deploy contract asynchronous with call back
     *
     * @param transaction transaction
     * @param callBack    call back
     */
    public void deployAsyncContract(Transaction transaction, AsyncHandler callBack) {
        deployAsyncContract(transaction, callBack, null);
    }

    /**
     * deploy contract asynchronous with call back
     *
     * @param transaction transaction
     * @param callBack    call back
     * @param id          node id
     */
    public void deployAsyncContract(Transaction transaction, AsyncHandler callBack, int id) {
        deployAsyncContract(transaction, callBack, httpRM.nodes.get(id - 1).Url);
    }

    /**
     * invoke contract with transaction
     * <p>
     * note that the parameters must be ordered correctly
     *
     * @param transaction transaction
     * @return the receipt of contract
     * @throws InterruptedException InterruptedException
     */
    public ReceiptReturn invokeContract(Transaction transaction) throws InterruptedException {

        return invokeContract(transaction, null);
    }

    @Deprecated
    public ReceiptReturn invokeContract(Transaction transaction, String specificUrl) throws InterruptedException {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, transaction.isPrivateTx() ? "invokePrivateContract" : "invokeContract", ParamsFactory.getParams(transaction), 1);
        if (transaction.isSimulate()) {
            return new ReceiptReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, specificUrl));
        }
        ReceiptReturn receiptReturn = Resend(apiRequest, specificUrl, transaction.isPrivateTx());
        if (receiptReturn != null) {
            return receiptReturn;
        }
        return new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + "-9998" + "\",\"message\":\"" + "invoke timeout, request failed" + "\"}");
    }

    public SingleValueReturn getCode(String address) {
        StringParams stringParams = new StringParams(address);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, "getCode", ParamsFactory.getParams(stringParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    public SingleValueReturn getContractCountByAddr(String address) {
        StringParams stringParams = new StringParams(address);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, "getContractCountByAddr", ParamsFactory.getParams(stringParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    public SingleValueReturn encryptoMessage(int balance, int amount, String invalidHmValue) {
        KeyValueParams kvParams = new KeyValueParams("balance", balance);
        kvParams.addKeyValue("amount", amount);
        kvParams.addKeyValue("invalidHmValue", invalidHmValue);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, "encryptoMessage", ParamsFactory.getParams(kvParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    public SingleValueReturn checkHmValue(ArrayList<Integer> rawValue, ArrayList<String> encryValue, String invalidHmValue) {
        KeyValueParams kvParams = new KeyValueParams("rawValue", rawValue);
        kvParams.addKeyValue("encryValue", encryValue);
        kvParams.addKeyValue("invalidHmValue", invalidHmValue);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, "checkHmValue", ParamsFactory.getParams(kvParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * 指定 node 执行合约调用请求
     *
     * @param transaction tx
     * @param id          node id
     * @return 交易回执
     * @throws InterruptedException InterruptedException
     */
    public ReceiptReturn invokeContract(Transaction transaction, int id) throws InterruptedException {

        return invokeContract(transaction, httpRM.nodes.get(id - 1).Url);
    }


    /**
     * 执行合约，返回交易hash
     *
     * @param specificUrl 发送到的节点地址
     * @return 交易信息
     * webSocket监听交易完成消息，获取交易回执
     * @throws InterruptedException     中断错误
     */
    @Deprecated
    public SingleValueReturn invokeContractReturnTxHash(Transaction transaction, String specificUrl) throws InterruptedException {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, transaction.isPrivateTx() ? "invokePrivateContract" : "invokeContract", ParamsFactory.getParams(transaction), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, specificUrl));
    }

    /**
     * 执行合约，返回交易hash
     *
     * @return 交易信息
     * webSocket监听交易完成消息，获取交易回执
     * @throws InterruptedException     中断错误
     */
    @Deprecated
    public SingleValueReturn invokeContractReturnTxHash(Transaction transaction) throws InterruptedException {
        return invokeContractReturnTxHash(transaction, null);
    }

    /**
     * invoke contract asynchronous, like sendAsyncTx
     *
     * @param transaction transaction
     * @param specificUrl specific url
     * @return Futuretask
     */
    public FutureTask invokeContractAsync(Transaction transaction, String specificUrl) {
        Callable<StdReturn> callable = new Callable<StdReturn>() {
            //重写call方法，执行计算方法
            public StdReturn call() throws Exception {
                return invokeContract(transaction, specificUrl);
            }
        };
        //FutureTask的方法结合实现了异步计算
        FutureTask<StdReturn> futureTask = new FutureTask<StdReturn>(callable);
        new Thread(futureTask).start();
        return futureTask;
    }

    @Deprecated
    public FutureTask invokeContractAysnc(Transaction transaction) {
        return invokeContractAsync(transaction, (String) null);
    }

    /**
     * invoke contract asynchronous, like sendAsyncTx
     *
     * @param transaction transaction
     * @return Futuretask
     */
    public FutureTask invokeContractAsync(Transaction transaction) {
        return invokeContractAsync(transaction, (String) null);
    }

    /**
     * 指定 node 异步执行合约调用请求
     *
     * @param id node id
     * @return Futuretask
     */
    public FutureTask invokeContractAsync(Transaction transaction, int id) {
        return invokeContractAsync(transaction, httpRM.nodes.get(id - 1).Url);
    }

    /**
     * 指定 url 以回调的方式异步执行合约调用
     *
     * @param specificUrl 交易发送的节点
     */
    @Deprecated
    public void invokeContractAsync(Transaction transaction, AsyncHandler callBack, String specificUrl) {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, transaction.isPrivateTx() ? "invokePrivateContract" : "invokeContract", ParamsFactory.getParams(transaction), 1);
        logger.debug("[send_signedTransaction] 签名后交易： " + apiRequest.serialize());
        asyncHandle(apiRequest, transaction, callBack, specificUrl);
    }

    @Deprecated
    public void invokeContractAysnc(Transaction transaction, AsyncHandler callBack) {
        invokeContractAsync(transaction, callBack, null);
    }

    /**
     * 自动选取节点以回调的方式异步执行合约调用
     */
    public void invokeContractAsync(Transaction transaction, AsyncHandler callBack) {
        invokeContractAsync(transaction, callBack, null);
    }

    /**
     * 指定 node 以回调的形式执行合约调用
     *
     * @param id node id
     */
    public void invokeContractAsync(Transaction transaction, AsyncHandler callBack, int id) {
        invokeContractAsync(transaction, callBack, httpRM.nodes.get(id - 1).Url);
    }

    /**
     * 自动选取发送交易 node，并 invoke contract, 将返回数据 decode
     *
     * @param methodName 调用的方法名
     * @param abi        合约对应的 abi 文件
     * @throws Exception Exception
     */
    public ReceiptReturn invokeContract(Transaction transaction, String methodName, String abi) throws Exception {
        // Only successful receipts are decoded; a failure receipt is returned with its decoded
        // fields left unset.
        ReceiptReturn receiptReturn = invokeContract(transaction);
        if (receiptReturn.isSuccess()) {
            receiptDecode(receiptReturn, methodName, abi);
        }
        return receiptReturn;
    }

    /**
     * @param specificUrl 交易发送的节点
     * @throws Exception Exception
     */
    @Deprecated
    public ReceiptReturn invokeContract(Transaction transaction, String methodName, String abi, String specificUrl) throws Exception {
        ReceiptReturn receiptReturn = null;
        if (specificUrl == null) {
            receiptReturn = invokeContract(transaction);
        } else {
            receiptReturn = invokeContract(transaction, specificUrl);
        }
        if (receiptReturn.isSuccess()) {
            receiptDecode(receiptReturn, methodName, abi);
        }
        return receiptReturn;
    }

    /**
     * 指定 node 执行合约解码信息, 并 invoke contract, 将返回数据 decode
     *
     * @param methodName 调用的方法名
     * @param abi        合约对应的 abi 文件
     * @param id         node id
     * @throws Exception Exception
     */
    public ReceiptReturn invokeContract(Transaction transaction, String methodName, String abi, int id) throws Exception {
        ReceiptReturn receiptReturn = invokeContract(transaction, id);
        if (receiptReturn.isSuccess()) {
            receiptDecode(receiptReturn, methodName, abi);
        }
        return receiptReturn;
    }

    /**
     * Fills the decoded fields on the given receipt and returns that same object. ret is decoded
     * against methodName in abi, and the log against abi alone.
     */
    public static ReceiptReturn receiptDecode(ReceiptReturn receiptReturn, String methodName, String abi) throws UnsupportedEncodingException {
        String ret = receiptReturn.getRet();
        String decodeRet = FunctionDecode.resultDecode(methodName, abi, ret);
        JSONArray jsonArray = JSONArray.fromObject(decodeRet);
        receiptReturn.setDecodedRet(jsonArray);
        String decodeLog = FunctionDecode.logDecode(abi, receiptReturn.getLog());
        JSONArray jsonArrayLog = JSONArray.fromObject(decodeLog);
        receiptReturn.setDecodedLog(jsonArrayLog);
        return receiptReturn;
    }

    /**
     * 异步执行合约调用，将返回数据 decode
     *
     * @param methodName 调用的方法名
     * @param abi        合约对应的 abi 文件
     * @return Future task
     */
    public FutureTask invokeContractAsync(Transaction transaction, String methodName, String abi) {
        Callable<ReceiptReturn> callable = new Callable<ReceiptReturn>() {
            //重写call方法，执行计算方法
            public ReceiptReturn call() throws Exception {
                return invokeContract(transaction, methodName, abi);
            }
        };
        //FutureTask的方法结合实现了异步计算
        FutureTask<ReceiptReturn> futureTask = new FutureTask<ReceiptReturn>(callable);
        new Thread(futureTask).start();
        return futureTask;
    }

    @Deprecated
    public FutureTask invokeContractAysnc(Transaction transaction, String methodName, String abi) {
        return invokeContractAsync(transaction, methodName, abi);
    }

    /**
     * 指定 url 消息体以回调的形式异步执行合约调用
     *
     * @param transaction 交易合约信息
     * @param methodName  调用的方法名
     * @param abi         合约对应的 abi 文件
     * @param specificUrl 交易发送的节点
     * @throws Exception Exception
     */
    @Deprecated
    public void invokeContractAsync(Transaction transaction, String methodName, String abi, AsyncHandler callBack, String specificUrl) throws Exception {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, transaction.isPrivateTx() ? "invokePrivateContract" : "invokeContract", ParamsFactory.getParams(transaction), 1);
        logger.debug("[send_signedTransaction] 签名后交易： " + apiRequest.serialize());
        asyncHandle(apiRequest, transaction, callBack, methodName, abi, specificUrl);
    }

    @Deprecated
    public void invokeContractAysnc(Transaction transaction, String methodName, String abi, AsyncHandler callBack) throws Exception {
        invokeContractAsync(transaction, methodName, abi, callBack);
    }

    /**
     * 自动选取节点以回调的方式执行合约调用
     *
     * @param methodName 调用方法
     * @param abi        合约 abi文件
     * @throws Exception Exception
     */
    public void invokeContractAsync(Transaction transaction, String methodName, String abi, AsyncHandler callBack) throws Exception {
        invokeContractAsync(transaction, methodName, abi, callBack, null);
    }

    /**
     * @param methodName 调用方法
     * @param abi        合约 abi文件
     * @param id         node id
     * @throws Exception Exception
     */
    public void invokeContractAsync(Transaction transaction, String methodName, String abi, AsyncHandler callBack, int id) throws Exception {
        invokeContractAsync(transaction, methodName, abi, callBack, httpRM.nodes.get(id - 1).Url);
    }

    /**
     * maintain contract
     *
     * @param transaction transaction
     * @return the receipt of contract
     * @throws InterruptedException InterruptedException
     */
    public ReceiptReturn maintainContract(Transaction transaction) throws InterruptedException {

        return maintainContract(transaction, null);
    }

    /**
     * 指定 node 更新合约
     *
     * @param transaction 合约信息
     * @param id          node id
     * @return 交易回执
     * @throws InterruptedException InterruptedException
     */
    public ReceiptReturn maintainContract(Transaction transaction, int id) throws InterruptedException {

        return maintainContract(transaction, httpRM.nodes.get(id - 1).Url);
    }

    @Deprecated
    public ReceiptReturn maintainContract(Transaction transaction, String specificUrl) throws InterruptedException {

        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, transaction.isPrivateTx() ? "maintainPrivateContract" : "maintainContract", ParamsFactory.getParams(transaction), 1);

        // Maintenance has no simulate branch, so it always goes through resend and polling. Its
        // timeout receipt uses -9997 rather than -9998.
        ReceiptReturn receiptReturn = Resend(apiRequest, specificUrl, transaction.isPrivateTx());
        if (receiptReturn != null) {
            return receiptReturn;
        }
        return new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + "-9997" + "\",\"message\":\"" + "Request Timeout, no response!" + "\"}");
    }

    public SingleValueReturn getContractStatus(String contractAddress) {
        StringParams params = new StringParams(contractAddress);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, "getStatus", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    public SingleValueReturn getCreator(String contractAddress) {
        StringParams stringParams = new StringParams(contractAddress);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, "getCreator", ParamsFactory.getParams(stringParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    public SingleValueReturn getCreateTime(String contractAddress) {
        StringParams stringParams = new StringParams(contractAddress);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, "getCreateTime", ParamsFactory.getParams(stringParams), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    public SingleValueReturn getDeployedList(String address) {
        StringParams params = new StringParams(address);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.CONTRACT, "getDeployedList", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get address balance
     *
     * @param address address
     * @return balance of account
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": "0x1234"
     * }
     */
    public SingleValueReturn getBalance(String address) {
        StringParams params = new StringParams(address);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ACCOUNT, "getBalance", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }


    /**
     * 新建账号返回 accountJson
     *
     * @param password The password used by the encryption private key
     * @return account json
     * @throws GeneralSecurityException General Security Exception
     */
    public static String newAccount(String password) throws GeneralSecurityException {
        return newAccount(password, Algo.ECDES);
    }

    public static String newAccountRaw() throws GeneralSecurityException {
        // The raw form is built with an empty password and Algo.ECRAW.
        return newAccount("", Algo.ECRAW);
    }

    public static String newAccount(String password, Algo algo) throws GeneralSecurityException {
        // Each account gets its own SecureRandom. The address is derived from the public key, and
        // both go into the encrypted account JSON.
        ECKey ecKey = new ECKey(new SecureRandom());
        byte[] address = ECKey.computeAddress(ecKey.getPubKey());
        byte[] prikey = ecKey.getPrivKeyBytes();
        return EncryptKey.encryptKey(address, prikey, password, algo);
    }

    public static ECPriv newAccount() throws GeneralSecurityException {
        ECKey ecKey = new ECKey(new SecureRandom());
        return new ECPriv(ecKey);
    }

    public static String encryptAccount(ECPriv privateKey, String password) throws GeneralSecurityException {
        return encryptAccount(privateKey, password, Algo.ECDES);
    }


    /**
     * encryption the account
     *
     * @param privateKey account information
     * @param password   passowrd
     * @return account Json of encryption
     * @throws GeneralSecurityException General Security Exception
     */
    public static String encryptAccount(ECPriv privateKey, String password, Algo algo) throws GeneralSecurityException {
        return EncryptKey.encryptKey(privateKey.getAddressByte(), privateKey.getPrivateKeyByte(), password, algo);
    }

    /**
     * decryption the account Json
     *
     * @param accountJson The account information that needs to be decrypted
     * @param pwd         The password used in the decryption private key
     * @return account infromation
     * @throws Exception Exception
     */
    public static ECPriv decryptAccount(String accountJson, String pwd) throws Exception {
        return new ECPriv(ECKey.fromPrivateJSON(accountJson, pwd));
    }

    public static String newAccountRawSM2() throws GeneralSecurityException {
        return newAccountSM2("", Algo.SMRAW);
    }

    /**
     * Generate an account in SM2 with a certain cipher
     *
     * @param password the password used to encrypt the private key
     * @return an account written in json string
     * @throws PwdException password exception
     */
    public static String newAccountSM2(String password) throws GeneralSecurityException, PwdException {
        return newAccountSM2(password, Algo.SMDES);
    }

    public static String newAccountSM2(String password, Algo algo) {
        String[] keypair = SM2Facade.generateKeyPair();
        // Key generation failure is reported as a null return, not as an exception.
        if (keypair == null) {
            return null;
        }
        String publicKey = keypair[0];
        String privateKey = keypair[3];
        Account account = new Account(publicKey, privateKey, password, Version.V3, algo);
        // account.toString() is parsed and re-serialised, so the result is normalised JSON text.
        return JSONObject.fromObject(account.toString()).toString();
    }

    /**
     * Encrypt the private key in an account with a given password
     *
     * @param plainAccountJson the account to be encrypted, json string
     * @param password         the password used to encrypt the private key
     * @return the account after encryption
     * @throws PwdException password exception
     */
    public static String encryptAccountSM2(String plainAccountJson, String password) throws PwdException {
        JSONObject jsonObject = JSONObject.fromObject(plainAccountJson);
        boolean privateKeyEncrypted = jsonObject.getBoolean("privateKeyEncrypted");
        // An account already marked as encrypted is returned unchanged, so encrypting twice does
        // not wrap the key again.
        if (privateKeyEncrypted) {
            return plainAccountJson;
        } else {
            String publicKey = jsonObject.getString("publicKey");
            String privateKey = jsonObject.getString("privateKey");
            Account account = new Account(publicKey, privateKey, password, Version.V3, Algo.SMDES);
            JSONObject encryptedJsonObject = JSONObject.fromObject(account.toString());
            return encryptedJsonObject.toString();
        }
    }

    /**
     * Decrypt the private key in an account with a given password
     *
     * @param encryptedAccountJson the account to be decrypted, json string
     * @param password the password used to decrypt the private key
     * @return the account after decryption
     * @throws Exception exception
     */
    public static String decryptAccountSM2(String encryptedAccountJson, String password) throws Exception {
        JSONObject jsonObject = JSONObject.fromObject(encryptedAccountJson);
        boolean privateKeyEncrypted = jsonObject.getBoolean("privateKeyEncrypted");
        // An account not marked as encrypted is returned unchanged.
        if (!privateKeyEncrypted) {
            return encryptedAccountJson;
        } else {
            String publicKey = jsonObject.getString("publicKey");
            // The hex is upper-cased before it is decoded to bytes.
            String encryptedPrivateKey = jsonObject.getString("privateKey").toUpperCase();
            String privateKey = ByteUtil
                    .toHexString(
                            EncryptoUtils.decrypt(
                                    ByteUtil.hexStringToBytes(encryptedPrivateKey),
                                    password
                            )
                    );
            // The decrypted key is stored upper-cased, with an empty password and Algo.SMRAW, and
            // marked as not encrypted.
            Account account = new Account(publicKey, privateKey.toUpperCase(), "",
                    Version.V3, Algo.SMRAW);
            JSONObject plainJsonObject = JSONObject.fromObject(account.toString());
            return plainJsonObject.toString();
        }
    }


    /**
     * 建立 websocket 连接
     *
     * @param id                    node id
     * @param webSocketAsyncHandler websocket 回调
     * @return 连接任务 FutureTask
     */
    public FutureTask<WebSocketAsyncHandler> eventConnect(int id, WebSocketAsyncHandler webSocketAsyncHandler) {
        // Uses the websocket timeouts and heartbeat read in init, not the HTTP ones.
        return websocketConnect.connect(WebsocketConnect.getConnect(id, sendTcert, httpRM, readTimeoutInWebsocket, writeTimeoutInWebsocket, connectTimeoutInWebsocket), webSocketAsyncHandler, heartbeatInterval);
    }

    /**
     * 关闭 sdk 中生成的 websocket
     *
     * @return false 未关闭成功
     * true 关闭
     */
    public boolean closeWebSocket() {
        return websocketConnect.closeConnect();
    }


    /**
     * 事件订阅接口
     *
     * @param event         WebSocketEvent
     * @param eventListener {@link EventListener}
     * @param param         extra params
     * @return 返回监听id，用于取消   eventMark
     */
    public String subscribeEvent(WebSocketEvent event, EventListener eventListener, Params param) {
        //{"jsonrpc":"2.0","namespace":"global","method":"subscribe_subscribeSnapshot","params":{"event": ["snapshot"]},"id":1}
        //{"jsonrpc":"2.0","namespace":"global","method":"subscribe_subscribeNewTxs","params":{"event": ["newTransactions"], "address": ":e47387ae3db35a8df6992253d3af194e16f41842"},"id":1}
        Params params = new StringParams(event.getEvent());
        // The event name goes first and the caller's extra params second, in one params array.
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.SUB, "subscribe", ParamsFactory.getParams(params, param), 1);
        // Sent over the websocket, not over HTTP. The returned id is what unSubscribeEvent
        // expects.
        return websocketConnect.addListener(apiRequest.serialize(), eventListener);
    }

    /**
     * 取消监听事件
     *
     * @param id eventMark未取消监听消息
     * @return 是否取消成功
     */
    public boolean unSubscribeEvent(String id) {
        Params params = new StringParams(id);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.SUB, "unsubscribe", ParamsFactory.getParams(params), 1);
        return websocketConnect.removeListener(apiRequest.serialize(), id);
    }

    /**
     * get all subscription
     *
     * @return all subscription id
     */
    public SubscriptionReturn getAllSubscription() {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.SUB, "getAllSubscription", ParamsFactory.getParams(), 1);
        return new SubscriptionReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * 指定某台设置为 archive node
     *
     * @param id node id
     */
    public void setArchiveNode(int id) {
        // id is 1-based. Until this is called, singleNodeUrl is null for the deprecated snapshot
        // and archive overloads.
        singleNodeUrl = httpRM.nodes.get(id - 1).Url;
    }

    /**
     * make snapshot
     *
     * @param blockHeight block Height
     * @return snapShotID which for query snapshot result
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": "snapShotID"
     * }
     */
    @Deprecated
    public SingleValueReturn makeSnapshot(int blockHeight) {
        Params params = new IntParams(blockHeight);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "snapshot", ParamsFactory.getParams(params), 1);
        // Goes to singleNodeUrl, which holds whatever setArchiveNode last chose.
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, singleNodeUrl));
    }

    /**
     * 指定 node 备份块高
     *
     * @param blockHeight block Height
     * @return snapShotID which for query snapshot result
     */
    public SingleValueReturn makeSnapshot(int blockHeight, int nodeId) {
        Params params = new IntParams(blockHeight);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "snapshot", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeId));
    }

    @Deprecated
    public SingleValueReturn makeSnapshot(String blockHeightString) {
        Params params = new StringParams(blockHeightString);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "snapshot", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, singleNodeUrl));
    }

    public SingleValueReturn makeSnapshot(String blockHeightString, int nodeId) {
        Params params = new StringParams(blockHeightString);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "snapshot", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeId));
    }

    @Deprecated
    public SingleValueReturn querySnapshotResult(String snapShotID) {
        Params params = new StringParams(snapShotID);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "querySnapshotExist", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, singleNodeUrl));
    }

    /**
     * 指定 node 查询某一 snap 是否备份完成
     *
     * @param snapShotID snapshot id
     * @return 查询结果
     */
    public SingleValueReturn querySnapshotResult(String snapShotID, int nodeId) {
        Params params = new StringParams(snapShotID);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "querySnapshotExist", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeId));
    }

    /**
     * check the overall integrity of the snapshot
     *
     * @param snapShotID Snapshot, filterid
     * @return Whether there is an anomaly
     * <p>
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": "error_info"
     * }
     * <p>
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": "normal"
     * }
     */
    @Deprecated
    public SingleValueReturn checkSnapshot(String snapShotID) {
        Params params = new StringParams(snapShotID);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "checkSnapshot", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, singleNodeUrl));
    }

    public SingleValueReturn checkSnapshot(String snapShotID, int nodeId) {
        Params params = new StringParams(snapShotID);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "checkSnapshot", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeId));
    }

    /**
     * Delete snapshot
     *
     * @param filterId filterId
     * @return SUCCESS/whatever
     */
    public SingleValueReturn deleteSnapshot(String filterId, int nodeId) {
        Params params = new StringParams(filterId);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "deleteSnapshot", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeId));
    }

    /**
     * List all of the Snapshot
     *
     * @return All snapshots
     */
    public SingleValueReturn listSnapshot(int nodeId) {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "listSnapshot", "[]", 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeId));
    }

    /**
     * Read
     *
     * @param filterId filterid
     * @return information including filterid, blockHeight, filterConf sourceFilterID, merkleRoot timeStamp
     */
    public SingleValueReturn readSnapshot(String filterId, int nodeId) {
        Params params = new StringParams(filterId);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "readSnapshot", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeId));

    }

    @Deprecated
    public SingleValueReturn archiveSnapshot(String snapShotID, Boolean syncReturn) {
        Params snapShotIDParam = new StringParams(snapShotID);
        Params syncReturnParam = new BooleanParam(syncReturn);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "archive", ParamsFactory.getParams(snapShotIDParam, syncReturnParam), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, singleNodeUrl));
    }

    public SingleValueReturn archiveSnapshot(String snapShotID, Boolean syncReturn, int nodeId) {
        Params snapShotIDParam = new StringParams(snapShotID);
        Params syncReturnParam = new BooleanParam(syncReturn);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "archive", ParamsFactory.getParams(snapShotIDParam, syncReturnParam), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeId));
    }

    public SingleValueReturn restoreArchive(String snapShotID, Boolean syncReturn, int nodeId) {
        Params snapShotIDParam = new StringParams(snapShotID);
        Params syncReturnParam = new BooleanParam(syncReturn);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "restore", ParamsFactory.getParams(snapShotIDParam, syncReturnParam), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeId));
    }

    public SingleValueReturn restoreAllArchive(Boolean syncReturn, int nodeId) {
        Params params = new BooleanParam(syncReturn);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "restoreAll", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeId));
    }

    @Deprecated
    public SingleValueReturn queryArchive(String snapShotID) {
        Params params = new StringParams(snapShotID);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "queryArchiveExist", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, singleNodeUrl));
    }

    public SingleValueReturn queryArchive(String snapShotID, int nodeId) {
        Params params = new StringParams(snapShotID);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "queryArchiveExist", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeId));
    }

    public SingleValueReturn queryPendingSnapshot(int nodeId) {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.ARCHIVE, "pending", "[]", 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeId));
    }


    /**
     * get TCert
     *
     * @param publicKeyPath  the path of user's ecert public ket
     * @param privKeyPath    the path of user's ecert private key
     * @param id             node id
     * @return tcert
     * @throws Exception Exception
     */
    public String getTCert(String publicKeyPath, String privKeyPath, int id) throws Exception {
        return httpRM.getTCert(publicKeyPath, privKeyPath, id);
    }

    /**
     * get latest block
     *
     * @return block
     */
    public BlockReturn getLatestBlock() {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "latestBlock", "[]", 1);
        return new BlockReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get blocks of range from to
     *
     * @param from from
     * @param to   to
     * @return blocks
     */
    public ArrayList<BlockReturn> getBlocks(BigInteger from, BigInteger to) {
        // BigInteger values are sent as their decimal text.
        return getBlocks(from.toString(), to.toString());
    }

    public ArrayList<BlockReturn> getBlocks(String start, String end) {
        QueryTxParams queryTxParams = new QueryTxParams(start, end);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getBlocks", ParamsFactory.getParams(queryTxParams), 1);
        return BlockReturn.getBlocks(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * 获取从 from 到 to 之间的区块信息
     *
     * @param from 开始高度
     * @param to 结束高度 (from <= to <= latestBlkNum)
     * @param isPlain 是否以非结构方式存在
     * @return blocks
     */
    public ArrayList<BlockReturn> getBlocks(BigInteger from, BigInteger to, boolean isPlain) {
        return getBlocks(from.toString(), to.toString(), isPlain);
    }

    public ArrayList<BlockReturn> getBlocks(String from, String to, boolean isPlain) {
        // This form sends named from, to and isPlain instead of the positional range used by
        // getBlocks(start, end).
        KeyValueParams kvParams = new KeyValueParams("from", from);
        kvParams.addKeyValue("to", to);
        kvParams.addKeyValue("isPlain", isPlain);

        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getBlocks", ParamsFactory.getParams(kvParams), 1);
        return BlockReturn.getBlocks(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get block by block hash
     *
     * @param blockHash block hash
     * @param isPlain   display the transactionHash rather than the entire transaction
     * @return block
     */
    public BlockReturn getBlkByHash(String blockHash, boolean isPlain) {
        StringParams blockHashParam = new StringParams(blockHash);
        Params isPlainParam = new BooleanParam(isPlain);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getBlockByHash", ParamsFactory.getParams(blockHashParam, isPlainParam), 1);
        return new BlockReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }


    /**
     * get blocks by block hash list
     *
     * @param blockHashList block Hash list
     * @return a list of blocks
     */
    public ArrayList<BlockReturn> getBatchBlkByHash(ArrayList<String> blockHashList) {
        // 拼装 Json 格式 payload
        ArrayParam<String> param = new ArrayParam<>(blockHashList);
        JsonParams jsonParams = new JsonParams("hashes", param);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getBatchBlocksByHash", ParamsFactory.getParams(new JsonParams[]{jsonParams}), 1);
        return BlockReturn.getBlocks(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get blocks by block hash list
     *
     * @param blockHashList block Hash list
     * @param isPlain   display the transactionHash rather than the entire transaction
     * @return a list of blocks
     */
    public ArrayList<BlockReturn> getBatchBlkByHash(ArrayList<String> blockHashList, boolean isPlain) {
        // 拼装 Json 格式 payload
        ArrayParam<String> param = new ArrayParam<>(blockHashList);
        JsonParams hashesParam = new JsonParams("hashes", param);
        BooleanParam booleanParam = new BooleanParam(isPlain);
        JsonParams isPlainParam = new JsonParams("isPlain", booleanParam);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getBatchBlocksByHash", ParamsFactory.getParams(new JsonParams[]{hashesParam, isPlainParam}), 1);
        return BlockReturn.getBlocks(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get block by block number
     *
     * @param blkNumber block number
     * @param isPlain   display the transactionHash rather than the entire transaction
     * @return block information
     */
    public BlockReturn getBlkByNum(BigInteger blkNumber, boolean isPlain) {
        return getBlkByNum(blkNumber.toString(), isPlain);
    }

    public BlockReturn getBlkByNum(String blkNumber, boolean isPlain) {
        StringParams blkNumberParam = new StringParams(blkNumber);
        BooleanParam isPlainParam = new BooleanParam(isPlain);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getBlockByNumber", ParamsFactory.getParams(blkNumberParam, isPlainParam), 1);
        return new BlockReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get blocks by block number list
     *
     * @param blkNumberList block's number
     * @return a list of blocks
     */
    public ArrayList<BlockReturn> getBatchBlkByNum(ArrayList<BigInteger> blkNumberList) {
        // 拼装 Json 格式 payload
        ArrayParam<BigInteger> param = new ArrayParam<>(blkNumberList);
        // Block numbers go under the "numbers" key.
        JsonParams jsonParams = new JsonParams("numbers", param);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getBatchBlocksByNumber", ParamsFactory.getParams(new JsonParams[]{jsonParams}), 1);
        return BlockReturn.getBlocks(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get blocks by block number list
     *
     * @param blkNumberList block's Number String Type
     * @return a list of blocks
     */
    public ArrayList<BlockReturn> getBatchBlkByStrNum(ArrayList<String> blkNumberList) {
        // 拼装 Json 格式 payload
        ArrayParam<String> param = new ArrayParam<>(blkNumberList);
        JsonParams jsonParams = new JsonParams("numbers", param);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getBatchBlocksByNumber", ParamsFactory.getParams(new JsonParams[]{jsonParams}), 1);
        return BlockReturn.getBlocks(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get blocks by block number list
     *
     * @param blkNumberList block's number
     * @param isPlain   display the transactionHash rather than the entire transaction
     * @return a list of blocks
     */
    public ArrayList<BlockReturn> getBatchBlkByNum(ArrayList<BigInteger> blkNumberList, boolean isPlain) {
        // 拼装 Json 格式 payload
        ArrayParam<BigInteger> param = new ArrayParam<>(blkNumberList);
        JsonParams numbersParam = new JsonParams("numbers", param);
        BooleanParam booleanParam = new BooleanParam(isPlain);
        JsonParams isPlainParam = new JsonParams("isPlain", booleanParam);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getBatchBlocksByNumber", ParamsFactory.getParams(new JsonParams[]{numbersParam, isPlainParam}), 1);
        return BlockReturn.getBlocks(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get blocks by block number list
     *
     * @param blkNumberList block's Number String Type
     * @param isPlain   display the transactionHash rather than the entire transaction
     * @return a list of blocks
     */
    public ArrayList<BlockReturn> getBatchBlkByStrNum(ArrayList<String> blkNumberList, boolean isPlain) {
        // 拼装 Json 格式 payload
        ArrayParam<String> param = new ArrayParam<>(blkNumberList);
        JsonParams numbersParam = new JsonParams("numbers", param);
        BooleanParam booleanParam = new BooleanParam(isPlain);
        JsonParams isPlainParam = new JsonParams("isPlain", booleanParam);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getBatchBlocksByNumber", ParamsFactory.getParams(new JsonParams[]{numbersParam, isPlainParam}), 1);
        return BlockReturn.getBlocks(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get the average time of a period blocks
     *
     * @param from from
     * @param to   to
     * @return
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": 1234
     * }
     */
    public SingleValueReturn getAvgGenTimeByBlkNum(BigInteger from, BigInteger to) {
        return getAvgGenTimeByBlkNum(from.toString(), to.toString());
    }

    public SingleValueReturn getAvgGenTimeByBlkNum(String from, String to) {
        KeyValueParams params = new KeyValueParams("from", from);
        params.addKeyValue("to", to);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getAvgGenerateTimeByBlockNumber", ParamsFactory.getParams(params), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get block number  by the block generate time  range of from to
     *
     * @param startTime from
     * @param endTime   to
     * @return
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": {
     * "blocks":[
     * "0x0","0x1","0x2"
     * ]
     * }
     * }
     */
    public BlockNumReturn getBlksByTime(BigInteger startTime, BigInteger endTime) {
        return getBlksByTime(startTime.toString(), endTime.toString());
    }

    public BlockNumReturn getBlksByTime(String startTime, String endTime) {
        KeyValueParams kvParams = new KeyValueParams("startTime", startTime);
        kvParams.addKeyValue("endTime", endTime);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getBlocksByTime", ParamsFactory.getParams(kvParams), 1);
        return new BlockNumReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get genesis block
     *
     * @return
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": 1234
     * }
     */
    public SingleValueReturn getGenesisBlk() {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getGenesisBlock", "[]", 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * Chain height acquisition
     *
     * @return The highest height of the current chain
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": "0x1234"
     * }
     */
    public SingleValueReturn getChainHeight() {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "getChainHeight", "[]", 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * Query TPS according to start time and end time
     *
     * @param startTime start time
     * @param endTime   end time
     * @return {"jsonrpc":"2.0","namespace":"global","result":["this is TPS:2.8"],"id":1}
     */
    public TPSReturn queryTPS(BigInteger startTime, BigInteger endTime) {
        KeyIntegerParams kvParams = new KeyIntegerParams("startTime", startTime);
        kvParams.addKeyValue("endTime", endTime);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.BLOCK, "queryTPS", ParamsFactory.getParams(kvParams), 1);
        return new TPSReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * get all node information
     *
     * @return info of all the nodes
     * {
     * "jsonrpc": "2.0",
     * "namespace":"global",
     * "id": 4,
     * "result": [
     * {
     * "nodeID": 4,
     * "nodeHash": "1bf79dd8b21cf3cb0f9402678beabc6b1684356e",
     * "ip": "127.0.0.1",
     * "port": 8081,
     * "isOriginal": false,
     * "isVP": true,
     * "isBlackHole": false,
     * "isAlgoSupport": false,
     * "algoName": "",
     * "vpId": "vp00",
     * "dubboPort": 21215,
     * "p2pport": 50014,
     * "ca": [
     * 45,
     * 45,
     * 45,
     * 45,
     * 45,
     * 66,
     * 69,
     * 71,
     * 73,
     * 78
     * ]
     * }
     * <p>
     * {
     * "nodeID": 4,
     * "nodeHash": "1bf79dd8b21cf3cb0f9402678beabc6b1684356e",
     * "ip": "127.0.0.1",
     * "port": 8081,
     * "isOriginal": false,
     * "isVP": true,
     * "isBlackHole": false,
     * "isAlgoSupport": false,
     * "algoName": "",
     * "vpId": "vp00",
     * "dubboPort": 21215,
     * "p2pport": 50014,
     * "ca": [
     * 45,
     * 45,
     * 45,
     * 45,
     * 45,
     * 66,
     * 69,
     * 71,
     * 73,
     * 78
     * ]
     * }
     * ]
     * }
     */
    public ArrayList<NodeInfoReturn> getNodes() {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.NODE, "getNodes", "[]", 1);
        return NodeInfoReturn.getNodeInfos(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
    }

    /**
     * 获取可访问节点的 hash
     *
     * @return nodeHash
     */
    public String getNodeHash() {
        APIRequest getNodeHashApiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.NODE, "getNodeHash", "[]", 1);
        return new SingleValueReturn(httpRM.SyncRequest(getNodeHashApiRequest.serialize(), HttpRequestManager.RequestMethod.POST)).getResult();
    }

    /**
     * 指定 id 获取对应轮询 List集合中其的节点 hash
     *
     * @param id node id
     * @return nodeHash
     * @throws ParamErrorException id 越界或节点 url 为空
     */
    public String getNodeHashByID(int id) throws ParamErrorException {
        // Valid ids are 1..nodes.size(), checked before the list is read, so id 0 raises
        // ParamErrorException.
        if (id < 1 || id > httpRM.nodes.size()) {
            throw new ParamErrorException(1, "Id is Wrong, Please check !", null);
        }
        String nodeUrl = httpRM.nodes.get(id - 1).Url;
        APIRequest getNodeHashApiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.NODE, "getNodeHash", "[]", 1);
        // A node present in the list but with no URL is also rejected.
        if (nodeUrl == null || nodeUrl.equals("")) {
            throw new ParamErrorException(1, "Can not get node url.", null);
        }
        return new SingleValueReturn(httpRM.SyncRequest(getNodeHashApiRequest.serialize(), HttpRequestManager.RequestMethod.POST, nodeUrl)).getResult();
    }

    /**
     * delete a node
     *
     * @param nodeHash nodeHash of the node to delete
     * @return whether the operation succeeded
     */
    @Deprecated
    public boolean deleteNode(String nodeHash) {
        KeyValueParams keyValueParams = new KeyValueParams("nodehash", nodeHash);
        APIRequest deleteNodeApiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.NODE, "delNode", ParamsFactory.getParams(keyValueParams), 1);
        StatusReturn statusReturn = new StatusReturn(httpRM.SyncRequest(deleteNodeApiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
        // true only when the code is 0 and the message is exactly "SUCCESS".
        return statusReturn.getCode() == 0 && statusReturn.getMessage().equals("SUCCESS");
    }

    /**
     * disconnect an online node
     * like delNode
     *
     * @param vpNodeHash vpNodeHash
     * @return whether the operation succeeded
     */
    @Deprecated
    boolean disconnectVP(String vpNodeHash) {
        KeyValueParams keyValueParams = new KeyValueParams("nodehash", vpNodeHash);
        APIRequest deleteNodeApiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.NODE, "disconnectVP", ParamsFactory.getParams(keyValueParams), 1);
        StatusReturn statusReturn = new StatusReturn(httpRM.SyncRequest(deleteNodeApiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
        return statusReturn.getCode() == 0 && statusReturn.getMessage().equals("SUCCESS");
    }

    public boolean deleteNVP(String nodeHash) {
        KeyValueParams keyValueParams = new KeyValueParams("nodehash", nodeHash);
        APIRequest deleteNodeApiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.NODE, "deleteNVP", ParamsFactory.getParams(keyValueParams), 1);
        StatusReturn statusReturn = new StatusReturn(httpRM.SyncRequest(deleteNodeApiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
        return statusReturn.getCode() == 0 && statusReturn.getMessage().equals("SUCCESS");
    }

    public boolean deleteVP(String nodeHash) {
        KeyValueParams keyValueParams = new KeyValueParams("nodehash", nodeHash);
        APIRequest deleteNodeApiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.NODE, "deleteVP", ParamsFactory.getParams(keyValueParams), 1);
        StatusReturn statusReturn = new StatusReturn(httpRM.SyncRequest(deleteNodeApiRequest.serialize(), HttpRequestManager.RequestMethod.POST));
        return statusReturn.getCode() == 0 && statusReturn.getMessage().equals("SUCCESS");
    }

    /**
     * Here id is a zero-based position in the node list, not a 1-based node id.
     */
    private ReceiptReturn polling(String hash, int id, boolean isPrivateTx) throws InterruptedException {
        return polling(hash, httpRM.nodes.get(id).Url, isPrivateTx);
    }

    /**
     * according to hash polling result
     *
     * @param hash hash
     * @return result, null on timeout
     */
    private ReceiptReturn polling(String hash, String specificUrl, boolean isPrivateTx) throws InterruptedException {
        //polling step 1
        for (int j = 0; j < firstPollingTimes; j++) {
            ReceiptReturn receiptReturn = getTransactionReceipt(hash, specificUrl, isPrivateTx);
            //operate success, system exception
            if (receiptReturn.getRawcode() == 0 || receiptReturn.getRawcode() == -32002) {
                return receiptReturn;
            } else if (receiptReturn.getRawcode() == -32006 || receiptReturn.getRawcode() == -32001 || receiptReturn.getRawcode() == -9999 || receiptReturn.getRawcode() == -9996) {
                if (receiptReturn.getRawcode() == -32006) {
                    Thread.sleep(firstPollingInterval);
                }
                Thread.sleep(firstPollingInterval);
            } else {
                // Any other code is final and returned without further polling.
                return receiptReturn;
            }
        }
        //polling  step 2
        for (int j = 0; j < secondPollingTimes; j++) {
            ReceiptReturn receiptReturn = getTransactionReceipt(hash, specificUrl, isPrivateTx);
            //operate success, system exception
            if (receiptReturn.getRawcode() == 0 || receiptReturn.getRawcode() == -32002) {
                return receiptReturn;
            } else if (receiptReturn.getRawcode() == -32006 || receiptReturn.getRawcode() == -32001 || receiptReturn.getRawcode() == -9999 || receiptReturn.getRawcode() == -9996) {
                if (receiptReturn.getRawcode() == -32006) {
                    Thread.sleep(secondPollingInterval);
                }
                Thread.sleep(secondPollingInterval);
            } else {
                return receiptReturn;
            }
        }
        // null means both stages ran out; every caller treats it as a timeout, not as an error
        // receipt.
        return null;
    }

    /**
     * resend
     *
     * @param apiRequest apiRequest
     * @return ReceiptReturn
     */
    private ReceiptReturn Resend(APIRequest apiRequest) throws InterruptedException {
        // With no node given, position 0, the first configured node, is used.
        return Resend(apiRequest, 0);
    }

    private ReceiptReturn Resend(APIRequest apiRequest, int id) throws InterruptedException {
        return Resend(apiRequest, id, false);
    }

    private ReceiptReturn Resend(APIRequest apiRequest, int id, boolean isPrivateTx) throws InterruptedException {
        // id is used as a zero-based list position.
        return Resend(apiRequest, httpRM.nodes.get(id).Url, isPrivateTx);
    }

    /**
     * 重发
     *
     * @param apiRequest
     */
    @Deprecated
    private ReceiptReturn Resend(APIRequest apiRequest, String specificUrl) throws InterruptedException {
        return Resend(apiRequest, specificUrl, false);
    }

    /**
     * Sends the signed request up to resendTimes times and turns the first usable answer into a
     * receipt. A polling timeout does not end the loop: the same request goes out again on the
     * next round. If the node already holds the transaction, the -32007 branch takes over. With
     * resendTimes 0 no request is sent at all and null is returned, so callers fall back to their
     * own failure receipt.
     */
    @Deprecated
    private ReceiptReturn Resend(APIRequest apiRequest, String specificUrl, boolean isPrivateTx) throws InterruptedException {
        String hash = "";
        SingleValueReturn singleValueReturn = null;
        for (int i = 0; i < resendTimes; i++) {
            singleValueReturn = new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, specificUrl));
            if (singleValueReturn.getRawcode() == 0) {
                hash = singleValueReturn.getResult();
                //check receipt
                ReceiptReturn receiptReturn = polling(hash, specificUrl, isPrivateTx);
                if (receiptReturn != null) {
                    return receiptReturn;
                }
            } else if (singleValueReturn.getRawcode() == -32007) {
                // 重复交易, 从返回信息中取出交易 hash
                String[] words = singleValueReturn.getResult().split(" ");
                // With fewer than three words, hash keeps whatever value it held before this
                // round, and that value is what gets polled.
                if (words.length >= 3) {
                    hash = words[2];
                }
                ReceiptReturn receiptReturn = polling(hash, specificUrl, isPrivateTx);
                if (receiptReturn != null) {
                    return receiptReturn;
                }
            } else if (singleValueReturn.getRawcode() == -9999 || singleValueReturn.getRawcode() == -9996 || singleValueReturn.getRawcode() == -32001 || singleValueReturn.getRawcode() == -32006) {
                if (singleValueReturn.getRawcode() == -32006) {
                    // Between resends the wait is the sum of both polling intervals, e.g. 500 +
                    // 2000 = 2500 ms. A -32006 waits that sum twice, 5000 ms in the example.
                    Thread.sleep(firstPollingInterval + secondPollingInterval);
                }
                Thread.sleep(firstPollingInterval + secondPollingInterval);
                logger.debug("send error, now will resend, has been " + (i + 1) + " times");
            } else {
                // Any code outside the handled set ends the loop at once with an error receipt
                // carrying the node's code and message. It is not resent.
                return new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + singleValueReturn.getRawcode() + "\",\"message\":\"" + singleValueReturn.getError() + "\"}");
            }
        }
        // Once attempts run out, only a final -9996 is reported with its own code and message.
        // Every other exhausted case returns null.
        if (singleValueReturn != null && singleValueReturn.getRawcode() == -9996) {
            return new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + singleValueReturn.getRawcode() + "\",\"message\":\"" + singleValueReturn.getError() + "\"}");
        }
        return null;
    }


    /**
     * 发送批量请求
     *
     * @param apiRequest json format
     * @param batchNum   多少笔交易
     * @return ReceiptReturn[]
     */
    private ReceiptReturn[] sendBatchTx(String batchRequest, int batchNum, boolean[] txSimulate) throws InterruptedException {
        return sendBatchTx(batchRequest, batchNum, txSimulate, null, false);
    }

    /**
     * One array of receipts is kept across resend rounds, so an entry filled in an earlier round
     * stays unless a later round overwrites it. Entries whose code matches no branch below stay
     * null, and so do entries whose polling timed out.
     */
    private ReceiptReturn[] sendBatchTx(String batchRequest, int batchNum, boolean[] txSimulate, String specificUrl, boolean isPrivateTx) throws InterruptedException {
        String hash = "";
        ReceiptReturn[] receiptReturns = new ReceiptReturn[batchNum];
        SingleValueReturn singleValueReturn = null;
        for (int i = 0; i < resendTimes; i++) {
            Boolean resendFlag = false;
            String resultString = httpRM.SyncRequest(batchRequest, HttpRequestManager.RequestMethod.POST, specificUrl);
            // The node replies with a JSON array, but a failed request yields one error object, read
            // as a one-element array. Positions are matched to txSimulate by index, so element k
            // is taken as the answer for the k-th transaction.
            JSONArray resultReturn = JSONArray.fromObject(resultString.startsWith("{") ? "[" + resultString + "]" : resultString);
            for (int idIndex = 0; idIndex < resultReturn.size(); idIndex++) {
                singleValueReturn = new SingleValueReturn(resultReturn.get(idIndex).toString());
                // Simulated entries are wrapped as they came back, whatever their code, and never
                // polled.
                if (txSimulate[idIndex]) {
                    receiptReturns[idIndex] = new ReceiptReturn(singleValueReturn);
                    continue;
                }
                //新交易
                if (singleValueReturn.getRawcode() == 0) {
                    hash = singleValueReturn.getResult();
                    //check receipt
                    receiptReturns[idIndex] = polling(hash, specificUrl, isPrivateTx);
                    continue;

                }
                //重复交易
                if (singleValueReturn.getRawcode() == -32007) {
                    String[] words = singleValueReturn.getResult().split(" ");
                    if (words.length >= 3) {
                        hash = words[2];
                    }
                    receiptReturns[idIndex] = polling(hash, specificUrl, isPrivateTx);
                    continue;
                }
                // 连接失败时整批重发
                if (singleValueReturn.getRawcode() == -9999 || singleValueReturn.getRawcode() == -9996) {
                    resendFlag = true;
                    break;
                }
            }
            if (resendFlag) {
                Thread.sleep(firstPollingInterval + secondPollingInterval);
                logger.debug("send error, now will resend, has been " + (i + 1) + " times");
            } else {
                // Returned as soon as a round has no connection failure, even if some entries are
                // still null.
                return receiptReturns;
            }

        }
        // Reached only when every round asked for a resend, or when resendTimes is 0.
        return null;
    }


    /**
     * Asynchronous HandleAsynchronous handle
     *
     * @param apiRequest
     * @param callBack   回调实例对象用于确定 request 成功、失败时对 receipt 的处理
     */
    private void asyncHandle(APIRequest apiRequest, Transaction transaction, AsyncHandler callBack, String specificUrl) {
        // Polling runs inside this HTTP callback. The callback thread therefore sleeps through the
        // whole polling budget before the handler is called.
        httpRM.AsyncRequest(apiRequest.serialize(), new Callback() {
            /**
             *请求失败时，回调函数发送receipt 的错误信息
             */
            @Override
            public void onFailure(Request request, IOException e) {
                // 将请求失败的 node 状态修改为 false
                int nodeIndex = httpRM.getNodeIndex(request.urlString());
                if (nodeIndex != -1) {
                    // The node is flagged unavailable first, then a reconnect is started for it.
                    httpRM.nodes.get(nodeIndex).Status = false;
                    httpRM.runNodeReconnect(nodeIndex);
                }
                ReceiptReturn receiptReturn = new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + "-9999" + "\",\"message\":\"" + "network cannot connect, request failed" + "\"}");
                // onFailed is reached only on a transport failure. Node-side errors below are
                // delivered through onSuccess.
                callBack.onFailed(receiptReturn);
            }

            /**
             *请求成功时，回调函数发送receipt 的相关信息
             */
            @Override
            public void onResponse(Response response) throws IOException {
                SingleValueReturn singleValueReturn = new SingleValueReturn(response.body().string());
                String hash = singleValueReturn.getResult();
                // A non-zero code still goes to onSuccess, carrying an error receipt, so handlers
                // must check the receipt code.
                if (singleValueReturn.getRawcode() == 0) {
                    // Simulated transactions skip polling, and their reply is handed on as the
                    // receipt.
                    if (transaction.isSimulate()) {
                        callBack.onSuccess(new ReceiptReturn(singleValueReturn));
                        return;
                    }

                    ReceiptReturn receiptReturn = null;
                    try {
                        receiptReturn = polling(hash, specificUrl, transaction.isPrivateTx());
                    } catch (InterruptedException ie) {
                        logger.error("system error when onResponse");
                        // The interrupt flag is restored. receiptReturn stays null, so the handler
                        // gets the -9997 receipt below.
                        Thread.currentThread().interrupt();
                    }
                    if (receiptReturn != null) {
                        callBack.onSuccess(receiptReturn);
                    } else {
                        //如果轮询超时
                        callBack.onSuccess(new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + "-9997" + "\",\"message\":\"" + "Send Tx failed!" + "\"}"));
                    }
                    //异步请求返回值非SUCCESS
                } else {
                    callBack.onSuccess(new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + singleValueReturn.getRawcode() + "\",\"message\":\"" + singleValueReturn.getError() + "\"}"));
                }

            }
        }, HttpRequestManager.RequestMethod.POST, specificUrl);
    }

    /**
     * Asynchronous HandleAsynchronous handle
     *
     * @param apiRequest
     * @param methodName 调用合约时使用的方法名
     * @param abi        调用合约时使用的 abi 文件名
     * @param callBack   回调实例对象用于确定 request 成功、失败时对 receipt 的处理
     */
    private void asyncHandle(APIRequest apiRequest, Transaction transaction, AsyncHandler callBack, String methodName, String abi, String specificUrl) {
        httpRM.AsyncRequest(apiRequest.serialize(), new Callback() {
            /**
             *请求失败时，回调函数发送receipt 的错误信息
             */
            @Override
            public void onFailure(Request request, IOException e) {
                // 将请求失败的 node 状态修改为 false
                int nodeIndex = httpRM.getNodeIndex(request.urlString());
                if (nodeIndex != -1) {
                    httpRM.nodes.get(nodeIndex).Status = false;
                    httpRM.runNodeReconnect(nodeIndex);
                }
                ReceiptReturn receiptReturn = new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + "-9999" + "\",\"message\":\"" + "network cannot connect, request failed" + "\"}");
                callBack.onFailed(receiptReturn);
            }

            /**
             *请求成功时，回调函数发送receipt 的相关信息
             */
            @Override
            public void onResponse(Response response) throws IOException {
                // A non-2xx reply never reaches JSON parsing. It is reported through onFailed with
                // a synthetic code.
                if(response.isSuccessful()) {
                    SingleValueReturn singleValueReturn = new SingleValueReturn(response.body().string());
                    String hash = singleValueReturn.getResult();

                    if (singleValueReturn.getRawcode() == 0) {
                        if (transaction.isSimulate()) {
                            // Simulated results are decoded the same way as polled receipts, so
                            // both reach onSuccess with decoded fields.
                            callBack.onSuccess(receiptDecode(new ReceiptReturn(singleValueReturn), methodName, abi));
                            return;
                        }
                        try {
                            ReceiptReturn receiptReturn = polling(hash, specificUrl, transaction.isPrivateTx());
                            if (receiptReturn != null) {
                                callBack.onSuccess(receiptDecode(receiptReturn, methodName, abi));
                                return;
                            }
                        } catch (Exception e) {
                            logger.error("get receipt error ", e);
                        }
                        callBack.onSuccess(new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + "-9997" + "\",\"message\":\"" + "Invoke contract failed!" + "\"}"));
                        //异步请求返回值非SUCCESS
                    } else {
                        callBack.onSuccess(new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + singleValueReturn.getRawcode() + "\",\"message\":\"" + singleValueReturn.getError() + "\"}"));
                    }
                } else {
                    String errMsg=response.message();
                    logger.error("Request failed, the reason is : "+errMsg);
                    // A status message starting with "Request Entity Too Large" is reported as
                    // -9995. Any other non-2xx status is reported as -9996.
                    if (errMsg.matches("^(Request Entity Too Large).*")){
                        callBack.onFailed(new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + "-9995" + "\",\"message\":\"" + "Request failed! "+errMsg.trim()+"\"}"));
                        return;
                    }
                    callBack.onFailed(new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + "-9996" + "\",\"message\":\"" + "Request failed! "+errMsg.trim()+"\"}"));
                }
            }
        }, HttpRequestManager.RequestMethod.POST, specificUrl);
    }

    /**
     * 指定一个node id例如2, 那么查询请求就用指定的nodes.get(1)
     */
    public void setRequestNode(int id) throws ParamErrorException {
        // Same 1..size range as getNodeHashByID. The id is passed on unchanged.
        if (id < 1 || id > httpRM.nodes.size()) {
            throw new ParamErrorException(1, "Id is Wrong, Please check !", null);
        }
        httpRM.setNodeNum(id);
    }

    /**
     * 取消查询请求的node 指定, 让sdk来自动选择可用的node
     */
    public void unSetRequestNode() {
        httpRM.setNodeNum(-1);
    }

    /**
     * 获取当前查询请求所使用的node id
     */
    public int getCurrentRequestNode() {
        return httpRM.getNodeIndex();
    }

    public int getResndTimes() {
        return resendTimes;
    }

    /**
     * 为这台节点设置 tCert
     *
     * @param id    node id
     * @param tCert tCert
     */
    public void setTCert(int id, String tCert) {
        httpRM.setSelfTCert(id, tCert);
    }

    /**
     * 取消指定节点的tCert 设置
     *
     * @param id　node id
     */
    public void unSetTCert(int id) {
        httpRM.unSetSelfTcert(id);
    }

    public String registerQueue(Params meta, int id) {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.MQ, "register", ParamsFactory.getParams(meta), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, id)).getResult();
    }

    public String unregisterQueue(String qname, String exchName, String from, String signature, int id) {
        Params pqname = new StringParams(qname);
        Params pexchName = new StringParams(exchName);
        Params pfrom = new StringParams(from);
        Params psignature = new StringParams(signature);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.MQ, "unRegister", ParamsFactory.getParams(pqname, pexchName, pfrom, psignature), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, id)).getResult();
    }

    public String getAllQueueNames(int id) {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.MQ, "getAllQueueNames", ParamsFactory.getParams(), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, id)).getResult();
    }

    public String informNormal(String brokerURL, int id) {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.MQ, "informNormal", ParamsFactory.getParams(new StringParams(brokerURL)), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, id)).getResult();
    }

    public String getExchName(int id) {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.MQ, "getExchangerName", ParamsFactory.getParams(), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, id)).getResult();
    }

    public String deleteExch(String name, int id) {
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.MQ, "deleteExchanger", ParamsFactory.getParams(new StringParams(name)), 1);
        return new SingleValueReturn(httpRM.SyncRequest(apiRequest.serialize(), HttpRequestManager.RequestMethod.POST, id)).getResult();
    }

    /**
     * index is used directly as a zero-based position in the node list through Resend(apiRequest,
     * index), unlike the 1-based id overloads.
     */
    public ReceiptReturn listenContract(String sourceCode, String addr, int index) throws InterruptedException {
        KeyValueParams kvParams = new KeyValueParams("source", sourceCode);
        kvParams.addKeyValue("address", addr);
        APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.RADAR, "registerContract", ParamsFactory.getParams(kvParams), 1);
        ReceiptReturn receiptReturn = Resend(apiRequest, index);
        if (receiptReturn != null) {
            // The receipt is also printed to standard output, not only returned.
            System.out.println(receiptReturn.toString());
            return receiptReturn;
        }
        return new ReceiptReturn("{\"jsonrpc\":\"2.0\",\"namespace\":\"" + namespace + "\",\"id\":\"" + "-1" + "\",\"code\":\"" + "-9998" + "\",\"message\":\"" + "radar listen timeout, request failed" + "\"}");
    }
}
