package cn.dralatia.sdk.websocket;

import java.io.IOException;

/**
 * websocket 连接回调
 */
public interface WebSocketAsyncHandler {
    /**
     * 连接建立
     */
    void onOpen();

    /**
     * 连接关闭
     *
     * @param code   关闭码
     * @param reason 关闭原因
     */
    void onClose(int code, String reason);

    /**
     * 连接失败
     *
     * @param e 异常
     */
    void onFailure(IOException e);
}
