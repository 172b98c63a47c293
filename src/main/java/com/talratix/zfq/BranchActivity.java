/*
 * Lists departments in an expandable list grouped by initial-letter ranges, with the first group
 * acting as an "all questions" entry. On creation it asks the server whether the department list
 * changed and keeps the returned hash in shared preferences. It then builds a DeptCache, whose
 * listener shows a progress dialog during its service call and refreshes the adapter when data
 * arrives. The adapter takes each group's children from the cache, keyed by the group's code and
 * netHash. Clicking a child either returns its code and name to the caller (need_back mode) or
 * switches the parent MainActivity's question fragment to that department.
 */
package com.talratix.zfq;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.StringMap;
import com.talratix.zfq.frame.JDActivity;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.http.HttpServiceHandler;
import com.talratix.zfq.utils.DeptCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 部门列表。
 * 按首字母分组显示全部部门，点击部门查询相关问题；提问页带need_back启动时，点击部门返回该部门
 */
public class BranchActivity extends JDActivity {
	
	public static final String BRANCH = "BRANCH";
	public static final String INDEXID ="BRANCH_INDEXID";
	/**
	 * Group labels, index-aligned with DEPTERLETTER_CODE, which holds the keys used for cache
	 * lookups; the two arrays differ only in their last entry.
	 */
	static String[] DEPTERLETTER = { "全部问题", "A,C,D,F","G","H,J,K","L,M,N","Q,R,S,T","W,X","Y,Z","金融"};
	static String[] DEPTERLETTER_CODE = { "全部问题", "A,C,D,F","G","H,J,K","L,M,N","Q,R,S,T","W,X","Y,Z","B"};
	
	ExpandableAdapter adapter;

	private ExpandableListView expandableList;
	

	/**
	 * Index of the expanded group, or -1 when none; the click listener keeps at most one group
	 * open.
	 */
	private int currGroupPosition;
	boolean needback;
	SharedPreferences sharedPreferences;
	/**
	 * The hash stored from the last check, or "-1" when none has been saved yet.
	 */
	String localHash;
	/**
	 * Set only when the update-check response arrives; every adapter lookup passes it to the
	 * cache.
	 */
	String netHash;
	ProgressDialog progressDialog;
	DeptCache cache;
	
	private DeptCache.CacheListener cacheListener = new DeptCache.CacheListener() {

		@Override
		public void dataReady(JsonArray datas) {
			adapter.notifyDataSetChanged();
				
		}

		@Override
		public void beforeCallService() {
			// In need_back mode this activity owns the dialog; otherwise the parent activity is
			// used as the dialog's context.
			progressDialog = new ProgressDialog(needback ? BranchActivity.this : getParent());
			progressDialog.setTitle("部门列表");
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage("加载中...");
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back dismisses the dialog; returning false still lets the key take its
					// default handling.
					if(keyCode==KeyEvent.KEYCODE_BACK){
						progressDialog.dismiss();
					}
					return false;
				}
			});
			progressDialog.show();
		}
		@Override
		public void afterCallService() {
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch);
		needback = getIntent().getBooleanExtra("need_back", false);
		
		sharedPreferences = getSharedPreferences(BRANCH, MODE_PRIVATE);
		localHash = sharedPreferences.getString(INDEXID, "-1");
		// 检查更新
		checkUpdate();
		
		initView();
		cache = new DeptCache(sharedPreferences, cacheListener, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	

	private void initView() {
		expandableList = (ExpandableListView) findViewById(R.id.expandableList);
		adapter = new ExpandableAdapter(this);
		expandableList.setAdapter(adapter);
		expandableList.setGroupIndicator(null);
		expandableList.setDivider(getResources().getDrawable(R.drawable.transparent));
		expandableList.setDividerHeight(1);
		expandableList.setChildDivider(this.getResources().getDrawable(R.drawable.line3));
		// No group is expanded at start.
		currGroupPosition = -1;
		expandableList.setOnGroupClickListener(groupClickListener);
		expandableList.setOnChildClickListener(onChildClickListener);
	}

	/**
	 * Group点击
	 */
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// 如果点击的是当前展开的
			if (currGroupPosition == groupPosition) {
				// 关闭当前展开的
				expandableList.collapseGroup(currGroupPosition);
				currGroupPosition = -1;
			} else {
				if (currGroupPosition != -1) {
					// 关闭之前展开的，并展开当前的
					expandableList.collapseGroup(currGroupPosition);
				}

				// Group 0 has no department children. Clicking it keeps nothing expanded and,
				// unless a department is being picked for a caller, shows all questions by passing
				// null.
				if (groupPosition == 0) {//点全部问题跳转
					currGroupPosition = -1;
					if (!needback)
						queryByDeptCode(null);
				} else {
					expandableList.expandGroup(groupPosition);
					expandableList.setSelectedGroup(groupPosition);
					currGroupPosition = groupPosition;
				}
			}
			// Returning true consumes the click, so the list does not toggle the group itself;
			// this listener manages expansion.
			return true;
		}
	};
	

	/**
	 * 子选项  点击
	 */
	private ExpandableListView.OnChildClickListener onChildClickListener 
		= new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The adapter's getChild returns the department's dept_code string.
			String deptCode = (String) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
			if (needback) {
				Intent data = new Intent();
				data.putExtra("dept_code", deptCode);
				// The name comes from the same cache row, looked up by the same group code and
				// child position.
				data.putExtra("dept_name", (String) cache.get(DEPTERLETTER_CODE[groupPosition], netHash).get(childPosition).get("dept_name"));
				setResult(RESULT_OK, data);
				finish();
				return true;
			}
			queryByDeptCode(deptCode);
			return false;
		}
	};
	
	/**
	 * 
	 * 访问服务器，检查“全部部门”列表是否更新
	 */
	private void checkUpdate() {
		// 检查是否需要更新
		Map<String,String> paramMap = new HashMap<String,String> ();
		// The server compares this hash against its current one; "-1" means nothing is stored yet.
		paramMap.put("hash", localHash); // 传入字符串
		String serviceName = JJApplication.getInstance().getString(R.string.branchs_update_service);
		// 调用WebService
		HttpService.getInstance().callService(serviceName, paramMap, checkUpdatehandler, 10);
	}
	
	/**
	 * @param deptCode 传null是表示查全部问题
	 */
	protected void queryByDeptCode(String deptCode) {
		// Requires this activity to be hosted by MainActivity, whose fragment manager holds a
		// QuestionFragment tagged "question". The method sets the department code, refreshes the
		// related-questions view and switches the pager to item "1".
		QuestionFragment questionFragment = (QuestionFragment)((MainActivity)getParent())
				.getSupportFragmentManager().findFragmentByTag("question");
		RelatedQuesActivity relatedQuesActivity = questionFragment.getRelatedQuesActivity();
		questionFragment.setDeptCode(deptCode);
		relatedQuesActivity.refresh();
		questionFragment.setPagerCurrentItem("1");
	}
	
	/**
	 * 数据适配器
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {

		Context mContext;

		public ExpandableAdapter(Context context) {
			mContext = context;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Cached children are StringMap rows with "dept_code" and "dept_name" keys.
			return cache.get(DEPTERLETTER_CODE[groupPosition], netHash).get(childPosition).get("dept_code");
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new view is created on every call; convertView is not reused.
			List<StringMap> childs = cache.get(DEPTERLETTER_CODE[groupPosition], netHash);
			TextView textCh = null;
			if(!childs.isEmpty()){
				// 正常情况
				String childStr = (String) childs.get(childPosition).get("dept_name");
				Drawable background = getResources().getDrawable(R.drawable.branch_back);
				textCh = createView(childStr,background);	
			}
			return textCh;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<StringMap> childs = cache.get(DEPTERLETTER_CODE[groupPosition], netHash);
			// A null cache result counts as zero children.
			return (childs==null)?0:childs.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return DEPTERLETTER[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return DEPTERLETTER.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String groupStr = DEPTERLETTER[groupPosition];
			Drawable background = null;
			// Expanded groups get the selected background and white, shadowed text; collapsed ones
			// get dark grey text.
			if(isExpanded){
				background = mContext.getResources().getDrawable(R.drawable.group_back_selected);
			}
			else{
				background = mContext.getResources().getDrawable(R.drawable.group_back);
			}
			TextView textGr = createGroupView(groupStr,background);
			if(isExpanded){
				textGr.setTextColor(Color.WHITE);
				textGr. setShadowLayer( 0.5f ,  0.5f ,  0.5f , Color.rgb(50, 50, 50));
			}else{
				textGr.setTextColor(Color.rgb(50, 50, 50));
			}
			return textGr;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not stable when the data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		public  TextView createView(String str,Drawable background) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 64 );
			TextView myTextView = new TextView(mContext);
			myTextView.setLayoutParams(lp);
			myTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			myTextView.setPadding(36 ,  0 ,  0, 0);
			myTextView.setText(str);
			myTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14.0F);
			myTextView.setBackgroundDrawable(background);
			myTextView.setTextColor(Color.parseColor("#969696"));
			return myTextView;
		}
		public  TextView createGroupView(String str,Drawable background) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 64 );
			TextView myTextView = new TextView(mContext);
			myTextView.setLayoutParams(lp);
			myTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			myTextView.setPadding(20 ,  0 ,  0, 0);
			myTextView.setText(str);
			myTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP , 18);
			myTextView.setBackgroundDrawable(background);
			return myTextView;
		}
	}
	private HttpServiceHandler checkUpdatehandler = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(BranchActivity.this); // 传入上下文
		}

		@Override
		protected boolean handlerResponse(String result) {
			JsonObject res = (JsonObject) new JsonParser().parse(result);
			JsonObject data = res.getAsJsonObject("data");
			// The response is expected as {"data":{"update":...,"hash":...}}, with update given as
			// a numeric string.
			int update = Integer.parseInt(data.get("update").getAsString());
			netHash = data.get("hash").getAsString();
			
			// The new hash is saved when the server reports an update (update 1) or when nothing
			// was stored yet. For example, on first launch localHash is "-1", so netHash is saved
			// even when update is 0.
			if(update==1||localHash.equals("-1")){
				// 需要更新，保存新的hash到配置文件中
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(INDEXID, netHash);
				editor.commit();
				
			}
			return true;
		}
		
	};

}
