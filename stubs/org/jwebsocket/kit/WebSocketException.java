/*
 * Stand-in for the jWebSocket client library, which no registry serves: only what
 * JWSAndroidService uses.
 */
package org.jwebsocket.kit;

/**
 * Raised when the client can't connect or send.
 */
public class WebSocketException extends Exception {

	public WebSocketException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
