package com.garvabex.android.game.bingo.game;

import com.garvabex.android.game.bingo.game.interfaces.IBingoClient;
import com.garvabex.android.game.bingo.game.interfaces.IBingoClientDBAccess;
import com.garvabex.android.game.bingo.game.server.local.db.BingoDatabaseHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a client of the game.
 */
public class BingoClient implements IBingoClientDBAccess, IBingoClient {

	/**
	 * Comparator used to compare games played by a client.
	 * It sorts them by the date they have been played,
	 * from the oldest to the most recent one.
	 */
	private class GamePlayedComparator implements Comparator<GamePlayed> {

		/* (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(GamePlayed lhs, GamePlayed rhs) {
			// Compares the millisecond values instead of subtracting them, so a large gap between
			// two dates cannot overflow an int and invert the order. Equal times return 0, and
			// since Collections.sort is stable, such games keep the order the DB returned them in.
			if (lhs.when.getTime() == rhs.when.getTime())
				return 0;
			else
				return (lhs.when.getTime() < rhs.when.getTime() ? -1 : 1);
		}
	}

	/**
	 * Callback of the client game.
	 */
	private IBingoClient clientGame = null;

	/**
	 * Indicates if the client is currently playing.
	 */
	private boolean isPlaying = false;

	/**
	 * The unique identifier of the client.
	 */
	private String clientId = null;

	/**
	 * The name of the client as specified by the user.
	 */
	private String clientName = null;

	/**
	 * List of the games played by this client.
	 */
	public List<GamePlayed> games = null;

	/**
	 * The sorting object used to sort game played according to date.
	 */
	private GamePlayedComparator comparator = null;
	
	/**
	 * Constructor.
	 * @param client
	 * 				the client that should receive the client game to play feedback. 
	 */
	public BingoClient(IBingoClient client) {
		// Id and name are read from the passed client once; later renames on that client are not
		// seen through this object's getName. The client starts as not playing.
		this(client.getId(), client.getName(), false);
		// Set after the delegating call because this(...) must come first; every on... callback
		// below goes through clientGame.
		clientGame = client;
	}

	/**
	 * Constructor.
	 * @param isPlayingFlag
	 * 				<code>true</code> if the client is currently playing, <code>false</code> otherwise.
	 * @param id
	 * 				the unique identifier of the client.
	 * @param name
	 * 				the name of the client as specified by the user.
	 */
	public BingoClient(String id, String name, boolean isPlayingFlag) {
		isPlaying = isPlayingFlag;
		clientId = id;
		clientName = name;
		comparator = new GamePlayedComparator();
	}
	
	/**
	 * Retrieve the list of {@link GamePlayed} for this client. If not already done,
	 * it queries the local DB.
	 * @return the list of {@link GamePlayed} for this client.
	 */
	public List<GamePlayed> getPlayedGames() {
		// Loaded from the DB on the first call only and then cached, so games stored afterwards
		// are not picked up by later calls.
		if (games == null) {
			// The list hasn't been retrieved yet, do it.
			games = BingoDatabaseHelper.gamePlayedDao.getAllGamesForClient(clientId);
			// Oldest first; getClientLastGame in the local server walks this list from the end to
			// find the most recent game.
			Collections.sort(games, comparator);
		}
		return games;
	}

	/**
	 * Set the client game callback on which feedback will be replied.
	 * @param client the client game callback.
	 */
	public void setClientGame(IBingoClient client) {
		clientGame = client;
	}
	
	@Override
	public String getName() {
		return clientName;
	}

	@Override
	public String getId() {
		return clientId;
	}

	@Override
	public boolean isPlaying() {
		return isPlaying;
	}

	@Override
	public void setName(String name) {
		this.clientName = name;
	}

	@Override
	public void setId(String id) {
		this.clientId = id;
	}

	@Override
	public void setPlayingState(boolean state) {
		this.isPlaying = state;
	}

	@Override
	public void onGamesPlayedList(List<GamePlayed> games) {
		// Each callback forwards to clientGame, which stays null for clients built from id and
		// name until setClientGame is called, as notifyRegistration does.
		clientGame.onGamesPlayedList(games);
	}

	@Override
	public void onNewNumber(int number) {
		clientGame.onNewNumber(number);
	}

	@Override
	public void onClientVictory(String clientId, String clientName) {
		clientGame.onClientVictory(clientId, clientName);
	}

	@Override
	public void onRoundOver() {
		clientGame.onRoundOver();
	}

	@Override
	public void onGameToPlayRestored(GamePlayed game) {
		clientGame.onGameToPlayRestored(game);
	}

	@Override
	public void onWrongBingo() {
		clientGame.onWrongBingo();
	}
}
