/*
 * Shows one news list for the channel given by the launching intent's "channelid", with the
 * intent's "title" in the top bar. onCreate sets the title and calls InitMyViewPager, which builds
 * the list through makeNewsView and adds it to the ViewContainer. It then wires the touch,
 * page-change and turn-page listeners and starts the first refresh. contentViews and pageIndex are
 * shared by these listeners to find the visible list. onDestroy saves each list's last update time
 * and closes its database.
 */
package com.talratix.zfq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talratix.zfq.adapter.NewsListAdapter;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.NewsList;
import com.talratix.zfq.refreshListView.ContentView;
import com.talratix.zfq.utils.DensityUtil;
import com.talratix.zfq.widget.MyViewPager;
import com.talratix.zfq.widget.ViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerListActivity extends Activity {
	private MyViewPager mPager;
	private ViewContainer container;
	private int pageIndex;
	/**
	 * Lists in pager order, so a pager position or pageIndex indexes straight into this list.
	 */
	List<ContentView> contentViews = new ArrayList<ContentView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_news);

		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(getIntent().getStringExtra("title"));

		container = (ViewContainer) findViewById(R.id.server_news_views);
		
		InitMyViewPager(getIntent().getStringExtra("channelid"));

	}

	@SuppressWarnings("deprecation")
	private void InitMyViewPager(String channelid) {

		mPager = container.getMyViewPager();

		View childPagerView = null;

		// Returning false leaves all touch handling to the pager itself.
		mPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mPager.setViewPageTouchListener(new MyViewPager.ViewPageTouchListener() {

			@Override
			public boolean canBeDraggedReverse(MotionEvent ev) {
				boolean b = true;
				View hscrollListView = container.getHScrollView();
				if (hscrollListView != null) {
					boolean touchInView = DensityUtil.isTouchInView(ev,
							hscrollListView);
					if (touchInView) {
						b = false;
					}
				}
				return b;
			}

			@Override
			public boolean disallowInterceptInScrolling(MotionEvent ev) {
				View hscrollListView = container.getHScrollView();
				if (hscrollListView != null) {
					boolean touchInView = DensityUtil.isTouchInView(ev,
							hscrollListView);
					if (touchInView) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		});
		container.setTabScroll(false);
		// News
		childPagerView = makeNewsView(channelid);
		// The tab label is a single space, and the tab bar is hidden at the end of this method.
		container.addContainedView(childPagerView, " ");

		// The adapter is notified after the view is added so the pager shows it.
		mPager.getAdapter().notifyDataSetChanged();
		ViewContainer.OnViewChangeListener onViewChangeListener = new MyOnViewChangeListener();
		container.setOnViewChangeListener(onViewChangeListener);
		MyViewPager.TurnPageListener turnPageListener = new MyViewPager.TurnPageListener() {
			@Override
			public void turnPage(int direct) {
				int size = contentViews.size();
				// direct is an offset from the current page. Targets outside the list are
				// ignored, so with one page only an offset of 0 acts.
				int targetIndex = pageIndex + direct;
				if (targetIndex >= 0 && targetIndex < size) {
					ContentView targetView = contentViews.get(targetIndex);
					targetView.showHeader();
				}
			}
		};
		container.setTurnPageListener(turnPageListener);
		// This must run after makeNewsView has filled contentViews, or get(0) would fail.
		pageIndex = 0;
		contentViews.get(0).firstRefresh();
		contentViews.get(0).getListDataAdapter().setAnimationStart(true);

		container.getTabll_outside().setVisibility(View.GONE);

	}

	private View makeNewsView(final String channelid) {
		// The data manager and adapter are set by class name. getListDataAdapter is cast to
		// NewsListAdapter, so the adapter named here must stay that type.
		ContentView contentView = new ContentView(this, channelid);
		contentView
				.setListDataManager("com.talratix.zfq.dataManager.NewsDataManager");
		contentView
				.setListDataAdapter("com.talratix.zfq.adapter.NewsListAdapter");
		final NewsListAdapter listDataAdapter = (NewsListAdapter) contentView
				.getListDataAdapter();
		ContentView.ItemClickListener itemClickListener = new ContentView.ItemClickListener() {
			@Override
			public void onItemClick(ListData listData) {
				NewsList item = (NewsList) listData;
				Intent i = new Intent(ServerListActivity.this,
						NewsDetailActivity.class);
				// Opens NewsDetailActivity with the item's id under the key from R.string.id, plus
				// its modify time and this screen's title.
				i.putExtra(getString(R.string.id), item.getId());
				i.putExtra("modifytime", item.getModifytime());
				i.putExtra("introduce_title",
						getIntent().getStringExtra("title"));

				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		};
		contentView.setItemClickListener(itemClickListener);
		ContentView.UpRefreshListener upRefreshListener = new ContentView.UpRefreshListener() {
			@Override
			public void upRefresh() {
			}

			@Override
			public void load() {

			}

			@Override
			public void loadLocal() {
			}
		};
		contentView.setUpRefreshListener(upRefreshListener);

		// Request parameters for the list: the channel id, plus natype taken from a string
		// resource.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("channelid", channelid);
		paramMap.put("natype", getString(R.string.atype3));
		contentView.setParamMap(paramMap);

		// Local data is loaded and the header shown before the view is added, so stored items can
		// appear before firstRefresh runs.
		contentView.loadLocal();
		contentView.showHeader();

		contentViews.add(contentView);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// updateLastTime is called before closeDB for each list, and all lists are handled before
		// super.onDestroy.
		for (ContentView cv : contentViews) {
			cv.updateLastTime();
			cv.closeDB();
		}
		super.onDestroy();
	}

	protected static final ListAdapter MyUnSelectedAdapter = null;

	public class MyOnViewChangeListener implements ViewContainer.OnViewChangeListener {

		@Override
		public void onViewSelected(int currentItem) {

			pageIndex = currentItem;
			contentViews.get(currentItem).showHeader();
			contentViews.get(currentItem).firstRefresh();
			for (int i = 0; i < contentViews.size(); i++) {
				contentViews.get(i).getListDataAdapter().setAnimationStart(false);
			}
			contentViews.get(currentItem).getListDataAdapter().setAnimationStart(true);
		}

		@Override
		public void onViewScrollStateChanged(int arg0) {

		}

		@Override
		public void onViewScrolled(int arg0, float arg1, int arg2) {

		}
	}

}
