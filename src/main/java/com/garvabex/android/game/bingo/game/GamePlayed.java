package com.garvabex.android.game.bingo.game;

import java.sql.Date;

/**
 * Represents a game played by a client.
 */
public class GamePlayed {

	/**
	 * The unique identifier of the client who played the game.
	 * Use for information purpose only.
	 */
	public final String clientId;
	
	/**
	 * The time stamp when the game has been played.
	 * Use for information purpose only.
	 */
	public final Date when;

	/**
	 * The number of seconds it took to play the game.
	 */
	public long durationSecond;

	/**
	 * The grid for the game as a 1D array.
	 */
	public int[] grid;
	
	/**
	 * The daubed numbers in the grid.
	 * If a number has been daubed, the value is equals to 1 otherwise 0.
	 */
	public int[] numbersDaubed;

	/**
	 * Constructor.
	 * @param clientUUID the unique identifier of the client who played the game.
	 * @param startDate the time stamp when the game has been played.
	 */
	public GamePlayed(String clientUUID, Date startDate) {
		// when identifies the game in the DB together with clientId. A durationSecond of 0 means
		// the game is not finished.
		clientId = clientUUID;
		when = startDate;
	}
}
