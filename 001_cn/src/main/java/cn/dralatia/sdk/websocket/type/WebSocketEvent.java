/*
 * Names the three subscribable event kinds, each paired with the wire string that getEvent
 * returns.
 */
package cn.dralatia.sdk.websocket.type;

public enum WebSocketEvent {
    BLOCK("block"),SYSTEMSTATUS("systemStatus"),LOGS("logs");

    private String event;

    private WebSocketEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
