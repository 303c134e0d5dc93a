package com.squareup.okhttp.internal.ws;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;

public interface WebSocket {

  /**
   * TEXT means a UTF-8 encoded payload, BINARY means anything else.
   */
  enum PayloadType {
    TEXT, BINARY
  }

  /**
   * Returns a sink to write a message into. Only one message can be written at a time.
   *
   * @param type TEXT if the message is utf-8 encoded, BINARY otherwise.
   */
  BufferedSink newMessageSink(PayloadType type);

  /**
   * Sends the whole buffer with the given payload type. TEXT payloads should be UTF-8, as for
   * newMessageSink.
   */
  void sendMessage(PayloadType type, Buffer payload) throws IOException;

  /**
   * Enqueues a ping with the specified optional payload.
   */
  void sendPing(Buffer payload) throws IOException;

  /**
   * Initiates a close of the web socket.
   *
   * @param code the close code.
   * @param reason an optional reason.
   */
  void close(int code, String reason) throws IOException;
}
