/*
 * Checks the image cache manager singleton in two ways. getImage loads a served picture into an
 * ImageView, showing a placeholder first and an error image when the picture is absent. The memory
 * cache is also driven directly, with put, get and remove keyed by URL.
 */
package com.brivivex.mass;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brivivex.mass.manager.ImageCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import publiccas.PublicCasServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: the image cache manager. */
@RunWith(AppTestRunner.class)
public class ImageCacheTest {

	@Test
	public void getImageShowsTheLoadedPictureOrTheErrorImage() {
		// Makes sure the PublicCasServer instance exists before the image request goes out.
		PublicCasServer.get();
		ImageView loaded = new ImageView(RuntimeEnvironment.getApplication());
		ImageCacheManager.getInstance().getImage("http://api.server.example:8088/publicCAS/img/wiki/101.png",
				loaded, R.drawable.house, R.drawable.objection);
		// Until the download finishes, the view shows the placeholder passed as the third
		// argument.
		assertEquals(R.drawable.house, shadowOf(loaded.getDrawable()).getCreatedFromResId());
		// The served picture is recognised by its width of 320 pixels.
		Screens.await(() -> loaded.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth() == 320);

		ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
		ImageCacheManager.getInstance().getImage("http://api.server.example:8088/publicCAS/img/wiki/999.png",
				missing, R.drawable.house, R.drawable.objection);
		// A picture the server lacks leaves the view showing the error resource passed last.
		Screens.await(() -> shadowOf(missing.getDrawable()).getCreatedFromResId() == R.drawable.objection);
	}

	@Test
	public void putGetAndRemoveKeepTheMemoryCache() {
		ImageCacheManager cache = ImageCacheManager.getInstance();
		// The loader is obtained before the cache is used directly.
		cache.getImageLoader();
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		cache.putBitmap("http://example/a.png", bitmap);
		assertSame(bitmap, cache.getBitmap("http://example/a.png"));
		// A URL that was never put gives null.
		assertNull(cache.getBitmap("http://example/b.png"));
		cache.removeBitmap("http://example/a.png");
		// After removal the same key gives null too.
		assertNull(cache.getBitmap("http://example/a.png"));
	}
}
