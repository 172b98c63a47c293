/*
 * Tests ImageDetailActivity, opened from an article through its redirectImage or showimage calls,
 * or started directly with an image set id or a URL list. The helpers build the screen, lay out
 * its AdvGallery, wait for the "(n/total)" counter, and fling the gallery by calling its gesture
 * callbacks. The tests check the counter and captions, the toasts at both ends of a set, and
 * saving an image to the download path. They also cover the imageurls_<id> cache file read
 * offline, the placeholder for an image that is not loaded, and closing on a reply without data.
 */
package com.talratix.zfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.zfq.http.HttpServiceHandler;
import com.talratix.zfq.utils.FileUtil;
import com.talratix.zfq.widget.AdvGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The image screen, opened from an article's linked image set or its own images. */
@RunWith(RobolectricTestRunner.class)
public class NewsImagesTest {

	static String text(ImageDetailActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A finger flings the gallery one way: to the next image (left) or the previous one. */
	static void swipe(final ImageDetailActivity screen, boolean toNext) {
		// Calls onDown and onFling directly; a fling ending to the left with x velocity -2000
		// moves forward, and one ending to the right with 2000 moves back.
		AdvGallery gallery = (AdvGallery) screen.findViewById(R.id.imageViewGallery);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0);
		gallery.onDown(down);
		gallery.onFling(down, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toNext ? 50 : 250, 200, 0),
				toNext ? -2000 : 2000, 0);
		// Idle, lay out, idle again, so the new selection settles and the counter text updates.
		TestHost.idle();
		NewsHomeTest.layout(gallery);
		TestHost.idle();
	}

	static ImageDetailActivity shown(Intent intent, final String count) {
		final ImageDetailActivity screen = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		TestHost.waitFor(() -> ((AdvGallery) screen.findViewById(R.id.imageViewGallery)).getAdapter() != null);
		// Laying the gallery out gives it a selected view, which the counter and captions follow.
		NewsHomeTest.layout(screen.findViewById(R.id.imageViewGallery));
		assertTrue(TestHost.waitFor(() -> count.equals(text(screen, R.id.image_count))));
		return screen;
	}

	@Test
	public void linkedSetSwipesWithCountsAndCaptionsToastsAtTheEndsAndDownloads() throws Exception {
		MainActivity main = TestHost.startApp();
		NewsArticleTest.forgetImages();
		final NewsDetailActivity article = NewsArticleTest.openFromHome(main, 0);
		NewsArticleTest.news(article);
		// The set opened this way is cached as imageurls_500, as the file check below shows.
		NewsArticleTest.call(article, "redirectImage", "1100");
		assertTrue(TestHost.waitFor(() -> shadowOf(article).peekNextStartedActivity() != null));
		final ImageDetailActivity screen = shown(shadowOf(article).getNextStartedActivity(), "(1/3)");
		assertEquals("海滨风光", text(screen, R.id.image_title));
		assertEquals("蓝色的海", text(screen, R.id.imageContent));
		assertTrue(FileUtil.isNewsExist("imageurls_500"));

		swipe(screen, false);
		assertEquals("已经是第一张了", ShadowToast.getTextOfLatestToast());
		swipe(screen, true);
		assertTrue(TestHost.waitFor(() -> "(2/3)".equals(text(screen, R.id.image_count))));
		assertEquals("绿色的岸", text(screen, R.id.imageContent));
		swipe(screen, true);
		assertTrue(TestHost.waitFor(() -> "(3/3)".equals(text(screen, R.id.image_count))));
		swipe(screen, true);
		assertEquals("已经是最后一张了", ShadowToast.getTextOfLatestToast());

		// The saved file is expected under the app's download path with the name
		// uploadsyellow.png.
		final File saved = new File(JJApplication.getInstance().getDownloadPath(), "uploadsyellow.png");
		// The click is repeated on every poll until the file appears.
		assertTrue(TestHost.waitFor(() -> {
			screen.findViewById(R.id.btn_img_download).performClick();
			return saved.exists();
		}));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片保存成功"));
	}

	@Test
	public void articleImagesOpenAtTheTappedOneAndASetIsReadFromItsCacheFileOffline() throws Exception {
		MainActivity main = TestHost.startApp();
		NewsDetailActivity article = NewsArticleTest.openFromHome(main, 0);
		NewsArticleTest.news(article);
		// Index "2" opens the article's own images at the third one, so the counter reads (3/3).
		NewsArticleTest.call(article, "showimage", "2");
		ImageDetailActivity screen = shown(shadowOf(article).getNextStartedActivity(), "(3/3)");
		assertEquals("图集：海滨风光", text(screen, R.id.image_title));

		Intent set = new Intent(main, ImageDetailActivity.class).putExtra("id", 500).putExtra("title", "海滨风光");
		shown(set, "(1/3)");
		// After network(null) the same set still opens at (1/3) with its first caption, read from
		// the imageurls_500 file.
		NewsArticleTest.network(null);
		ImageDetailActivity again = shown(set, "(1/3)");
		assertEquals("蓝色的海", text(again, R.id.imageContent));
	}

	@Test
	public void offlineAnImageNotYetLoadedShowsThePlaceholder() {
		MainActivity main = TestHost.startApp();
		NewsArticleTest.network(null);
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList(NewsArticleTest.IMG + "none.png"));
		// With net false and an image never loaded, the selected view still holds a bitmap, the
		// placeholder.
		ImageDetailActivity screen = shown(new Intent(main, ImageDetailActivity.class).putExtra("net", false)
				.putStringArrayListExtra("imageurls", urls), "(1/1)");
		AdvGallery gallery = (AdvGallery) screen.findViewById(R.id.imageViewGallery);
		assertNotNull(((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable()).getBitmap());
	}

	@Test
	public void aSetReplyWithoutDataClosesUncachedAndAnEmptySetHasNothingToDownload() {
		MainActivity main = TestHost.startApp();
		NewsArticleTest.network(null);
		ImageDetailActivity bad = Robolectric.buildActivity(ImageDetailActivity.class,
				new Intent(main, ImageDetailActivity.class).putExtra("id", 501)).setup().get();
		// Feeds a reply with status 0 and no data straight to the screen's handler; the screen
		// closes and writes no cache file for set 501.
		HttpServiceHandler reply = ReflectionHelpers.getField(bad, "handler");
		reply.handleMessage(reply.obtainMessage(0, "{\"status\":\"0\"}"));
		assertTrue(bad.isFinishing());
		assertFalse(FileUtil.isNewsExist("imageurls_501"));

		// A cached set with an empty data array opens with no images, so download toasts that no
		// image was obtained.
		FileUtil.writeNewsToLocal("{\"data\":[]}", "imageurls_502");
		ImageDetailActivity empty = Robolectric.buildActivity(ImageDetailActivity.class,
				new Intent(main, ImageDetailActivity.class).putExtra("id", 502)).setup().get();
		empty.findViewById(R.id.btn_img_download).performClick();
		assertEquals("未获取到图片", ShadowToast.getTextOfLatestToast());
	}
}
