/*
 * Builds and sends JSON-RPC calls over HTTP or HTTPS to a list of nodes read from parallel JSON
 * arrays of hosts, RPC ports and WebSocket ports. Post and the deprecated Get only build a request
 * for a given or randomly picked live node, adding tcert, signature and msg headers when a
 * TCertPool was supplied. SyncRequest executes such a request and turns failures into JSON error
 * strings with negative codes, while AsyncRequest hands the work to AsyncReq on a new thread. Each
 * Node's Status flag is shared state: a network failure clears it, and runNodeReconnect starts a
 * thread that polls the node until it answers and sets it back. Node ids given by callers are
 * 1-based, while indexes into nodes are 0-based.
 */
package cn.dralatia.sdk.HttpRequestManager;

import cn.dralatia.sdk.rpc.base.APIRequest;
import cn.dralatia.sdk.rpc.base.APIType;
import cn.dralatia.sdk.rpc.base.RPCVersion;
import cn.dralatia.sdk.rpc.cert.CertKeyPair;
import cn.dralatia.sdk.rpc.cert.TCertPool;
import cn.dralatia.sdk.rpc.utils.HttpsUtils;
import cn.dralatia.sdk.rpc.utils.Utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 这个类提供了SDK与节点之间进行网络通信的方法实现
 * 比如 同步、异步 请求
 * 该类也实现了节点重连等功能
 * 该类也可提供获取tcert等相关功能
 */
public class HttpRequestManager {


    /**
     * Media type given to each request body built in this class.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client shared by every call here, including reconnect threads; the constructor sets its
     * timeouts and, for HTTPS, its SSL factory before any request is made.
     */
    public OkHttpClient httpClient = new OkHttpClient();
    private int firstPollingInterval, firstPollingTimes;
    private int secondPollingInterval, secondPollingTimes;
    /**
     * Milliseconds that runNodeReconnect sleeps between attempts, since the value goes straight to
     * Thread.sleep.
     */
    private int reConnectTime;
    private String namespace;
    private boolean isHttps;
    private String httpPrefix;
    /**
     * {@link HttpRequestManager#selfTCert}这个Map的作用是:
     * 按节点URL存放为该节点单独设置的tcert，发送请求时优先使用
     */
    private Map<String, String> selfTCert = new HashMap<>();
    /**
     * Set only by the full constructor; when it is non-null, signDataFlag becomes true and Post
     * signs every request.
     */
    private TCertPool tCertPool;
    private boolean signDataFlag = false;
    /**
     * Picks the signing mode when a pool is present: true signs with the ECert, false with the
     * unique key pair plus a per-node tcert.
     */
    private boolean useCFCA = false;
    private String sourceURL;
    /**
     * Kept in the order of the source arrays, so the node with id n sits at index n - 1.
     */
    public ArrayList<Node> nodes;
    /**
     * Index of the node that SyncRequest last sent to; only recorded, never used here to choose a
     * node.
     */
    private int nodeIndex = 0;
    /**
     * Default node id for SyncRequest(params, method): -1 means no fixed node, 0 means a random
     * node, 1..n picks that node.
     */
    private int nodeNumSet = -1;

    public HttpRequestManager(String SourceUrl, String jsonRpcPorts, String webSocketPorts,
                              String namespace, int firstPollingInterval, int firstPollingTimes,
                              int secondPollingInterval, int secondPollingTimes, int reConnectTime,
                              boolean isHttps, String tlsca, String tlspeerCert, String tlspeerPriv,
                              int readTimeout, int writeTimeout, int connectTimeout) {
        // Passes a null pool and useCFCA false, so requests built by this manager carry no
        // signature headers and no tcert is fetched.
        this(SourceUrl, jsonRpcPorts, webSocketPorts, namespace, null, firstPollingInterval,
                firstPollingTimes, secondPollingInterval, secondPollingTimes, reConnectTime,
                isHttps, tlsca, tlspeerCert, tlspeerPriv, false, readTimeout, writeTimeout, connectTimeout);
    }

    public HttpRequestManager(String SourceUrl, String jsonRpcPorts, String webSocketPorts,
                              String namespace,
                              TCertPool tCertPool,
                              int firstPollingInterval,
                              int firstPollingTimes,
                              int secondPollingInterval,
                              int secondPollingTimes,
                              int reConnectTime,
                              boolean isHttps, String tlsca, String tlspeerCert, String tlspeerPriv, boolean useCFCA,
                              int readTimeout, int writeTimeout, int connectTimeout) {
        // The three timeouts are read as seconds.
        this.httpClient.setReadTimeout(readTimeout, TimeUnit.SECONDS);
        this.httpClient.setWriteTimeout(writeTimeout, TimeUnit.SECONDS);
        this.httpClient.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
        if (tCertPool != null) {
            this.tCertPool = tCertPool;
            this.signDataFlag = true;
            // useCFCA is kept only together with a pool; without one it stays false whatever the
            // caller passed.
            this.useCFCA = useCFCA;
        }
        this.firstPollingInterval = firstPollingInterval;
        this.firstPollingTimes = firstPollingTimes;
        this.secondPollingInterval = secondPollingInterval;
        this.secondPollingTimes = secondPollingTimes;
        this.reConnectTime = reConnectTime;
        this.sourceURL = SourceUrl;
        this.namespace = namespace;
        this.nodes = new ArrayList<>();
        this.isHttps = isHttps;

        // Each string must be a JSON array, and the three arrays are read by the same index, so
        // the port arrays need at least as many entries as hosts. For example hosts
        // ["host1","host2"] and RPC ports [8081,8082] give node URLs "host1:8081" and
        // "host2:8082".
        JSONArray jsonArray = JSONArray.fromObject(sourceURL);
        JSONArray rpcPortArray = JSONArray.fromObject(jsonRpcPorts);
        JSONArray webSocketArray = JSONArray.fromObject(webSocketPorts);
        if (isHttps) {
            this.httpPrefix = "https://";
            // Builds the SSL factory from the given CA, peer certificate and peer key.
            HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(tlsca,
                    tlspeerCert, tlspeerPriv, "");
            // The verifier from HttpsUtils replaces the client's default hostname check.
            this.httpClient.setSslSocketFactory(sslParams.sSLSocketFactory).setHostnameVerifier(HttpsUtils.dralatiaVerifier());
        } else {
            this.httpPrefix = "http://";
        }

        for (int i = 0; i < jsonArray.size(); i++) {
            String url = jsonArray.get(i) + ":" + rpcPortArray.get(i);
            // Every node starts with Status true, so it can be picked before it has answered once.
            Node node = new Node(url, true, webSocketArray.getString(i));
            this.nodes.add(i, node);
            // With a pool in non-CFCA mode a tcert is fetched per node now, so Post can later find
            // it in the pool; a failed fetch is only logged and the node stays in the list.
            if (this.tCertPool != null && !this.useCFCA) {
                try {
                    //让SDK去请求一次TCert并将该TCert存储在TCertPool中
                    requestTCert(url, namespace);
                } catch (Exception e) {
                    logger.error("can't connect to seed Node, may can't get TCert");
                }
            }
        }
    }

    private static Logger logger = Logger.getLogger(HttpRequestManager.class);

    /**
     * Each request built in this class starts from this builder, so all of them carry the same
     * fixed User-Agent header.
     */
    public Request.Builder getBuilderHead() {
        return new Request.Builder().header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) " +
                "AppleWebKit/536.11 (KHTML, like Gecko) Chrome/20.0.1132.11");
    }

    /**
     * Any value set here is later checked by SyncRequest against the range 0..nodes.size().
     */
    public synchronized void setNodeNum(int nodeNumSet) {
        this.nodeNumSet = nodeNumSet;
    }

    /**
     * Overwrites the index that SyncRequest records; setting it does not change which node is
     * picked.
     */
    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    public int getFirstPollingInterval() {
        return firstPollingInterval;
    }

    public int getFirstPollingTimes() {
        return firstPollingTimes;
    }

    public int getSecondPollingInterval() {
        return secondPollingInterval;
    }

    public int getSecondPollingTimes() {
        return secondPollingTimes;
    }

    public TCertPool gettCertPool() {
        return tCertPool;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public boolean isHttps() {
        return isHttps;
    }

    public String getHttpPrefix() {
        return httpPrefix;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    /**
     * Returns the live list, so callers see Status changes made by request and reconnect threads.
     */
    public ArrayList<Node> getNodes() {
        return nodes;
    }

    public int getNodeIndex() {
        return nodeIndex;
    }

    /**
     * Returns the internal map, keyed by Url without the scheme prefix.
     */
    public Map<String, String> getSelfTCert() {
        return selfTCert;
    }

    /**
     * id is 1-based; 0 or a value above the node count makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public void unSetSelfTcert(int id) {
        this.selfTCert.remove(nodes.get(id - 1).Url);
    }

    /**
     * A tCert set here for a node is used by Post and Get in non-CFCA mode before the pool is
     * consulted.
     */
    public void setSelfTCert(int id, String tCert) {
        this.selfTCert.put(nodes.get(id - 1).Url, tCert);
    }

    public boolean isUseCFCA() {
        return useCFCA;
    }

    /**
     * SyncRequest handles only GET and POST; PUT and DELETE make it log an error and return an
     * empty string.
     */
    public enum RequestMethod {
        POST, GET, PUT, DELETE
    }

    /**
     * Url is host:port without scheme; Status decides whether the node may be picked; wsPort is
     * only stored.
     */
    public class Node {
        public String Url;
        public Boolean Status;
        public String wsPort;

        Node(String url, Boolean status, String wsPort) {
            this.Status = status;
            this.Url = url;
            this.wsPort = wsPort;
        }
    }


    /**
     * 这是一个用来获取TCert的方法。
     * (Also) 凡是用seed Node去获取TCert的操作都可以使用该方法
     *
     * @param url URL of the IP and porting
     * @param namespace It's the namespace
     */
    public void requestTCert(String url, String namespace) {
        // The request body is a one-element JSON array, while getTCert sends a bare object. The
        // reply is a one-element array too, read as the single object it holds.
        StringBuilder tCertRequest = new StringBuilder();
        // Wraps the call in a one-element JSON array.
        tCertRequest.append("[");
        // The pubkey is the pool's unique key pair, the same pair Post signs with in non-CFCA
        // mode.
        String TCertReqStr = "{\"jsonrpc\":\"2.0\", " +
                "\"namespace\":\"" + namespace + "\"," +
                "\"method\": \"cert_getTCert\"," +
                "\"params\":[{\"pubkey\":\"" + this.tCertPool.getUniqueKeyPair().getPublicKeyString() +
                "\"}],\"id\":" + 1 + "}";
        tCertRequest.append(TCertReqStr).append("]");
        logger.debug("[REQUEST] " + tCertRequest);
        logger.debug("[REQUEST] CURL： curl -X POST --data \'" + tCertRequest + "\'");
        try {
            Request req = null;
            RequestBody body = RequestBody.create(JSON, tCertRequest.toString());
            // The request itself is signed with the ECert key pair, with the ECert in the tcert
            // header and the encoded body in msg, as in CFCA-mode Post.
            req = getBuilderHead().url(this.httpPrefix + url)
                    .header("tcert", this.tCertPool.getECertTansEncoded())
                    .addHeader("signature", this.tCertPool.signData(tCertRequest.toString(), this.tCertPool.getEcertKeyPair()))
                    .addHeader("msg", Utils.transportEncode(tCertRequest.toString()))
                    .post(body).build();

            Response response = null;
            String rep = null;
            //只处理了网络错误；真正 Get tCert error 在下面
            try {
                response = this.httpClient.newCall(req).execute();
            } catch (IOException e) {
                // A network failure here only marks the matching node down; unlike getTCert and
                // SyncRequest it starts no reconnect thread.
                for (Node node : this.nodes) {
                    if (node.Url.equals(url)) {
                        node.Status = false;
                        break;
                    }
                }
                logger.error(e);
            }

            rep = response.body().string();
            // The reply is read as an array and only its first element is used.
            JSONObject tcertObj = JSONArray.fromObject(rep).getJSONObject(0);

            if (tcertObj.getInt("code") == 0) {
                JSONObject tcertJson = tcertObj.getJSONObject("result");
                String tcertStr = tcertJson.getString("tcert");
                // Stored under the prefixed URL, which is the key Post uses for its lookup; the
                // tcert is decoded and re-encoded before it is stored.
                tCertPool.addTCert(this.httpPrefix + url, Utils.transportEncode(Utils.transportDecode(tcertStr)));
                logger.debug("tcert response:");
                logger.debug(tcertStr);
                logger.debug(Utils.transportDecode(tcertStr));
            } else {
                logger.error("Get tCert error, the reason is: " + tcertObj.getString("message"));
                // This RuntimeException is not caught by the IOException handler below, so it
                // reaches the caller; the constructor catches it and logs.
                throw new RuntimeException("Get tCert error. message: " + tcertObj.getString("message"));
            }

        } catch (IOException e) {
            // Only IOException from reading the body ends here, logged and swallowed, so the pool
            // gets no tcert for this node.
            logger.error(e);
        }
    }

    /**
     * 这是一个用来获取TCert的方法，用指定的公私钥向第id个节点请求TCert
     */
    public String getTCert(String publicKeyPath, String privKeyPath, int id) throws Exception {
        // Keys are loaded from files, private key path first, then public key path.
        CertKeyPair keyPair = new CertKeyPair(privKeyPath, publicKeyPath);

        // Sent as a bare JSON object, and the reply is parsed as one object too.
        String tCertRequest = "{\"jsonrpc\":\"2.0\", " +
                "\"namespace\":\"" + namespace + "\"," +
                "\"method\": \"cert_getTCert\"," +
                "\"params\":[{\"pubkey\":\"" + keyPair.getPublicKeyString() +
                "\"}],\"id\":" + 1 + "}";
        logger.debug("[REQUEST] " + tCertRequest);
        logger.debug("[REQUEST] CURL： curl -X POST --data \'" + tCertRequest + "\'");

        Request req = null;
        RequestBody body = RequestBody.create(JSON, tCertRequest);
        // id is 1-based; an id outside 1..n throws from ArrayList.get before any request is sent.
        String requestUrl = nodes.get(id - 1).Url;
        // Signs with the pool's ECert, so this method needs a manager built with a TCertPool.
        req = getBuilderHead().url(this.httpPrefix + requestUrl)
                .header("tcert", this.tCertPool.getECertTansEncoded())
                .addHeader("signature", this.tCertPool.signData(tCertRequest, this.tCertPool.getEcertKeyPair()))
                .addHeader("msg", Utils.transportEncode(tCertRequest))
                .post(body).build();
        Response response = null;
        String rep = null;

        try {
            response = this.httpClient.newCall(req).execute();
        } catch (IOException e) {
            // A network failure marks this node down and starts its reconnect thread before
            // throwing.
            for (Node node : this.nodes) {
                if (node.Url.equals(requestUrl)) {
                    node.Status = false;
                    runNodeReconnect(this.nodes.indexOf(node));
                    break;
                }
            }
            throw new RuntimeException("Get tCert error.");
        }

        // A non-2xx status throws without reading the body; a non-zero code throws with the
        // server's message; on success the tcert is decoded, re-encoded and returned without being
        // stored in the pool or in selfTCert.
        if (response.isSuccessful()) {
            rep = response.body().string();
            JSONObject tcertObj = JSONObject.fromObject(rep);
            if (tcertObj.getInt("code") == 0) {
                JSONObject tcertJson = tcertObj.getJSONObject("result");
                String tcertStr = tcertJson.getString("tcert");
                logger.debug(Utils.transportDecode(tcertStr));
                return Utils.transportEncode(Utils.transportDecode(tcertStr));
            } else {
                logger.error("Get tCert error, the reason is: " + tcertObj.getString("message"));
                throw new RuntimeException("Get tCert error. message: " + tcertObj.getString("message"));
            }
        } else {
            throw new RuntimeException("Get tCert error.");
        }
    }

    /**
     * 该方法调用{@link HttpRequestManager#Post(String, String)}
     * 只是第二个参数为空
     *
     * @param params 外部将要发送的JsonRpcRequest串
     */
    public Request Post(String params) {
        //由random URL
        return Post(params, null);
    }

    /**
     * Only builds the request; sending is left to SyncRequest, AsyncReq or the reconnect thread.
     */
    public Request Post(String params, String specificUrl) {
        // With no URL a live node is picked at random, which throws RuntimeException when every
        // node is down.
        if (specificUrl == null) {
            //如果在调用此方法时没有指定URL
            specificUrl = this.getRandomNodeURL();
        }

        RequestBody body = RequestBody.create(JSON, params);
        logger.debug("Request URL is : " + specificUrl);

        Request request = null;

        // Three header modes: ECert signing, unique key pair with per-node tcert, or no signature
        // headers.
        if (this.signDataFlag) {
            /**
             * 有两种方式。Dralatia CA方式 和 China CFCA方式
             */
            if (this.useCFCA) {
                request = getBuilderHead().url(this.httpPrefix + specificUrl)
                        .header("tcert", this.tCertPool.getECertTansEncoded())
                        .addHeader("signature", this.tCertPool.signData(params, this.tCertPool.getEcertKeyPair()))
                        .addHeader("msg", Utils.transportEncode(params))
                        .post(body).build();
            } else {
                String tCert = null;
                // A per-node override wins; otherwise the pool is searched with the prefixed URL,
                // matching how requestTCert stored it.
                if (this.selfTCert.get(specificUrl) != null) {
                    tCert = this.selfTCert.get(specificUrl);
                } else {
                    tCert = this.tCertPool.getTCert(this.httpPrefix + specificUrl);
                }
                request = getBuilderHead().url(this.httpPrefix + specificUrl)
                        .header("tcert", tCert)
                        .addHeader("signature", this.tCertPool.signData(params, this.tCertPool.getUniqueKeyPair()))
                        .addHeader("msg", Utils.transportEncode(params))
                        .post(body).build();
            }
        } else {
            // Without a pool only the User-Agent header is added.
            request = getBuilderHead().url(this.httpPrefix + specificUrl)
                    .post(body).build();
        }
        return request;
    }

    /***   开始为弃用的方法 ***/
    @Deprecated
    public Request Get(String params) {
        return Get(params, null);
    }

    /**
     * Only the non-CFCA signed branch and the unsigned branch build a GET; with useCFCA the
     * request is the same POST with body that Post builds.
     */
    @Deprecated
    public Request Get(String params, String specificUrl) {
        RequestBody body = RequestBody.create(JSON, params);
        if (specificUrl == null) {
            specificUrl = this.getRandomNodeURL();
        }
        logger.debug("Request URL is : " + specificUrl);


        Request request = null;

        if (this.signDataFlag) {
            if (this.useCFCA) {
                request = getBuilderHead().url(this.httpPrefix + specificUrl)
                        .header("tcert", this.tCertPool.getECertTansEncoded())
                        .addHeader("signature", this.tCertPool.signData(params, this.tCertPool.getEcertKeyPair()))
                        .addHeader("msg", Utils.transportEncode(params))
                        .post(body).build();
            } else {
                String tCert = null;
                if (this.selfTCert.get(specificUrl) != null) {
                    tCert = this.selfTCert.get(specificUrl);
                } else {
                    tCert = this.tCertPool.getTCert(this.httpPrefix + specificUrl);
                }
                request = getBuilderHead().url(this.httpPrefix + specificUrl)
                        .header("tcert", tCert)
                        .addHeader("signature", this.tCertPool.signData(params, this.tCertPool.getUniqueKeyPair()))
                        .addHeader("msg", Utils.transportEncode(params))
                        .get().build();
            }
        } else {
            request = getBuilderHead().url(this.httpPrefix + specificUrl).get().build();
        }
        return request;

    }

    /***   结束为弃用的方法 ***/


    /**
     * 同步请求可以设置由哪个节点去执行，也可以让SDK来决定由哪个节点去执行
     *
     * @param params 准备要同步发送的消息
     * @param requestMethod 同步请求的方式 POST Get PUT DELETE
     */
    public String SyncRequest(String params, RequestMethod requestMethod) {
        // With no fixed node the String overload gets null, which Post turns into a random live
        // node.
        if (this.nodeNumSet != -1) {
            return SyncRequest(params, requestMethod, this.nodeNumSet);
        } else {
            return SyncRequest(params, requestMethod, null);
        }
    }

    public String SyncRequest(String params, RequestMethod requestMethod, int id) {
        String url = null;
        // Accepts 0..n, where 0 means a random live node and n is the node count; a negative id or
        // one above n throws.
        if (id < 0 || id > this.nodes.size()) {
            throw new IndexOutOfBoundsException("node id is out of nodes size");
        } else if (id == 0) {
            url = getRandomNodeURL();
        } else {
            url = this.nodes.get(id - 1).Url;
        }
        return SyncRequest(params, requestMethod, url);
    }

    public String SyncRequest(String params, RequestMethod requestMethod, String specificUrl) {
        Request req = null; //封装req实例
        if (requestMethod == RequestMethod.GET) {
            req = Get(params, specificUrl);
        } else if (requestMethod == RequestMethod.POST) {
            req = Post(params, specificUrl);
        } else {
            logger.error("Cannot support this request method type!");
            return "";
        }

        // Maps the built request's full URL back to a 0-based index by comparing it with
        // httpPrefix + Url.
        int nodeIndex = getNodeIndex(req.urlString());

        // A node marked down is not contacted; the caller gets a JSON error with code "-9999"
        // instead.
        if (!this.nodes.get(nodeIndex).Status) {
            logger.error("the node " + nodeIndex + ", url " + req.urlString() +
                    " is not normal, please check");
            return "{\"jsonrpc\":\"2.0\"," +
                    "\"namespace\":\"" + namespace + "\",\"id\":\"-1\",\"code\":\"-9999\",\"message\":\"node status problem, request failed, please try again.\"}";
        }
        // Records the chosen index in the field before sending.
        this.nodeIndex = nodeIndex;
        logger.debug("[REQUEST] " + params);
        logger.debug("[REQUEST] CURL： curl -X POST --data \'" + params + "\'");
        logger.debug("[REQUEST] The NodeIndex Is : " + nodeIndex);

        Response response = null;
        try {
            // A network failure marks the node down, starts its reconnect thread and returns a
            // "-9999" network error string instead of throwing.
            response = this.httpClient.newCall(req).execute();
        } catch (IOException e) {
            this.nodes.get(nodeIndex).Status = false;
            runNodeReconnect(nodeIndex);    //起动线程重连当前节点
            logger.info("Connect the node " + this.httpPrefix + this.nodes.get(nodeIndex).Url + " failed. The reason is " + e.getMessage() + ". Please check. Now try send other node...");
            return "{\"jsonrpc\":\"2.0\"," +
                    "\"namespace\":\"" + namespace + "\",\"id\":\"-1\",\"code\":\"-9999\",\"message\":\"network problem, request failed, please try again.\"}";
        }

        try {
            if (response.isSuccessful()) {
                try {
                    // The body is returned unparsed; a failure while reading it is handled like a
                    // network failure.
                    return response.body().string();
                } catch (IOException e) {
                    this.nodes.get(nodeIndex).Status = false;
                    runNodeReconnect(nodeIndex);    //起动线程重连当前节点
                    logger.info("Connect the node " + this.httpPrefix + this.nodes.get(nodeIndex).Url + " failed. The reason is " + e.getMessage() + ". Please check. Now try send other node...");
                    return "{\"jsonrpc\":\"2.0\"," +
                            "\"namespace\":\"" + namespace + "\",\"id\":\"-1\",\"code\":\"-9999\",\"message\":\"Get response body failed!\"}";

                }
            } else {
                // The HTTP reason phrase picks the code: "Request Entity Too Large" gives "-9995"
                // with message "Request failed! Request Entity Too Large", any other non-2xx
                // reason gives "-9996"; the node stays marked up.
                String errMsg = response.message();
                logger.error("Request failed, the reason is : " + errMsg);
                if (errMsg.matches("^(Request Entity Too Large).*")) {
                    return "{\"jsonrpc\":\"2.0\"," +
                            "\"namespace\":\"" + namespace + "\",\"id\":\"-1\",\"code\":\"-9995\",\"message\":\"Request failed! " + errMsg.trim() + "\"}";
                }
                return "{\"jsonrpc\":\"2.0\"," +
                        "\"namespace\":\"" + namespace + "\",\"id\":\"-1\",\"code\":\"-9996\",\"message\":\"Request failed! " + errMsg.trim() + "\"}";
            }
        } finally {
            // Runs on every path where a response exists, releasing the connection even after the
            // body was already read.
            if (response != null && response.body() != null) {
                try {
                    response.body().close();
                } catch (IOException e) {
                    logger.debug("close connection error");
                }
            }
        }
    }

    public void AsyncRequest(String params, Callback callback, RequestMethod requestMethod) {
        AsyncRequest(params, callback, requestMethod, null);

    }

    /**
     * Each async call starts a new Thread running AsyncReq with this manager, so calls are not
     * pooled or ordered.
     */
    public void AsyncRequest(String params, Callback callback, RequestMethod requestMethod, String specificUrl) {
        AsyncReq asyncReq = new AsyncReq(params, callback, requestMethod, this, specificUrl);
        Thread thread = new Thread(asyncReq);
        thread.start();

    }

    /**
     * Returns -1 for null, empty or unmatched URLs; the match is on the prefixed URL, so a bare
     * host:port never matches.
     */
    public int getNodeIndex(String url) {
        if (url == null || url.equals("")) {
            return -1;
        } else {
            for (int i = 0; i < this.nodes.size(); i++) {
                if (url.equals(this.httpPrefix + this.nodes.get(i).Url)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * 在{@link HttpRequestManager#Post(String, String)}中
     * 如果该方法的第二个参数为null
     * 则是调用此方法获取
     * <p>
     * 先随机挑选状态正常的节点，若都未命中则按顺序查找第一个正常节点
     */
    private String getRandomNodeURL() {
        // First tries up to 2n random draws, returning on the first live node; with 3 nodes that
        // is 6 draws, and only if all hit down nodes does the scan below run.
        int nodenum = this.nodes.size();
        int nodeIndex;
        for (int i = nodenum * 2; i > 0; i--) {
            nodeIndex = Utils.randInt(0, nodenum - 1);
            if (this.nodes.get(nodeIndex).Status)
                return this.nodes.get(nodeIndex).Url;
        }
        // The ordered scan makes a live node certain to be found if one exists, even when the
        // random draws missed it; with no nodes both loops are skipped.
        for (int i = 0; i < nodenum; i++) {
            if (this.nodes.get(i).Status)
                return this.nodes.get(i).Url;
        }
        logger.error("All nodes are bad, please check it or wait for reconnecting successfully!");
        throw new RuntimeException("No node to connect!");
    }


    /**
     * Runs off the caller's thread; the captured URL and index identify the node, and a getNodes
     * call serves as the probe.
     */
    public void runNodeReconnect(int nodeIndex) {
        final String nodeUrl = this.nodes.get(nodeIndex).Url;
        final APIRequest apiRequest = new APIRequest(RPCVersion.V2_0, namespace, APIType.NODE, "getNodes", "[]", 1);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String params = apiRequest.serialize();
                while (true) {
                    // Goes through Post with the node's own URL, so the probe carries the same
                    // headers as normal requests and bypasses random selection, which would skip
                    // this down node.
                    Request request = Post(params, nodeUrl);
                    Response response = null;
                    try {
                        try {
                            response = httpClient.newCall(request).execute();

                        } catch (IOException e) {
                            logger.error("reconnect error");
                        }
                        // Any 2xx status counts as recovery; the body is read and discarded, then
                        // Status is set true and the thread ends.
                        if (response != null && response.isSuccessful()) {
                            try {
                                response.body().string();
                                nodes.get(nodeIndex).Status = true;
                                logger.info("Node " + nodeUrl + " Reconnect Success!");
                                return;
                            } catch (IOException e) {
                                /** do nothing. try again.*/
                            }
                        }
                        logger.debug("Node " + nodeUrl + " Reconnect failed, will try again " + reConnectTime + "ms later.");
                        try {
                            // Waits reConnectTime milliseconds before the next attempt.
                            Thread.sleep(reConnectTime);

                        } catch (InterruptedException e) {
                            logger.debug("System Error");
                            // Restores the interrupt flag after logging.
                            Thread.currentThread().interrupt();
                        }
                    } finally {
                        // Closes each attempt's body so that repeated probes release their
                        // connections.
                        if (response != null && response.body() != null) {
                            try {
                                response.body().close();
                            } catch (IOException e) {
                                logger.error("close connection error");
                            }
                        }
                    }
                }
            }
        }).start();

    }
}
