package com.talratix.zfq;

import android.content.Intent;
import android.os.Bundle;

import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.QuestionList;
import com.talratix.zfq.frame.JDActivity;
import com.talratix.zfq.refreshListView.ContentView;

import java.util.HashMap;
import java.util.Map;

/**
 * 问题列表。
 * 显示 QuestionFragment 当前部门的问题（未选部门时显示全部问题），点击查看交流，长按追加提问
 */
public class RelatedQuesActivity extends JDActivity {
	private ContentView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = new ContentView(this);
		contentView
				.setListDataManager("com.talratix.zfq.dataManager.QuestionDataManager");
		contentView
				.setListDataAdapter("com.talratix.zfq.adapter.QuestionListAdapter");
		contentView.setItemClickListener(new ContentView.ItemClickListener() {
			@Override
			public void onItemClick(ListData data) {
				Intent intent = new Intent(RelatedQuesActivity.this,
						QuestionCommentActivity.class);
				intent.putExtra(getString(R.string.id), data.getId());
				// The cast assumes every item in this list is a QuestionList.
				intent.putExtra("dept_code", ((QuestionList) data).getdeptCode());
				startActivity(intent);
			}
		});
		contentView.setOnItemLongClickListener(new ContentView.ItemLongClickListener() {
			@Override
			public void onItemLongClick(ListData data) {
				Intent intent = new Intent(RelatedQuesActivity.this,
						QuestionAddActivity.class);
				intent.putExtra(getString(R.string.id), data.getId());
				startActivity(intent);
			}
		});
		// The view is attached first; the cache is shown next and server data is fetched after it.
		setContentView(contentView);
		// 先显示缓存，再取服务器数据
		contentView.setParamMap(getParamMap());
		contentView.loadLocal();
		contentView.firstRefresh();
	}

	/**
	 * 按 QuestionFragment 当前的部门重新加载：先显示该部门的缓存，再取服务器数据
	 */
	public void refresh() {
		contentView.setParamMap(getParamMap());
		contentView.loadLocal();
		contentView.firstRefresh();
	}

	/**
	 * 有部门时按 dept_code 查询（服务器参数，也是缓存表的列），否则查全部问题
	 */
	private Map<String, String> getParamMap() {
		Map<String, String> paramMap = new HashMap<String, String>();
		// getParent() is MainActivity only because QuestionFragment starts this activity through
		// its LocalActivityManager.
		String deptCode = ((QuestionFragment) ((MainActivity) getParent())
				.getSupportFragmentManager().findFragmentByTag("question")).getDeptCode();
		// Leaving out the dept_code key asks for all questions.
		if (deptCode != null)
			paramMap.put("dept_code", deptCode);
		return paramMap;
	}

	@Override
	protected void onDestroy() {
		// The list's database is closed before the activity is torn down.
		contentView.closeDB();
		super.onDestroy();
	}
}
