/*
 * Shows a swipeable strip of up to IMAGECOUNT ad or news items, each with a caption, an ad-only
 * label and a radio-button position marker, wrapped around an AdvGallery. Data arrives through
 * callImagesService (a background thread that fetches from the network and re-caches, or reads the
 * cache when offline) or loadLocal (the cached list plus a SharedPreferences-built AdvList). Both
 * loaders post the list to handler, which rebuilds markers and captions and installs a new
 * AdvGalleryAdapter. setListDataManager must be called before either loader. Every touch is
 * intercepted here and, when the optional GalleryTouchListener allows, forwarded to the gallery
 * while the parent's interception is switched by drag direction and gallery edge.
 */
package com.talratix.zfq.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talratix.zfq.JJApplication;
import com.talratix.zfq.R;
import com.talratix.zfq.adapter.AdvGalleryAdapter;
import com.talratix.zfq.dataManager.DataManager;
import com.talratix.zfq.entity.AdvList;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.NewsList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdvGalleryView extends LinearLayout {
	private DataManager mListDataManager;
	/**
	 * Cap on items kept by handler; extra items are removed from the very list that was posted.
	 */
	private static int IMAGECOUNT = 3;// 广告个数
	public AdvGallery _adv_Gallery = null;
	private AdvGalleryAdapter _advGalleryAdapter = null;
	private TextView _advTextView = null;
	OnGalleryItemClickListener onGalleryItemClickListener;
	private RadioGroup _radioGroup = null;
	private List<String> _adv_text = new ArrayList<String>();
	private TextView _advLabel;
	protected Context context;

	public AdvGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		int sysTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Raises the touch slop to at least 40 pixels, so a small jitter does not lock a drag
		// direction.
		mTouchSlop = (sysTouchSlop > 40) ? sysTouchSlop : 40;

		LayoutInflater.from(context).inflate(R.layout.gallery, this, true);
		_radioGroup = (RadioGroup) findViewById(R.id.home_advs_gallery_mark);
		_advTextView = (TextView) findViewById(R.id.home_advs_gallery_text);
		_advLabel = (TextView) findViewById(R.id.home_advs_gallery_label);
		_adv_Gallery = (AdvGallery) findViewById(R.id.home_advs_gallery);
		_adv_Gallery.setSelection(Integer.MAX_VALUE / 2);
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// Gallery height is 4/7 of the screen width, with integer division: a 1080 px wide screen
		// gives 4320 / 7 = 617 px.
		int height = width * 4 / 7;
		_adv_Gallery.getLayoutParams().height = height;
		_adv_Gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapt, View arg1, int position, long arg3) {
				// position can be far past the list size, so every lookup is reduced modulo the
				// adapter count. This assumes _adv_text has as many entries as the adapter.
				if (_adv_text.get(position % adapt.getCount()) != null
						&& !_adv_text.get(position % adapt.getCount()).equals("")) {
					_advTextView.setVisibility(View.VISIBLE);
					_advTextView.setText(_adv_text.get(position % adapt.getCount()));
				} else
					_advTextView.setVisibility(View.INVISIBLE);
				// Ad entries (AdvList) show the label, and any other entry hides it with GONE so
				// it takes no space.
				if (adapt.getItemAtPosition(position % adapt.getCount()) instanceof AdvList)
					_advLabel.setVisibility(View.VISIBLE);
				else
					_advLabel.setVisibility(View.GONE);
				// Marker ids are 0..n-1 (set in handler), so this checks the marker for the
				// current index; with a single item no markers exist and nothing gets checked.
				_radioGroup.check(position % adapt.getCount());
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		_adv_Gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
				// Debounce: once a click is forwarded, further clicks are dropped for 1000 ms
				// until the timer task sets the flag back.
				if(onGalleryItemClickListener!=null&&allowNextClick){//控制快点
					allowNextClick = false;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							allowNextClick=true;
							// The Timer runs a single task, so cancelling it here ends its
							// background thread.
							timer.cancel();
						}
					}, 1000);
					onGalleryItemClickListener.onItemClick(parent,view,position,id);
					
				}
					
				
			}
		});
	}
	public AdvGalleryView(Context context) {
		this(context, null);
		int sysTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mTouchSlop = (sysTouchSlop > 40) ? sysTouchSlop : 40;
	}
	public void setOnGalleryItemClickListener(OnGalleryItemClickListener listener){
		this.onGalleryItemClickListener=listener;
	}
	public interface OnGalleryItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, final int position, final long id);
	}
	/**
	 * Cleared in onItemClick and set back by the one-second timer task.
	 */
	boolean allowNextClick ;
	{allowNextClick=true;}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			List<ListData> datas = (List<ListData>) msg.obj;
			// A null or empty result (failed fetch, empty cache) leaves the current gallery and
			// markers untouched.
			if (datas == null || datas.size() == 0)
				return;
			// Old markers and captions are removed first so a reload does not keep entries from
			// the previous list.
			_radioGroup.clearCheck();
			_radioGroup.removeAllViews();
			
			_adv_text.clear();
			for (int i = 0; i < datas.size(); i++){
				// Removing at i shifts the next element into i, so i steps back to remove that one
				// too, until only IMAGECOUNT items remain.
				if(i >= IMAGECOUNT){
					datas.remove(i--);
					continue;
				}
				// A single-item list gets no position markers.
				if (datas.size() > 1) {
					RadioButton rb = new RadioButton(context);
					// The id equals the item index, which is what onItemSelected passes to check.
					rb.setId(i);
					rb.setButtonDrawable(R.drawable.adv_gallery_mark_selector);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							20, LayoutParams.MATCH_PARENT);
					rb.setLayoutParams(params);
					rb.setClickable(false);
					_radioGroup.addView(rb);
				}
				// News items use their title; any other entry is cast to AdvList and contributes
				// only its first title.
				if(datas.get(i) instanceof NewsList){
					NewsList news = (NewsList) datas.get(i);
					_adv_text.add(news.getTitle());
				}
				else{
					AdvList adv = (AdvList) datas.get(i);
					_adv_text.add(adv.getTitle().get(0));
				}
			}
			_radioGroup.check(0);
			// Sets the first caption directly; onItemSelected updates it for later selections.
			_advTextView.setText(_adv_text.get(0));
			
			// The adapter gets the trimmed list, so its count matches the _adv_text size that
			// onItemSelected indexes.
			_advGalleryAdapter = new AdvGalleryAdapter(context, datas, _adv_Gallery);
			_adv_Gallery.setAdapter(_advGalleryAdapter);
		}
	};

	/**
	 * Online: fetch, delete the cache rows for these parameters, then save the fresh list. If the
	 * fetch throws, datas stays null and handler ignores it. Offline: the cached rows are used.
	 */
	public void callImagesService(final Map<String, String> galleryParam) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ListData> datas = null;
				if (JJApplication.getInstance().networkIsAvailable()) {
					try{
						datas = mListDataManager.getNetDatas(galleryParam);
						mListDataManager.delete(galleryParam);
						mListDataManager.save(datas);
					}catch(Exception e){
						e.printStackTrace();
					}
				} else {
					datas = mListDataManager.query(galleryParam);
				}
				handler.obtainMessage(0, datas).sendToTarget();
			}
		}).start();
	}

	private float mLastMotionX;
	private float mLastMotionY;

	private final int MOVING_DIRECTION_NONE = 0;
	private final int MOVING_DIRECTION_X = 1;
	private final int MOVING_DIRECTION_Y = 2;
	/**
	 * Locked on the first move past the slop and reset on UP or CANCEL; X is tested first, so a
	 * diagonal move past the slop on both axes counts as horizontal.
	 */
	private int movingDirection;

	private int mTouchSlop;

	private GalleryTouchListener galleryTouchListener;

	public interface GalleryTouchListener {
		boolean allowToHandleEvent(MotionEvent event);
	}

	public void setGalleryTouchListener(GalleryTouchListener galleryTouchListener) {
		this.galleryTouchListener = galleryTouchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		// When the listener rejects an event, nothing reaches the gallery and false is returned.
		if (galleryTouchListener == null || galleryTouchListener.allowToHandleEvent(event)) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Keeps the parent from stealing the gesture until a direction is known.
				getParent().requestDisallowInterceptTouchEvent(true);
				mLastMotionX = x;
				mLastMotionY = y;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				movingDirection = MOVING_DIRECTION_NONE;
				break;

			case MotionEvent.ACTION_MOVE:
				if (movingDirection == MOVING_DIRECTION_NONE && Math.abs(x - mLastMotionX) > mTouchSlop)
					movingDirection = MOVING_DIRECTION_X;
				if (movingDirection == MOVING_DIRECTION_NONE && Math.abs(y - mLastMotionY) > mTouchSlop)
					movingDirection = MOVING_DIRECTION_Y;

				// let the parent take over once the gallery is at an edge or the drag is vertical
				if (movingDirection == MOVING_DIRECTION_X) {
					// Example: on item 0 a finger moving right by more than the slop, or on the
					// last item moving left, hands the gesture back to the parent.
					if ((_adv_Gallery.getSelectedItemPosition() == 0 && (int) (x - mLastMotionX) > mTouchSlop)
							|| (_adv_Gallery.getSelectedItemPosition() == _adv_Gallery.getCount() - 1 && (int) (mLastMotionX - x) > mTouchSlop)) {
						getParent().requestDisallowInterceptTouchEvent(false);
						return _adv_Gallery.onTouchEvent(event);
					}
				} else if (movingDirection == MOVING_DIRECTION_Y) {
					getParent().requestDisallowInterceptTouchEvent(false);
					return _adv_Gallery.onTouchEvent(event);
				}
				break;

			default:
				break;
			}
			handled = _adv_Gallery.onTouchEvent(event);
		}

		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking every event means the gallery only receives touches through onTouchEvent's
		// forwarding.
		return true;
	}

	/**
	 * Runs on the caller's thread with no network access; the cached list must not be null. The
	 * local ad goes in at index 1, so with three cached items the list grows to four and handler
	 * trims the last.
	 */
	public void loadLocal(Map<String, String> galleryParam) {
		List<ListData> datas = mListDataManager.query(galleryParam);
		if (!datas.isEmpty() && getLocalAdvList(context, galleryParam) != null)
			datas.add(1,getLocalAdvList(context, galleryParam));
		handler.obtainMessage(0, datas).sendToTarget();
	}

	/** 用本地保存的广告数据构建广告栏条目；ContentView 也用它 */
	public static AdvList getLocalAdvList(Context context, Map<String, String> galleryParam) {
		AdvList advList=null;
		SharedPreferences preferences =
				context.getSharedPreferences("AdvPreference"+galleryParam.get("advCid")+galleryParam.get("adv_atype"),
			Context.MODE_PRIVATE);
		// Each key holds a comma-joined list; pictures, URLs and titles are matched by index.
		String mpics = preferences.getString("Adv_mpics", "");
		String murls = preferences.getString("Adv_murls", "");
		String titles = preferences.getString("Adv_titles", "");
		// Without pictures or URLs no local ad exists and null is returned.
		if (mpics.equals("") || murls.equals(""))
			return advList;
		advList=new AdvList();
		String[] mpicArray = mpics.split(",");
		String[] murlArray = murls.split(",");
		// The limit of -1 keeps trailing empty titles, so "a,," yields three titles rather than
		// one and stays aligned with the pictures.
		String[] titleArray = titles.split(",", -1);
		List<String> mpicList = new ArrayList<String>();
		List<String> murlList = new ArrayList<String>();
		List<String> titleList = new ArrayList<String>();
		// Indexed by the picture count, so the URL and title lists need at least as many entries.
		for (int i = 0; i < mpicArray.length; i++) {
			mpicList.add(mpicArray[i]);
			murlList.add(murlArray[i]);
			titleList.add(titleArray[i]);
		}
		advList.setMpic(mpicList);
		advList.setmUrl(murlList);
		advList.setTitle(titleList);
		return advList;
	}

	public void setListDataManager(DataManager listDataManager) {
		mListDataManager = listDataManager;
	}
	public AdvGallery get_adv_Gallery() {
		return _adv_Gallery;
	}
}
