/*
 * Extracts a zip archive, read from a file path or else from the app's assets, into a directory,
 * falling back to a private base directory when the requested one can't be written. unZipFile
 * picks the destination and opens the source, hands the stream to unZipStream, and reports the
 * extraction directory or null. unZipFileAsync runs the same call on a new thread and posts the
 * outcome back through a Handler. Every entry path goes through resolveEntry, so no entry is
 * written outside the destination.
 */
package com.garvabex.android.game.bingo.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    private static final String TAG = ZipUtils.class.getSimpleName();
    
	private static final String ROOT_DIR_NAME = "com.garvabex.bingo.zip";
	
	/**
	 * Null until the first getZipBaseDir call, then reused for the life of the process.
	 */
	private static File zipBaseDir = null;
	
	
	public static File getZipBaseDir(Context ctx) {
		if (zipBaseDir == null) {
			// getDir with MODE_PRIVATE returns an app-private directory, creating it if needed;
			// the zip root folder is then made inside it.
			File base = ctx.getDir(Environment.DIRECTORY_PICTURES, Context.MODE_PRIVATE);
			ensureDirExists(base, ROOT_DIR_NAME);
			zipBaseDir = new File(base, ROOT_DIR_NAME);
		}
		
		return zipBaseDir;
	}
	
	/**
	 * Returns the absolute path of the extraction directory, or null when the source can't be
	 * opened or extraction fails; files already written before a failure are left on disk.
	 */
	public static String unZipFile(Context ctx, final String zipFileFullPath, String unzipDirFullPath) {
		File destPath = null;
		if (unzipDirFullPath != null) {
			destPath = new File(unzipDirFullPath);
			// Creating the directory first matters, because canWrite is false for a path that does
			// not exist yet.
			ensureDirExists(destPath, null);
		}
		// Fall back to the private base directory when no writable target is given
		if ((destPath == null) || (!destPath.canWrite())) {
			destPath = getZipBaseDir(ctx);
		}
		
		
		InputStream is = null;
		try {
			try {
				is = new FileInputStream(new File(zipFileFullPath));
			} catch (FileNotFoundException e) {
				// Not a file on disk: try the app assets instead
				try { is = ctx.getAssets().open(zipFileFullPath); }
				catch (IOException ie) {
					// Clearing destPath skips extraction and makes the method return null.
					destPath = null;
					Log.w(TAG, "Unable to find the file", ie);
				}
			}
			
			if ((is != null) && (destPath != null)) {
				boolean res = unZipStream(destPath, is);
				if (!res) {
					destPath = null;
					Log.w(TAG, "Unable to unzip the file");
				} else {
					Log.i(TAG, "Unzipping stream over successfully");
				}
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		
		return destPath != null ? destPath.getAbsolutePath() : null;
	}
	
	public static void unZipFileAsync(final Context ctx, final String zipFileFullPath, 
	        final String unzipDirFullPath, final IAsyncListener listener) {
	    // The Handler binds to the calling thread, which must have a Looper; the listener
	    // callbacks run on that thread.
	    final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				
			    final String result = unZipFile(ctx, zipFileFullPath, unzipDirFullPath);
				Runnable end = null;
				// Without a listener the extraction still runs, but its result is dropped.
				if (listener != null) {
					if (result != null) {
						end = new Runnable() {
							public void run() {
								listener.onSucess(result);
							}
						};
					} else {
						end = new Runnable() {
							public void run() {
								listener.onError(null);
							}
						};
					}
					handler.post(end);
				}
			}
		}).start();
	}
	
	/**
	 * Returns false on any IOException, including an entry that resolves outside zipDir.
	 */
	public static boolean unZipStream(File zipDir, InputStream zipInStream) {
		ZipInputStream zipStream = new ZipInputStream(zipInStream);
	
		ZipEntry ze = null;
		try { 
			
			while ((ze = zipStream.getNextEntry()) != null) {
				String entryName = ze.getName();
				Log.v(TAG, "Unzipping " + entryName);
				if (ze.isDirectory()) {
					ensureDirExists(resolveEntry(zipDir, entryName), null);
				}
				else {
					File entryFile = resolveEntry(zipDir, entryName);
					// An archive need not list the folders of its files.
					ensureDirExists(entryFile.getParentFile(), null);
					FileOutputStream entryOutStream = new FileOutputStream(entryFile);
					try {
						byte[] buffer = new byte[65536]; 
						int read = 0;
						// Only a read of -1, the end of the current entry, ends the loop; a read
						// of 0 just repeats it.
						do {
							read = zipStream.read(buffer, 0, buffer.length);
							if (read > 0) entryOutStream.write(buffer, 0, read);
						} while (read >= 0);
						
						zipStream.closeEntry();
					} finally {
						entryOutStream.close();
					}
				}
			}
			
			zipStream.close();
		} catch (IOException e) {
			if (ze != null) {
				Log.w(TAG, "Unable to unzip: " + ze.getName() + " in " + zipDir.getAbsolutePath());
			}
			return false;
		}

		return true;
	}
	
	/**
	 * For zipDir /data/x, the name "../y" resolves to /data/y, which fails the check and throws;
	 * the separator is appended so that a sibling such as /data/xy is not accepted.
	 */
	private static File resolveEntry(File zipDir, String name) throws IOException {
		File target = new File(zipDir, name);
		String basePath = zipDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Entry is outside of the target directory: " + name);
		}
		return target;
	}
	
	/**
	 * A null dir means rootDir itself is the folder to create; the result of mkdirs is ignored, so
	 * a failure shows up later as a write error.
	 */
	private static void ensureDirExists(File rootDir, String dir) {
		if (rootDir == null) return;
		
		File f = null;
		
		if (dir != null) {
			f = new File(rootDir, dir);
		} else {
			f = rootDir;
		}
		
		if (!f.isDirectory()) {
			f.mkdirs();
		} 
	}
}
