package com.talratix.zfq;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talratix.zfq.widget.ViewContainer;

/**
 * 问政。
 * BranchActivity、RelatedQuesActivity、ReportQuestionActivity 由 LocalActivityManager 启动（父 Activity 为
 * MainActivity），它们的 decor view 作为 部门、问题、提问 三页显示。
 */
public class QuestionFragment extends Fragment {

	/**
	 * 子 Activity 通过 getParent().startActivityForResult 启动的界面，其结果由 MainActivity 经此接口交回
	 */
	public interface OnTabActivityResultListener {
		void onTabActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Ids the children are started under in LocalActivityManager, and later looked up by.
	 */
	private static final String BRANCH = "branch", RELATED = "related", REPORT = "report";

	private View rootView;
	private ViewContainer container;
	private LocalActivityManager manager;
	// null 表示全部问题
	private String deptCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// true makes the manager run in single mode, so only one child is resumed at a time.
		manager = new LocalActivityManager(getActivity(), true);
		// 子 Activity 的状态不保存，所以总是从头创建
		manager.dispatchCreate(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once and reused. A view can have only one parent, so it is detached
		// from the old container before being returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.main_news, null);
			this.container = (ViewContainer) rootView.findViewById(R.id.main_news_views);
			// Insertion order sets the page numbers: 0 is 部门, 1 is 问题, 2 is 提问.
			// setPagerCurrentItem uses these numbers.
			this.container.addContainedView(startChild(BRANCH, BranchActivity.class), "部门");
			this.container.addContainedView(startChild(RELATED, RelatedQuesActivity.class), "问题");
			this.container.addContainedView(startChild(REPORT, ReportQuestionActivity.class), "提问");
			this.container.getMyViewPager().getAdapter().notifyDataSetChanged();
		}
		return rootView;
	}

	private View startChild(String id, Class<?> cls) {
		return manager.startActivity(id, new Intent(getActivity(), cls)).getDecorView();
	}

	/**
	 * Returns null until onCreateView has started the children.
	 */
	public RelatedQuesActivity getRelatedQuesActivity() {
		return (RelatedQuesActivity) manager.getActivity(RELATED);
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	/**
	 * index must be a decimal string; other text throws NumberFormatException. container is set
	 * only after onCreateView.
	 */
	public void setPagerCurrentItem(String index) {
		container.setCurrentItem(Integer.parseInt(index));
	}

	/**
	 * MainActivity 收到的结果交给实现了 OnTabActivityResultListener 的子 Activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each child is checked on its own, so none, one or several of them may receive the
		// result.
		for (String id : new String[] { BRANCH, RELATED, REPORT }) {
			if (manager.getActivity(id) instanceof OnTabActivityResultListener)
				((OnTabActivityResultListener) manager.getActivity(id))
						.onTabActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	public void onPause() {
		// Children are paused before the fragment. The finishing flag lets them finish together
		// with the host.
		manager.dispatchPause(getActivity().isFinishing());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		manager.dispatchDestroy(getActivity().isFinishing());
		super.onDestroy();
	}
}
