/*
 * Drives the 新闻 tab (index 1, fragment tag "news") and the 资讯 tab (index 2, tag "message") of
 * MainActivity, and checks that their ViewContainer builds one page per channel. The channels come
 * from the server reply, from the four built-in channels when the request fails, or from the list
 * stored in the localChannels preferences. The helpers tap a tab through NewsHomeTest and read the
 * tab strip labels once the page count settles. The editor test moves channels between
 * MessageFragment's selected and unselected grids, drags one to the front, and checks that the
 * stored ids and a restarted activity keep that order.
 */
package com.talratix.zfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talratix.zfq.server.StandInServer;
import com.talratix.zfq.widget.AdvGalleryView;
import com.talratix.zfq.widget.ViewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 新闻 and 资讯: one page a channel, and the channel editor of 资讯. */
@RunWith(RobolectricTestRunner.class)
public class NewsChannelsTest {

	/**
	 * Channel names in the order the server's channel list returns them; the first four equal the
	 * built-in fallback asserted below.
	 */
	static final String[] SERVER = { "要闻", "本地", "民生", "财经", "体育", "科技", "教育", "健康" };

	/**
	 * Taps the bottom-bar tab at index tab and returns the ViewContainer of the fragment with the
	 * given tag; the tag must name a fragment that is already added, or the lookup in container
	 * throws.
	 */
	static ViewContainer open(MainActivity main, int tab, String tag) {
		NewsHomeTest.tab(main, tab);
		return NewsHomeTest.container(main, tag);
	}

	/** The page names as the tab strip shows them, once the pages are built. */
	static List<String> pages(final ViewContainer c, final int count) {
		// Waits for exactly count pages so the labels are read after the asynchronous channel load
		// has rebuilt the strip; any other count fails the assertion instead of returning a
		// partial list.
		assertTrue(TestHost.waitFor(() -> c.getContainerSize() == count));
		List<String> names = new ArrayList<String>();
		// Each tab label is a TextView whose id is 500 plus its page index, so page 0 is 500 and
		// page 7 is 507.
		for (int i = 0; i < c.getContainerSize(); i++)
			names.add(((TextView) c.findViewById(500 + i)).getText().toString());
		return names;
	}

	@Test
	public void newsTabBuildsOnePageForEachServerChannel() {
		MainActivity main = TestHost.startApp();
		// With the server reachable, tab 1 shows all eight server channels in server order.
		assertEquals(Arrays.asList(SERVER), pages(open(main, 1, "news"), 8));
	}

	@Test
	public void newsTabFallsBackToTheFourBuiltInChannelsWhenTheRequestFails() {
		MainActivity main = TestHost.startApp();
		// Sending HTTP through proxy port 1 makes the channel request fail, so the fragment is
		// expected to toast the connection error and fall back to the built-in four.
		System.setProperty("http.proxyPort", "1");
		ViewContainer c = open(main, 1, "news");
		assertTrue(TestHost.waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(Arrays.asList("要闻", "本地", "民生", "财经"), pages(c, 4));
	}

	@Test
	public void storedChannelsOutsideTheBuiltInFourSurviveAFailedRequestAndTheNextStart() {
		MainActivity main = TestHost.startApp();
		// The stored list is two parallel comma lists, ids and labels, in the same order; id 10
		// labelled 体育 lies outside the built-in four.
		main.getSharedPreferences("localChannels", Context.MODE_PRIVATE).edit()
				.putString("localChannels_key", "3,4,10").putString("localChannels_label_key", "要闻,本地,体育").commit();
		// Keeps the working port so the restart below can reach the server again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		List<String> stored = Arrays.asList("要闻", "本地", "体育");
		ViewContainer news = open(main, 1, "news");
		assertTrue(TestHost.waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(stored, pages(news, 3));
		// The 资讯 tab reads the same stored list, so it shows the same three pages.
		assertEquals(stored, pages(open(main, 2, "message"), 3));

		System.setProperty("http.proxyPort", port);
		// With the server reachable again, the new activity still shows the three stored channels,
		// not the eight from the server.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(stored, pages(open(again, 1, "news"), 3));
	}

	@Test
	public void aChannelReplyThatDoesNotParseShowsTheBuiltInChannelsAndTheEditorFailsLikeOffline() {
		// Starting the server and installing by hand, instead of startApp, leaves room to change
		// the channel list before any activity requests it.
		StandInServer server = TestHost.startServer();
		TestHost.install();
		// A channel whose channelname is a JSON object rather than a string; put first in the
		// server's list, it makes the channel reply unusable, and both tabs show the built-in
		// four.
		JsonObject bad = new JsonObject();
		bad.addProperty("pid", "1");
		bad.add("channelname", new JsonObject());
		ReflectionHelpers.<List<JsonObject>>getField(server, "channels").add(0, bad);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> builtIn = Arrays.asList("要闻", "本地", "民生", "财经");
		assertEquals(builtIn, pages(open(main, 1, "news"), 4));
		final ViewContainer c = open(main, 2, "message");
		assertEquals(builtIn, pages(c, 4));

		// The editor also asks for the channel list; the test passes once its progress dialog
		// closes, as it does offline, instead of staying open.
		final MessageFragment f = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("message");
		c.getAddChannelButton().performClick();
		assertTrue(TestHost.waitFor(() -> !f.progressDialog.isShowing()));
	}

	@Test
	public void channelEditorMovesAddsAndReordersAndTheNextStartKeepsTheOrder() {
		MainActivity main = TestHost.startApp();
		final ViewContainer c = open(main, 2, "message");
		// Waiting for all eight server channels first makes the editor's grid start with eight
		// selected items.
		pages(c, 8);
		final MessageFragment f = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("message");
		c.getAddChannelButton().performClick();
		// The editor is a popup window shown only after its own work completes, hence the wait for
		// it.
		assertTrue(TestHost.waitFor(() -> f.window != null && f.window.isShowing()));
		assertEquals(8, f.grid.getAdapter().getCount());
		assertEquals(0, f.unselectedGrid.getAdapter().getCount());

		// Only one of these taps moves a channel: the grid drops to 7 and the single unselected
		// item is 民生, the third item, so the tap at position 1 leaves 本地 in place and the tap at
		// position 2 moves 民生.
		f.grid.performItemClick(null, 1, 1);
		f.grid.performItemClick(null, 2, 2);
		assertEquals(7, f.grid.getAdapter().getCount());
		assertEquals("民生", f.unitems.get(0).getChannelname());
		// Tapping it in the unselected grid appends it to the selected list at index 7.
		f.unselectedGrid.performItemClick(null, 0, 0);
		assertEquals(0, f.unselectedGrid.getAdapter().getCount());
		assertEquals("民生", f.items.get(7).getChannelname());

		// The grid is laid out again so getChildAt returns cells with real positions for the drag.
		NewsHomeTest.layout(f.grid);
		// A long press on cell 7 starts the drag; moving and lifting over the first cell's
		// top-left corner drops 民生 at position 0.
		f.grid.getOnItemLongClickListener().onItemLongClick(f.grid, f.grid.getChildAt(7), 7, 7);
		View first = f.grid.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		f.grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, first.getLeft() + 5, first.getTop() + 5, 0));
		f.grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, first.getLeft() + 5, first.getTop() + 5, 0));
		// Dismissing the window applies the edited order to the tab strip and stores it.
		f.window.dismiss();
		TestHost.idle();
		List<String> order = Arrays.asList("民生", "要闻", "本地", "财经", "体育", "科技", "教育", "健康");
		assertEquals(order, pages(c, 8));
		// The stored ids follow the new order: 民生 is 5, then 要闻 3, 本地 4, 财经 6, and 体育 to 健康 are 10
		// to 13.
		assertEquals("5,3,4,6,10,11,12,13", main.getSharedPreferences("localChannels", Context.MODE_PRIVATE)
				.getString("localChannels_key", ""));

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewContainer c2 = open(again, 2, "message");
		assertEquals(order, pages(c2, 8));
		// Page 1 is now 要闻; its gallery holds three banners, and tapping the first opens
		// NewsDetailActivity for article 3901.
		final AdvGalleryView gallery = (AdvGalleryView) c2.getContainedView(1).findViewWithTag("gallery");
		assertTrue(TestHost.waitFor(() -> gallery._adv_Gallery.getCount() == 3));
		gallery._adv_Gallery.performItemClick(null, 0, 0);
		Intent intent = shadowOf(again).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3901, intent.getIntExtra("id", 0));
	}

	@Test
	public void leavingEditStateWithoutTabScrollEmptiesTheTabStrip() {
		// Drives ViewContainer alone: with tab scrolling off, leaving edit state removes every
		// page and tab label, here the single one just added.
		ViewContainer c = new ViewContainer(RuntimeEnvironment.getApplication());
		c.setTabScroll(false);
		c.addContainedView(new View(c.getContext()), "要闻");
		c.setEditState(false);
		assertEquals(0, c.getContainerSize());
		assertEquals(0, c.getTabll_outside().getChildCount());
	}
}
