/*
 * Checks the comment drawer of NewsDetailActivity and the CommentActivity screen that posts a
 * comment, against the server that TestHost starts. The helpers open an article from the home
 * list, open the drawer's SlidingDrawer, wait for the wrapped comment adapter to reach a count,
 * and fill in and submit the comment screen. The tests trace paging through the tap-to-load
 * footer, pull to refresh, retries after loads that fail because HTTP is sent through proxy port
 * 1, and the activity result that brings a new comment to the top. They also cover the screen's
 * toasts for empty, repeated and failing posts.
 */
package com.talratix.zfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.talratix.zfq.entity.CommentList;
import com.talratix.zfq.widget.CommentSlidingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The article's comment drawer and the screen that posts a comment. */
@RunWith(RobolectricTestRunner.class)
public class NewsCommentsTest {

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter for its header and footer views, so
	 * counts and items are read from the inner adapter.
	 */
	static ListAdapter comments(CommentSlidingDrawer drawer) {
		return ((HeaderViewListAdapter) drawer.getCommentPullDownView().getListView().getAdapter()).getWrappedAdapter();
	}

	/**
	 * The pull-down view may not exist until the drawer has loaded, so the condition checks for
	 * null before counting.
	 */
	static void waitComments(final CommentSlidingDrawer drawer, final int count) {
		assertTrue("comments " + count, TestHost.waitFor(() -> drawer.getCommentPullDownView() != null
				&& comments(drawer).getCount() == count));
	}

	/**
	 * Opening the inner SlidingDrawer is what starts the first comment load, as the offline test
	 * shows.
	 */
	static CommentSlidingDrawer openDrawer(NewsDetailActivity article) {
		CommentSlidingDrawer drawer = article.getCommentSld();
		((SlidingDrawer) drawer.findViewById(R.id.comment_sld)).open();
		return drawer;
	}

	/**
	 * Builds the screen from the given intent, types the text and taps publish; the reply arrives
	 * later, so callers wait on toasts or on finishing.
	 */
	static CommentActivity post(Intent intent, String text) {
		CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.comment_content)).setText(text);
		screen.findViewById(R.id.pub_button).performClick();
		return screen;
	}

	@Test
	public void drawerPagesTheCommentsAndAPostedCommentShowsAfterTheResult() {
		MainActivity main = TestHost.startApp();
		NewsDetailActivity article = NewsArticleTest.openFromHome(main, 1);
		NewsArticleTest.news(article);
		CommentSlidingDrawer drawer = openDrawer(article);
		// The first page holds 20 comments, and pulling to refresh reloads the same 20.
		waitComments(drawer, 20);
		NewsHomeTest.pullToRefresh(drawer.getCommentPullDownView());
		assertEquals(20, comments(drawer).getCount());
		assertEquals("第1条评论", ((CommentList) comments(drawer).getItem(0)).getContent());
		View fifth = comments(drawer).getView(4, null, drawer.commentListView);
		assertEquals(View.VISIBLE, fifth.findViewById(R.id.comment_checking).getVisibility());
		TextView footer = (TextView) drawer.findViewById(R.id.pulldown_footer_text);
		assertEquals("点击加载更多", footer.getText().toString());
		((View) footer.getParent()).performClick();
		waitComments(drawer, 23);
		assertEquals("没有更多了", footer.getText().toString());

		// The write button starts CommentActivity for a result, using the drawer's request code.
		drawer.getWriteButton().performClick();
		ShadowActivity.IntentForResult write = shadowOf(article).getNextStartedActivityForResult();
		assertEquals(CommentActivity.class.getName(), write.intent.getComponent().getClassName());
		assertEquals(CommentSlidingDrawer.COMMENT_REQUEST_CODE, write.requestCode);
		final CommentActivity screen = post(write.intent, "写得好");
		assertTrue(TestHost.waitFor(() -> screen.isFinishing()));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// Handing RESULT_OK back to the article reloads the first page, so the count is 20 again
		// and the new comment ends up at index 0.
		shadowOf(article).receiveResult(write.intent, Activity.RESULT_OK, null);
		waitComments(drawer, 20);
		assertTrue(TestHost.waitFor(() -> "写得好".equals(((CommentList) comments(drawer).getItem(0)).getContent())));
	}

	@Test
	public void failedPagesOfferARetryAndRefreshAfterLoadMoreBringsNewCommentsToTheTop() {
		MainActivity main = TestHost.startApp();
		NewsDetailActivity article = NewsArticleTest.openFromHome(main, 1);
		NewsArticleTest.news(article);
		final CommentSlidingDrawer drawer = openDrawer(article);
		waitComments(drawer, 20);
		final TextView footer = (TextView) drawer.findViewById(R.id.pulldown_footer_text);
		String port = System.getProperty("http.proxyPort");
		// With proxy port 1 the next page fails and the footer offers a retry; after the port is
		// restored, tapping again loads that page and reaches 23.
		System.setProperty("http.proxyPort", "1");
		((View) footer.getParent()).performClick();
		assertTrue(TestHost.waitFor(() -> "加载失败，点击重试".equals(footer.getText().toString())));
		System.setProperty("http.proxyPort", port);
		((View) footer.getParent()).performClick();
		waitComments(drawer, 23);

		// A refresh that fails here leaves the 23 rows in place; the footer tap after it finds no
		// more and the count stays 23.
		System.setProperty("http.proxyPort", "1");
		NewsHomeTest.pullToRefresh(drawer.getCommentPullDownView());
		System.setProperty("http.proxyPort", port);
		((View) footer.getParent()).performClick();
		assertTrue(TestHost.waitFor(() -> "没有更多了".equals(footer.getText().toString())));
		assertEquals(23, comments(drawer).getCount());

		// After a new comment, a refresh following the earlier load-more pages puts it at the top
		// and keeps all 24 rows.
		drawer.getWriteButton().performClick();
		final CommentActivity screen = post(shadowOf(article).getNextStartedActivityForResult().intent, "后来的评论");
		assertTrue(TestHost.waitFor(() -> screen.isFinishing()));
		NewsHomeTest.pullToRefresh(drawer.getCommentPullDownView());
		assertEquals(24, comments(drawer).getCount());
		assertEquals("后来的评论", ((CommentList) comments(drawer).getItem(0)).getContent());
	}

	@Test
	public void commentScreenRefusesEmptyTextAndReportsRepeatsAndFailures() {
		TestHost.startApp();
		// The expected toasts say that posting 说得好 to article 1002 is answered as a repeat, and
		// that posting to article id 0 fails.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("id", 1002).putExtra("baoliao", "a");
		// Empty text is refused with a toast before any request, and the screen stays open.
		CommentActivity empty = post(intent, "");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());

		post(intent, "说得好");
		assertTrue(TestHost.waitFor(() -> "发表内容重复".equals(ShadowToast.getTextOfLatestToast())));
		// putExtra changes the shared intent in place, so this screen posts to article id 0.
		post(intent.putExtra("id", 0), "没有这篇文章");
		assertTrue(TestHost.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aFailedCommentLoadShowsTheBadNetImageAndTappingItLoads() {
		MainActivity main = TestHost.startApp();
		NewsDetailActivity article = NewsArticleTest.openFromHome(main, 1);
		NewsArticleTest.news(article);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		// The drawer's first load fails and shows the badNet image; tapping it after the port is
		// restored loads 20 comments and hides the image.
		final CommentSlidingDrawer drawer = openDrawer(article);
		final View badNet = drawer.findViewById(R.id.badNet);
		assertTrue(TestHost.waitFor(() -> badNet.getVisibility() == View.VISIBLE));
		System.setProperty("http.proxyPort", port);
		badNet.performClick();
		waitComments(drawer, 20);
		assertEquals(View.GONE, badNet.getVisibility());
	}
}
