/*
 * Stand-in for the jWebSocket client library, which no registry serves: only what
 * JWSAndroidService uses.
 */
package org.jwebsocket.api;

/**
 * A frame received by a WebSocket client.
 */
public interface WebSocketPacket {

	/**
	 * @return the text of the frame.
	 */
	String getString();
}
