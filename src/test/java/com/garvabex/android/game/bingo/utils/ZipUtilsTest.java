/*
 * Tests ZipUtils. unZipFile unpacks an archive into a folder and returns that folder's absolute
 * path; it uses getZipBaseDir when the folder can't be made and gives null for a missing archive.
 * unZipStream makes subfolders for entries and returns false for an entry that leads outside the
 * folder. unZipFileAsync calls its listener on the main looper. The zip helper builds one-entry
 * archives in memory and is shared with the download test.
 */
package com.garvabex.android.game.bingo.utils;

import static com.garvabex.android.game.bingo.game.server.remote.JWSAndroidServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * @return a zip archive of one entry.
	 */
	static byte[] zip(String name, String content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(content.getBytes("UTF-8"));
		}
		// Read after the try block, because closing the stream writes the archive's end records.
		// Bytes taken earlier would be an incomplete archive.
		return bytes.toByteArray();
	}

	File archive() throws IOException {
		File archive = folder.newFile("avatars.zip");
		Files.write(archive.toPath(), zip("avatar.txt", "face"));
		return archive;
	}

	@Test
	public void unZipFileUnpacksIntoTheFolderOrTheBaseFolder() throws Exception {
		String archive = archive().getPath();
		File target = new File(folder.getRoot(), "out");
		assertEquals(target.getAbsolutePath(), ZipUtils.unZipFile(context, archive, target.getPath()));
		assertEquals("face", new String(Files.readAllBytes(new File(target, "avatar.txt").toPath()), "UTF-8"));

		// The parent, plain, is a regular file, so no folder can be made at plain/out.
		File unwritable = new File(folder.newFile("plain"), "out");
		File base = ZipUtils.getZipBaseDir(context);
		assertEquals(base.getAbsolutePath(), ZipUtils.unZipFile(context, archive, unwritable.getPath()));
		assertTrue(new File(base, "avatar.txt").exists());

		assertNull(ZipUtils.unZipFile(context, new File(folder.getRoot(), "missing.zip").getPath(), target.getPath()));
	}

	@Test
	public void unZipStreamMakesSubfoldersAndRefusesEntriesOutsideTheFolder() throws Exception {
		File target = folder.newFolder("out");
		assertTrue(ZipUtils.unZipStream(target, new ByteArrayInputStream(zip("faces/avatar.txt", "face"))));
		assertTrue(new File(target, "faces/avatar.txt").exists());
		// The entry ../x would land at the temporary root, next to out.
		assertFalse(ZipUtils.unZipStream(target, new ByteArrayInputStream(zip("../x", "outside"))));
		assertFalse(new File(folder.getRoot(), "x").exists());
	}

	@Test
	public void unZipFileAsyncReportsOnTheCallersLooper() throws Exception {
		String target = new File(folder.getRoot(), "out").getAbsolutePath();
		final List<Object> results = new CopyOnWriteArrayList<Object>();
		IAsyncListener listener = new IAsyncListener() {
			public void onSucess(Object params) { report(params); }
			public void onError(Object params) { report("error"); }
			// Records the result only when called on the main looper. A call on any other thread
			// stores a marker that fails the asserts.
			void report(Object result) {
				results.add(Looper.myLooper() == Looper.getMainLooper() ? result : "other thread");
			}
		};
		ZipUtils.unZipFileAsync(context, archive().getPath(), target, listener);
		await(() -> results.size() == 1);
		// A relative name that doesn't exist, so the second call reports an error.
		ZipUtils.unZipFileAsync(context, "missing.zip", target, listener);
		await(() -> results.size() == 2);
		// On success, the target folder's absolute path is passed as the parameter.
		assertEquals(target, results.get(0));
		assertEquals("error", results.get(1));
	}
}
