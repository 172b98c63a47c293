/*
 * Builds the main news screen: a ViewContainer holding one "首页" page, a ContentView list for
 * channel "7" with an ad gallery as its header. A Timer posts to the changeHeader handler every
 * five seconds, and the handler steps the gallery back and forth. Touches on the pager or the
 * gallery clear showNextHeader and cancel the Timer; lifting the finger starts a new Timer. Taps
 * on list or gallery items open NewsDetailActivity or AdvDetailActivity, and onPause, onResume and
 * onDestroy stop, restart and close the per-page resources.
 */
package com.talratix.zfq;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.talratix.zfq.adapter.NewsListAdapter;
import com.talratix.zfq.entity.AdvList;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.NewsList;
import com.talratix.zfq.refreshListView.ContentView;
import com.talratix.zfq.utils.DensityUtil;
import com.talratix.zfq.widget.AdvGalleryView;
import com.talratix.zfq.widget.MyViewPager;
import com.talratix.zfq.widget.ViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 一级页面
 */
public class NewsFragment2 extends Fragment {

	/**
	 * Pages are appended in creation order, so an index here is the same as the pager's page
	 * index.
	 */
	List<ContentView> contentViews = new ArrayList<ContentView>();
	private ViewContainer container;

	private MyViewPager mPager;
	private Context mContext;
	private int pageIndex;
	PopupWindow window;
	ProgressDialog progressDialog;

	private Timer timer;
	private boolean showNextHeader = true;
	/**
	 * Moves the gallery in the current direction and reverses at either end. With 3 items the
	 * positions run 0,1,2,1,0,1 and so on. The Timer thread only sends messages, so the gallery is
	 * moved on this handler's looper.
	 */
	Handler changeHeader = new Handler(){
		boolean right = true;
		@Override
		public void handleMessage(Message msg) {
			if(showNextHeader) {
				View currentView = container.getSelectedContainedView();
				AdvGalleryView gallery = (AdvGalleryView)currentView.findViewWithTag("gallery");
				if (gallery._adv_Gallery.getSelectedItemPosition() >= gallery._adv_Gallery.getCount() - 1) {
					right = false;
				} else if(gallery._adv_Gallery.getSelectedItemPosition() <= 0) {
					right = true;
				}
				if (right) {
					gallery._adv_Gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);//向右滑动一页
				} else {
					gallery._adv_Gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);//向左滑动一页
				}
			}
		}
	};


	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// The root view is kept across onCreateView calls and must be detached from its old parent
		// before it is returned again, or adding it would fail.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.main_news, null);
			this.container = (ViewContainer) rootView.findViewById(R.id.main_news_views);
		}
		// The pager is set up only once; later calls return the cached view as it is.
		if(firstonCreate){
			InitMyViewPager();
		}
		return rootView;
	}
	private boolean firstonCreate = true;
    /**
     * 初始化ViewPager
     */
    private void InitMyViewPager() {
		mPager = container.getMyViewPager();
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Any touch stops auto-advance; a cancelled Timer cannot be rescheduled, so
				// startTimer builds a new one on release.
				showNextHeader = false;
				timer.cancel();
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					showNextHeader = true;
					startTimer();
				}
				// Returning false leaves the event to the pager so dragging still works.
				return false;
			}
		});

		mPager.setViewPageTouchListener(new MyViewPager.ViewPageTouchListener() {
			@Override
			public boolean canBeDraggedReverse(MotionEvent ev) {
				View currentView = container.getSelectedContainedView();
				View gallery = currentView.findViewWithTag("gallery");
				// A reverse drag is allowed only when the touch falls outside both the gallery and
				// the horizontal scroll view, if that view exists. disallowInterceptInScrolling
				// returns the exact opposite for the same touch.
				if (!DensityUtil.isTouchInView(ev, gallery)) {
					View hscrollView = container.getHScrollView();
					if(hscrollView == null || !DensityUtil.isTouchInView(ev, hscrollView)) {
						return true;
					}
				}
				return false;
			}

			@Override
			public boolean disallowInterceptInScrolling(MotionEvent ev) {
				View currentView = container.getSelectedContainedView();
				View gallery = currentView.findViewWithTag("gallery");
				if (!DensityUtil.isTouchInView(ev, gallery)) {
					View hscrollView = container.getHScrollView();
					if(hscrollView == null || !DensityUtil.isTouchInView(ev, hscrollView)) {
						return false;
					}
				}
				return true;
			}
		});

		container.setTabScroll(false);
		View v = makeNewsView("7");
		container.addContainedView(v, "首页");
		// The adapter must be told about the newly added page before the pager can show it.
		mPager.getAdapter().notifyDataSetChanged();
		container.setOnViewChangeListener(onViewChangeListener);
		container.setTurnPageListener(turnPageListener);
		if (firstonCreate) {
			pageIndex = 0;
			// Only page 0 exists at this point, so it gets the first refresh and the list
			// animation.
			contentViews.get(0).firstRefresh();
			contentViews.get(0).getListDataAdapter().setAnimationStart(true);

			setMovableByPageIndex();
			startTimer();
		}
		container.getTabll_outside().setVisibility(View.GONE);
		firstonCreate = false;

	}

	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The flag is checked here and again in the handler, so a message queued just
				// before a touch is still ignored.
				if(showNextHeader)
					changeHeader.sendMessage(new Message());
			}

		},5000,5000);
	}

	public class MyOnViewChangeListener implements
			ViewContainer.OnViewChangeListener {

		@Override
		public void onViewSelected(int which) {
			pageIndex = which;
			contentViews.get(which).showHeader();
			contentViews.get(which).firstRefresh();

			// Animation is switched off on every page and then on for the selected one, so at most
			// one list animates.
			for (int i = 0; i < contentViews.size(); i++) {
				contentViews.get(i).getListDataAdapter()
						.setAnimationStart(false);
			}
			contentViews.get(which).getListDataAdapter().setAnimationStart(true);

			setMovableByPageIndex();
		}

		@Override
		public void onViewScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onViewScrollStateChanged(int arg0) {

		}
	}

	private MyOnViewChangeListener onViewChangeListener = new MyOnViewChangeListener();
	

	private View makeNewsView(String channelid) {
		final String galleryChannelid = channelid;
		ContentView contentView = new ContentView(mContext, channelid);

		final AdvGalleryView gallery = new AdvGalleryView(mContext);
		// This tag is how the handler and the drag listeners find the gallery inside the selected
		// page.
		gallery.setTag("gallery");
		gallery.setGalleryTouchListener(new AdvGalleryView.GalleryTouchListener() {
			@Override
			public boolean allowToHandleEvent(MotionEvent event) {
				showNextHeader = false;
				timer.cancel();
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					showNextHeader = true;
					startTimer();
				}
				// Unlike the pager listener, this one returns true, so the gallery handles the
				// touch itself.
				return true;
			}
		});

		contentView.setListDataManager("com.talratix.zfq.dataManager.NewsDataManager");
		// The gallery shares the list's data manager, so the manager must be set on the
		// ContentView before this line.
		gallery.setListDataManager(contentView.getListDataManager());

		gallery.setOnGalleryItemClickListener(new AdvGalleryView.OnGalleryItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				if (parent.getAdapter().getItem(position) instanceof NewsList) {
					NewsList news = (NewsList) parent.getAdapter().getItem(position);
					intent.setClass(mContext, NewsDetailActivity.class);
					intent.putExtra(mContext.getString(R.string.id),
							news.getId());
					intent.putExtra("modifytime", news.getModifytime());
				} else {
					// Any item that is not a NewsList is cast to AdvList, and the first entry of
					// its URL list is parsed as the ad id; a non-numeric entry throws
					// NumberFormatException.
					AdvList adv = (AdvList) parent.getAdapter().getItem(position);
					intent.setClass(mContext, AdvDetailActivity.class);
					intent.putExtra(mContext.getString(R.string.id), Integer.valueOf(adv.getmUrl().get(0)));
				}
				mContext.startActivity(intent);
			}
		});

		contentView.addListHeaderView(gallery);

		contentView.setListDataAdapter("com.talratix.zfq.adapter.NewsListAdapter");
		NewsListAdapter listDataAdapter = (NewsListAdapter) contentView.getListDataAdapter();
		contentView.setItemClickListener(new ContentView.ItemClickListener() {

			@Override
			public void onItemClick(ListData data) {
				NewsList newsItem = (NewsList) data;
				Intent intent = new Intent(mContext,
						NewsDetailActivity.class);
				intent.putExtra(mContext
						.getString(R.string.id), newsItem.getId());
				intent.putExtra("modifytime", newsItem.getModifytime());
				// NEW_TASK alone does not match the NEW_TASK|CLEAR_TOP check in
				// NewsDetailActivity, so the detail page reads modifytime and sets no back flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

			}

		});

		contentView.setUpRefreshListener(new ContentView.UpRefreshListener() {
			@Override
			public void upRefresh() {
				// A pull-to-refresh and a load send the same gallery request: this channel, the
				// atype3 resource and a page size of 3.
				Map<String, String> galleryMap = new HashMap<>();
				galleryMap.put("channelid", galleryChannelid);
				galleryMap.put("atype", mContext.getString(R.string.atype3));
				galleryMap.put("pageSize", "3");
				gallery.callImagesService(galleryMap);
			}

			@Override
			public void load() {
				Map<String, String> galleryMap = new HashMap<>();
				galleryMap.put("channelid", galleryChannelid);
				galleryMap.put("atype", mContext.getString(R.string.atype3));
				galleryMap.put("pageSize", "3");
				gallery.callImagesService(galleryMap);
			}

			@Override
			public void loadLocal() {
				Map<String, String> galleryMap = new HashMap<>();
				galleryMap.put("channelid", galleryChannelid);
				galleryMap.put("atype", mContext.getString(R.string.atype3));
				galleryMap.put("pageSize", "3");
				gallery.loadLocal(galleryMap);
			}
		});

		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("channelid", channelid);
		// The list request sends the atype under "natype", while the gallery requests use "atype".
		paramMap.put("natype", getString(R.string.atype3));

		contentView.setParamMap(paramMap);
		// Cached data is shown first; the page is then registered in contentViews so its index
		// matches its order in the container.
		contentView.loadLocal();
		contentView.showHeader();

		contentViews.add(contentView);
		return contentView;
	}

	public void setMovableByPageIndex(){
	}

	private MyViewPager.TurnPageListener turnPageListener = new MyViewPager.TurnPageListener(){
		@Override
		public void turnPage(int direct) {
			// direct is an offset from the current page; out-of-range targets are ignored.
			int index = pageIndex + direct;
			if (index >= 0  && index < contentViews.size())
				contentViews.get(index).showHeader();
		}
	};
	
	@Override
	public void onResume() {
		this.setMovableByPageIndex();
		// Auto-advance stopped by onPause starts again with a fresh Timer.
		if(timer != null) {
			timer.cancel();
			showNextHeader = true;
			startTimer();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if(timer != null) {
			// The flag is cleared before cancelling so that any tick already queued is dropped by
			// the handler.
			showNextHeader = false;
			timer.cancel();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Each page records its last update time before its database is closed.
		for(ContentView v: contentViews) {
			v.updateLastTime();
			v.closeDB();
		}
		super.onDestroy();
	}

	protected static final ListAdapter MyUnSelectedAdapter = null;

}
