package com.garvabex.android.game.bingo.game.interfaces;

/**
 * Provides access to the game client DB.
 */
public interface IBingoClientDBAccess {

	/**
	 * @return the name of the client.
	 */
	String getName();
	
	/**
	 * @return the unique identifier of the client.
	 */
	String getId();
	
	/**
	 * Indicates if the client is currently playing the game.
	 * @return <code>true</code> if the client is currently playing, <code>false</code> otherwise. 
	 */
	boolean isPlaying();
	
	/**
	 * Set the name of the client.
	 * @param name the name of the client.
	 */
	void setName(String name);
	
	/**
	 * Set the unique identifier of the client.
	 * @param id unique identifier of the client.
	 */
	void setId(String id);
	
	/**
	 * Set the playing state of the client.
	 * @param state <code>true</code> if the client is playing, <code>false</code> otherwise.
	 */
	void setPlayingState(boolean state);
}
