package com.garvabex.android.game.bingo.game.interfaces;

import com.garvabex.android.game.bingo.game.GamePlayed;

/**
 * Callbacks from the server to one client. getName has the same signature as in
 * IBingoClientDBAccess, so BingoClient implements both with one method. Numbers passed to
 * onNewNumber run from 1 to 75.
 */
public interface IBingoClient extends IStartClient {
	
    /**
     * Get the name of the client as defined by the end user. This name is
     * used to ease re identification of the end user among various connected
     * game clients.
     * @return the name of the client as defined by the end user.
     */
    String getName();
    
    /**
	 * The server has a new number to generate.
	 * @param number the new number for all clients.
	 */
	void onNewNumber(int number);
	
	/**
	 * Notifies that a client has won the current game.
	 * @param clientId the unique identifier of the client who is the winner of the current game.
	 * @param clientName the name of the winning client.
	 */
	void onClientVictory(String clientId, String clientName);
	
	/**
	 * Indicates that a round is over.
	 */
	void onRoundOver();

	/**
	 * Indicates that the client game has been restored from the game server.
	 */
	void onGameToPlayRestored(GamePlayed game);
	
	/**
	 * Called when a client calls Bingo but the grid is not in a winning position.
	 */
	void onWrongBingo();
}
