/*
 * Callbacks that receive either the decoded bitmap or the throwable that explains why decoding
 * failed.
 */
package com.garvabex.android.game.bingo.utils;

import android.graphics.Bitmap;

public interface IBitmapCreation {

	/**
	 * callback
	 * 
	 * @param bmp
	 */
	void onBitmapCreated(Bitmap bmp);

	void onError(Throwable th);

}
