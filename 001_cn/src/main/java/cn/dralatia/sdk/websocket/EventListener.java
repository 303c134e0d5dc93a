package cn.dralatia.sdk.websocket;

import cn.dralatia.sdk.websocket.returns.SingEventDataReturn;

/**
 * 事件监听, 收到订阅的推送时回调
 */
public interface EventListener {
    /**
     * 收到推送
     *
     * @param event 推送的事件
     */
    void onMessage(SingEventDataReturn event);
}
