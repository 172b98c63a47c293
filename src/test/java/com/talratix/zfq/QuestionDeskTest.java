/*
 * Drives the question desk end to end under Robolectric. Each test starts the app through
 * TestHost, clicks the fifth bottom-bar item and reaches the three child activities the fragment
 * keeps in a LocalActivityManager. The helpers share the fields main, fragment and pages, so
 * openDesk must run before child, list, ids or press. The test builds each activity a child starts
 * and hands its result back to main by hand with receiveResult. ask then reads back from the
 * server what a submission stored.
 */
package com.talratix.zfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talratix.zfq.dataManager.QuestionDataManager;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.http.HttpService2;
import com.talratix.zfq.refreshListView.ContentView;
import com.talratix.zfq.utils.DeptCache;
import com.talratix.zfq.widget.ViewContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The jobs of the question desk (问政), each driven from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuestionDeskTest {

	/**
	 * Filled only by openDesk; every helper below reads them.
	 */
	MainActivity main;
	QuestionFragment fragment;
	ViewContainer pages;

	/**
	 * QuestionRulesTest also calls this through its own instance, so it must use none of this
	 * class's fields.
	 */
	@Before
	public void forgetDepartments() {
		// DeptCache keeps departments in a static map, which outlives one test's application
		((Map<?, ?>) ReflectionHelpers.getStaticField(DeptCache.class, "map")).clear();
	}

	/** Starts the app, opens the 问政 tab and waits for the first page of questions. */
	void openDesk() {
		main = TestHost.startApp();
		((LinearLayout) main.findViewById(R.id.bottom)).getChildAt(4).performClick();
		// Runs the work queued by the tab click before the fragment is looked up by its tag.
		TestHost.idle();
		fragment = (QuestionFragment) main.getSupportFragmentManager().findFragmentByTag("question");
		pages = (ViewContainer) fragment.getView().findViewById(R.id.main_news_views);
		// The result of waitFor is asserted, so a first page that never arrives fails here rather
		// than in a later lookup.
		assertTrue(TestHost.waitFor(() -> list().getCount() > 1));
	}

	Activity child(String id) {
		// The fragment's LocalActivityManager is private and is read by reflection; the ids used
		// are "branch", "related" and "report".
		return ((LocalActivityManager) ReflectionHelpers.getField(fragment, "manager")).getActivity(id);
	}

	ListView list() {
		// Looked up on every call, so it still finds the list after the related screen changes its
		// content; the first child of the content root is the ContentView that owns the question
		// rows.
		Activity related = fragment.getRelatedQuesActivity();
		return ((ContentView) ((ViewGroup) related.findViewById(android.R.id.content)).getChildAt(0)).getListView();
	}

	/** The ids the 问题 list shows, in order. */
	String ids() {
		// The adapter may hold null items, which are skipped; items 201, null, 202 give "201 202".
		Adapter a = list().getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) != null)
				sb.append(sb.length() > 0 ? " " : "").append(((ListData) a.getItem(i)).getId());
		return sb.toString();
	}

	/**
	 * Only sets the text and sends no key events, so the screen's checks run only when a button is
	 * clicked.
	 */
	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A finger on a row of the 问题 list: a tap, or held past the long-press time. */
	Intent press(int row, boolean hold) {
		// Page 1 is the related screen; it must be current and laid out, because getChildAt counts
		// visible rows, not adapter positions.
		pages.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
		View v = list().getChildAt(row);
		// Touches at the row's vertical centre in list coordinates, with x fixed at 50.
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, and the up event carries the current uptime, so the
		// list sees the whole hold.
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// A hold waits the long-press timeout plus 300 ms, so the long click fires before the
		// finger lifts; a tap waits 50 ms, well below that timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? ViewConfiguration.getLongPressTimeout() + 300 : 50));
		list().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, y, 0));
		// Gives the click posted after ACTION_UP time to run and start its screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent started = shadowOf(main).getNextStartedActivity();
		// A second started activity would mean the press fired both the tap and the long-press
		// handler.
		assertNull("one screen a press", shadowOf(main).getNextStartedActivity());
		return started;
	}

	/** What the server stand-in answers to a question-desk service. */
	static String ask(String service, String key, String value) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		q.put(key, value);
		// A synchronous call with a map holding one key; 5 is passed as its last argument.
		return HttpService2.getInstance().synCallService(service, q, 5);
	}

	@Test
	public void theDeskShowsThreeChildScreensOfMainAndHandsTheirResultsBack() {
		openDesk();
		String[] ids = { "branch", "related", "report" };
		// The three pages are branch, related and report, in that order.
		assertEquals(3, pages.getContainerSize());
		for (int i = 0; i < 3; i++) {
			// Each page is the decor view of its child, and each child's parent is main. That is
			// why a result request from a child is read from main's shadow.
			assertSame(child(ids[i]).getWindow().getDecorView(), pages.getContainedView(i));
			assertSame(main, child(ids[i]).getParent());
		}
		Activity report = child("report");
		report.findViewById(R.id.ques_content).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CommentActivity.class.getName(), started.intent.getComponent().getClassName());
		CommentActivity editor = Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
		set(editor, R.id.comment_content, "路口没有红绿灯，过马路很危险。");
		editor.findViewById(R.id.pub_button).performClick();
		assertTrue(editor.isFinishing());
		// The result goes to main, and the report screen's field shows the text, so main passes it
		// on to the child.
		shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("路口没有红绿灯，过马路很危险。", ((TextView) report.findViewById(R.id.ques_content)).getText().toString());

		report.findViewById(R.id.ques_branch).performClick();
		started = shadowOf(main).getNextStartedActivityForResult();
		BranchActivity chooser = Robolectric.buildActivity(BranchActivity.class, started.intent).setup().get();
		final ExpandableListView groups = (ExpandableListView) chooser.findViewById(R.id.expandableList);
		// Position 1 is group 1's row; its two departments arrive from the network, which is why
		// the test waits.
		shadowOf(groups).performItemClick(1); // A,C,D,F
		assertTrue(TestHost.waitFor(() -> groups.getExpandableListAdapter().getChildrenCount(1) == 2));
		// With group 0 collapsed, the flat positions are 0 for group 0, 1 for group 1, 2 for its
		// first child and 3 for its second, which is 财政局.
		shadowOf(groups).performItemClick(3); // 财政局
		assertTrue(chooser.isFinishing());
		shadowOf(main).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("财政局", ((TextView) report.findViewById(R.id.ques_branch)).getText().toString());
		// The chosen department's code is kept in the report screen's public field dept_code.
		assertEquals("czj", ((ReportQuestionActivity) report).dept_code);
	}

	@Test
	public void departmentsComeByLetterGroupOnceAndSwitchTheQuestionList() {
		openDesk();
		final Activity branch = child("branch");
		// The branch screen stores the index id it received in the BRANCH preferences.
		assertEquals("d20240601", branch.getSharedPreferences("BRANCH", 0).getString("BRANCH_INDEXID", null));
		final ExpandableListView groups = (ExpandableListView) branch.findViewById(R.id.expandableList);
		shadowOf(groups).performItemClick(1); // A,C,D,F
		assertTrue(TestHost.waitFor(() -> groups.getExpandableListAdapter().getChildrenCount(1) == 2));
		assertEquals("财政局", ((TextView) groups.getExpandableListAdapter().getChildView(1, 1, false, null, groups)).getText());

		// Group 0 is not a department: it clears the department code and moves the pager to the
		// question list.
		shadowOf(groups).performItemClick(0); // 全部问题
		assertEquals(1, pages.getMyViewPager().getCurrentItem());
		assertNull(fragment.getDeptCode());
		assertTrue(TestHost.waitFor(() -> ids().startsWith("201 202 203")));

		pages.setCurrentItem(0);
		// The letter group is already in memory, so it expands without a fetch.
		shadowOf(groups).performItemClick(1); // opens again, from memory
		assertTrue(groups.isGroupExpanded(1));
		// The count covers the whole test; it stays at one, so the second expansion showed no
		// further dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		shadowOf(groups).performItemClick(3); // 财政局
		assertEquals("czj", fragment.getDeptCode());
		assertEquals(1, pages.getMyViewPager().getCurrentItem());
		// The department's list holds exactly its own questions, with none of the unfiltered list
		// left over.
		assertTrue(TestHost.waitFor(() -> ids().equals("202 214")));
	}

	@Test
	public void questionsComeNewestFirstByPageAndOpenTheirScreens() throws Exception {
		openDesk();
		assertTrue(ids().startsWith("201 202 203"));
		// A page holds 20 questions.
		assertEquals(20, ids().split(" ").length);
		// Reaching the last row of page 1 triggers the request for page 2.
		list().setSelection(19); // the end of page 1 fetches page 2
		// Page 2 is appended after page 1, so the tail holds page 1's last ids and then page 2's
		// older ones.
		assertTrue(TestHost.waitFor(() -> ids().endsWith("220 221 222 103 101 102 104")));
		Adapter a = list().getAdapter();
		View secret = a.getView(24, null, list()), open = a.getView(23, null, list());
		// Position 24 is a secret question: its lock shows, and its title is replaced by the
		// password prompt.
		assertEquals(View.VISIBLE, secret.findViewById(R.id.question_lock).getVisibility());
		assertEquals("请通过密码查看处理情况", ((TextView) secret.findViewById(R.id.question_title)).getText());
		// An open question hides the lock as INVISIBLE rather than GONE, so the row layout keeps
		// its space.
		assertEquals(View.INVISIBLE, open.findViewById(R.id.question_lock).getVisibility());
		List<ListData> cached = new QuestionDataManager(main).query(new HashMap<String, String>());
		// Only page 1's 20 rows are in the local cache, newest first; page 2 was not written to
		// it.
		assertEquals(20, cached.size());
		assertEquals(201, cached.get(0).getId());

		list().setSelection(0);
		// A long press on row 0 opens the follow-up screen for 201; a tap on row 1 opens the
		// comment screen for 202, with its department code.
		Intent add = press(0, true);
		assertEquals(QuestionAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(201, add.getIntExtra("id", 0));
		Intent talk = press(1, false);
		assertEquals(QuestionCommentActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals(202, talk.getIntExtra("id", 0));
		assertEquals("czj", talk.getStringExtra("dept_code"));
	}

	@Test
	public void aValidQuestionIsSentKeptAndNotSentTwice() throws Exception {
		openDesk();
		Activity report = child("report");
		set(report, R.id.ques_title, "路口缺少红绿灯");
		set(report, R.id.ques_content, "十字路口没有红绿灯。");
		((Spinner) report.findViewById(R.id.ques_type)).setSelection(1);
		((Spinner) report.findViewById(R.id.ques_public)).setSelection(2);
		set(report, R.id.pwd, "6688");
		set(report, R.id.ques_initiator, "王五");
		set(report, R.id.ques_tel, "13800138000");
		// A server that is started and then stopped refuses the connection, so the send fails.
		TestHost.startServer().stop(); // the request fails: the same question may be sent again
		report.findViewById(R.id.ques_button).performClick();
		assertTrue(TestHost.waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		TestHost.startServer();
		// The earlier failure did not count as sent, so the same question goes out now.
		report.findViewById(R.id.ques_button).performClick();
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message carries the id the server assigned and the password just typed.
		assertEquals("问题已提交，正在等待审核。\n请牢记您的问题编号：223以及查询密码：6688", shadowOf(dialog).getMessage());
		assertEquals("223", report.getSharedPreferences("myquestion", 0).getString("myquestion_ids", null));
		String sent = ask("getQuestions", "ids", "223");
		// Visibility choice 2 is stored as secret 1.
		assertTrue(sent, sent.contains("\"title\":\"路口缺少红绿灯\"") && sent.contains("\"secret\":1"));

		report.findViewById(R.id.ques_button).performClick();
		// Checked with no wait: an identical resend is refused locally before any request.
		assertEquals("请勿重复发表", ShadowToast.getTextOfLatestToast());
		set(report, R.id.ques_title, "路口缺少斑马线");
		report.findViewById(R.id.ques_button).performClick();
		assertTrue(TestHost.waitFor(() -> "问题提交成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("223,224", report.getSharedPreferences("myquestion", 0).getString("myquestion_ids", null));
	}

	@Test
	public void aCommentNeedsContentAndAValidPhoneAndGoesOutUnderTheHintName() throws Exception {
		openDesk();
		final QuestionCommentActivity talk = Robolectric.buildActivity(QuestionCommentActivity.class, press(0, false)).setup().get();
		View send = talk.findViewById(R.id.question_reply_button);
		send.performClick();
		// The checks run on the click itself, before any request, so no wait is needed.
		assertEquals("未输入问题内容！", ShadowToast.getTextOfLatestToast());
		set(talk, R.id.question_reply_content, "同意");
		set(talk, R.id.question_touch, "12345");
		send.performClick();
		// "12345" is refused, while "0535-1234567", with an area code and hyphen, passes.
		assertEquals("输入的联系电话格式错误！", ShadowToast.getTextOfLatestToast());
		set(talk, R.id.question_touch, "0535-1234567");
		send.performClick();
		assertTrue(TestHost.waitFor(talk::isFinishing));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		String comments = ask("getQuestionComments", "qid", "201");
		// No name was typed, so the comment is stored under the name shown as the field's hint.
		assertTrue(comments, comments.contains("\"username\":\"匿名网友\"") && comments.contains("\"liuyan\":\"同意\""));
	}

	@Test
	public void aFollowUpOpensWithTheRightPasswordAndClosesWhenSent() {
		openDesk();
		// A long press on row 0 gives the follow-up screen for question 201.
		final QuestionAddActivity add = Robolectric.buildActivity(QuestionAddActivity.class, press(0, true)).setup().get();
		final View pwdArea = add.findViewById(R.id.secondPwdArea), questionArea = add.findViewById(R.id.secondPwdArea2);
		set(add, R.id.check_pwd, "1234");
		add.findViewById(R.id.check_pwd_button).performClick();
		// After a wrong password the password area stays and the question area stays hidden.
		assertTrue(TestHost.waitFor(() -> "验证密码失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, pwdArea.getVisibility());
		assertEquals(View.GONE, questionArea.getVisibility());
		set(add, R.id.check_pwd, "0000");
		add.findViewById(R.id.check_pwd_button).performClick();
		// The right password swaps the two areas.
		assertTrue(TestHost.waitFor(() -> questionArea.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, pwdArea.getVisibility());
		set(add, R.id.add_question, "什么时候能改好？");
		add.findViewById(R.id.question_reply_button).performClick();
		assertTrue(TestHost.waitFor(add::isFinishing));
		// Sending reports RESULT_OK to the caller before the screen closes.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}
}
