/*
 * Robolectric tests for the article screen, its image bridge and font menu, and the ad screen,
 * driven through TestHost. The helpers reach into the screens through shadows. openFromHome taps a
 * row of the home list and builds the activity that tap started. news waits for the WebView's
 * "news" JavaScript interface and returns it. call invokes a method of the "showimage" interface
 * by reflection, as page script would. network swaps the active network so a test can load offline
 * and then retry online.
 */
package com.talratix.zfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.LruCache;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talratix.zfq.ImageService.ImageService;
import com.talratix.zfq.entity.NewsDetail;
import com.talratix.zfq.frame.WebActivity;
import com.talratix.zfq.http.HttpServiceHandler;
import com.talratix.zfq.refreshListView.ContentView;
import com.talratix.zfq.server.StandInServer;
import com.talratix.zfq.utils.DateUtil;
import com.talratix.zfq.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/** The article screen, its Java bridge and font menu, and the ad screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsArticleTest {

	static final String IMG = "http://p.citynews.example/uploads/";

	/** Taps that row of the 首页 list and opens the screen the app starts for it. */
	static NewsDetailActivity openFromHome(MainActivity main, int row) {
		ContentView list = NewsHomeTest.page(main, "news2", 0);
		NewsHomeTest.waitRows(list, 20);
		list.getListView().performItemClick(null, row + 1, 0);
		// Robolectric records started activities instead of launching them, so the recorded intent
		// is built into a fresh NewsDetailActivity here.
		return Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static NewsDetail news(final WebActivity screen) {
		final ShadowWebView web = shadowOf(web(screen));
		// The interface may not be set when the activity is built, so this polls through
		// TestHost.waitFor and fails the test if it never appears.
		assertTrue(TestHost.waitFor(() -> web.getJavascriptInterface("news") != null));
		return (NewsDetail) web.getJavascriptInterface("news");
	}

	static WebView web(Activity screen) {
		return (WebView) screen.findViewById(R.id.webView1);
	}

	static String lastUrl(WebActivity screen) {
		return shadowOf(web(screen)).getLastLoadedUrl();
	}

	/** Sets the active network (null: offline) and returns the one before. */
	static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo before = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return before;
	}

	/** Empties the image memory cache, which outlives a test (ImageService is a singleton). */
	static void forgetImages() {
		// Reads the private mMemoryCache by reflection; otherwise a bitmap cached in memory by an
		// earlier test could be served and hide whether the disk file is used.
		ReflectionHelpers.<LruCache<?, ?>>getField(ImageService.getInstance(), "mMemoryCache").evictAll();
	}

	@Test
	public void articleLoadsMobilePageWithItsNewsCachedImagesAndFirstAdAndKeepsTheCacheFile() throws Exception {
		MainActivity main = TestHost.startApp();
		forgetImages();
		// A 2x2 bitmap saved under the name ImageService derives for blue.png puts that image in
		// the disk cache, so the article is expected to point its src at the local file, while the
		// unsaved green.png keeps the icon.png placeholder with realUrl.
		FileUtil.saveBitmap(ImageService.getInstance().changeUrlToName(IMG + "blue.png"),
				Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		NewsDetailActivity article = openFromHome(main, 0);
		NewsDetail news = news(article);
		assertEquals("file:///android_asset/mobile.html", lastUrl(article));
		assertEquals("图集：海滨风光", news.getTitle());
		assertTrue(news.getContent().contains("src=\"" + ImageService.getInstance().changeToLocalName(IMG + "blue.png") + "\""));
		assertTrue(news.getContent().contains("src=\"icon.png\" realUrl=\"" + IMG + "green.png\""));
		assertEquals("http://p.citynews.example//uploads/green.png", news.getAdv_img());
		assertEquals("39001", news.getAdvid());
		assertTrue(FileUtil.readNewsFromLocal("news_1100").contains("海滨风光组图"));
		File file = new File(JJApplication.getInstance().getTmpNewsPath(), "news_1100");
		// The cache file's modification time is expected to match the article's own time string,
		// not the moment of writing.
		assertEquals(DateUtil.dateformat.parse("2024-06-01 09:30:00").getTime(), file.lastModified());
	}

	@Test
	public void aFailedArticleRequestShowsTheBadNetImageAndTappingItTriesAgain() {
		TestHost.startApp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", 424242);
		final NewsDetailActivity missing = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		// Id 424242 is expected to fail, and the bad-net button appears only once that request
		// completes, so it is polled.
		assertTrue(TestHost.waitFor(() -> missing.getBadNetButton().getVisibility() == View.VISIBLE));

		NetworkInfo online = network(null);
		// With the network removed, the button is expected to be visible right after setup; the
		// connection is then restored so that the click can load id 1001.
		NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, intent.putExtra("id", 1001)).setup().get();
		assertEquals(View.VISIBLE, article.getBadNetButton().getVisibility());
		network(online);
		article.getBadNetButton().performClick();
		assertEquals("首页新闻 1", news(article).getTitle());
		assertEquals("23", ((TextView) article.getCommentSld().findViewById(R.id.follownum)).getText().toString());
	}

	static Object call(WebActivity screen, String method, String arg) throws Exception {
		Object bridge = shadowOf(web(screen)).getJavascriptInterface("showimage");
		// getMethod finds only public methods, and setAccessible is still needed to invoke one
		// declared in a class that is not public, such as an anonymous or inner class.
		Method m = bridge.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		return m.invoke(bridge, arg);
	}

	@Test
	public void bridgeOpensImagesAdsAndLinkedSetsAndRefreshesLoadedImages() throws Exception {
		MainActivity main = TestHost.startApp();
		final NewsDetailActivity article = openFromHome(main, 0);
		news(article);
		call(article, "showimage", "1");
		Intent images = shadowOf(article).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), images.getComponent().getClassName());
		assertEquals(3, images.getStringArrayListExtra("imageurls").size());
		assertEquals(IMG + "green.png", images.getStringArrayListExtra("imageurls").get(1));
		assertEquals(1, images.getIntExtra("index", 0));
		assertFalse(images.getBooleanExtra("net", true));

		call(article, "showAdv", "39001");
		Intent adv = shadowOf(article).getNextStartedActivity();
		assertEquals(AdvDetailActivity.class.getName(), adv.getComponent().getClassName());
		assertEquals(39001, adv.getIntExtra("id", 0));

		// redirectImage looks up the image set linked to article 1100 asynchronously, so the
		// started intent is polled for before its id and title are checked.
		call(article, "redirectImage", "1100");
		assertTrue(TestHost.waitFor(() -> shadowOf(article).peekNextStartedActivity() != null));
		Intent set = shadowOf(article).getNextStartedActivity();
		assertEquals(500, set.getIntExtra("id", 0));
		assertEquals("海滨风光", set.getStringExtra("title"));
		HttpServiceHandler setReply = ReflectionHelpers.getField(article, "imageSethandler");
		// A reply with status 0 fed to the handler by hand drives the failure path: no activity is
		// started and the network-failure toast appears.
		setReply.handleMessage(setReply.obtainMessage(0, "{\"status\":\"0\"}"));
		assertEquals(null, shadowOf(article).getNextStartedActivity());
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());

		call(article, "loadImage", IMG + "yellow.png");
		// Once the image is fetched, the page is told through a javascript: URL that calls
		// refreshImg with the image URL as the first argument.
		assertTrue(TestHost.waitFor(() -> lastUrl(article).startsWith("javascript:refreshImg('" + IMG + "yellow.png', ")));
	}

	@Test
	public void fontMenuSavesTheChosenSizeAndTellsThePageOnlyWhenItChanged() {
		MainActivity main = TestHost.startApp();
		NewsDetailActivity article = openFromHome(main, 1);
		news(article);
		article.getMoreButton().performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.popupmenu_fontsize).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 of the size dialog is expected to mean 22, both in FONT_SIZE_PREF and in the
		// setFontSize call sent to the page.
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertEquals(22, article.getSharedPreferences("FONT_SIZE_PREF", Context.MODE_PRIVATE).getInt("fontSize", 0));
		assertEquals("javascript:setFontSize(22)", lastUrl(article));

		// Loading about:blank marks the last URL, so a second setFontSize call for the unchanged
		// size would replace it and fail the final check.
		web(article).loadUrl("about:blank");
		article.getMoreButton().performClick();
		menu.findViewById(R.id.popupmenu_fontsize).performClick();
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertEquals("about:blank", lastUrl(article));
	}

	@Test
	public void adScreenReadsItsCacheFileUnlessTheGivenTimeIsNewer() {
		StandInServer server = TestHost.startServer();
		// No MainActivity is started here; the ad screen is built directly after the server and
		// app setup.
		TestHost.install();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvDetailActivity.class)
				.putExtra("id", 39001).putExtra("modifytime", "2024-06-01 09:00:00");
		AdvDetailActivity ad = Robolectric.buildActivity(AdvDetailActivity.class, intent).setup().get();
		assertEquals("广告 1", news(ad).getTitle());
		assertEquals("", news(ad).getSource());
		// The server's article list is edited in place by reflection so that a fresh fetch would
		// return the new title.
		List<JsonObject> articles = ReflectionHelpers.getField(server, "articles");
		for (JsonObject a : articles)
			if (a.get("id").getAsInt() == 39001)
				a.addProperty("title", "广告 新版");

		ad = Robolectric.buildActivity(AdvDetailActivity.class, intent).setup().get();
		// The same modifytime as before is expected to reuse the cache file, so the old title
		// stays.
		assertEquals("广告 1", news(ad).getTitle());
		// A modifytime newer than the cache is expected to force a fetch that sees the edited
		// title.
		ad = Robolectric.buildActivity(AdvDetailActivity.class, intent.putExtra("modifytime", "2024-06-02 09:00:00")).setup().get();
		assertEquals("广告 新版", news(ad).getTitle());
	}
}
