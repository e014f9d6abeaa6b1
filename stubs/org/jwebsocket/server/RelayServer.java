/*
 * Stand-in for the jWebSocket server, which can't be had: a plain relay on Java-WebSocket's
 * server that sends each frame it receives to every connected client, itself included.
 */
package org.jwebsocket.server;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Listens on the loopback address only.
 */
public class RelayServer extends WebSocketServer {

	private final CountDownLatch started = new CountDownLatch(1);

	/**
	 * @param aPort the port to listen on, 0 for any free one.
	 */
	public RelayServer(int aPort) {
		super(new InetSocketAddress("127.0.0.1", aPort));
	}

	/**
	 * Starts the relay and waits until it listens.
	 * @return the port it listens on.
	 */
	public int startAndWait() throws InterruptedException {
		start();
		if (!started.await(10, TimeUnit.SECONDS))
			throw new IllegalStateException("Relay did not start");
		return getPort();
	}

	@Override
	public void onMessage(WebSocket aConnection, String aMessage) {
		// Every frame returns to all clients, sender included. A jWebSocket server routes tokens
		// instead, delivering a send token only to its target client.
		broadcast(aMessage);
	}

	@Override
	public void onMessage(WebSocket aConnection, ByteBuffer aMessage) {
		broadcast(aMessage);
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket aConnection, ClientHandshake aHandshake) {
	}

	@Override
	public void onClose(WebSocket aConnection, int aCode, String aReason, boolean aRemote) {
	}

	@Override
	public void onError(WebSocket aConnection, Exception aException) {
	}
}
