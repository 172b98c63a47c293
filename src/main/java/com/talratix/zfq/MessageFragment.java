/*
 * Shows the news screen: one swipeable page per news channel, each a list with a rotating image
 * header, plus a popup where the user picks and orders channels. onCreate requests the server's
 * channel list, and the reply handler (or its error path) builds the pager from the channels saved
 * in SharedPreferences, falling back to the default list. The fields items, unitems, defaultItems
 * and newitems are shared by the pager builder, the edit popup, both grid adapters and the HTTP
 * handlers. The position of each page in contentViews matches its pager position. A
 * java.util.Timer sends a message to a Handler every five seconds to step the visible header
 * gallery.
 */
package com.talratix.zfq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.zfq.adapter.NewsListAdapter;
import com.talratix.zfq.entity.AdvList;
import com.talratix.zfq.entity.Channel;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.NewsList;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.http.HttpServiceHandler;
import com.talratix.zfq.refreshListView.ContentView;
import com.talratix.zfq.refreshListView.ContentView.ItemClickListener;
import com.talratix.zfq.refreshListView.ContentView.UpRefreshListener;
import com.talratix.zfq.utils.DensityUtil;
import com.talratix.zfq.widget.AdvGalleryView;
import com.talratix.zfq.widget.AdvGalleryView.GalleryTouchListener;
import com.talratix.zfq.widget.AdvGalleryView.OnGalleryItemClickListener;
import com.talratix.zfq.widget.DragGridView;
import com.talratix.zfq.widget.MyViewPager;
import com.talratix.zfq.widget.MyViewPager.TurnPageListener;
import com.talratix.zfq.widget.MyViewPager.ViewPageTouchListener;
import com.talratix.zfq.widget.ViewContainer;
import com.talratix.zfq.widget.ViewContainer.OnViewChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MessageFragment extends Fragment {
	private View rootView;
	private Context mContext;
	private ViewContainer container;
	private MyViewPager mPager;
	private Timer timer;

	private int pageIndex;

	/**
	 * Two preference files are used: one holds the user's chosen channels and one holds the last
	 * channel list received from the server, each as parallel comma-joined id and name strings.
	 */
	private final String LOCAL_CHANNELS = "localChannels";
	private final String LOCAL_CHANNELS_KEY = "localChannels_key";
	private final String LOCAL_CHANNELS_LABEL_KEY = "localChannels_label_key";
	private final String LOCAL_CHANNELS_DEFAULT = "localChannels_default";
	private final String LOCAL_CHANNELS_DEFAULT_KEY = "localChannels_default_key";
	private final String LOCAL_CHANNELS_DEFAULT_LABEL_KEY = "localChannels_default_label_key";

	/**
	 * items holds the channels shown as pages, unitems the channels offered for adding in the
	 * popup, defaultItems the built-in or server list, and newitems the server channels missing
	 * from the previously stored server list.
	 */
	List<Channel> items, unitems, defaultItems,newitems;
	DragGridView grid;
	GridView unselectedGrid;
	SharedPreferences localChannelsPreferences, localChannelsDefaultPreferences;
	PopupWindow window;
	/**
	 * Filled by makeNewsView in page order, so an index here is a pager position; it is cleared
	 * before pages are rebuilt.
	 */
	List<ContentView> contentViews = new ArrayList<ContentView>();
	BaseAdapter adapter = new MyListAdapter();
	/**
	 * Checked by both the timer task and the Handler; touches set it false so the header does not
	 * move under the user's finger.
	 */
	private boolean showNextHeader = true;
	ProgressDialog progressDialog;
	/**
	 * True only until the first pager build, so the first-page refresh and the timer start happen
	 * once.
	 */
	private boolean firstonCreate = true;
	/**
	 * Set once the server list has replaced defaultItems; InitMyViewPager then drops stored
	 * channels the server no longer lists.
	 */
	private boolean defaultFromServer = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		items = new ArrayList<Channel>();
		unitems = new ArrayList<Channel>();
		defaultItems = new ArrayList<Channel>();
		newitems = new ArrayList<Channel>();
		localChannelsPreferences = mContext.getSharedPreferences(LOCAL_CHANNELS,
				Context.MODE_PRIVATE);
		localChannelsDefaultPreferences = mContext.getSharedPreferences(
				LOCAL_CHANNELS_DEFAULT, Context.MODE_PRIVATE);
		
		// These four channels are the fallback list, used when nothing is stored and the server
		// request fails.
		Channel channel1 = new Channel(getString(R.string.channel1),
				getString(R.string.channel1name));
		Channel channel2 = new Channel(getString(R.string.channel2),
				getString(R.string.channel2name));
		Channel channel3 = new Channel(getString(R.string.channel3),
				getString(R.string.channel3name));
		Channel channel4 = new Channel(getString(R.string.channel4),
				getString(R.string.channel4name));
		defaultItems.add(channel1);
		defaultItems.add(channel2);
		defaultItems.add(channel3);
		defaultItems.add(channel4);
		// The pager is not built here: it is built when the request finishes or fails.
		// InitMyViewPager reads container, which onCreateView sets, so the pager needs the view to
		// exist by then.
		getChannelsInit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView != null) {
			// 缓存的rootView需要判断是否已经被加过parent，
			// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			// Inflated only once with no parent; the cached view and container are reused when the
			// fragment's view is recreated.
			rootView = inflater.inflate(R.layout.main_news, null);
			this.container = (ViewContainer) rootView
					.findViewById(R.id.main_news_views);
		}
		return rootView;
	}

	

	protected static final ListAdapter MyUnSelectedAdapter = null;

	/**
	 * Joins the ids and names with commas and no trailing comma, for example ids "3" and "7" give
	 * "3,7". An empty list stores empty strings, which the readers treat as nothing stored.
	 */
	public void saveChannelsToLocalDefault() {
		SharedPreferences.Editor editor = localChannelsDefaultPreferences.edit();
		String tempId = new String();
		String tempName = new String();
		for (int i = 0; i < defaultItems.size(); i++) {
			if (i == defaultItems.size() - 1) {
				tempId += defaultItems.get(i).getId();

				tempName += defaultItems.get(i).getChannelname();
			} else {

				tempId += defaultItems.get(i).getId() + ",";
				tempName += defaultItems.get(i).getChannelname() + ",";
			}

		}
		editor.putString(LOCAL_CHANNELS_DEFAULT_KEY, tempId);
		editor.putString(LOCAL_CHANNELS_DEFAULT_LABEL_KEY, tempName);
		editor.commit();
	}
	
	/**
	 * Stores the user's channel order in the same comma-joined form. InitMyViewPager splits it
	 * back on commas, so a name containing a comma would no longer line up with its id.
	 */
	public void saveChannelsToLocal() {
		SharedPreferences.Editor editor = localChannelsPreferences.edit();
		String tempId = new String();
		String tempName = new String();
		for (int i = 0; i < items.size(); i++) {
			if (i == items.size() - 1) {
				tempId += items.get(i).getId();

				tempName += items.get(i).getChannelname();
			} else {

				tempId += items.get(i).getId() + ",";
				tempName += items.get(i).getChannelname() + ",";
			}

		}
		editor.putString(LOCAL_CHANNELS_KEY, tempId);
		editor.putString(LOCAL_CHANNELS_LABEL_KEY, tempName);
		editor.commit();
	}

	public void showChannelsEditWindow(View v) {
		// 一个自定义的布局，作为显示的内容
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_window, null);
		// 创建一个 PopupWindow
		window = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		window.setOutsideTouchable(true); // 设置允许在外点击消失
		window.setFocusable(true);
		window.setBackgroundDrawable(new BitmapDrawable()); // 设置一个背景
		// Height in pixels: 106 per grid row plus 55. For example, 6 selected and 3 unselected
		// channels give 2 + 1 + 1 = 4 rows, so 4 * 106 + 55 = 479.
		window.setHeight(getLinesCount() * 106 + 55);
		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Closing the popup applies the edit: the new order is saved and a fresh
				// ContentView is built for each channel. contentViews is cleared first because
				// makeNewsView appends to it, and the indexes must restart at the first page.
				saveChannelsToLocal();
				container.setEditState(false);
				contentViews.clear();
				for (int i = 0; i < items.size(); i++) {
					View vi = makeNewsView(items.get(i).getId());
					container.addContainedView(vi,
							items.get(i).getChannelname());
				}
				mPager.setCurrentItem(0);
				mPager.getAdapter().notifyDataSetChanged();
				pageIndex = 0;
				// Needs at least one channel; positions 0 and 1 can't be removed in the popup, so
				// the list is never empty there.
				contentViews.get(0).firstRefresh();
				setMovableByPageIndex();

			}

		});
		grid = (DragGridView) popupView.findViewById(R.id.gridView);
		unselectedGrid = (GridView) popupView
				.findViewById(R.id.unselected_gridView);

		grid.setAdapter(adapter);
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid.setItems(items);
		grid.setVerticalSpacing(10);
		grid.setOnItemDragListener(new DragGridView.OnItemDragListener() {

			@Override
			public void onItemChanged(int dragPosition, int movPosition) {

			}

			@Override
			public void onItemDragReady(int dragPosition) {

				// A 50 ms vibration tells the user that a long press has picked up a channel for
				// dragging.
				Vibrator vibrator = (Vibrator) mContext
						.getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(50);
			}

		});

		grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first two channels are fixed and stay selected.
				if (position == 0 || position == 1)

				{
					return;
				}

				// Moves the tapped channel to the unselected list. Both grids are redrawn, and the
				// popup is resized because the row count may change. For example, going from 5 to
				// 4 selected channels goes from 2 rows to 1.
				unitems.add(items.get(position));
				items.remove(position);
				((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
				((BaseAdapter) unselectedGrid.getAdapter())
						.notifyDataSetChanged();
				window.setHeight(getLinesCount() * 106 + 55);
			}

		});

		unselectedGrid.setAdapter(new MyUnSelectedAdapter());
		unselectedGrid.setVerticalSpacing(10);

		unselectedGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		unselectedGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// A channel re-added from the unselected grid goes to the end of the selected
				// order.
				items.add(unitems.get(position));
				unitems.remove(position);
				((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
				((BaseAdapter) unselectedGrid.getAdapter())
						.notifyDataSetChanged();

				window.setHeight(getLinesCount() * 106 + 55);

			}
		});
		window.showAsDropDown(v);

	}

	/**
	 * Counts rows of four in each grid, rounding up, plus one. For example, 9 items give 9 / 4 + 1
	 * = 3 rows and 8 items give exactly 2.
	 */
	public int getLinesCount() {

		int linesCount = 0;
		if (items.size() % 4 != 0)
			linesCount += items.size() / 4 + 1;
		else
			linesCount += items.size() / 4;
		if (unitems.size() % 4 != 0)
			linesCount += unitems.size() / 4 + 1;
		else
			linesCount += unitems.size() / 4;
		return linesCount + 1;
	}

	// 加载资讯频道内容
	private void InitMyViewPager() {
		this.mPager = container.getMyViewPager();
		// Any touch on the pager stops the header rotation. A cancelled Timer can't be scheduled
		// again, so startTimer creates a new one when the finger lifts or the gesture is
		// cancelled.
		mPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				showNextHeader = false;
				timer.cancel();
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					showNextHeader = true;
					startTimer();
				}
				
				return false;
			}
		});
		// The two callbacks check the same areas in opposite senses. A touch inside the current
		// page's gallery (found by the tag set in makeNewsView) or inside the tab
		// HorizontalScrollView belongs to that child, so the pager neither drags nor intercepts
		// it.
		mPager.setViewPageTouchListener(new ViewPageTouchListener() {

			@Override
			public boolean canBeDraggedReverse(MotionEvent ev) {

				View view = container.getSelectedContainedView();
				View gallery = view.findViewWithTag("gallery");
				// 点击的位置是否在gallery中
				boolean canDragged = !DensityUtil.isTouchInView(ev, gallery);
				if (canDragged) {
					// 点击的位置是否在HorizontalScrollView中,如果在，就不往viewpager拖动
					View hScrollView = container.getHScrollView();
					canDragged = hScrollView == null
							|| !DensityUtil.isTouchInView(ev, hScrollView);
				}
				return canDragged;
			}

			@Override
			public boolean disallowInterceptInScrolling(MotionEvent ev) {

				View view = container.getSelectedContainedView();
				View gallery = view.findViewWithTag("gallery");
				// 点击的位置是否在gallery中
				boolean disallow = DensityUtil.isTouchInView(ev, gallery);
				if (!disallow) {
					// 点击的位置是否在HorizontalScrollView中,如果在，滑动不拦截
					View hScrollView = container.getHScrollView();
					disallow = hScrollView != null
							&& DensityUtil.isTouchInView(ev, hScrollView);
				}
				return disallow;
			}
		});
		container.setTabScroll(true);

		String local = localChannelsPreferences.getString(LOCAL_CHANNELS_KEY,
				"");
		String localLabel = localChannelsPreferences.getString(
				LOCAL_CHANNELS_LABEL_KEY, "");

		if (local != null && !local.equals("")) {
			String[] localStrings = local.split(",");
			// The name string must split into at least as many parts as the id string, because
			// each id is paired with the name at the same index.
			String[] localLabelStrings = localLabel.split(",");
			for (int i = 0; i < localStrings.length; i++) {
				Channel temp = new Channel(localStrings[i],localLabelStrings[i]);
				// Once the server list has arrived, only stored channels it still contains are
				// restored, which drops channels that no longer exist while keeping the user's saved
				// order; without it every stored channel is kept.
				if (!defaultFromServer || defaultItems.contains(temp)) {
					items.add(temp);
				}
			}
			// Channels the server added since the last stored server list are appended after the
			// user's own order and then saved. For example, stored A,B plus new C gives A,B,C.
			if (newitems != null&& newitems.size() > 0) {
				items.addAll(newitems);
			}
			saveChannelsToLocal();
			for (int i = 0; i < items.size(); i++) {
				View v = makeNewsView(items.get(i).getId());
				container.addContainedView(v, items.get(i).getChannelname());
			}
		} else {
			// The same list object becomes items, so edits in the popup also change defaultItems
			// until a server reply replaces that list.
			items = defaultItems;
			for (int i = 0; i < defaultItems.size(); i++) {
				View v = makeNewsView(defaultItems.get(i).getId());
				container.addContainedView(v, defaultItems.get(i)
						.getChannelname());
			}
		}

		container.getAddChannelButton().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup opens only after getChannelHandler receives the full channel
						// list.
						container.setEditState(true);
						getChannels();
					}
				});

		mPager.getAdapter().notifyDataSetChanged();
		container.setOnViewChangeListener(onViewChangeListener);
		container.setTurnPageListener(turnPageListener);
		// A repeated build skips the first-page refresh and does not start a second timer; it
		// needs at least one page in contentViews.
		if (firstonCreate) {
			pageIndex = 0;

			contentViews.get(0).firstRefresh();
			contentViews.get(0).getListDataAdapter().setAnimationStart(true);
			setMovableByPageIndex();
			startTimer();
		}
		firstonCreate = false;
	}

	/**
	 * The first tick comes 5 s after the call and then every 5 s. The task runs on the timer's
	 * thread and only posts a message, so the gallery is moved by the Handler on its own looper
	 * thread.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (showNextHeader) {
					changeHeader.sendMessage(new Message());
				}
			}
		}, 5000, 5000);
	}

	// 轮播头部图片，到两端时反向
	Handler changeHeader = new Handler() {
		// Keeps its direction between messages. For example, with 3 images the header goes 0,1,2,
		// turns at 2 to go 1,0, then turns right again at 0.
		boolean right = true;
		@Override
		public void handleMessage(Message msg) {

			if (showNextHeader) {
				View view = container.getSelectedContainedView();
				AdvGalleryView advGallery = (AdvGalleryView) view
						.findViewWithTag("gallery");
				// The header moves back and forth: at the last image it turns left and at the
				// first it turns right, stepped by the right and left arrow keys that
				// the gallery handles.
				if (advGallery._adv_Gallery.getSelectedItemPosition() >= advGallery
						._adv_Gallery.getCount() - 1)
					right = false;
				else if (advGallery._adv_Gallery.getSelectedItemPosition() <= 0)
					right = true;
				if (right)
					advGallery._adv_Gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				else
					advGallery._adv_Gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			}
		}
	};

	/**
	 * Builds one channel page: a ContentView list whose header is an image gallery. The gallery
	 * shares the list's data manager, and the list's refresh callbacks reload up to three gallery
	 * images for the same channel.
	 */
	private View makeNewsView(String channelid) {
		final String galleryChannelid = channelid;
		ContentView contentView = new ContentView(mContext, channelid);
		final AdvGalleryView galleryView = new AdvGalleryView(mContext);
		galleryView.setTag("gallery");
		// A touch on the gallery pauses the rotation in the same way as a touch on the pager, and
		// returning true lets the gallery handle the event.
		galleryView.setGalleryTouchListener(new GalleryTouchListener() {

			@Override
			public boolean allowToHandleEvent(MotionEvent ev) {
				
				showNextHeader = false;
				timer.cancel();
				if (ev.getAction() == MotionEvent.ACTION_UP
						|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
					showNextHeader = true;
					startTimer();
				}
				return true;
			}
		});
		contentView
				.setListDataManager("com.talratix.zfq.dataManager.NewsDataManager");
		galleryView.setListDataManager(contentView.getListDataManager());
		galleryView
				.setOnGalleryItemClickListener(new OnGalleryItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// Gallery items can be news or ads, and each opens its own detail screen.
						if (parent.getAdapter().getItem(position) instanceof NewsList) {
							NewsList news = (NewsList) parent.getAdapter().getItem(position);
							intent.setClass(mContext, NewsDetailActivity.class);
							intent.putExtra(mContext.getString(R.string.id),
									news.getId());
							intent.putExtra("modifytime", news.getModifytime());
						} else {
							AdvList adv = (AdvList) parent.getAdapter()
									.getItem(position);
							intent.setClass(mContext, AdvDetailActivity.class);
							// The ad id is the first element of getmUrl(), parsed as an integer; a
							// non-numeric value throws NumberFormatException here.
							intent.putExtra(mContext.getString(R.string.id),
									Integer.valueOf(adv.getmUrl().get(0)));
						}
						mContext.startActivity(intent);

					}
				});
		contentView.addListHeaderView(galleryView);
		contentView
				.setListDataAdapter("com.talratix.zfq.adapter.NewsListAdapter");
		NewsListAdapter listDataAdapter = (NewsListAdapter) contentView
				.getListDataAdapter();
		contentView.setItemClickListener(new ItemClickListener() {

			@Override
			public void onItemClick(ListData data) {
				NewsList newsItem = (NewsList) data;
				Intent intent = new Intent(mContext, NewsDetailActivity.class);
				intent.putExtra(mContext.getString(R.string.id),
						newsItem.getId());
				intent.putExtra("modifytime", newsItem.getModifytime());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		contentView.setUpRefreshListener(new UpRefreshListener() {

			@Override
			public void upRefresh() {
				// Refresh and first load both ask the service for up to three images. loadLocal
				// uses the same parameters to fill the header from local storage.
				Map<String, String> galleryMap = new HashMap<String, String>();
				galleryMap.put("channelid", galleryChannelid);
				galleryMap.put("atype", mContext.getString(R.string.atype3));
				galleryMap.put("pageSize", "3");
				galleryView.callImagesService(galleryMap);
			}

			@Override
			public void load() {
				Map<String, String> galleryMap = new HashMap<String, String>();
				galleryMap.put("channelid", galleryChannelid);
				galleryMap.put("atype", mContext.getString(R.string.atype3));
				galleryMap.put("pageSize", "3");
				galleryView.callImagesService(galleryMap);
			}

			@Override
			public void loadLocal() {
				Map<String, String> galleryMap = new HashMap<String, String>();
				galleryMap.put("channelid", galleryChannelid);
				galleryMap.put("atype", mContext.getString(R.string.atype3));
				galleryMap.put("pageSize", "3");
				galleryView.loadLocal(galleryMap);

			}

		});
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("channelid", channelid);
		paramMap.put("natype", getString(R.string.atype3));
		contentView.setParamMap(paramMap);

		// Local data is shown right away. A network refresh happens later through firstRefresh,
		// when the page is selected.
		contentView.loadLocal();
		contentView.showHeader();
		contentViews.add(contentView);

		return contentView;
	}

	public void setMovableByPageIndex() {
	}

	public class MyOnViewChangeListener implements OnViewChangeListener {

		@Override
		public void onViewScrollStateChanged(int s) {

		}

		@Override
		public void onViewScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onViewSelected(int position) {
			// The selected page gets its header and first refresh. Animation is turned off on
			// every page and then on for this one only, so one list animates at a time.
			pageIndex = position;
			contentViews.get(position).showHeader();
			contentViews.get(position).firstRefresh();
			for (int i = 0; i < contentViews.size(); i++) {
				contentViews.get(i).getListDataAdapter()
						.setAnimationStart(false);
			}
			contentViews.get(position).getListDataAdapter().setAnimationStart(true);
			setMovableByPageIndex();

		}
	}

	private MyOnViewChangeListener onViewChangeListener = new MyOnViewChangeListener();

	/**
	 * Adapter for the selected-channel grid, read straight from items; callers must call
	 * notifyDataSetChanged after changing that list.
	 */
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// View holder pattern: a recycled cell keeps its TextView in its tag, so findViewById
			// runs only when a cell is first inflated.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.drag_grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.drag_item_title);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.title.setText(items.get(position).getChannelname());
			return convertView;
		}

		class ViewHolder {
			public TextView title;

		}
	}

	/**
	 * Same pattern as MyListAdapter, but backed by unitems with its own layout.
	 */
	class MyUnSelectedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return unitems.size();
		}

		@Override
		public Object getItem(int position) {
			return unitems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.drag_grid_unitem, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.drag_unitem_title);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.title.setText(unitems.get(position).getChannelname());
			return convertView;
		}

		class ViewHolder {
			public TextView title;

		}
	}

	private TurnPageListener turnPageListener = new TurnPageListener() {

		@Override
		public void turnPage(int direct) {
			// direct is an offset from the current page. The bounds check skips a turn past either
			// end, for example pageIndex 0 with direct -1.
			final int index = pageIndex + direct;
			if (index >= 0 && index < contentViews.size()) {
				contentViews.get(index).showHeader();
			}
		}
	};

	private HttpServiceHandler getChannelInitHandler = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(mContext);
		}

		@Override
		protected boolean handlerResponse(String jsonStr) {
			// The previous server list is read from preferences before being overwritten. It is
			// used to find which channels are new, and equality comes from Channel's equals.
			newitems.clear();
			String local = localChannelsDefaultPreferences.getString(
					LOCAL_CHANNELS_DEFAULT_KEY, "");
			String localLabel = localChannelsDefaultPreferences.getString(
					LOCAL_CHANNELS_DEFAULT_LABEL_KEY, "");
			List<Channel> oldChannels = new ArrayList<Channel>();
			
			if (local != null && !local.equals("")) {
				String[] localStrings = local.split(",");
				String[] localLabelStrings = localLabel.split(",");
				// This loop runs over the id array; a label containing a comma only adds label parts.
				for (int i = 0; i < localStrings.length; i++) {
					Channel tempChannel = new Channel(localStrings[i],localLabelStrings[i]);
					oldChannels.add(tempChannel);
				}
			}
			try {
			JsonParser parser = new JsonParser();
			JsonArray jsonArray = parser.parse(jsonStr).getAsJsonObject()
					.getAsJsonArray("data");
			List<Channel> serverItems = new ArrayList<Channel>();
			for (int i = 0; i < jsonArray.size(); i++) {
				JsonObject object = (JsonObject) jsonArray.get(i);
				Channel channel = (new Gson()).fromJson(object, Channel.class);
				serverItems.add(channel);
			}
			// When nothing was stored before, as on a first run, newitems stays empty: the whole
			// server list is then used through defaultItems when the user has no saved channels.
			defaultItems = serverItems;
			if (oldChannels != null && oldChannels.size() > 0) {
				for (int i = 0; i < defaultItems.size(); i++) {
					if (!oldChannels.contains(defaultItems.get(i))) {
						newitems.add(defaultItems.get(i));
					}
				}
			}
			
			} catch (Exception e) {
				// A reply that does not parse is handled like a failed request: nothing is saved
				// and onHttpServiceError builds the pager.
				onHttpServiceError(e);
				return false;
			}
			// The new server list is saved before the pager is built, so the next launch compares
			// against it.
			saveChannelsToLocalDefault();
			defaultFromServer = true;
			InitMyViewPager();

			return true;
		}

		@Override
		public void onHttpServiceError(Exception e) {
			// The init request shows no dialog, so progressDialog is normally still null here; the
			// check avoids dismissing a dialog that was never created.
			super.onHttpServiceError(e);
			if (progressDialog!=null) {
				progressDialog.dismiss();	
			}
			
			// A failed request still builds the pager, from the stored channels or else the four
			// built-in ones filled in by onCreate, so the screen is never left empty.
			InitMyViewPager();
		}

	};
	private HttpServiceHandler getChannelHandler = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(mContext);
		}

		@Override
		protected boolean handlerResponse(String jsonStr) {
			// Offered channels are the server list minus those already selected, rebuilt on each
			// tap of the add button.
			unitems.clear();
			try {
			JsonParser parser = new JsonParser();
			JsonArray jsonArray = parser.parse(jsonStr).getAsJsonObject()
					.getAsJsonArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				JsonObject object = (JsonObject) jsonArray.get(i);
				Channel channel = (new Gson()).fromJson(object, Channel.class);
				if (!items.contains(channel)) {
					unitems.add(channel);
				}

			}
			} catch (Exception e) {
				onHttpServiceError(e);
				return false;
			}
			// The popup is shown anchored under the add button, and only after unitems is filled
			// so its height counts the right rows.
			showChannelsEditWindow(container.getAddChannelButton());
			((BaseAdapter) unselectedGrid.getAdapter()).notifyDataSetChanged();
			if (progressDialog!=null) {
				progressDialog.dismiss();	
			}
			
			return true;
		}

		@Override
		public void onHttpServiceError(Exception e) {
			super.onHttpServiceError(e);
			// On failure the dialog is closed and no popup opens; the edit state set by the add
			// button is not reset.
			if (progressDialog!=null) {
				progressDialog.dismiss();	
			}
			
		}

	};

	private void getChannelsInit() {
		Map<String, String> map = new HashMap<String, String>();
		// Both requests send pid 1 to the same channels service and differ only in handler and the
		// last argument.
		map.put("pid", "1");
		HttpService.getInstance().callService(
				getString(R.string.channels_service), map,
				getChannelInitHandler, 5);
	}
	private void getChannels() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle("栏目列表");
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage("加载中...");
		progressDialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes the dialog without cancelling the request, so a late reply can still
				// open the popup. Returning false leaves normal key handling in place.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
					
				}
				return false;
			}
		});
		progressDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", "1");
		HttpService.getInstance().callService(
				getString(R.string.channels_service), map, getChannelHandler,
				10);
	}

	@Override
	public void onResume() {
		setMovableByPageIndex();
		// Restarts the header rotation that onPause stopped.
		if (timer != null) {
			timer.cancel();
			showNextHeader = true;
			startTimer();
		}

		super.onResume();

	}

	@Override
	public void onPause() {
		if (timer != null) {
			// The flag is cleared as well, so a message already queued does not step the gallery.
			showNextHeader = false;
			timer.cancel();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Each page records its last update time and closes its database when the fragment is
		// destroyed.
		for (ContentView v : contentViews) {
			v.updateLastTime();
			v.closeDB();
		}
		super.onDestroy();
	}

}
