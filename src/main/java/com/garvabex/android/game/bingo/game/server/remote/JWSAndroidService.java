/*
 * Runs a WebSocket token client inside an Android service. Socket work is posted to a private
 * looper thread, and client events come back through a handler on the thread that created the
 * service, which passes them on to registered listeners. onCreate starts that thread and waits on
 * a latch until its handler exists, so open, send and the other posting methods can be called as
 * soon as creation finishes. The client, its URL and the listener list are static, so every
 * instance of the service shares them. Callers reach the service through the binder's getService;
 * the binder's game methods do nothing here.
 */
package com.garvabex.android.game.bingo.game.server.remote;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.garvabex.android.game.bingo.game.interfaces.IBingoClient;
import com.garvabex.android.game.bingo.game.interfaces.IBingoServer;
import com.garvabex.android.game.bingo.game.interfaces.IStartClient;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import javolution.util.FastList;

import org.jwebsocket.api.WebSocketClientEvent;
import org.jwebsocket.api.WebSocketClientTokenListener;
import org.jwebsocket.api.WebSocketPacket;
import org.jwebsocket.client.token.BaseTokenClient;
import org.jwebsocket.kit.RawPacket;
import org.jwebsocket.kit.WebSocketException;
import org.jwebsocket.token.Token;

public class JWSAndroidService extends Service {

	private static String TAG = JWSAndroidService.class.getSimpleName();
	
	// message types for message handler
	private final static int MT_OPENED = 0;
	private final static int MT_PACKET = 1;
	private final static int MT_CLOSED = 2;
	private final static int MT_TOKEN = 3;

	/**
	 * Name of the private app file that holds the url property; loadSettings reads it and
	 * saveSettings rewrites it.
	 */
	private final static String CONFIG_FILE = "jWebSocket";

	/**
	 * Used by open until loadSettings finds a url property; being static, a loaded value outlives
	 * the service instance.
	 */
	private static String baseJWSUrl = "ws://192.168.2.1:8787/jWebSocket/jWebSocket";
	/**
	 * Replaced on every onCreate, and it is the only client the posted runnables use.
	 */
	private static BaseTokenClient baseTokenClient;
	protected NotificationManager jwsNotification;

	/**
	 * Static, so listeners added through one instance keep receiving events after it is destroyed
	 * unless they are removed. The notify methods call them in insertion order, and a listener
	 * added twice is called twice.
	 */
	private static List<WebSocketClientTokenListener> mListeners = new FastList<WebSocketClientTokenListener>();

	private static String DEF_ENCODING = "UTF-8";
	/**
	 * Set by the background thread below once it has prepared its looper; onCreate waits for it,
	 * so the open and send methods can post to it as soon as the service is bound.
	 */
	private Handler serverHandler = null;

	/**
	 * Class used for the client Binder. Because we know this service always runs in the same process as its clients, we don't
	 * need to deal with IPC.
	 */
	public class RemoteBingoServer extends Binder implements IBingoServer {

		@Override
		public void notifyBingo(IBingoClient client) {
		}

		@Override
		public void notifyRegistration(IBingoClient client) {
		}

		@Override
		public void notifyReadyForGame(IBingoClient client, long gameStartDateToRestore) {
		}

		@Override
		public void notifyPauseCurrentGame(IBingoClient client) {
		}

		@Override
		public void requestResumeCurrentGame(IBingoClient client, long gameStartDateToRestore) {
		}

		@Override
		public void notifyNumberDaubed(IBingoClient client, int number, boolean daubed) {
		}

		@Override
		public void requestAllPlayedGames(IStartClient client) {
		}

		@Override
		public void setNumbersDelay(int numbersDelaySecond) {
		}

		/**
		 * Returns the current instance of the service
		 * 
		 * @return this instance of jws service
		 */
		public JWSAndroidService getService() {
			return JWSAndroidService.this;
		}
	}

	/**
	 * One binder per service instance, returned to every client that binds.
	 */
	private final IBinder mBinder = new RemoteBingoServer();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;

	}

	@Override
	public void onCreate() {
		jwsNotification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		showStartingNotification();

		baseTokenClient = new BaseTokenClient();
		// The Listener turns client callbacks into messages for messageHandler instead of calling
		// listeners directly, so listeners run on messageHandler's thread rather than the thread
		// that raised the event.
		baseTokenClient.addListener(new Listener());

		// background looper thread on which all socket operations are posted
		final CountDownLatch started = new CountDownLatch(1);
		new Thread(new Runnable() {
			public void run() {
				try {
					Looper.prepare();
					serverHandler = new Handler(Looper.myLooper());
					// The count drops only after serverHandler is assigned, so onCreate never
					// returns with a null handler from a normal start.
					started.countDown();
					Looper.loop();
				} catch (Throwable t) {
					Log.e(TAG,
						"halted due to an error", t);
				}
			}
		}).start();
		try {
			// Blocks onCreate until the thread has set serverHandler; if interrupted first, the
			// interrupt flag is restored and onCreate returns without waiting further.
			started.await();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void onDestroy() {
		// The socket is closed on its thread, which then ends.
		serverHandler.post(new Runnable() {
			public void run() {
				baseTokenClient.close();
				// Quitting after close lets the socket shut down on its own thread; quit discards
				// messages still queued, so anything posted after this runnable, such as a late
				// send, is dropped.
				Looper.myLooper().quit();
			}
		});
	}

	public void showStartingNotification() {
	}

	public void loadSettings(Activity aActivity) {
		// load properties from application context
		Properties lProps = new Properties();
		try (FileInputStream lIn = aActivity.openFileInput(CONFIG_FILE)) {
			lProps.load(lIn);
		} catch (Exception ex) {
			Toast.makeText(aActivity.getApplicationContext(), ex.getClass().getSimpleName() + ":" + ex.getMessage(),
				Toast.LENGTH_SHORT).show();
		}

		// If the file was missing or unreadable, lProps is empty and the current URL stays as the
		// default.
		baseJWSUrl = lProps.getProperty("url", baseJWSUrl);

	}

	public void saveSettings(Activity aActivity) {
		// save properties to app context
		Properties lProps = new Properties();
		try (FileOutputStream lOut = aActivity.openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE)) {
			// Only the url key is written; MODE_PRIVATE replaces the file's previous contents
			// rather than appending.
			lProps.put("url", baseJWSUrl);
			lProps.store(lOut, "jWebSocketClient Configuration");
		} catch (Exception ex) {
			Toast.makeText(aActivity.getApplicationContext(), ex.getClass().getSimpleName() + ":" + ex.getMessage(),
				Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns as soon as the work is posted; a connect failure is logged on the looper thread and
	 * never reaches the caller, so this method itself does not throw.
	 */
	public void open() throws WebSocketException {
		serverHandler.post(new Runnable() {
			public void run() {
				try {
					baseTokenClient.open(baseJWSUrl);
				} catch (WebSocketException ex) {
					Log.e("open", "Error while opening", ex);
				}
			}
		});

	}

	public void close() throws WebSocketException {
		serverHandler.post(new Runnable() {
			public void run() {
				baseTokenClient.close();
			}
		});
	}

	/**
	 * Like open, this only posts the work; the string is sent with DEF_ENCODING and any failure is
	 * logged, not thrown.
	 */
	public void send(final String aString) throws WebSocketException {
		serverHandler.post(new Runnable() {
			public void run() {
				try {
					baseTokenClient.send(aString, DEF_ENCODING);
				} catch (WebSocketException ex) {
					Log.e("open", "Error while opening", ex);
				}
			}
		});
	}

	public void sendToken(final Token aToken) throws WebSocketException {
		serverHandler.post(new Runnable() {
			public void run() {
				try {
					baseTokenClient.sendToken(aToken);
				} catch (WebSocketException ex) {
					Log.e("open", "Error while opening", ex);
				}
			}
		});
	}

	public void sendText(final String aTarget, final String aData) throws WebSocketException {
		serverHandler.post(new Runnable() {
			public void run() {
				try {
					baseTokenClient.sendText(aTarget, aData);
				} catch (WebSocketException ex) {
					Log.e("open", "Error while opening", ex);
				}
			}
		});
	}

	public void broadcastText(final String aData) throws WebSocketException {
		serverHandler.post(new Runnable() {
			public void run() {
				try {
					baseTokenClient.broadcastText(aData);
				} catch (WebSocketException ex) {
					Log.e("open", "Error while opening", ex);
				}
			}
		});
	}

	public void saveFile(final byte[] aData, final String aFilename, final String aScope, final Boolean aNotify)
		throws WebSocketException {
		serverHandler.post(new Runnable() {
			public void run() {
				try {
					baseTokenClient.saveFile(aData, aFilename, aScope, aNotify);
				} catch (WebSocketException ex) {
					Log.e("open", "Error while opening", ex);
				}
			}
		});
	}

	public void addListener(WebSocketClientTokenListener aListener) {
		mListeners.add(aListener);
	}

	public void removeListener(WebSocketClientTokenListener aListener) {
		mListeners.remove(aListener);
	}

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread constructing
	 * the service, which for an Android service is the main thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MT_OPENED:
				// Events are forwarded with a null WebSocketClientEvent, so listeners cannot rely
				// on it; what values outside the four cases are ignored.
				notifyOpened(null);
				break;
			case MT_PACKET:
				notifyPacket(null, (RawPacket) msg.obj);
				break;
			case MT_CLOSED:
				notifyClosed(null);
				break;
			case MT_TOKEN:
				notifyToken(null, (Token) msg.obj);
				break;
			}
		}
	};

	public void notifyOpened(WebSocketClientEvent aEvent) {
		for (WebSocketClientTokenListener lListener : mListeners) {
			lListener.processOpened(aEvent);
		}
	}

	public void notifyPacket(WebSocketClientEvent aEvent, WebSocketPacket aPacket) {
		for (WebSocketClientTokenListener lListener : mListeners) {
			lListener.processPacket(aEvent, aPacket);
		}
	}

	public void notifyToken(WebSocketClientEvent aEvent, Token aToken) {
		for (WebSocketClientTokenListener lListener : mListeners) {
			lListener.processToken(aEvent, aToken);
		}
	}

	public void notifyClosed(WebSocketClientEvent aEvent) {
		for (WebSocketClientTokenListener lListener : mListeners) {
			lListener.processClosed(aEvent);
		}
	}

	public String getURL() {
		return baseJWSUrl;
	}

	/**
	 * Only the opened, packet, token and closed callbacks are queued; reconnecting and opening
	 * events are dropped here.
	 */
	class Listener implements WebSocketClientTokenListener {

		public void processReconnecting(WebSocketClientEvent aEvent) {
		}

		public void processOpening(WebSocketClientEvent aEvent) {
		}

		public void processOpened(WebSocketClientEvent aEvent) {
			Message lMsg = new Message();
			lMsg.what = MT_OPENED;

			messageHandler.sendMessage(lMsg);
		}

		public void processPacket(WebSocketClientEvent aEvent, WebSocketPacket aPacket) {
			Message lMsg = new Message();
			lMsg.what = MT_PACKET;
			lMsg.obj = aPacket;

			messageHandler.sendMessage(lMsg);
		}

		public void processToken(WebSocketClientEvent aEvent, Token aToken) {
			Message lMsg = new Message();
			lMsg.what = MT_TOKEN;
			lMsg.obj = aToken;

			messageHandler.sendMessage(lMsg);
		}

		public void processClosed(WebSocketClientEvent aEvent) {
			Message lMsg = new Message();
			lMsg.what = MT_CLOSED;

			messageHandler.sendMessage(lMsg);
		}

	}
}
