package com.garvabex.android.game.bingo.game.interfaces;

import java.sql.Date;

/**
 * Provides access to the server game DB.
 */
public interface IBingoServerDBAccess {

	/**
	 * Get the array of boolean indicating which numbers has been generated and which
	 * one are not yet considered. A number array counts from 1 to 75.
	 * A positive value in the boolean array for a particular index indicates the number
	 * (index + 1) has been generated.
	 * @return the array of boolean.
	 */
	public boolean[] getGeneratedNumbers();
	
	/**
	 * Get the total number of numbers generated so far.
	 * @return the total number of numbers already generated.
	 */
	public int getTotalNumbersGenerated();
	
	/**
	 * @return <code>true</code> if the game is currently paused, <code>false</code> otherwise.
	 */
	public boolean isGamePaused();
	
	/**
	 * Retrieve the start date of the current game.
	 * @return the start date of the game.
	 */
	public Date getStartDate();
	
	/**
	 * Set the array of boolean indicating which numbers have been generated for the active game.
	 * @param numbers the array of generated numbers.
	 */
	public void setGeneratedNumbers(boolean[] numbers);
	
	/**
	 * Set the total numbers generated so far by the server for the active game.
	 * @param total the total numbers generated so far.
	 */
	public void setTotalNumbersGenerated(int total);
	
	/**
	 * Set the paused/resume state of the current game.
	 * @param state <code>true</code> to set the game to paused state, <code>false</code> 
	 * to set the game to play.
	 */
	public void setGamePausedState(boolean state);

	/**
	 * Set the start date of the current game.
	 * @param date the start date of the game.
	 */
	public void setStartDate(Date date);
}
