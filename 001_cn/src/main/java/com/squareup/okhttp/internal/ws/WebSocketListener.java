package com.squareup.okhttp.internal.ws;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Receives the events of a web socket.
 */
public interface WebSocketListener {

  /**
   * Receives the request and response of the opening handshake. Like onMessage, it may throw
   * IOException, unlike onPong, onClose and onFailure.
   */
  void onOpen(WebSocket webSocket, Request request, Response response) throws IOException;

  /**
   * Called for each incoming message.
   */
  void onMessage(BufferedSource payload, WebSocket.PayloadType type) throws IOException;

  /**
   * @param payload optional payload of the pong.
   */
  void onPong(Buffer payload);

  /**
   * Called when the web socket is closed.
   *
   * @param code the close code.
   * @param reason the close reason.
   */
  void onClose(int code, String reason);

  /**
   * Called when the web socket fails.
   */
  void onFailure(IOException e);
}
