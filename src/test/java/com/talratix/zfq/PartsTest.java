/*
 * Exercises data managers, adapters and one widget directly, with no screen around them. They
 * cover the car table and its auto-prompt checkbox, the comment and question managers fetching
 * from the server that TestHost starts, the rows and no-comment rows of their adapters, an HTTP
 * 500 passed on as an exception, and AutoPopupEditText's dropdown. Most tests create a manager
 * with the Robolectric application, call getNetDatas or the table methods, and close it with
 * closeDB.
 */
package com.talratix.zfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talratix.zfq.adapter.CarListAdapter;
import com.talratix.zfq.adapter.MyCommentListAdapter;
import com.talratix.zfq.adapter.QuestionCommentListAdapter;
import com.talratix.zfq.dataManager.CarDataManager;
import com.talratix.zfq.dataManager.DataManager;
import com.talratix.zfq.dataManager.MyCommentDataManager;
import com.talratix.zfq.dataManager.MyQuestionDataManager;
import com.talratix.zfq.dataManager.QuestionCommentDataManager;
import com.talratix.zfq.dataManager.QuestionDataManager;
import com.talratix.zfq.entity.Car;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.QuestionList;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.widget.AutoPopupEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The parts no screen uses yet, each called through its own code. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

	/**
	 * Robolectric's application, used as the Context for every manager and adapter here.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Map<String, String> params(String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}

	@Test
	public void carsLiveInTheViolationTableAndTheRowCheckboxStoresTheReminder() {
		CarDataManager cars = new CarDataManager(app);
		// Plates are found upper-cased, so "lu a123" is read back as LU A123; update matches that
		// plate and writes VIN9 and type 3, and the count stays at 2.
		assertTrue(cars.insert(new Car(1, "VIN1", "lu a123", 0)));
		assertTrue(cars.insert(new Car(2, "VIN2", "LU B456", 1)));
		cars.update(new Car(3, "VIN9", "LU A123", 0));
		Car a = cars.findCarByNumber("LU A123");
		assertEquals("VIN9", a.getVin());
		assertEquals(3, a.getType());
		assertEquals(2, cars.findAll().size());

		CarListAdapter adapter = new CarListAdapter(app, cars.findAll(), null);
		View row = adapter.getView(0, null, null);
		assertEquals("LU A123", text(row, R.id.car_item_number));
		CheckBox box = (CheckBox) row.findViewById(R.id.car_item_cb_autoprompt);
		assertFalse(box.isChecked());
		// Clicking the checkbox writes auto_prompt 1 for this row's car straight to the table.
		box.performClick();
		assertEquals(1, cars.findCarByNumber("LU A123").getAuto_prompt());
		adapter.getView(1, row, null); // the row scrolled off comes back for the next car
		assertEquals("LU B456", text(row, R.id.car_item_number));
		// The reused row now belongs to LU B456, inserted with auto_prompt 1, so this click sets
		// it to 0 and LU A123 keeps 1.
		box.performClick();
		assertEquals(0, cars.findCarByNumber("LU B456").getAuto_prompt());
		assertEquals(1, cars.findCarByNumber("LU A123").getAuto_prompt());

		// Deleting one plate leaves the other in the table.
		assertTrue(cars.delete("LU A123"));
		assertFalse(cars.exist("LU A123"));
		assertNull(cars.findCarByNumber("LU A123"));
		assertTrue(cars.exist("LU B456"));
		cars.closeDB();
	}

	@Test
	public void myCommentsCarryTheirArticleTitlesAndAnEmptyAnswerShowsTheNoCommentRow() throws Exception {
		TestHost.startServer();
		MyCommentDataManager manager = new MyCommentDataManager(app);
		// Without parameters the server returns 20 comments; a row shows the commenter, the title
		// of the comment's article (row 1 is 首页新闻 2) and the text.
		List<ListData> all = manager.getNetDatas(new HashMap<String, String>());
		assertEquals(20, all.size());
		View row = new MyCommentListAdapter(app, all, null).getView(1, null, null);
		assertEquals("张三", text(row, R.id.mycomment_username));
		assertEquals("首页新闻 2", text(row, R.id.mycomment_title));
		assertEquals("说得好", text(row, R.id.mycomment_commentcontent));

		// Article 3001 has no comments; the manager still returns one item, which the adapter
		// draws as a bare TextView with the no-comment text.
		List<ListData> none = manager.getNetDatas(params("aid", "3001"));
		assertEquals(1, none.size());
		View empty = new MyCommentListAdapter(app, none, null).getView(0, null, null);
		assertEquals("暂无评论", ((TextView) empty).getText().toString());
		// Passing that TextView as convertView for a normal row still gives a full row with a
		// username.
		assertEquals("张三", text(new MyCommentListAdapter(app, all, null).getView(1, empty, null), R.id.mycomment_username));
		manager.closeDB();
	}

	@Test
	public void myQuestionsComeFromTheQuestionService() throws Exception {
		TestHost.startServer();
		MyQuestionDataManager manager = new MyQuestionDataManager(app);
		// The list comes back with 101 first, even though the ids are asked for as 102,101.
		List<ListData> list = manager.getNetDatas(params("ids", "102,101"));
		assertEquals(2, list.size());
		QuestionList first = (QuestionList) list.get(0), second = (QuestionList) list.get(1);
		assertEquals(101, first.getId());
		assertEquals("路口信号灯时间太短", first.getTitle());
		assertEquals("公安局", second.getdepartment());
		assertEquals(1, second.getSecret());
		manager.closeDB();
	}

	@Test
	public void aQuestionsCommentsOrTheNoCommentRow() throws Exception {
		TestHost.startServer();
		QuestionCommentDataManager manager = new QuestionCommentDataManager(app);
		// setQid selects the question before getNetDatas; question 101 has three comments, and the
		// first has id 3.
		manager.setQid("101");
		List<ListData> list = manager.getNetDatas(new HashMap<String, String>());
		assertEquals(3, list.size());
		assertEquals(3, list.get(0).getId());
		View row = new QuestionCommentListAdapter(app, list, null).getView(0, null, null);
		assertEquals("市民丙", text(row, R.id.nickName));
		assertEquals("好", text(row, R.id.comment_content));

		// Question 103 has none, so row 0 is the no-comment TextView.
		manager.setQid("103");
		List<ListData> none = manager.getNetDatas(new HashMap<String, String>());
		View empty = new QuestionCommentListAdapter(app, none, null).getView(0, null, null);
		assertEquals("暂无评论", ((TextView) empty).getText().toString());
		manager.closeDB();
	}

	@Test
	public void theQuestionManagersPassAServerErrorOn() throws Exception {
		TestHost.startServer();
		// Port 0 picks any free port; every request gets status 500 with no body, length -1.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		failing.start();
		// Sending HTTP through this server's port makes every manager's request get the 500.
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
		QuestionCommentDataManager comments = new QuestionCommentDataManager(app);
		comments.setQid("101");
		// Each manager must throw HttpService.ServerException with the message "HTTP 500";
		// returning normally fails with the manager's class name.
		for (DataManager manager : new DataManager[] { new MyQuestionDataManager(app), new QuestionDataManager(app), comments }) {
			try {
				manager.getNetDatas(new HashMap<String, String>());
				fail(manager.getClass().getSimpleName());
			} catch (HttpService.ServerException e) {
				assertEquals("HTTP 500", e.getMessage());
			}
			manager.closeDB();
		}
		failing.stop(0);
	}

	@Test
	public void theDropdownFollowsFocusAndTheRightIconTogglesItWhenThereAreItems() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		AutoPopupEditText edit = new AutoPopupEditText(activity);
		EditText other = new EditText(activity);
		root.addView(edit, new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(other);
		activity.setContentView(root);
		// A 20 by 20 right drawable gives the edit a right icon to tap.
		edit.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(activity.getResources(),
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)), null);
		TestHost.idle();
		ArrayAdapter<String> items = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, new ArrayList<String>());
		// The item list starts empty, which the icon taps below depend on.
		edit.initPopupWindow(300, items, edit);

		// Focus moving into the edit opens the dropdown, and focus leaving closes it.
		other.requestFocus();
		edit.requestFocus();
		assertTrue(edit.isShowDropDown());
		other.requestFocus();
		assertFalse(edit.isShowDropDown());

		// An ACTION_UP at the right edge of the content area, one pixel inside the right padding,
		// taps the right icon.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				edit.getWidth() - edit.getPaddingRight() - 1, 5, 0);
		edit.dispatchTouchEvent(up);
		// With no items the tap leaves the dropdown closed; once an item exists, each tap toggles
		// it, open and then closed.
		assertFalse(edit.isShowDropDown());
		items.add("鲁A12345");
		edit.dispatchTouchEvent(up);
		assertTrue(edit.isShowDropDown());
		edit.dispatchTouchEvent(up);
		assertFalse(edit.isShowDropDown());
	}
}
