/*
 * Stand-in for the jWebSocket client library, which no registry serves: only what
 * JWSAndroidService uses.
 */
package org.jwebsocket.kit;

import org.jwebsocket.api.WebSocketPacket;

/**
 * A text frame as it was received.
 */
public class RawPacket implements WebSocketPacket {

	private final String text;

	public RawPacket(String aText) {
		text = aText;
	}

	@Override
	public String getString() {
		return text;
	}
}
