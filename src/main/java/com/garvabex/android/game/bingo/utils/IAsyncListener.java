package com.garvabex.android.game.bingo.utils;

/**
 * DownloadUnzipProgressAsyncTask calls exactly one of these, with null, on the UI thread.
 */
public interface IAsyncListener {

	/**
	 * Callback on success
	 * 
	 * @param params
	 *          optional argument
	 */
	void onSucess(Object params);

	/**
	 * Callback on error
	 * 
	 * @param params
	 *          optional argument
	 */
	void onError(Object params);
}
