package com.garvabex.android.game.bingo.game.interfaces;

import com.garvabex.android.game.bingo.game.GamePlayed;

import java.util.List;

/**
 * The smallest view a client needs in order to request its game history. IBingoClient extends it
 * with the callbacks used during a game.
 */
public interface IStartClient {

	/**
	 * Called in response to a query for all games played by the client to retrieve the list requested by the client.
	 * @param games the list of games stored in the local DB for the current client.
	 */
	void onGamesPlayedList(List<GamePlayed> games);
	
	/**
	 * Get the unique identifier of the client.
	 */
	String getId();
}
