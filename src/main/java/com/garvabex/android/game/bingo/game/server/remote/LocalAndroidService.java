/*
 * Hosts a LocalBingoServer inside an Android service and exposes it to in-process clients through
 * a binder whose IBingoServer methods each forward their arguments unchanged to that server.
 * onCreate builds the server from the database access objects, and Android runs onCreate before
 * onBind, so a bound client always finds it set. Nothing is released in onDestroy.
 */
package com.garvabex.android.game.bingo.game.server.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garvabex.android.game.bingo.game.interfaces.IBingoClient;
import com.garvabex.android.game.bingo.game.interfaces.IBingoServer;
import com.garvabex.android.game.bingo.game.interfaces.IStartClient;
import com.garvabex.android.game.bingo.game.server.local.LocalBingoServer;
import com.garvabex.android.game.bingo.game.server.local.db.BingoDatabaseHelper;

public class LocalAndroidService extends Service {

	private static String TAG = LocalAndroidService.class.getSimpleName();
	/**
	 * Set once in onCreate and used by every binder method.
	 */
	private LocalBingoServer localServer = null;
	
	/**
	 * Class used for the client Binder. Because we know this service always runs in the same process as its clients, we don't
	 * need to deal with IPC.
	 */
	public class RemoteBingoServer extends Binder implements IBingoServer {

		@Override
		public void notifyBingo(IBingoClient client) {
			localServer.notifyBingo(client);

		}

		@Override
		public void notifyRegistration(IBingoClient client) {
			localServer.notifyRegistration(client);

		}

		@Override
		public void notifyReadyForGame(IBingoClient client, long gameStartDateToRestore) {
			localServer.notifyReadyForGame(client, gameStartDateToRestore);

		}

		@Override
		public void notifyPauseCurrentGame(IBingoClient client) {
			localServer.notifyPauseCurrentGame(client);

		}

		@Override
		public void requestResumeCurrentGame(IBingoClient client, long gameStartDateToRestore) {
			localServer.requestResumeCurrentGame(client, gameStartDateToRestore);

		}

		@Override
		public void notifyNumberDaubed(IBingoClient client, int number, boolean daubed) {
			localServer.notifyNumberDaubed(client, number, daubed);

		}

		@Override
		public void requestAllPlayedGames(IStartClient client) {
			localServer.requestAllPlayedGames(client);

		}

		@Override
		public void setNumbersDelay(int numbersDelaySecond) {
			localServer.setNumbersDelay(numbersDelaySecond);
			
		}

		/**
		 * Returns the current instance of the service
		 * 
		 * @return this instance of the local service
		 */
		public LocalAndroidService getService() {
			return LocalAndroidService.this;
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
		// The server is built from static DAO fields of BingoDatabaseHelper, read right after
		// initDAOs runs on a new helper for this service.
		new BingoDatabaseHelper(this).initDAOs();
		localServer = new LocalBingoServer(BingoDatabaseHelper.serverDao, BingoDatabaseHelper.clientDao,
			BingoDatabaseHelper.gamePlayedDao);
	}

	@Override
	public void onDestroy() {
	}
}
