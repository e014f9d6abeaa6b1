package com.garvabex.android.game.bingo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;

public class ImageUtils {
	/**
	 * Size of the default resource, -1 until first computed. It is measured once and reused even
	 * if a different default resource is passed later.
	 */
	static int defaultImgWidth = -1, defaultImgHeight = -1;

	/**
	 * 
	 * @param img
	 *          image view to update
	 * @param path
	 *          full file path
	 * @param defaultResourceId
	 *          default resource to show
	 * @param activity
	 *          calling activity
	 * @param listener
	 *          callback listener of bitmap
	 */
	public static void updateAvatar(final ImageView img, final String path, final int defaultResourceId,
		final Activity activity, final IBitmapCreation listener) {
		// With no path, the default is shown at once and the listener is never called.
		if (path == null) {
			img.setImageResource(defaultResourceId);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				if (defaultImgWidth == -1) {
					int[] dim = getBitmapDimension(defaultResourceId, activity);
					defaultImgWidth = dim[0];
					defaultImgHeight = dim[1];

				}
				// decodeFile returns null for a missing or undecodable file. That null is then
				// displayed and reported to the listener as an error.
				final Bitmap bmp = BitmapFactory.decodeFile(path);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						img.setAdjustViewBounds(true);
						img.setMaxWidth(defaultImgWidth);
						img.setMaxHeight(defaultImgHeight);

						img.setImageBitmap(bmp);
					}
				});

				// Runs on the worker thread, possibly before the UI thread has set the image.
				if (bmp != null) listener.onBitmapCreated(bmp);
				else listener.onError(new IOException("Unable to decode " + path));
			}
		}).start();
	}

	/**
	 * returns the define bitmap dimension
	 * 
	 * @param resourceId
	 * @param context
	 * @return [width, height] array
	 */
	public static int[] getBitmapDimension(int resourceId, Context context) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the size is decoded; no pixel memory is allocated.
		o.inJustDecodeBounds = true;
		o.inPurgeable = true;
		BitmapFactory.decodeResource(context.getResources(), resourceId, o);
		return new int[] { o.outWidth, o.outHeight };
	}
}
