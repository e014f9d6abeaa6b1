/*
 * Stand-in for the jWebSocket client library, which no registry serves: only what
 * JWSAndroidService uses.
 */
package org.jwebsocket.api;

import org.jwebsocket.token.Token;

/**
 * Listener of a token client: the connection's opening and closing, each frame received and,
 * when a frame is a token, that token.
 */
public interface WebSocketClientTokenListener {

	void processOpened(WebSocketClientEvent aEvent);

	void processPacket(WebSocketClientEvent aEvent, WebSocketPacket aPacket);

	void processToken(WebSocketClientEvent aEvent, Token aToken);

	void processClosed(WebSocketClientEvent aEvent);
}
