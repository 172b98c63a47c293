/*
 * Covers the 服务 and 简介 tabs and the screens they start. tab starts the app, clicks a bottom-bar
 * item and returns the fragment's view by its tag. open clicks a grid cell's label, checks the
 * started intent and builds that activity, and web reads a screen's WebView through its shadow.
 * tab sets main, which open reads its intents from, so tab must run first in each test.
 */
package com.talratix.zfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.zfq.entity.NewsDetail;
import com.talratix.zfq.entity.NewsList;
import com.talratix.zfq.widget.AdvGalleryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The 服务 and 简介 tabs and the screens they open, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {

	private MainActivity main;

	/** Starts the app, chooses tab i (tag: its fragment's tag) and returns the fragment's view. */
	private View tab(int i, String tag) {
		main = TestHost.startApp();
		((LinearLayout) main.findViewById(R.id.bottom)).getChildAt(i).performClick();
		TestHost.idle();
		// The tag names the fragment that the tab shows.
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Waits for the gallery to show three headlines and returns them, newest first. */
	private static String galleryTitles(View root, int id) {
		final AdvGalleryView gallery = (AdvGalleryView) root.findViewById(id);
		// The gallery's adapter is set only after its headlines load, so the test waits for it and
		// then reads the items in adapter order.
		assertTrue(TestHost.waitFor(() -> gallery._adv_Gallery.getAdapter() != null));
		Adapter a = gallery._adv_Gallery.getAdapter();
		String s = "";
		for (int i = 0; i < a.getCount(); i++)
			s += ((NewsList) a.getItem(i)).getTitle() + ";";
		return s;
	}

	/** Clicks the label of 服务 grid cell i and builds the activity the click started. */
	private <T extends Activity> T open(GridView grid, int i, Class<T> type) {
		// The click goes to the label TextView inside the cell, not to the cell.
		grid.getChildAt(i).findViewById(R.id.griditem_tv_service).performClick();
		// Taking the intent also removes it, so each open sees only its own click.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView1));
	}

	private static String label(GridView grid, int i) {
		return ((TextView) grid.getChildAt(i).findViewById(R.id.griditem_tv_service)).getText().toString();
	}

	@Test
	public void serviceTabSwitchesGridAndShowsChannel9Headlines() {
		View root = tab(5, "service");
		GridView grid = (GridView) root.findViewById(R.id.service_gridview);
		View person = root.findViewById(R.id.service_btn_person), company = root.findViewById(R.id.service_btn_company);
		// The person grid has 8 entries and the company grid 7.
		assertEquals(8, grid.getAdapter().getCount());
		company.performClick();
		// The grid rebuilds its children only after the queued work runs.
		TestHost.idle();
		assertEquals(7, grid.getChildCount());
		assertEquals("旅游景点", label(grid, 6));
		assertTrue(company.isSelected() && !person.isSelected());
		person.performClick();
		TestHost.idle();
		assertEquals(8, grid.getChildCount());
		assertEquals("婚姻登记", label(grid, 7));
		assertTrue(person.isSelected() && !company.isSelected());
		assertEquals("便民服务 1;便民服务 2;便民服务 3;", galleryTitles(root, R.id.service_gallery));
	}

	@Test
	public void personItemOpensItsChannelListWhoseRowOpensDetail() {
		GridView grid = (GridView) tab(5, "service").findViewById(R.id.service_gridview);
		// Cell 7 of the person grid is 婚姻登记.
		ServerListActivity list = open(grid, 7, ServerListActivity.class);
		assertEquals("婚姻登记", ((TextView) list.findViewById(R.id.top_title)).getText());
		final ListView rows = list.contentViews.get(0).getListView();
		assertTrue(TestHost.waitFor(() -> rows.getChildCount() >= 3));
		NewsList first = (NewsList) rows.getAdapter().getItem(0);
		assertEquals("婚姻登记指南 1", first.getTitle());
		// Row 0 opens its detail screen with the row's news id and the channel name as its title.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(22001, detail.getIntExtra("id", 0));
		assertEquals("婚姻登记", detail.getStringExtra("introduce_title"));
	}

	@Test
	public void companyItemsOpenWebPageConvenienceTextAndTravelList() {
		View root = tab(5, "service");
		root.findViewById(R.id.service_btn_company).performClick();
		TestHost.idle();
		GridView grid = (GridView) root.findViewById(R.id.service_gridview);
		ServiceWebviewActivity bus = open(grid, 0, ServiceWebviewActivity.class);
		// Cell 0 of the company grid opens a plain web page instead of a list.
		assertEquals("http://m.portal.example/", web(bus).getLastLoadedUrl());
		String[] texts = { "汽车总站", "机场航班", "火车站", "报警110", "客运码头" };
		// Cells 1 to 5 load the same local page and pass their text through the JavaScript
		// interface "content"; texts[i - 1] belongs to cell i.
		for (int i = 1; i <= 5; i++) {
			final ChannelDetailActivity detail = open(grid, i, ChannelDetailActivity.class);
			assertTrue(TestHost.waitFor(() -> web(detail).getLastLoadedUrl() != null));
			assertEquals("file:///android_asset/web.html", web(detail).getLastLoadedUrl());
			String content = String.valueOf(web(detail).getJavascriptInterface("content"));
			assertTrue(content, content.contains(texts[i - 1]));
			assertEquals(label(grid, i), ((TextView) detail.findViewById(R.id.title)).getText());
		}
		// Cell 6 opens a channel list, like the person items.
		ServerListActivity travel = open(grid, 6, ServerListActivity.class);
		final ListView rows = travel.contentViews.get(0).getListView();
		assertTrue(TestHost.waitFor(() -> rows.getChildCount() >= 3));
		assertEquals("旅游景点 1", ((NewsList) rows.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void introTopicOpensItsArticleAndGalleryShowsChannel8() {
		View root = tab(7, "introduce");
		GridView grid = (GridView) root.findViewById(R.id.intro_gridview);
		assertEquals(12, grid.getChildCount());
		View cell = grid.getChildAt(6);
		// Cells are counted from 0 and drawables from 1, so cell 6 shows intro7 and cell 11 shows
		// intro12.
		assertEquals("基础设施", ((TextView) cell.findViewById(R.id.griditem_tv)).getText());
		ImageView pic = (ImageView) cell.findViewById(R.id.griditem_imgv);
		assertEquals(R.drawable.intro7, shadowOf(pic.getDrawable()).getCreatedFromResId());
		// Position and id are both 6.
		grid.performItemClick(cell, 6, 6);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("基础设施", intent.getStringExtra("introduce_title"));
		final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		// The article loads asynchronously and reaches the page through the JavaScript interface
		// "news".
		assertTrue(TestHost.waitFor(() -> web(detail).getJavascriptInterface("news") != null));
		assertEquals("基础设施", ((NewsDetail) web(detail).getJavascriptInterface("news")).getTitle());
		assertEquals("城市风貌 1;城市风貌 2;城市风貌 3;", galleryTitles(root, R.id.intro_gallery));
	}

	@Test
	public void recycledIntroTileShowsAndOpensItsNewTopic() {
		GridView grid = (GridView) tab(7, "introduce").findViewById(R.id.intro_gridview);
		// Passing child 0 as the convertView recycles it: the tile must be rebound to position 11,
		// and its click must open 微博, not the tile's old topic.
		View tile = grid.getAdapter().getView(11, grid.getChildAt(0), grid);
		assertEquals("微博", ((TextView) tile.findViewById(R.id.griditem_tv)).getText());
		ImageView pic = (ImageView) tile.findViewById(R.id.griditem_imgv);
		assertEquals(R.drawable.intro12, shadowOf(pic.getDrawable()).getCreatedFromResId());
		grid.performItemClick(tile, 11, 11);
		assertEquals("微博", shadowOf(main).getNextStartedActivity().getStringExtra("introduce_title"));
	}
}
