/*
 * Tests ImageUtils.updateAvatar. Given an image file, it shows the decoded bitmap in the ImageView
 * and passes the same Bitmap to the listener, which the test waits for. Given no path, it shows
 * the default resource within the call and leaves the listener alone.
 */
package com.garvabex.android.game.bingo.utils;

import static com.garvabex.android.game.bingo.game.server.remote.JWSAndroidServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void updateAvatarShowsTheFileOrAtOnceTheDefault() throws Exception {
		File png = folder.newFile("avatar.png");
		// A blank 3 by 2 PNG, so a width of 3 identifies the decoded file.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		final List<Bitmap> created = new CopyOnWriteArrayList<Bitmap>();
		IBitmapCreation listener = new IBitmapCreation() {
			public void onBitmapCreated(Bitmap bmp) { created.add(bmp); }
			public void onError(Throwable th) {}
		};
		int defaultId = android.R.drawable.star_on;

		ImageView avatar = new ImageView(activity);
		ImageUtils.updateAvatar(avatar, png.getPath(), defaultId, activity, listener);
		await(() -> avatar.getDrawable() != null && created.size() == 1);
		assertEquals(3, created.get(0).getWidth());
		assertSame(created.get(0), ((BitmapDrawable) avatar.getDrawable()).getBitmap());
		// The view's maximum width is taken from the first value that getBitmapDimension gives for
		// the default image.
		assertEquals(ImageUtils.getBitmapDimension(defaultId, activity)[0], avatar.getMaxWidth());

		ImageView none = new ImageView(activity);
		ImageUtils.updateAvatar(none, null, defaultId, activity, listener);
		// Checked without awaiting, so the default drawable must already be set when updateAvatar
		// returns.
		assertEquals(defaultId, shadowOf(none.getDrawable()).getCreatedFromResId());
		assertEquals(1, created.size());
	}
}
