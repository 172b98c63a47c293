/*
 * Tests the news lists of the 首页 tab (fragment tag news2) and the 公告 tab (index 3, tag news3):
 * paging twenty rows at a time, the headline gallery, the cache kept by each list's data manager,
 * and the bad-net image. Its static helpers are shared with the other test classes. They switch
 * tabs, look up a fragment's ViewContainer and its pages, re-run layout, pull a list down to
 * refresh, and build multi-finger touch events. Each test starts the app and waits for
 * asynchronous loads through TestHost.waitFor, then asserts on the adapter rows, the footer text
 * or the turns the pager reports.
 */
package com.talratix.zfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talratix.zfq.entity.AdvList;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.NewsList;
import com.talratix.zfq.refreshListView.ContentView;
import com.talratix.zfq.refreshListView.PullDownView;
import com.talratix.zfq.server.StandInServer;
import com.talratix.zfq.widget.AdvGalleryView;
import com.talratix.zfq.widget.MyViewPager;
import com.talratix.zfq.widget.ViewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 首页 and 公告: the channel lists, their galleries, paging, the cache and the error image. */
@RunWith(RobolectricTestRunner.class)
public class NewsHomeTest {

	/**
	 * The bottom bar's children are the tab buttons in order; idling the main looper lets the
	 * fragment switch finish before callers look the fragment up.
	 */
	static void tab(MainActivity main, int index) {
		((LinearLayout) main.findViewById(R.id.bottom)).getChildAt(index).performClick();
		TestHost.idle();
	}

	/**
	 * The fragment must already be added and have a view, or this lookup throws.
	 */
	static ViewContainer container(MainActivity main, String tag) {
		return (ViewContainer) main.getSupportFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.main_news_views);
	}

	static ContentView page(MainActivity main, String tag, int index) {
		return (ContentView) container(main, tag).getContainedView(index);
	}

	static String title(ContentView list, int row) {
		return ((NewsList) list.getListDataAdapter().getItem(row)).getTitle();
	}

	/**
	 * Waits for exactly rows items; when it times out, the message names the expected count.
	 */
	static void waitRows(final ContentView list, final int rows) {
		assertTrue("rows " + rows, TestHost.waitFor(() -> list.getListDataAdapter().getCount() == rows));
	}

	/** Lays the view out again at its size, as the next frame would. */
	static void layout(View v) {
		// Measures at the view's current size with EXACTLY specs and lays it out at its current
		// bounds, so children added or moved since the last pass get real positions.
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	static void scrollToEnd(ContentView list) {
		ListView lv = list.getListView();
		// Selecting the second-to-last position and laying out brings the end of the list into
		// view, which the tests expect to start loading the next page.
		lv.setSelection(lv.getCount() - 2);
		layout(lv);
	}

	static String footer(ContentView list) {
		return ((TextView) list.findViewById(R.id.pulldown_footer_text)).getText().toString();
	}

	/** A finger pulls the list down from its top and lets go; waits for the refresh to end. */
	static void pullToRefresh(PullDownView list) {
		ListView lv = list.getListView();
		long t = SystemClock.uptimeMillis();
		// The finger moves 250 pixels down over 100 ms; the header's loading view must show right
		// after release, and the wait ends when it hides again.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 450, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 450, 0));
		final View loading = list.findViewById(R.id.pulldown_header_loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertTrue(TestHost.waitFor(() -> loading.getVisibility() == View.GONE));
	}

	static AdvGalleryView gallery(ContentView list, final int count) {
		// The gallery is found by its view tag; the wait lets the headline load fill it to count.
		final AdvGalleryView gallery = (AdvGalleryView) list.findViewWithTag("gallery");
		assertTrue(TestHost.waitFor(() -> gallery._adv_Gallery.getCount() == count));
		return gallery;
	}

	static String galleryText(AdvGalleryView gallery) {
		return ((TextView) gallery.findViewById(R.id.home_advs_gallery_text)).getText().toString();
	}

	/** A touch event of the given fingers, each an id and its x, at y 300. */
	static MotionEvent touch(int action, int... idX) {
		// idX holds id and x pairs, so touch(ACTION_DOWN, 0, 100) gives one finger with id 0 at x
		// 100, and an odd trailing value is dropped.
		int n = idX.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = idX[2 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = idX[2 * i + 1];
			coords[i].y = 300;
		}
		long t = SystemClock.uptimeMillis();
		// n pointers with x and y precision 1; meta state, buttons, device, edge flags, source and
		// flags are all 0.
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void homeListPagesToAShortPageAndATappedRowOpensItsArticleAndTurnsRead() {
		MainActivity main = TestHost.startApp();
		ContentView list = page(main, "news2", 0);
		// The first page has 20 rows; row 0 is an image-set item and the gallery holds three
		// headlines.
		waitRows(list, 20);
		assertEquals("图集：海滨风光", title(list, 0));
		assertEquals("首页新闻 1", title(list, 1));
		assertEquals("首页头条 1", galleryText(gallery(list, 3)));

		// Two full pages and a short one of 5 give 20, 40 and then 45 rows, after which the footer
		// says there are no more.
		scrollToEnd(list);
		waitRows(list, 40);
		scrollToEnd(list);
		waitRows(list, 45);
		assertEquals("首页新闻 44", title(list, 44));
		assertEquals("没有更多了", footer(list));

		ListView lv = list.getListView();
		// ListView position 2 maps to adapter row 1, article 1001, so one header view sits at
		// position 0.
		lv.performItemClick(null, 2, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1001, intent.getIntExtra("id", 0));
		assertEquals("2024-06-01 09:00:00", intent.getStringExtra("modifytime"));
		TextView row = (TextView) list.getListDataAdapter().getView(1, null, lv).findViewById(R.id.blog_title);
		// A row that has been read draws its title in grey, 0xff808080.
		assertEquals(0xff808080, row.getCurrentTextColor());
	}

	@Test
	public void refreshRewritesTheCacheOnlyWhenThePageChangedAndCachedRowsShowFirst() {
		// Installing by hand keeps a reference to the server, so its article list can be edited
		// between refreshes.
		StandInServer server = TestHost.startServer();
		TestHost.install();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ContentView list = page(main, "news2", 0);
		waitRows(list, 20);
		ContentValues old = new ContentValues();
		old.put("title", "旧标题");
		// Changes the cached title of article 1001 locally only.
		list.getListDataManager().update(old, "id = ?", new String[] { "1001" });

		// Nothing on the server changed, so this refresh leaves the cache alone and the local
		// title stays.
		pullToRefresh(list);
		assertEquals("旧标题", ((NewsList) list.getListDataManager().Exist(1001)).getTitle());

		List<JsonObject> articles = ReflectionHelpers.getField(server, "articles");
		// A newer modifytime on article 1002 changes the page, so the next refresh rewrites the
		// cached rows and 1001 gets its server title back.
		for (JsonObject a : articles)
			if (a.get("id").getAsInt() == 1002)
				a.addProperty("modifytime", "2024-06-02 10:00:00");
		pullToRefresh(list);
		assertEquals("首页新闻 1", ((NewsList) list.getListDataManager().Exist(1001)).getTitle());
		assertEquals("2024-06-02 10:00:00", ((NewsList) list.getListDataManager().Exist(1002)).getModifytime());

		// Position 3 is adapter row 2; tapping it marks that row read.
		list.getListView().performItemClick(null, 3, 0);
		NewsArticleTest.network(null);
		// After network(null), the new activity shows rows from the cache: 20 of them, in the same
		// order, with row 2 still READ.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		ContentView cached = page(again, "news2", 0);
		assertEquals(20, cached.getListDataAdapter().getCount());
		assertEquals("图集：海滨风光", title(cached, 0));
		assertEquals(ListData.READ, ((NewsList) cached.getListDataAdapter().getItem(2)).getRead());
	}

	@Test
	public void noticeTabShowsChannelTwoWithItsHeadlines() {
		MainActivity main = TestHost.startApp();
		// Tab 3 is 公告; its page 0 lists channel two, with a gallery of two headlines.
		tab(main, 3);
		ContentView list = page(main, "news3", 0);
		waitRows(list, 20);
		assertEquals("公告 1", title(list, 0));
		assertEquals("公告头条 1", galleryText(gallery(list, 2)));
	}

	@Test
	public void aFailedFirstLoadShowsTheBadNetImageAndTappingItLoads() {
		MainActivity main = TestHost.startApp();
		String port = System.getProperty("http.proxyPort");
		// The first load fails, so the list is hidden and the bad-net button shows; tapping it
		// after the port is restored loads 20 rows and swaps the two back.
		System.setProperty("http.proxyPort", "1");
		tab(main, 3);
		final ContentView list = page(main, "news3", 0);
		assertTrue(TestHost.waitFor(() -> list.getBadNetButton().getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, list.getListView().getVisibility());

		System.setProperty("http.proxyPort", port);
		list.getBadNetButton().performClick();
		waitRows(list, 20);
		assertEquals(View.GONE, list.getBadNetButton().getVisibility());
		assertEquals(View.VISIBLE, list.getListView().getVisibility());
	}

	@Test
	public void aFailedLoadMoreOffersARetryOfTheSamePageAndAFailedRefreshKeepsThePage() {
		MainActivity main = TestHost.startApp();
		final ContentView list = page(main, "news2", 0);
		waitRows(list, 20);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		// Load more fails and the footer offers a retry; tapping the footer retries the same page,
		// so row 20 is 首页新闻 20 and no page is skipped.
		scrollToEnd(list);
		assertTrue(TestHost.waitFor(() -> "加载失败，点击重试".equals(footer(list))));
		System.setProperty("http.proxyPort", port);
		((View) list.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		waitRows(list, 40);
		assertEquals("首页新闻 20", title(list, 20));

		// A refresh that fails at the top leaves the 40 rows and the paging in place, so the next
		// load more fetches the short last page and reaches 45.
		System.setProperty("http.proxyPort", "1");
		list.getListView().setSelection(0);
		layout(list.getListView());
		pullToRefresh(list);
		System.setProperty("http.proxyPort", port);
		scrollToEnd(list);
		waitRows(list, 45);
		assertEquals("首页新闻 44", title(list, 44));
	}

	@Test
	public void deletedAndClearedRowsLeaveTheListAndAListWithoutTheBadNetViewsShowsItsCache() {
		MainActivity main = TestHost.startApp();
		ContentView list = page(main, "news2", 0);
		waitRows(list, 20);
		// Deleting row 1 drops it from the adapter, and the following row moves up.
		list.deleteListData((ListData) list.getListDataAdapter().getItem(1));
		assertEquals(19, list.getListDataAdapter().getCount());
		assertEquals("首页新闻 2", title(list, 1));

		// A ContentView without the bad-net views, set up with the same manager, adapter and
		// channel-7 headline params, shows the cached rows at once through loadLocal, including
		// the deletion above.
		ContentView plain = new ContentView(main, true, true, false);
		plain.setListDataManager("com.talratix.zfq.dataManager.NewsDataManager");
		plain.setListDataAdapter("com.talratix.zfq.adapter.NewsListAdapter");
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelid", "7");
		params.put("natype", "h");
		plain.setParamMap(params);
		plain.loadLocal();
		assertEquals(View.VISIBLE, plain.getListView().getVisibility());
		assertEquals("首页新闻 2", title(plain, 1));
		list.clear();
		assertEquals(0, list.getListDataAdapter().getCount());
	}

	@Test
	public void cachedHeadlinesAndAStoredAdWithOneCaptionShowAsThreeBanners() {
		MainActivity main = TestHost.startApp();
		ContentView list = page(main, "news2", 0);
		waitRows(list, 20);
		AdvGalleryView gallery = gallery(list, 3);
		List<ListData> more = new ArrayList<ListData>();
		// Saves headlines 7905 to 7907, titled 首页头条 5 to 7, to channel 7 with atype h.
		for (int id = 7905; id <= 7907; id++) {
			NewsList headline = new NewsList();
			headline.setId(id);
			headline.setTitle("首页头条 " + (id - 7900));
			headline.setAtype("h");
			headline.setChannelid("7");
			more.add(headline);
		}
		list.getListDataManager().save(more);
		// One stored ad with two images; the second one's caption is empty.
		AdvList ad = new AdvList();
		ad.setMpic(Arrays.asList("/uploads/red.png", "/uploads/green.png"));
		ad.setmUrl(Arrays.asList("39001", "39002"));
		ad.setTitle(Arrays.asList("广告一", ""));
		list.getListDataManager().saveAdv(ad);

		Map<String, String> galleryMap = new HashMap<String, String>();
		galleryMap.put("channelid", "7");
		galleryMap.put("atype", "h");
		// With pageSize 3 the gallery shows three banners in the order headline 1, the ad
		// captioned 广告一, headline 2; the count check after the loop keeps the total at three.
		galleryMap.put("pageSize", "3");
		gallery.loadLocal(galleryMap);
		TestHost.idle();
		gallery.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100)); // a finger holds the banners still
		String[] texts = { "首页头条 1", "广告一", "首页头条 2" };
		for (int i = 0; i < gallery._adv_Gallery.getCount(); i++) {
			// Each selection is idled so that the caption text is updated before it is read.
			gallery._adv_Gallery.setSelection(i);
			TestHost.idle();
			assertEquals(texts[i], galleryText(gallery));
		}
		assertEquals(3, gallery._adv_Gallery.getCount());
	}

	@Test
	public void aDragAfterACancelledOneOrALiftedFingerGoesOnWithTheFingerDown() {
		MainActivity main = TestHost.startApp();
		MyViewPager pager = container(main, "news2").getMyViewPager();
		List<Integer> turns = new ArrayList<Integer>();
		// Records each page turn the pager reports as an Integer.
		pager.setTurnPageListener(turns::add);
		// The first drag moves right by 100 and is cancelled; the second starts at 300, moves left
		// 50, then hands over to finger 2 at 400, which moves left another 50. The reported turns
		// must be -1 then 1.
		pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100));
		pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 100));
		pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 200));
		pager.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 200));
		pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 300));
		pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 300));
		pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 250));
		// POINTER_DOWN with pointer index 1 in the action bits marks the second pointer, finger 2,
		// as the one going down.
		pager.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1, 250, 2, 400));
		// POINTER_UP with pointer index 0 lifts finger 1 and leaves finger 2 to carry on the drag.
		pager.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 1, 250, 2, 400));
		pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 350));
		pager.onTouchEvent(touch(MotionEvent.ACTION_UP, 2, 350));
		assertEquals(Arrays.asList(-1, 1), turns);
	}
}
