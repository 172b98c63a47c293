/*
 * Shows news as one swipeable page per channel and lets the user choose which channels appear. On
 * creation it requests the channel list from the server, and both outcomes (success or failure)
 * build the pager from the user's saved selection or, if none is saved, the default list. Each
 * page is one ContentView, kept in contentViews in page order. The add-channel button's click
 * listener fetches the full list again and opens a popup with two grids for moving channels
 * between selected and unselected; dismissing it saves the selection and rebuilds the pages. A
 * Timer posts to a Handler every five seconds to step the current page's header gallery, and
 * touches, onPause and onResume stop or restart it.
 */
package com.talratix.zfq;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.zfq.adapter.NewsListAdapter;
import com.talratix.zfq.entity.Channel;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.NewsList;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.http.HttpServiceHandler;
import com.talratix.zfq.refreshListView.ContentView;
import com.talratix.zfq.utils.DensityUtil;
import com.talratix.zfq.widget.AdvGalleryView;
import com.talratix.zfq.widget.DragGridView;
import com.talratix.zfq.widget.MyViewPager;
import com.talratix.zfq.widget.ViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewsFragment extends Fragment {
	
	/**
	 * Two preference files hold channel lists as pairs of comma-joined strings, ids under one key
	 * and names under the other, in the same order so the nth name belongs to the nth id: one file
	 * for the user's selection, one for the last list received from the server.
	 */
	private final String LOCAL_CHANNELS = "localChannels";
	private final String LOCAL_CHANNELS_KEY = "localChannels_key";//存在本地的栏目id
	private final String LOCAL_CHANNELS_LABEL_KEY = "localChannels_label_key";//存在本地的栏目名称
	private final String LOCAL_CHANNELS_DEFAULT = "localChannels_default";
	private final String LOCAL_CHANNELS_DEFAULT_KEY = "localChannels_default_key";//服务器的栏目id
	private final String LOCAL_CHANNELS_DEFAULT_LABEL_KEY = "localChannels_default_label_key";//服务器的栏目名称
	
	SharedPreferences localChannelsPreferences;//存在本地的栏目
	SharedPreferences localChannelsDefaultPreferences;//存在本地的默认服务器栏目，与服务器[栏目service]同步
	private ViewContainer container;

	private MyViewPager mPager;
	private int pageIndex;//当前的页数
    
 	private View rootView;
    private Context mContext;  
    
    ProgressDialog progressDialog;
    
	PopupWindow window;

	List<Channel> items;//选中栏目的列表id
	List<Channel> unitems;//未选中的栏目
	List<Channel> defaultItems;//默认栏目，从服务器拉取的
	List<Channel> newitems;//新增的栏目
	
	DragGridView grid;
	GridView unselectedGrid;
	
	/**
	 * makeNewsView appends one ContentView per selected channel in the same order the views are
	 * added to the container, so index i here is the pager's page i; the listeners below index it
	 * with pageIndex.
	 */
	List<ContentView> contentViews = new ArrayList<ContentView>();
    BaseAdapter adapter = new MyListAdapter();
    protected static final ListAdapter MyUnSelectedAdapter = null;
    
    /**
     * Gate read by both the timer task and changeHeader; touches on the pager or a gallery and
     * onPause clear it, so the header does not change under a finger or in the background.
     */
    private boolean showNextHeader = true;  
    /**
     * True only until the first InitMyViewPager run, which alone refreshes page 0 and starts the
     * timer.
     */
    private boolean firstonCreate = true;
    private boolean defaultFromServer = false;//defaultItems是否已是服务器的栏目
    
    /**
     * Null until the first startTimer call; each start makes a new Timer, so callers cancel the
     * old one first, and onResume and onPause skip it while it is still null.
     */
    private Timer timer;
    
	/**
	 * Sets up the lists and preference files before the channel request is sent, because both
	 * reply callbacks read them; the four resource-string channels are the defaults used if the
	 * server list never arrives.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this.getActivity();
		items = new ArrayList<Channel>();
		unitems = new ArrayList<Channel>();
		defaultItems = new ArrayList<Channel>();
		newitems = new ArrayList<Channel>();
		
		localChannelsPreferences = mContext.getSharedPreferences(LOCAL_CHANNELS, Context.MODE_PRIVATE);
		localChannelsDefaultPreferences = mContext.getSharedPreferences(LOCAL_CHANNELS_DEFAULT, Context.MODE_PRIVATE);
		
		Channel channel1 = new Channel(getString(R.string.channel1),getString(R.string.channel1name));
		Channel channel2 = new Channel(getString(R.string.channel2),getString(R.string.channel2name));
		Channel channel3 = new Channel(getString(R.string.channel3),getString(R.string.channel3name));
		Channel channel4 = new Channel(getString(R.string.channel4),getString(R.string.channel4name));
		
		defaultItems.add(channel1);
		defaultItems.add(channel2);
		defaultItems.add(channel3);
		defaultItems.add(channel4);
		
		getChannelsInit();
	}
	

	/**
	 * The view is inflated once and kept when the view is re-created; a kept view is first
	 * detached from its old parent, since a view that has a parent cannot be added to another.
	 * container, which InitMyViewPager needs, is set only on the first inflate.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {  
            ViewGroup parent = (ViewGroup) rootView.getParent();  
            if (parent != null) {  
                parent.removeView(rootView);  
            } 
        } else {  
            rootView = inflater.inflate(R.layout.main_news, null); 
            
            this.container = (ViewContainer)rootView.findViewById(R.id.main_news_views);
            
        }  
		
		return rootView;
	}
	
	/**
	 * Joins ids and names with commas and no trailing comma, e.g. ids a, b, c give a,b,c; an empty
	 * list writes empty strings, which the readers skip.
	 */
	public void saveChannelsToLocalDefault(){
		SharedPreferences.Editor editor = localChannelsDefaultPreferences.edit();
		String tempId = new String();
		String tempName = new String();
		for(int i=0;i<defaultItems.size();i++){
			if(i == defaultItems.size()-1){
				tempId = tempId + defaultItems.get(i).getId();
				tempName = tempName + defaultItems.get(i).getChannelname();
			}else{
				tempId = tempId + defaultItems.get(i).getId()+",";
				tempName = tempName + defaultItems.get(i).getChannelname()+",";
			}
			
		}
		editor.putString(LOCAL_CHANNELS_DEFAULT_KEY, tempId);
		editor.putString(LOCAL_CHANNELS_DEFAULT_LABEL_KEY, tempName);
		
		editor.commit();
	}

	
	/**
	 * Same format as saveChannelsToLocalDefault, but for the user's selection in its current
	 * order; commit writes synchronously, so the next read sees it.
	 */
	public void saveChannelsToLocal(){
		SharedPreferences.Editor editor = localChannelsPreferences.edit();
		String tempId = new String();
		String tempName = new String();
		for(int i=0;i<items.size();i++){
			if(i == items.size()-1){
				tempId = tempId + items.get(i).getId();
				tempName = tempName + items.get(i).getChannelname();
			}else{
				tempId = tempId + items.get(i).getId()+",";
				tempName = tempName + items.get(i).getChannelname()+",";
			}
				
		}
		editor.putString(LOCAL_CHANNELS_KEY, tempId);
		editor.putString(LOCAL_CHANNELS_LABEL_KEY, tempName);

		editor.commit();
	}

	
	/**
	 * Builds the channel editor popup anchored under v: the top grid shows items, the bottom one
	 * unitems, and a click moves a channel between the two lists, then both grids are refreshed
	 * and the popup height is recomputed. Dismissing the popup turns the edited selection into
	 * pages.
	 */
	@SuppressWarnings("deprecation")
	public void showChannelsEditWindow(View v){
		View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_window, null);
		
	    window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
	    window.setOutsideTouchable(true);
	    window.setFocusable(true);
	    window.setBackgroundDrawable(new BitmapDrawable());
	    
	    // Height grows with the number of four-wide rows; e.g. 6 selected and 4 unselected
	    // channels give 4 lines from getLinesCount, so 4*106+55 = 479 pixels.
	    window.setHeight(getLinesCount()*106+55);
	    
	    window.setOnDismissListener(new PopupWindow.OnDismissListener(){

			// Saves first, then rebuilds one page per selected channel in the new order and
			// returns to page 0; contentViews is cleared so its indexes match the pages again.
			// contentViews.get(0) needs at least one selected channel, and the click rule keeping
			// positions 0 and 1 stops removal from emptying the list.
			public void onDismiss() {
				saveChannelsToLocal();
				container.setEditState(false);
				
				contentViews.clear();
				
				for(int i=0;i<items.size();i++){
					View vi = makeNewsView(items.get(i).getId());
					container.addContainedView(vi, items.get(i).getChannelname());
				}
				mPager.setCurrentItem(0);
				mPager.getAdapter().notifyDataSetChanged();
				pageIndex=0;//默认显示第一个
				contentViews.get(0).firstRefresh();
				
				setMovableByPageIndex();
			}
	    	
	    });
	    
	    grid = (DragGridView) view.findViewById(R.id.gridView);
	    unselectedGrid = (GridView) view.findViewById(R.id.unselected_gridView);
		
		grid.setAdapter(adapter);
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grid.setItems(items);

		grid.setVerticalSpacing(10);
		grid.setOnItemDragListener(new DragGridView.OnItemDragListener() {

			// Vibrates for 50 ms when a long press makes an item draggable.
			public void onItemDragReady(int dragPosition) {
				Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(50);
			}

			public void onItemChanged(int dragPosition, int movPosition) {
			}

		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position != 0 && position !=1){//前两个栏目设为宫格选中后无法删除栏目
					// The channel is read before remove, which shifts later entries down by one;
					// it goes to the end of the unselected list.
					unitems.add(items.get(position));
					
					items.remove(position);
					((BaseAdapter)grid.getAdapter()).notifyDataSetChanged();
					
					((BaseAdapter)unselectedGrid.getAdapter()).notifyDataSetChanged();
					
					// Height follows the new row counts, since a move can add or drop a row in
					// either grid.
					window.setHeight(getLinesCount()*106+55);
				}
			}
		});
		
		unselectedGrid.setAdapter(new MyUnSelectedAdapter());
		unselectedGrid.setVerticalSpacing(10);
		unselectedGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		unselectedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){


			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A chosen unselected channel is appended after the last selected one, so it
				// becomes the last page after dismissal.
				items.add(unitems.get(position));
				
				unitems.remove(position);
				((BaseAdapter)grid.getAdapter()).notifyDataSetChanged();
				
				((BaseAdapter)unselectedGrid.getAdapter()).notifyDataSetChanged();
				
				window.setHeight(getLinesCount()*106+55);
			}
			
		});
	    
	    window.showAsDropDown(v);
	    
	}
	
	/**
	 * Counts the popup's rows as ceiling(size/4) for each grid plus one text row; e.g. 5 selected
	 * gives 5/4+1 = 2 and 8 unselected gives exactly 8/4 = 2, for 5 in total. An empty list adds
	 * no rows.
	 */
	public int getLinesCount(){
		int linesCount = 0;//行数
		if(items.size()%4 != 0){//选中的栏目行数
			linesCount = linesCount + items.size()/4+1;
		}else{
			linesCount = linesCount + items.size()/4;
		}
		
		if(unitems.size()%4 !=0){//未选中的栏目行数
			linesCount = linesCount + unitems.size()/4+1;
		}else{
			linesCount = linesCount + unitems.size()/4;
		}
		
		linesCount = linesCount + 1;//文字
		
		return linesCount;
	}
	
	/**
	 * Builds the pages and wires the pager. Called from the init handler's success path and from
	 * its error callback, so the pages come from whichever defaultItems is current at that moment.
	 */
	private void InitMyViewPager() {
		 
		mPager = container.getMyViewPager();
		
		mPager.setOnTouchListener(new View.OnTouchListener(){

			// Any touch pauses auto-advance, and the end of the gesture restarts it with a new
			// timer. Returning false leaves the event to the pager.
			public boolean onTouch(View v, MotionEvent event) {
				showNextHeader = false;
				timer.cancel();
				
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
					showNextHeader = true;
					startTimer();
				}
				
				return false;
			}
			
		});
		
		mPager.setViewPageTouchListener(new MyViewPager.ViewPageTouchListener(){

			// Allows the reverse drag only when the touch is outside the current page's gallery
			// and outside the container's horizontal scroll view, if there is one, so those
			// children keep their own horizontal swipes.
			@Override
			public boolean canBeDraggedReverse(MotionEvent ev) {
				View gallery = container.getSelectedContainedView().findViewWithTag("gallery");
				if(!DensityUtil.isTouchInView(ev, gallery)){//如果手势的坐标落在adv区域内，向左不能拖拽滑动viewpager
					View sc = container.getHScrollView();
					if(sc==null || !DensityUtil.isTouchInView(ev, sc)){
						return true;
					}else{
						return false;
					}
					
				}else{
					return false;
				}
			}

			// The inverse of canBeDraggedReverse: it asks to stop interception exactly when the
			// touch lands on the gallery or the scroll view.
			@Override
			public boolean disallowInterceptInScrolling(MotionEvent ev) {
				View gallery = container.getSelectedContainedView().findViewWithTag("gallery");
				if(!DensityUtil.isTouchInView(ev, gallery)){//如果手势的坐标落在adv区域内，向左不能拖拽滑动viewpager
					View sc = container.getHScrollView();
					if(sc==null || !DensityUtil.isTouchInView(ev, sc)){
						return false;
					}else{
						return true;
					}
					
				}else{
					return true;
				}
			}
			
		});
		container.setTabScroll(true);
		container.getAddChannelButton().setVisibility(View.GONE);
		container.getTabll_outside().setVisibility(View.GONE);
		
		String local = localChannelsPreferences.getString(LOCAL_CHANNELS_KEY, "");
		String localLabel = localChannelsPreferences.getString(LOCAL_CHANNELS_LABEL_KEY, "");
		
		// Once the server list has arrived, only stored channels still in it survive; without it
		// every stored channel stays. Channels the server added since the last save (newitems) are
		// appended after them, and the list is written back at once.
		if(local != null && !local.equals("")){//本地的LOCAL_CHANNELS中等于默认的LOCAL_CHANNELS_DEFAULT的项要保留
			String[] localStrings = local.split(",");
			String[] localLabelStrings = localLabel.split(",");
			
			for(int i=0;i<localStrings.length;i++){
				Channel temp = new Channel(localStrings[i],localLabelStrings[i]);
				if(!defaultFromServer || defaultItems.contains(temp)){
					items.add(temp);
				}else{
					continue;
				}
			}
			
			if(newitems != null && newitems.size() > 0)
				items.addAll(newitems);
			
			saveChannelsToLocal();
			
			// Pages are added in items order, which also fixes the order of contentViews.
			for(int i=0;i<items.size();i++){
				View v = makeNewsView(items.get(i).getId());
				container.addContainedView(v,items.get(i).getChannelname());
			}
		}else{
			// items becomes the same list object as defaultItems here; the init handler, which
			// sets defaultItems, has already run and does not run again.
			items = defaultItems;
			for(int i=0;i<defaultItems.size();i++){
				View v = makeNewsView(defaultItems.get(i).getId());
				container.addContainedView(v,defaultItems.get(i).getChannelname());
			}
		}
		
		// Edit mode starts before the fetch; the popup opens only when getChannelHandler receives
		// the list.
		container.getAddChannelButton().setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				container.setEditState(true);
				getChannels();
			}
		});
		
		mPager.getAdapter().notifyDataSetChanged();

		container.setOnViewChangeListener(onViewChangeListener);
		container.setTurnPageListener(turnPageListener);
		
		// The pager is built once, from the init handler's success or error callback.
		if(firstonCreate){
			pageIndex=0;	
			// Needs at least one page; the first page loads its data and starts its list
			// animation.
			contentViews.get(0).firstRefresh();
			contentViews.get(0).getListDataAdapter().setAnimationStart(true);
			setMovableByPageIndex();
			
			startTimer();
		}
		
		firstonCreate=false;
	}
	
	/**
	 * Fires first after five seconds and then every five seconds, on the Timer's own thread; it
	 * only posts a message, so the gallery is changed by changeHeader on the Handler's thread.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask(){
			public void run() {
				if(showNextHeader)
					changeHeader.sendMessage(new Message());
			}

		}, 5000, 5000);
	}

	/**
	 * Steps the visible page's gallery one item per message and bounces at the ends: with 3 items
	 * it goes 0, 1, 2, right turns false at 2 and it goes 1, 0, then right turns true at 0. right
	 * lives in the Handler, so all pages share one direction.
	 */
	Handler changeHeader = new Handler(){//自动切换图片
		boolean right = true;
		
		public void handleMessage(Message msg) {
			
			// Checked again because the flag may have been cleared after the message was posted.
			if(showNextHeader){
				AdvGalleryView gallery = (AdvGalleryView) container.getSelectedContainedView().findViewWithTag("gallery");
				if(gallery._adv_Gallery.getSelectedItemPosition() >= gallery._adv_Gallery.getCount()-1){
					right = false;
				}else if(gallery._adv_Gallery.getSelectedItemPosition() <= 0){
					right = true;
				}
				
				if(right){
					// The DPAD right and left key codes are sent to step the Gallery by
					// one item.
					gallery._adv_Gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}else{
					gallery._adv_Gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
				}
			}
		}
	};
	
	/**
	 * Builds one channel page: a ContentView list for the channel with an AdvGalleryView header,
	 * both using the same data manager, and registers it in contentViews. The tag "gallery" is how
	 * the pager listeners and changeHeader find the header again.
	 */
	private View makeNewsView(String channelid) {
		
		final String galleryChannelid = channelid;
		
		final ContentView contentView = new ContentView(mContext,channelid);
		
		final AdvGalleryView galleryView = new AdvGalleryView(mContext);
		galleryView.setTag("gallery");
		galleryView.setGalleryTouchListener(new AdvGalleryView.GalleryTouchListener(){
			// Pauses auto-advance during the gesture and restarts it on release, like the pager's
			// listener; returning true lets the gallery handle the event.
			public boolean allowToHandleEvent(MotionEvent event) {
				showNextHeader = false;
				timer.cancel();
				
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL  ){
					showNextHeader = true;
					startTimer();
				}
				return true;
			}
			
		});
		contentView.setListDataManager("com.talratix.zfq.dataManager.NewsDataManager");
		galleryView.setListDataManager(contentView.getListDataManager());
		
		galleryView.setOnGalleryItemClickListener(new AdvGalleryView.OnGalleryItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		contentView.addListHeaderView(galleryView);
		
		contentView.setListDataAdapter("com.talratix.zfq.adapter.NewsListAdapter");
		final NewsListAdapter listDataAdapter = (NewsListAdapter) contentView.getListDataAdapter();
		
		contentView.setItemClickListener(new ContentView.ItemClickListener(){
			// Opens the detail screen with the item's id, under the key taken from the id resource
			// string, and its modify time.
			public void onItemClick(ListData data) {
				NewsList newsItem = (NewsList)data;
				
			    Intent intent = new Intent(mContext,NewsDetailActivity.class);
				intent.putExtra(mContext.getString(R.string.id),newsItem.getId());
				intent.putExtra("modifytime",newsItem.getModifytime());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		
		// Pull-to-refresh and load both request three gallery images for this channel through
		// callImagesService; loadLocal passes the same parameters to the gallery's loadLocal.
		contentView.setUpRefreshListener(new ContentView.UpRefreshListener(){

			@Override
			public void upRefresh() {
				Map<String,String> galleryMap = new HashMap<String,String>();
				galleryMap.put("channelid", galleryChannelid);
				galleryMap.put("atype", mContext.getString(R.string.atype3));
				galleryMap.put("pageSize", "3");
				
				galleryView.callImagesService(galleryMap);
			}

			@Override
			public void load() {
				Map<String,String> galleryMap = new HashMap<String,String>();
				galleryMap.put("channelid", galleryChannelid);
				galleryMap.put("atype", mContext.getString(R.string.atype3));
				galleryMap.put("pageSize", "3");
				
				galleryView.callImagesService(galleryMap);
			}
			
			@Override
			public void loadLocal() {
				Map<String,String> galleryMap = new HashMap<String,String>();
				galleryMap.put("channelid", galleryChannelid);
				galleryMap.put("atype", mContext.getString(R.string.atype3));
				galleryMap.put("pageSize", "3");
				
				galleryView.loadLocal(galleryMap);
			}

		});
		
	
		// The list's parameters use the key natype, while the gallery's use atype, both with the
		// same resource value.
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("channelid", channelid);
		paramMap.put("natype", getString(R.string.atype3));//数据类型
		
		contentView.setParamMap(paramMap);
		
		// Local data is loaded at once; page 0's firstRefresh and onViewSelected refresh pages
		// later, as they are shown.
		contentView.loadLocal();
		contentView.showHeader();
		// Added last, so its index equals its position among the container's views, since each
		// caller adds the returned view right away.
		contentViews.add(contentView);
		
		return contentView;
	}
	
	public void setMovableByPageIndex(){
	}
	
	/**
	 * Adapter for the selected-channel grid. It reads the items field on each call, so it follows
	 * the list even after items is reassigned, and reused convertViews carry a ViewHolder in their
	 * tag to skip lookups.
	 */
	class MyListAdapter extends BaseAdapter{

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.drag_grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.drag_item_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(items.get(position).getChannelname());
			return convertView;
		}
		
		class ViewHolder{
			public TextView title;
		}
		
	}
	
	/**
	 * Same as MyListAdapter, but over unitems with the unselected item layout.
	 */
	class MyUnSelectedAdapter extends BaseAdapter{

		public int getCount() {
			return unitems.size();
		}

		public Object getItem(int position) {
			return unitems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.drag_grid_unitem, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.drag_unitem_title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(unitems.get(position).getChannelname());
			return convertView;
		}
		
		class ViewHolder{
			public TextView title;
		}
		
	}
	
	public class MyOnViewChangeListener implements ViewContainer.OnViewChangeListener {

		public void onViewScrollStateChanged(int state) {
			
		}

		public void onViewScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		/**
		 * Keeps pageIndex in step with the pager, refreshes the newly shown page, and turns the
		 * list animation off on every page except this one.
		 */
		public void onViewSelected(int position) {
			pageIndex=position;	
			contentViews.get(pageIndex).showHeader();
			contentViews.get(pageIndex).firstRefresh();
			for(int i=0;i<contentViews.size();i++){
				contentViews.get(i).getListDataAdapter().setAnimationStart(false);
			}
			contentViews.get(pageIndex).getListDataAdapter().setAnimationStart(true);
			setMovableByPageIndex();
		}
		
	}
	
	private MyOnViewChangeListener onViewChangeListener = new MyOnViewChangeListener();
	
	private MyViewPager.TurnPageListener turnPageListener = new MyViewPager.TurnPageListener(){

		// direct is added to pageIndex to find the page being turned to; e.g. from page 0 with -1
		// the index is -1 and nothing happens, so only existing neighbours show their header.
		public void turnPage(int direct) {
			int index = pageIndex + direct;
			if(index >= 0 && index < contentViews.size()){
				ContentView contentView = contentViews.get(index);
				contentView.showHeader();
			}
			
		}
		
	};

	/**
	 * Handles the startup channel request; both outcomes end in InitMyViewPager.
	 */
	private HttpServiceHandler getChannelInitHandler = new HttpServiceHandler() {
		
		@Override
		protected void init() {
			setContext(mContext);
		}

		@Override
		protected boolean handlerResponse(String jsonStr) {
			// Server channels replace the resource-string defaults once the whole reply has parsed;
			// a reply that does not parse is handled like a failed request. newitems collects
			// channels missing from the last saved server list; with no saved list nothing is
			// counted as new.
			newitems.clear();
			
			String local = localChannelsDefaultPreferences.getString(LOCAL_CHANNELS_DEFAULT_KEY, "");
			String localLabel = localChannelsDefaultPreferences.getString(LOCAL_CHANNELS_DEFAULT_LABEL_KEY, "");
			
			List<Channel> oldChannels = new ArrayList<Channel>();
			
			if(local != null && !local.equals("")){
				String[] localStrings = local.split(",");
				String[] localLabelStrings = localLabel.split(",");
				
				// Loops over the ids; a name containing a comma only adds label entries.
				for(int i=0;i<localStrings.length;i++){
					Channel tempChannel = new Channel(localStrings[i],localLabelStrings[i]);
					oldChannels.add(tempChannel);
				}
				
			}
			
			try{
				 JsonObject json = new JsonParser().parse(jsonStr).getAsJsonObject();
				 JsonArray jArray = json.getAsJsonArray("data");
				 List<Channel> serverItems = new ArrayList<Channel>();
				 
				 for(int i = 0; i < jArray.size(); i++){
					JsonObject object = (JsonObject) jArray.get(i);
					Channel channel = new Gson().fromJson(object, Channel.class);
					serverItems.add(channel);
				 }
				 defaultItems = serverItems;
				 
				 // Example: a saved server list a,b and a reply a,b,c give newitems c, which
				 // InitMyViewPager appends to the user's pages.
				 if(oldChannels!=null && oldChannels.size()>0){
					 for (int j = 0; j < defaultItems.size(); j++) {
						if(!oldChannels.contains(defaultItems.get(j)))
							newitems.add(defaultItems.get(j));
					 }
				 }
				 
			}catch(Exception e){
				 // Reports the failure through the error callback, which still builds the pager.
				 onHttpServiceError(e);
				 return false;
			}
			// Saved only after a full parse, so a bad reply leaves the last good server list in
			// place for the next comparison.
			saveChannelsToLocalDefault();
			defaultFromServer = true;
			
			InitMyViewPager();
			return true;
		}
		
		@Override
		public void onHttpServiceError(Exception e) {
			// Also reached from handlerResponse when the reply fails to parse.
			super.onHttpServiceError(e);
			if(progressDialog!=null)
				progressDialog.dismiss();
			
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
			// Rebuilds the unselected list as every server channel not already selected, then
			// opens the editor under the add-channel button.
			unitems.clear();
			JsonObject json = new JsonParser().parse(jsonStr).getAsJsonObject();
			 JsonArray jArray = json.getAsJsonArray("data");
			 
			 for(int i = 0; i < jArray.size(); i++){
				JsonObject object = (JsonObject) jArray.get(i);
				Channel channel = new Gson().fromJson(object, Channel.class);
				if(!items.contains(channel))
					unitems.add(channel);
			 }
			 
			 showChannelsEditWindow(container.getAddChannelButton());
			((BaseAdapter)unselectedGrid.getAdapter()).notifyDataSetChanged();
			
			 if(progressDialog!=null)
				progressDialog.dismiss();
			return true;
		}
		
		@Override
		public void onHttpServiceError(Exception e) {
			super.onHttpServiceError(e);
			if(progressDialog!=null)
				progressDialog.dismiss();
		
		}
		
	};
	

	/**
	 * Parent id 1 selects the news channels; the reply goes to getChannelInitHandler.
	 */
	private void getChannelsInit() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pid", "1");//新闻频道的父id就是1
		HttpService.getInstance().callService(
				this.getString(R.string.channels_service), map, getChannelInitHandler, 5);		
	}

	/**
	 * Shows a progress dialog that both handler callbacks dismiss; Back also dismisses it, and
	 * returning false lets the key event carry on.
	 */
	private void getChannels(){
		progressDialog = new ProgressDialog(this.getActivity());  
        progressDialog.setTitle("栏目列表");   
        progressDialog.setIndeterminate(false);  
        progressDialog.setMessage("加载中...");  
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
            public boolean onKey(DialogInterface dialog, int keyCode,  
                    KeyEvent event) {  
                if (keyCode == KeyEvent.KEYCODE_BACK) {  
                	progressDialog.dismiss();
                }  
                return false;  
            }  
        });  
        progressDialog.show();
        
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pid", "1");//新闻频道的父id就是1
		HttpService.getInstance().callService(
				this.getString(R.string.channels_service), map, getChannelHandler, 10);		
	}
	/**
	 * The timer exists only after the pager was built. It is replaced rather than reused, since a
	 * cancelled Timer cannot schedule again.
	 */
	@Override
	public void onResume() {
		setMovableByPageIndex();
		if(timer!=null){
			timer.cancel();
			showNextHeader = true;
			startTimer();
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Stops automatic gallery changes while paused; onResume restarts them.
		if(timer!=null){
			showNextHeader = false;
			timer.cancel();
		}
		
		super.onPause();
	}

	/**
	 * Each page saves its last-update time and closes its database before the fragment is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		for(ContentView v:contentViews){
			v.updateLastTime();
			v.closeDB();
		}
		
		super.onDestroy();
	}

	
	
}
