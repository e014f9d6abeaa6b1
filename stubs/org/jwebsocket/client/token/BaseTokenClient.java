/*
 * Stand-in for the jWebSocket client library, which no registry serves: only what
 * JWSAndroidService uses. The WebSocket work is Java-WebSocket's client.
 */
package org.jwebsocket.client.token;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.jwebsocket.api.WebSocketClientTokenListener;
import org.jwebsocket.kit.RawPacket;
import org.jwebsocket.kit.WebSocketException;
import org.jwebsocket.token.Token;

/**
 * A WebSocket client that sends and receives tokens. Listeners hear the socket's events on the
 * socket's own thread, with a null event.
 */
public class BaseTokenClient {

	private final List<WebSocketClientTokenListener> listeners = new CopyOnWriteArrayList<WebSocketClientTokenListener>();

	private WebSocketClient socket = null;

	public void addListener(WebSocketClientTokenListener aListener) {
		listeners.add(aListener);
	}

	/**
	 * Connects to the URL and returns once the connection is open.
	 */
	public void open(String aURL) throws WebSocketException {
		try {
			socket = new WebSocketClient(new URI(aURL)) {
				@Override
				public void onOpen(ServerHandshake aHandshake) {
					for (WebSocketClientTokenListener lListener : listeners)
						lListener.processOpened(null);
				}

				@Override
				public void onMessage(String aMessage) {
					RawPacket lPacket = new RawPacket(aMessage);
					Token lToken = Token.parse(aMessage);
					for (WebSocketClientTokenListener lListener : listeners) {
						lListener.processPacket(null, lPacket);
						if (lToken != null)
							lListener.processToken(null, lToken);
					}
				}

				@Override
				public void onClose(int aCode, String aReason, boolean aRemote) {
					for (WebSocketClientTokenListener lListener : listeners)
						lListener.processClosed(null);
				}

				@Override
				public void onError(Exception aException) {
				}
			};
			if (!socket.connectBlocking())
				throw new IllegalStateException("Connection refused");
		} catch (Exception ex) {
			throw new WebSocketException("Unable to open " + aURL, ex);
		}
	}

	public void close() {
		if (socket != null)
			socket.close();
	}

	/**
	 * Sends the text as one text frame. The encoding must be one the JVM knows; WebSocket carries
	 * all text in UTF-8.
	 */
	public void send(String aText, String aEncoding) throws WebSocketException {
		try {
			Charset.forName(aEncoding);
			socket.send(aText);
		} catch (Exception ex) {
			throw new WebSocketException("Unable to send", ex);
		}
	}

	public void sendToken(Token aToken) throws WebSocketException {
		send(aToken.toString(), "UTF-8");
	}

	/**
	 * Sends the data to the client named by the target.
	 */
	public void sendText(String aTarget, String aData) throws WebSocketException {
		Token lToken = newToken("send");
		lToken.setString("targetId", aTarget);
		lToken.setString("data", aData);
		sendToken(lToken);
	}

	/**
	 * Sends the data to every client.
	 */
	public void broadcastText(String aData) throws WebSocketException {
		Token lToken = newToken("broadcast");
		lToken.setString("data", aData);
		sendToken(lToken);
	}

	/**
	 * Asks the server to save the data, in Base64, under the file name in the scope.
	 */
	public void saveFile(byte[] aData, String aFilename, String aScope, Boolean aNotify) throws WebSocketException {
		Token lToken = newToken("save");
		lToken.setString("data", Base64.getEncoder().encodeToString(aData));
		lToken.setString("filename", aFilename);
		lToken.setString("scope", aScope);
		lToken.setString("notify", String.valueOf(aNotify));
		sendToken(lToken);
	}

	/**
	 * Tokens carry only a type here. jWebSocket's own client also sets a namespace naming the
	 * plugin that handles them.
	 */
	private Token newToken(String aType) {
		Token lToken = new Token();
		lToken.setString("type", aType);
		return lToken;
	}
}
