/*
 * Checks the rules under the desk's features: the order of the report form's checks, where
 * DeptCache takes departments from, how the question list cache is filled and read offline, and
 * the message for each failed follow-up. A QuestionDeskTest instance supplies the helpers and the
 * department reset, so desk.openDesk must run before desk.child, desk.list or desk.ids in a test.
 * Tests that skip the desk start the server themselves through TestHost.
 */
package com.talratix.zfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.talratix.zfq.entity.QuestionList;
import com.talratix.zfq.utils.DeptCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules under the question desk's jobs: the report checks, DeptCache's paths, the list cache, follow-up answers. */
@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Its fields are empty until openDesk fills them.
	 */
	final QuestionDeskTest desk = new QuestionDeskTest();

	@Before
	public void forgetDepartments() {
		desk.forgetDepartments();
	}

	/**
	 * Reads the toast straight after the click, so each check it covers must decide on the click
	 * itself.
	 */
	static void check(Activity report, String toast) {
		report.findViewById(R.id.ques_button).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theReportChecksRunInOrderEachWithItsMessage() {
		desk.openDesk();
		Activity r = desk.child("report");
		check(r, "未输入问题标题！");
		// Three characters fail the five-character minimum; the seven characters below pass.
		QuestionDeskTest.set(r, R.id.ques_title, "红绿灯");
		check(r, "问题标题不足5字！");
		QuestionDeskTest.set(r, R.id.ques_title, "路口红绿灯太短");
		check(r, "未输入问题内容！");
		QuestionDeskTest.set(r, R.id.ques_content, "行人过街时间不够。");
		check(r, "未选择问题类型！");
		((Spinner) r.findViewById(R.id.ques_type)).setSelection(2);
		check(r, "未选择是否公开！");
		((Spinner) r.findViewById(R.id.ques_public)).setSelection(1);
		check(r, "未输入问题密码！");
		// A password with letters fails its format check; "1234" passes.
		QuestionDeskTest.set(r, R.id.pwd, "12ab");
		check(r, "密码格式错误！");
		QuestionDeskTest.set(r, R.id.pwd, "1234");
		check(r, "未输入姓名！");
		QuestionDeskTest.set(r, R.id.ques_initiator, "赵六");
		check(r, "联系电话或Email至少输入一项");
		QuestionDeskTest.set(r, R.id.ques_tel, "5551234");
		check(r, "输入的联系电话格式错误！");
		// The phone is cleared so the email check can be reached on its own.
		QuestionDeskTest.set(r, R.id.ques_tel, "");
		QuestionDeskTest.set(r, R.id.email, "zhao@");
		check(r, "输入的邮箱地址格式有误！");
		QuestionDeskTest.set(r, R.id.email, "zhao@mail.example.com");
		// Once every check passes, a progress toast shows before the send completes.
		check(r, "正在提交问题请稍候。。。");
		assertTrue(TestHost.waitFor(() -> "问题提交成功！".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void deptCacheFetchesOnceThenServesMemoryThenPreferencesWhileTheHashHolds() {
		TestHost.startServer();
		SharedPreferences prefs = app.getSharedPreferences(BranchActivity.BRANCH, 0);
		final List<String> calls = new ArrayList<String>();
		DeptCache.CacheListener listener = new DeptCache.CacheListener() {
			public void beforeCallService() {
				calls.add("before");
			}

			public void afterCallService() {
				calls.add("after");
			}

			public void dataReady(JsonArray users) {
				calls.add("ready " + users.size());
			}
		};
		DeptCache cache = new DeptCache(prefs, listener, app);
		// The first call has nothing to return and starts a fetch.
		assertTrue(cache.get("G", "h1").isEmpty());
		// The callbacks below still number exactly three, so the call made during the fetch did
		// not start a second one.
		assertTrue(cache.get("G", "h1").isEmpty()); // still on its way: not fetched again
		assertTrue(TestHost.waitFor(() -> calls.size() == 3));
		assertEquals("[before, after, ready 2]", calls.toString());
		// The hash is stored under the letter with "hash" appended.
		assertEquals("h1", prefs.getString("Ghash", null));
		assertEquals("公安局", cache.get("G", "h2").get(0).get("dept_name")); // memory, whatever the hash

		// Clearing the static map leaves only the preferences, whose stored hash h1 matches the
		// one asked for, so no callback fires.
		desk.forgetDepartments(); // a new process: preferences while the hash holds
		assertEquals("国土局", new DeptCache(prefs, listener, app).get("G", "h1").get(1).get("dept_name"));
		assertEquals(3, calls.size());
		desk.forgetDepartments();
		// The same cache object, asked with a hash that differs from the stored h1, goes to the
		// network and fires three more callbacks.
		assertTrue(cache.get("G", "h2").isEmpty()); // a new hash: the network again
		assertTrue(TestHost.waitFor(() -> calls.size() == 6));
		assertEquals("h2", prefs.getString("Ghash", null));
	}

	@Test
	public void aShortCacheIsReplacedNotDoubledAndOfflineTheCacheStaysNewestFirst() {
		desk.openDesk(); // page 1 is cached, 公安局's 203 and 215 among it
		((BranchActivity) desk.child("branch")).queryByDeptCode("gaj"); // those two first, then the server's three
		// The department's cached rows 203 and 215 come first, then the server's rows; its 203 and
		// 215 are not listed twice, and 102 is secret.
		assertTrue(TestHost.waitFor(() -> desk.ids().equals("203 215 102")
				&& ((QuestionList) desk.list().getAdapter().getItem(2)).getSecret() == 1));
		assertTrue(TestHost.waitFor(() -> "没有更多了".equals(
				((TextView) desk.list().findViewById(R.id.pulldown_footer_text)).getText().toString())));
		// The list is unchanged after the footer reports the end, so the server's page did not
		// repeat the cached rows.
		assertEquals("203 215 102", desk.ids());

		// With no active network the app reads only its cache.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		desk.openDesk();
		assertTrue(desk.ids(), TestHost.waitFor(() -> desk.ids().matches("201 202 .* 220 102")));
		// Offline, scrolling to the end adds no page and the order stays newest first.
		desk.list().setSelection(20); // no further page offline
		assertTrue(TestHost.waitFor(() -> "没有更多了".equals(
				((TextView) desk.list().findViewById(R.id.pulldown_footer_text)).getText().toString())));
		assertTrue(desk.ids(), desk.ids().matches("201 202 .* 220 102"));
	}

	@Test
	public void eachFollowUpStatusHasItsMessageAndKeepsTheScreen() {
		TestHost.startServer();
		// Each case gives an id, the text typed and the toast expected.
		String[][] cases = { { "201", "", "参数错误" }, { "999", "再问一次", "未找到被追问的问题" },
				{ "102", "再问一次", "该问题已被追问过" }, { "103", "再问一次", "被追问问题尚未回复" } };
		for (final String[] c : cases) {
			Intent intent = new Intent(app, QuestionAddActivity.class).putExtra("id", Integer.parseInt(c[0]));
			// Built straight from an intent with the id, so no password step is needed before
			// sending.
			QuestionAddActivity add = Robolectric.buildActivity(QuestionAddActivity.class, intent).setup().get();
			QuestionDeskTest.set(add, R.id.add_question, c[1]);
			add.findViewById(R.id.question_reply_button).performClick();
			assertTrue(c[2], TestHost.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast())));
			// On each error the screen stays open for another try.
			assertFalse(add.isFinishing());
		}
	}
}
