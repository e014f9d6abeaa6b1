package com.garvabex.android.game.bingo.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads sUrl[0] to the file sUrl[1], then unzips it into sUrl[2]. Progress is shown in a
 * notification. The listener gets the result on the UI thread.
 */
public class DownloadUnzipProgressAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private Context context = null;

	/**
	 * Every update uses this id, so each notify replaces the previous notification.
	 */
	private int ID = 0x0011;
	private NotificationManager mNotifyManager = null;
	private NotificationCompat.Builder mBuilder = null;
	private long lastUpdate = 0;
	private IAsyncListener listener = null;
	private final int iconId;

	public DownloadUnzipProgressAsyncTask(Context androidContext, IAsyncListener aListener, int iconResourceId) {
		context = androidContext;
		listener = aListener;
		iconId = iconResourceId;
		assert listener != null;
	}

	@Override
	protected void onPreExecute() // before the background thread starts. It runs on the UI thread
									// (so it will be able to create and display the notification
									// fine) before the background thread starts
	{

		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("Daubers Archive Download").setContentText("Download in progress")
			.setSmallIcon(iconId).setProgress(0, 0, true);
		mNotifyManager.notify(ID, mBuilder.build());

		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... sUrl) {
		try {
			URL url = new URL(sUrl[0]);
			URLConnection connection = url.openConnection();
			connection.connect();
			// this will be useful so that you can show a typical 0-100% progress bar
			int fileLength = connection.getContentLength();

			// download the file; both streams, and with the input the connection, are closed even
			// when the download fails
			try (InputStream input = new BufferedInputStream(connection.getInputStream());
				OutputStream output = new FileOutputStream(sUrl[1])) {

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;

					// publishing the progress....
					publishProgress((int) (total * 100.0 / fileLength));
					output.write(data, 0, count);
				}

				output.flush();
			}
			publishProgress(100);
			// Negative values are status codes, not percentages: -1 means unzipping has started
			// and -2 means failure.
			publishProgress(-1);
			try {
				// unZipFile reports a failure with null.
				if (ZipUtils.unZipFile(context, sUrl[1], sUrl[2]) == null)
					throw new IOException("Unable to unzip " + sUrl[1]);
			} catch (Throwable ex) {
				publishProgress(-2);
				return false;
			}
		} catch (Exception e) {
			publishProgress(-2);
			return false;

		}
		return true;
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
		// Positive percentages are shown at most once per 200 ms, and values within that window
		// are dropped. Zero is never shown.
		if (System.currentTimeMillis() - lastUpdate > 200 && progress[0] > 0) { // we only want to update every 0.2s
			lastUpdate = System.currentTimeMillis();
			mBuilder.setProgress(100, progress[0], false);
			mNotifyManager.notify(ID, mBuilder.build());
		} else if (progress[0] == -1) {
			mBuilder.setContentText("Download complete, Unzipping ...").setProgress(0, 0, true);
			mNotifyManager.notify(ID, mBuilder.build());
		} else if (progress[0] == -2) {
			mBuilder.setContentText("An error has occurerd during the download/unzipping").setProgress(0, 0, true);
			mNotifyManager.notify(ID, mBuilder.build());
		}

		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs for both results; setProgress(0, 0, false) removes the progress bar. The "complete"
		// text is set only on success, so a failure keeps its error text.
		if (result) mBuilder.setContentText("Download and unizip complete");
		mBuilder.setProgress(0, 0, false);
		mNotifyManager.notify(ID, mBuilder.build());

		if (result) listener.onSucess(null);
		else listener.onError(null);
	}
}
