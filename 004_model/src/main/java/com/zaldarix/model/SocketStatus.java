/*
 * Integer codes for socket connection events and chat message kinds, held as public static
 * constants with no behaviour. Event codes run 0 to 11 and message codes are multiples of 100 from
 * 100 up, so the groups never share a value and one int can carry either.
 */
package com.zaldarix.model;

public class SocketStatus {

    /**
     * Event codes are consecutive, so a new one fits at 12 without reaching the message range.
     */
    public final static int EVENT_MESSAGE = 0;

    public final static int EVENT_CONNECT = 1;

    public final static int EVENT_CONNECT_ERROR = 2;

    public final static int EVENT_CONNECT_TIMEOUT = 3;

    public final static int EVENT_DISCONNECT = 4;

    public final static int EVENT_ERROR = 5;

    public final static int EVENT_RECONNECT = 6;

    public final static int EVENT_RECONNECT_ATTEMPT = 7;

    public final static int EVENT_RECONNECT_ERROR = 8;

    public final static int EVENT_RECONNECT_FAILED = 9;

    public final static int EVENT_RECONNECTING = 10;

    public final static int EVENT_RECONNECT_SUCCESS = 11;

    /**
     * Message codes are not declared in numeric order, so a new code must be checked against the
     * whole list to avoid a clash.
     */
    public final static int MESSAGE_WITH_AGENGTS = 200;

    public final static int MESSAGE_WITH_TEXT_MESSAGE = 300;

    public final static int MESSAGE_WITH_IMAGE = 400;

    public final static int MESSAGE_SEND_FAILED = 500;

    public final static int MESSAGE_TEXT_RESEND = 600;

    /**
     * At 100 this is the smallest message code, despite its position here.
     */
    public final static int MESSAGE_CONNECTEd = 100;

    public final static int MESSAGE_WITH_AGENT = 700;

    public final static int MESSAGE_WITH_HAS_ONLINE_AGENT = 800;

    public final static int MESSAGE_AGENT_TO_OTHER_AGENT = 900;

    public final static int MESSAGE_AGENT_OFFLINE = 1000;

    public final static int MESSAGE_WITH_NET_AVAILABLE = 1100;

    public final static int MESSAGE_WITH_NET_NOT_AVAILABLE = 1200;

    public final static int MESSAGE_IMAGE_CLICK = 1300;

    public final static int MESSAGE_SEND_SUCCESS = 1400;

    public final static int MESSAGE_WITH_IMAGE_UPLOAD_SUCCESS = 1600;


    public final static int MESSAGE_WITH_AGENT_CHANGE = 1700;

    public final static int MESSAGE_IMAGE_LONG_CLICK = 1800;


    public final static int MESSAGE_TEXT_LONG_CLICK = 1900;

    public final static int MESSAGE_WITH_IMAGE_RESEND = 2000;

    /**
     * Upload success for voice, matching the image code at 1600.
     */
    public final static int MESSAGE_WITH_VOICE_UPLOAD_SUCCESS = 2100;

    //结束对话
    public final static int MESSAGE_WITH_CHAT_END = 2200;


    //重新发送语音
    public final static int MESSAGE_VOICE_RECEND = 2300;


}
