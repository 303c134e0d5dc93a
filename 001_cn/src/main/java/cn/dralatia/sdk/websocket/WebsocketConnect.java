/*
 * Manages one OkHttp websocket to a node: getConnect builds the call, connect opens it on its own
 * thread and starts a ping timer, and addListener and removeListener send subscribe and
 * unsubscribe requests over the open socket. received sorts incoming text: replies go into the
 * queue that request polls, and pushes go to the listener stored under their subscription id.
 * webSocket is the shared handle; the callbacks set and clear it, while request, the heartbeat and
 * closeConnect each read it once into a local. The public request methods are synchronized, so
 * only one reply is awaited at a time.
 */
package cn.dralatia.sdk.websocket;

import cn.dralatia.sdk.HttpRequestManager.HttpRequestManager;
import cn.dralatia.sdk.rpc.returns.SingleValueReturn;
import cn.dralatia.sdk.websocket.returns.SingEventDataReturn;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ws.WebSocket;
import com.squareup.okhttp.ws.WebSocketCall;
import com.squareup.okhttp.ws.WebSocketListener;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import okio.Buffer;
import okio.BufferedSource;

import org.apache.log4j.Logger;

/**
 * 管理与节点的 websocket 连接: 建立连接、心跳、订阅与取消订阅, 并把推送交给对应的监听.
 * 一次只发一个请求 (id 都是 1): 带 code 或 id 的消息是请求的回复, 其余是推送.
 */
public class WebsocketConnect {
    private static Logger logger = Logger.getLogger(WebsocketConnect.class);
    /**
     * How long a subscribe or unsubscribe waits for its reply.
     */
    private static final int REPLY_TIMEOUT = 20;

    /**
     * Non-null only from onOpen until onClose, onFailure or closeConnect; it is volatile so the
     * reader thread, the timer and callers all see the latest value.
     */
    private volatile WebSocket webSocket;
    private Timer heartbeat;
    private final Map<String, EventListener> listeners = new ConcurrentHashMap<String, EventListener>();
    /**
     * Unbounded, so offer on the reader thread never blocks; request clears it before each send so
     * that a late reply to an earlier request is not taken as the new answer.
     */
    private final LinkedBlockingQueue<SingleValueReturn> replies = new LinkedBlockingQueue<SingleValueReturn>();
    /**
     * The listener of the subscribe in flight; the reader registers it under the id of the reply, before any push
     * that follows the reply is read.
     */
    private volatile EventListener pendingListener;

    public WebsocketConnect() {
    }

    /**
     * 生成到第 id 个节点 websocket 端口的连接 (https 时用 wss, 沿用 HttpRequestManager 的 TLS 设置).
     *
     * @param id             node id, 从 1 开始
     * @param sendTcert      是否带证书头
     * @param httpRM         HttpRequestManager
     * @param readTimeout    读超时 (秒)
     * @param writeTimeout   写超时 (秒)
     * @param connectTimeout 连接超时 (秒)
     * @return 连接
     */
    public static WebSocketCall getConnect(int id, boolean sendTcert, HttpRequestManager httpRM, int readTimeout, int writeTimeout, int connectTimeout) {
        // Node ids start at 1, so id 1 reads element 0.
        HttpRequestManager.Node node = httpRM.nodes.get(id - 1);
        String url = (httpRM.isHttps() ? "wss://" : "ws://") + node.Url.split(":")[0] + ":" + node.wsPort + "/";
        // The clone keeps the shared client's settings, such as TLS, while the timeouts set below
        // apply only to this connection.
        OkHttpClient client = httpRM.httpClient.clone();
        client.setReadTimeout(readTimeout, TimeUnit.SECONDS);
        client.setWriteTimeout(writeTimeout, TimeUnit.SECONDS);
        client.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
        // With sendTcert the handshake carries Post's tcert/signature/msg headers; it has no body, so the signed msg is the url.
        Request.Builder builder = sendTcert ? httpRM.Post(url, node.Url).newBuilder() : httpRM.getBuilderHead();
        return WebSocketCall.create(client, builder.url(url).get().build());
    }

    /**
     * 打开连接, 每 heartbeatInterval 秒发一次 ping.
     *
     * @param conn              getConnect 生成的连接
     * @param handler           连接回调
     * @param heartbeatInterval 心跳间隔 (秒)
     * @return 连接建立 (或失败) 后完成的任务
     */
    public FutureTask<WebSocketAsyncHandler> connect(final WebSocketCall conn, final WebSocketAsyncHandler handler, final int heartbeatInterval) {
        // Either onOpen or onFailure releases the latch, so the task thread wakes on whichever
        // comes first; the one-element array carries the exception out of the anonymous listener.
        final CountDownLatch opened = new CountDownLatch(1);
        final IOException[] failure = new IOException[1];
        FutureTask<WebSocketAsyncHandler> task = new FutureTask<WebSocketAsyncHandler>(new Callable<WebSocketAsyncHandler>() {
            @Override
            public WebSocketAsyncHandler call() throws Exception {
                conn.enqueue(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket socket, Request request, Response response) throws IOException {
                        webSocket = socket;
                        opened.countDown();
                        handler.onOpen();
                    }

                    @Override
                    public void onMessage(BufferedSource payload, WebSocket.PayloadType type) throws IOException {
                        String text = payload.readUtf8();
                        payload.close();
                        received(text);
                    }

                    @Override
                    public void onPong(Buffer payload) {
                        logger.debug("websocket pong");
                    }

                    @Override
                    public void onClose(int code, String reason) {
                        webSocket = null;
                        handler.onClose(code, reason);
                    }

                    @Override
                    public void onFailure(IOException e) {
                        webSocket = null;
                        failure[0] = e;
                        opened.countDown();
                        logger.error("websocket failure: " + e.getMessage());
                        handler.onFailure(e);
                    }
                });
                opened.await();
                // A null webSocket after the wait means onFailure released the latch, so the
                // stored exception ends the task and reaches the caller's get wrapped in
                // ExecutionException.
                if (webSocket == null) {
                    throw failure[0];
                }
                startHeartbeat(heartbeatInterval);
                return handler;
            }
        });
        // The task runs on a new thread, so the caller can wait on the returned future with a time
        // limit of its own.
        new Thread(task).start();
        return task;
    }

    /**
     * Synchronized with closeConnect, so the timer field is replaced and cancelled under one lock;
     * the timer thread is a daemon. With an interval of 30, pings go out at 30 s, 60 s and so on,
     * and an interval of 0 or less makes schedule throw.
     */
    private synchronized void startHeartbeat(int heartbeatInterval) {
        if (heartbeat != null) {
            heartbeat.cancel();
        }
        heartbeat = new Timer("websocket heartbeat", true);
        heartbeat.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reads the field once, so a concurrent close cannot clear it between the null
                // check and the ping.
                WebSocket socket = webSocket;
                if (socket != null) {
                    try {
                        socket.sendPing(new Buffer());
                    } catch (Exception e) {
                        logger.error("websocket ping failed: " + e.getMessage());
                    }
                }
            }
        }, heartbeatInterval * 1000L, heartbeatInterval * 1000L);
    }

    /**
     * Replies go to the waiting request, pushes to the listener of their subscription.
     */
    private void received(String text) {
        JSONObject jsonObject = JSONObject.fromObject(text);
        if (jsonObject.has("code") || jsonObject.has("id")) {
            SingleValueReturn reply = new SingleValueReturn(text);
            // During removeListener pendingListener is null, so an unsubscribe reply only goes to
            // the queue.
            EventListener listener = pendingListener;
            if (listener != null && reply.isSuccess()) {
                listeners.put(reply.getResult(), listener);
            }
            replies.offer(reply);
            return;
        }
        SingEventDataReturn event = new SingEventDataReturn(text);
        // A push for an unknown subscription, for example one arriving after removeListener, is
        // logged and dropped.
        EventListener listener = listeners.get(event.getSubscriptionID());
        if (listener != null) {
            listener.onMessage(event);
        } else {
            logger.debug("no listener for subscription " + event.getSubscriptionID());
        }
    }

    /**
     * Returns null when not connected, when the send fails or is interrupted, or after
     * REPLY_TIMEOUT seconds without a reply; callers treat null as failure.
     */
    private SingleValueReturn request(String requestJson) {
        WebSocket socket = webSocket;
        if (socket == null) {
            logger.error("websocket is not connected");
            return null;
        }
        replies.clear();
        try {
            socket.sendMessage(WebSocket.PayloadType.TEXT, new Buffer().writeUtf8(requestJson));
            SingleValueReturn reply = replies.poll(REPLY_TIMEOUT, TimeUnit.SECONDS);
            if (reply == null) {
                logger.error("no reply to " + requestJson);
            }
            return reply;
        } catch (IOException | InterruptedException e) {
            logger.error("websocket request failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 发送订阅请求, 成功后把监听登记到返回的订阅 id 上.
     *
     * @param requestJson   sub_subscribe 请求
     * @param eventListener 监听
     * @return 订阅 id, 失败时为 null
     */
    public synchronized String addListener(String requestJson, EventListener eventListener) {
        // Set before sending, so that received can register the listener as soon as the reply is
        // read; the finally block clears it, so no later reply can register it.
        pendingListener = eventListener;
        try {
            SingleValueReturn reply = request(requestJson);
            if (reply == null || !reply.isSuccess()) {
                logger.error("subscribe failed: " + (reply == null ? "no reply" : reply.getResult()));
                return null;
            }
            return reply.getResult();
        } finally {
            pendingListener = null;
        }
    }

    /**
     * 发送取消订阅请求, 成功后移除监听.
     *
     * @param requestJson    sub_unsubscribe 请求
     * @param subscriptionId 订阅 id
     * @return 是否取消成功
     */
    public synchronized boolean removeListener(String requestJson, String subscriptionId) {
        SingleValueReturn reply = request(requestJson);
        // Only a successful reply whose result is the text "true" removes the listener; in every
        // other case it stays, and pushes keep reaching it.
        if (reply == null || !reply.isSuccess() || !"true".equals(reply.getResult())) {
            return false;
        }
        listeners.remove(subscriptionId);
        return true;
    }

    /**
     * 停止心跳并关闭连接.
     *
     * @return 是否关闭了一个打开的连接
     */
    public synchronized boolean closeConnect() {
        if (heartbeat != null) {
            heartbeat.cancel();
            heartbeat = null;
        }
        WebSocket socket = webSocket;
        // Cleared before closing, so the heartbeat and request stop using the socket at once;
        // onClose clears it again later.
        webSocket = null;
        if (socket == null) {
            return false;
        }
        try {
            // 1000 is the websocket code for a normal closure.
            socket.close(1000, "close");
            return true;
        } catch (Exception e) {
            logger.error("websocket close failed: " + e.getMessage());
            return false;
        }
    }
}
