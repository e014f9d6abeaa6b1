/*
 * Stand-in for the jWebSocket client library, which no registry serves: only what
 * JWSAndroidService uses.
 */
package org.jwebsocket.api;

/**
 * An event of a WebSocket client, handed to its listeners.
 */
public interface WebSocketClientEvent {
}
