/*
 * Tests the JWSAndroidService WebSocket client against a relay on a free loopback port that echoes
 * every frame to all clients, so whatever the service sends comes back to its own listeners.
 * Before each test a relay starts, an Activity is created, the service is bound and a Recorder is
 * registered. After each test the recorder is removed and the relay stopped. A settings file
 * points the service at the relay, and await pumps Robolectric's main looper while it polls,
 * because callbacks posted there run only when the test idles it.
 */
package com.garvabex.android.game.bingo.game.server.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jwebsocket.api.WebSocketClientEvent;
import org.jwebsocket.api.WebSocketClientTokenListener;
import org.jwebsocket.api.WebSocketPacket;
import org.jwebsocket.server.RelayServer;
import org.jwebsocket.token.Token;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs {@link JWSAndroidService} against the relay from stubs/ on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class JWSAndroidServiceTest {

	/**
	 * Records what reaches a listener, on the thread it is called on.
	 */
	static class Recorder implements WebSocketClientTokenListener {
		final List<String> events = new ArrayList<String>();
		final List<WebSocketPacket> packets = new ArrayList<WebSocketPacket>();
		final List<Token> tokens = new ArrayList<Token>();
		/**
		 * Starts true, and the first callback that runs off the main looper clears it for good.
		 */
		boolean onMainThread = true;

		void record(String event) {
			onMainThread &= Looper.myLooper() == Looper.getMainLooper();
			events.add(event);
		}

		public void processOpened(WebSocketClientEvent aEvent) { record("opened"); }
		public void processPacket(WebSocketClientEvent aEvent, WebSocketPacket aPacket) { record("packet"); packets.add(aPacket); }
		public void processToken(WebSocketClientEvent aEvent, Token aToken) { record("token"); tokens.add(aToken); }
		public void processClosed(WebSocketClientEvent aEvent) { record("closed"); }
	}

	private RelayServer relay;
	private String url;
	private Activity activity;
	private JWSAndroidService service;
	private final Recorder recorder = new Recorder();

	@Before
	public void startRelayAndService() throws Exception {
		relay = new RelayServer(0);
		url = "ws://127.0.0.1:" + relay.startAndWait() + "/";
		activity = Robolectric.buildActivity(Activity.class).create().get();
		service = bind();
		service.addListener(recorder);
	}

	static JWSAndroidService bind() {
		return ((JWSAndroidService.RemoteBingoServer) Robolectric.buildService(JWSAndroidService.class).create().get()
			.onBind(new Intent())).getService();
	}

	@After
	public void stop() throws Exception {
		// Removed so it doesn't linger into later tests: the test expects listeners to reach every
		// bound instance, so a stale recorder would keep collecting events.
		service.removeListener(recorder);
		relay.stop(1000);
	}

	/**
	 * Runs the main looper until the condition holds, ten seconds at most.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of a 20 ms sleep, about ten seconds. Each round is followed by
		// idle(), which runs the callbacks posted to the main looper.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	void writeSettings(String content) throws Exception {
		try (OutputStream out = activity.openFileOutput("jWebSocket", Context.MODE_PRIVATE)) {
			// ISO-8859-1 is the encoding Properties.load reads from a byte stream, so the URL
			// loads back unchanged.
			out.write(content.getBytes("ISO-8859-1"));
		}
	}

	/**
	 * Points the saved settings at the relay, loads them and opens the connection from a service
	 * just bound; the URL is the process's.
	 */
	void connect() throws Exception {
		writeSettings("url=" + url);
		service.loadSettings(activity);
		assertEquals(url, service.getURL());
		// The test expects this new instance to use the URL just loaded and to call the recorder
		// that was added to the first instance.
		service = bind();
		service.open();
		await(() -> recorder.events.contains("opened"));
	}

	@Test
	public void connectsSendsATokenAndCloses() throws Exception {
		connect();
		Token token = new Token();
		token.setString("type", "greeting");
		token.setString("text", "hello");
		service.sendToken(token);
		await(() -> recorder.tokens.size() == 1);
		assertEquals("greeting", recorder.tokens.get(0).getString("type"));
		assertEquals("hello", recorder.tokens.get(0).getString("text"));

		service.close();
		await(() -> recorder.events.contains("closed"));
		// The stub client calls listeners on its socket thread, so this holds only if the service
		// hands every callback to the main looper first.
		assertTrue(recorder.onMainThread);
	}

	@Test
	public void settingsKeepTheURLWithoutAFileAndSaveIt() throws Exception {
		// No settings file has been written in this test, so loading leaves the URL as it was and
		// reports the FileNotFoundException in a toast.
		String current = service.getURL();
		service.loadSettings(activity);
		assertEquals(current, service.getURL());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FileNotFoundException"));

		service.saveSettings(activity);
		Properties saved = new Properties();
		saved.load(activity.openFileInput("jWebSocket"));
		assertEquals(current, saved.getProperty("url"));
	}

	@Test
	public void sentTextAndTokensComeBackUntilTheListenerIsRemoved() throws Exception {
		connect();
		// A plain text frame comes back as a packet only. If it also gave a token, the wait for
		// three tokens below would end too early.
		service.send("plain text");
		await(() -> recorder.packets.size() == 1);
		assertEquals("plain text", recorder.packets.get(0).getString());

		// These bytes are not printable text, so the assert checks the Base64 round trip byte for
		// byte.
		byte[] file = { 0, 1, (byte) 0xff, 'x' };
		service.sendText("bob", "to bob");
		service.broadcastText("to all");
		service.saveFile(file, "avatar.bin", "private", true);
		await(() -> recorder.tokens.size() == 3);
		assertEquals("to bob", recorder.tokens.get(0).getString("data"));
		assertEquals("to all", recorder.tokens.get(1).getString("data"));
		assertArrayEquals(file, Base64.getDecoder().decode(recorder.tokens.get(2).getString("data")));

		Recorder other = new Recorder();
		service.addListener(other);
		service.removeListener(recorder);
		service.send("later");
		await(() -> other.packets.size() == 1);
		// The recorder holds one text frame plus three token frames. The later frame, sent after
		// the recorder was removed, is not among them.
		assertEquals(4, recorder.packets.size());
		service.removeListener(other);
	}
}
