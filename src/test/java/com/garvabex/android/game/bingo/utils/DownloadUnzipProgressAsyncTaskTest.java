/*
 * Tests DownloadUnzipProgressAsyncTask against a JDK HttpServer on a loopback port. The task
 * fetches the URL into the file, unzips it into the folder, tells the listener and updates
 * notification 0x0011. A whole archive succeeds, while a truncated archive and a stopped server
 * both end in onError. await pumps the main looper while the task runs.
 */
package com.garvabex.android.game.bingo.utils;

import static com.garvabex.android.game.bingo.game.server.remote.JWSAndroidServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadUnzipProgressAsyncTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void downloadsAndUnzipsOrReportsTheError() throws Exception {
		final byte[] archive = ZipUtilsTest.zip("avatar.txt", "face");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Any other path serves the archive cut short.
		http.createContext("/", exchange -> {
			// Arrays.copyOf keeps the first 42 bytes, fewer than the one-entry archive holds, so
			// that download can't be unzipped.
			byte[] body = exchange.getRequestURI().getPath().equals("/avatars.zip") ? archive : Arrays.copyOf(archive, 42);
			// The length header equals the body length, so the client reads exactly these bytes.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/avatars.zip";

		Context context = RuntimeEnvironment.getApplication();
		// A thread-safe list, so additions from any thread are seen by the lambda that polls it.
		final List<String> results = new CopyOnWriteArrayList<String>();
		IAsyncListener listener = new IAsyncListener() {
			public void onSucess(Object params) { results.add("success"); }
			public void onError(Object params) { results.add("error"); }
		};
		File file = new File(folder.getRoot(), "avatars.zip"), dir = new File(folder.getRoot(), "avatars");
		int icon = android.R.drawable.stat_sys_download;
		new DownloadUnzipProgressAsyncTask(context, listener, icon).execute(url, file.getPath(), dir.getPath());
		await(() -> results.size() == 1);
		assertEquals("success", results.get(0));
		assertEquals(archive.length, file.length());
		assertTrue(new File(dir, "avatar.txt").exists());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Download and unizip complete", shadowOf(shadowOf(notifications).getNotification(0x0011)).getContentText());

		// The path becomes /cut.zip, which the handler answers with the truncated archive.
		new DownloadUnzipProgressAsyncTask(context, listener, icon).execute(url.replace("avatars", "cut"), file.getPath(), dir.getPath());
		await(() -> results.size() == 2);
		// Stopping the server makes the third download fail to connect.
		http.stop(0);
		assertEquals("error", results.get(1));

		new DownloadUnzipProgressAsyncTask(context, listener, icon).execute(url, file.getPath(), dir.getPath());
		await(() -> results.size() == 3);
		assertEquals("error", results.get(2));
		assertEquals("An error has occurerd during the download/unzipping",
			shadowOf(shadowOf(notifications).getNotification(0x0011)).getContentText());
	}
}
