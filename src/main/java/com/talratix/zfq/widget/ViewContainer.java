/*
 * Builds a tabbed pager: a row of tab labels across the top and a MyViewPager placed below it,
 * where each page added through addContainedView gets a tab at the same list index. A tab click
 * turns the pager by recovering the index from the tab's id. MyOnPageChangeListener works the
 * other way: it restyles the tab labels, records selectedIndex and passes page events on to an
 * OnViewChangeListener. containedViews is shared with the pager adapter, so pages and tabs stay
 * paired only while both lists grow in step. For scrolling tabs, setTabScroll(true) has to run
 * before any page is added, and setEditState needs the edit bar that only setTabScroll creates.
 */
package com.talratix.zfq.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talratix.zfq.R;
import com.talratix.zfq.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewContainer extends RelativeLayout {
	ImageView addChannel;
	Context context;
	TextView done;
	SmoothHorizontalScrollView hScrollView;
	LinearLayout tabll_inside;
	LinearLayout tabll_outside;
	RelativeLayout tabll_editting;
	MyViewPager myViewPager;
	private List<View> containedViews;
	private List<View> tabViews;
	MyViewPager.TurnPageListener turnPageListener;
	/**
	 * Changed only by onPageSelected; starts at 0, the pager's first item.
	 */
	int selectedIndex;
	/**
	 * Width in dp of each tab in scroll mode, also used as an offset by scrollTab2Center.
	 */
	int TabWidth = 80;
	/**
	 * Pixel width used to find the screen centre; it stays at 480 until setTabScroll reads the
	 * real width from DensityUtil.
	 */
	int screenWidth = 480;
	/**
	 * Set by setTabScroll; it decides where new tabs are placed and whether a page change scrolls
	 * the strip.
	 */
	private boolean isTabScroll = false;

	public ViewContainer(Context context) {
		super(context);
		init(context);
	}

	public ViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LinearLayout getTabll_outside() {
		return tabll_outside;
	}

	private void init(Context context) {
		this.context = context;
		tabViews = new ArrayList<View>();
		tabll_outside = new LinearLayout(context);
		// The strip needs an id so the pager can be placed with a BELOW rule against it.
		tabll_outside.setId(186638);
		tabll_outside.setOrientation(LinearLayout.HORIZONTAL);
		tabll_outside.setBackgroundColor(Color.WHITE);

		LayoutParams tabparams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabparams.addRule(ALIGN_PARENT_TOP);
		super.addView(tabll_outside, tabparams);

		containedViews = new ArrayList<View>();
		myViewPager = new MyViewPager(context);
		myViewPager.setPersistentDrawingCache(MyViewPager.PERSISTENT_ANIMATION_CACHE);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		params.addRule(RelativeLayout.BELOW, tabll_outside.getId());

		myViewPager.setLayoutParams(params);

		// The adapter keeps the same list object as containedViews, so pages appended later change
		// its count without building a new adapter.
		MyPagerAdapter mpAdapter = new MyPagerAdapter(containedViews);
		myViewPager.setAdapter(mpAdapter);
		myViewPager.setCurrentItem(0);
		MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();
		myViewPager.setOnPageChangeListener(myOnPageChangeListener);
		super.addView(myViewPager);
	}

	public MyViewPager getMyViewPager() {
		return myViewPager;
	}

	public View getContainedView(int index) {
		return containedViews.get(index);
	}

	public View getSelectedContainedView() {
		// Throws IndexOutOfBoundsException from the list when no page has been added yet.
		return containedViews.get(selectedIndex);
	}

	public int getContainerSize() {
		return containedViews.size();
	}

	public void setCurrentItem(int index) {
		myViewPager.setCurrentItem(index);
	}

	private OnViewChangeListener onViewChangeListener;

	public interface OnViewChangeListener {
		void onViewSelected(int selectIndex);

		void onViewScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onViewScrollStateChanged(int scrollState);
	}

	public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener) {
		this.onViewChangeListener = onViewChangeListener;
	}

	/**
	 * A tab is built only when tabTagView is null, the only case the public overload produces.
	 * Tabs share the row equally through zero width and weight 1, each 40dp high.
	 */
	private void addContainedView(View containedView, View tabTagView,
			String tabName) {
		containedViews.add(containedView);

		LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(0,
				DensityUtil.dip2px(40));
		tagParams.weight = 1;

		if (tabTagView == null) {
			View view = createTabTag(tabName);
			tabll_outside.addView(view, tagParams);
			tabViews.add(view);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tab ids are index + 200, so the third tab, id 202, maps back to page 2.
					int index = v.getId() - 200;
					myViewPager.setCurrentItem(index);

				}
			});
		}
	}

	private void scrollTab2Center(View v) {
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// Scrolls so the tab sits near the middle of the screen. With screenWidth 480, density 1
		// and a tab at window x 300, the scroll is 300 + 80 - 240 = 140 pixels.
		hScrollView.smoothScrollBy1(location[0] + DensityUtil.dip2px(TabWidth) - screenWidth / 2, 0);
	}

	private void addScrollContainedView(View containedView, String tabName) {
		containedViews.add(containedView);

		// In scroll mode every tab has a fixed TabWidth, so the row can grow wider than the screen
		// and scroll.
		LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(TabWidth), DensityUtil.dip2px(40));

		View tabTagView = createTabTag(tabName);
		tabll_inside.addView(tabTagView, tagParams);
		tabViews.add(tabTagView);
		tabTagView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = v.getId() - 200;
				myViewPager.setCurrentItem(index);
				// Clicking centres the tab at once; onPageSelected centres it again when the page
				// actually changes.
				scrollTab2Center(v);

			}
		});
	}

	public void addContainedView(View containedView, String tabName) {
		if (isTabScroll) {
			addScrollContainedView(containedView, tabName);
		} else {
			addContainedView(containedView, null, tabName);
		}
	}

	private View createTabTag(String name) {
		RelativeLayout tabTag = new RelativeLayout(context);
		tabTag.setPadding(DensityUtil.dip2px(3), 0, DensityUtil.dip2px(3), 0);
		tabTag.setBackgroundResource(R.drawable.transparent);
		tabTag.setGravity(Gravity.CENTER);
		// Ids are taken from tabViews.size() before the new tab is appended, so they equal the
		// tab's coming index plus 200 for the tab and plus 500 for its label. The click handlers
		// and onPageSelected depend on this pairing.
		tabTag.setId(tabViews.size() + 200);

		TextView view = new TextView(context);
		view.setId(tabViews.size() + 500);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(relativeParams);
		// The first tab starts styled as selected because the pager opens on item 0.
		if(tabViews.size() == 0){
			view.setBackgroundResource(R.drawable.daohangxuanzhong);
			view.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			view.setTextColor(context.getResources().getColor(R.color.daohang_text_color));
		}
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		view.setGravity(Gravity.CENTER);
		view.setPadding(DensityUtil.dip2px(2), 0, DensityUtil.dip2px(2), 0);
		view.setText(name);

		tabTag.addView(view);
		return tabTag;
	}

	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the page view that instantiateItem handed out as its key.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((MyViewPager) container).removeView((View) object);// 删除页卡
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		/**
		 * Inserts the page at child index 0 and returns the view itself as the key, which
		 * isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((MyViewPager) container).addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * POSITION_NONE makes the pager treat every existing page as removed on a data change, so
		 * all pages are rebuilt from the list.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		/**
		 * Every tab is restyled, not just the old and new ones, so only the tab at index keeps the
		 * highlight. Each label is found by id i + 500 inside tab i.
		 */
		@Override
		public void onPageSelected(int index) {
			for (int i = 0; i < tabViews.size(); i++) {
				TextView textView = (TextView) tabViews.get(i).findViewById(
						i + 500);
				if (index == i) {
					textView.setBackgroundResource(R.drawable.daohangxuanzhong);
					textView.setTextColor(context.getResources().getColor(R.color.white));
				} else {
					textView.setBackgroundColor(Color.TRANSPARENT);
					textView.setTextColor(context.getResources().getColor(R.color.daohang_text_color));
				}
			}
			// In scroll mode a swipe also moves the strip so the chosen tab is centred.
			if (isTabScroll)
				scrollTab2Center(tabViews.get(index));
			selectedIndex = index;
			if (onViewChangeListener != null) {
				onViewChangeListener.onViewSelected(index);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (onViewChangeListener != null) {
				onViewChangeListener.onViewScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int scrollState) {
			// Copies the state into the pager's mScrollState field before telling the listener.
			myViewPager.mScrollState = scrollState;
			if (onViewChangeListener != null) {
				onViewChangeListener.onViewScrollStateChanged(scrollState);
			}
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public MyViewPager.TurnPageListener getTurnPageListener() {
		return turnPageListener;
	}

	public void setTurnPageListener(MyViewPager.TurnPageListener turnPageListener) {
		this.turnPageListener = turnPageListener;
		// The listener is kept here for the getter and also handed to the pager, which is what
		// uses it.
		myViewPager.setTurnPageListener(turnPageListener);
	}

	/**
	 * Null until setTabScroll has run.
	 */
	public TextView getDoneTv() {
		return done;
	}

	/**
	 * 设置tab是否可滚动
	 */
	public void setTabScroll(boolean b) {
		// Builds a fresh edit bar on each call. It is aligned to the top, over the tab strip, and
		// stays GONE until setEditState(true).
		tabll_editting = new RelativeLayout(context);
		tabll_editting.setId(186683);
		tabll_editting.setBackgroundColor(Color.WHITE);
		tabll_editting.setPadding(25, 0, 25, 0);
		LayoutParams tabparams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabparams.addRule(ALIGN_PARENT_TOP);

		TextView editting = new TextView(context);
		editting.setBackgroundColor(Color.TRANSPARENT);
		editting.setText("排序或删除栏目");
		editting.setTextColor(Color.GRAY);
		editting.setTextSize(18);
		editting.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams tagParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				DensityUtil.dip2px(40));
		tagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tabll_editting.addView(editting, tagParams);

		done = new TextView(context);
		done.setBackgroundColor(Color.TRANSPARENT);
		done.setText("完成");
		done.setTextColor(Color.BLUE);
		done.setTextSize(18);
		done.setGravity(Gravity.CENTER_VERTICAL);

		tagParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				DensityUtil.dip2px(40));
		tagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tabll_editting.addView(done, tagParams);

		super.addView(tabll_editting, tabparams);
		tabll_editting.setVisibility(GONE);

		isTabScroll = b;
		// Replaces the 480 default so scrollTab2Center centres against the real screen width.
		screenWidth = DensityUtil.screenWidth(context);
		// The null check stops the scrolling strip from being built a second time when
		// setTabScroll(true) is called again.
		if (b && hScrollView == null) {
			ImageView left = new ImageView(context);
			left.setImageResource(R.drawable.btn_add_channel_left);
			left.setPadding(0, 0, 0, 0);

			FrameLayout fl = new FrameLayout(context);

			fl.addView(left, new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

			ImageView right = new ImageView(context);
			right.setImageResource(R.drawable.btn_add_channel_right);
			right.setPadding(0, 0, 0, 0);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.RIGHT;
			fl.addView(right, lp);

			// The scroll view is added after the two edge images, so the FrameLayout draws it on
			// top of them.
			hScrollView = new SmoothHorizontalScrollView(context);
			hScrollView.setHorizontalScrollBarEnabled(false);

			tabll_inside = new LinearLayout(context);
			hScrollView.addView(tabll_inside, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			fl.addView(hScrollView, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			addChannel = new ImageView(context);
			// addChannel needs an id so the frame can be laid out LEFT_OF it, leaving the button
			// at the right edge.
			addChannel.setId(3434);
			addChannel.setBackgroundResource(R.drawable.btn_add_channel);

			RelativeLayout relative = new RelativeLayout(context);
			LayoutParams rparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rparams.addRule(CENTER_VERTICAL);
			rparams.addRule(ALIGN_PARENT_LEFT);
			rparams.addRule(LEFT_OF, addChannel.getId());
			relative.addView(fl, rparams);
			LayoutParams addChannelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			addChannelParams.addRule(ALIGN_PARENT_RIGHT);
			addChannelParams.addRule(CENTER_VERTICAL);
			relative.addView(addChannel, addChannelParams);
			// In scroll mode tabll_outside holds only this row; the tabs themselves go into
			// tabll_inside.
			tabll_outside.addView(relative, tabparams);
		}
	}

	/**
	 * 进入编辑状态或退出编辑状态
	 */
	public void setEditState(boolean b) {
		// Uses tabll_editting, which exists only after setTabScroll.
		if (b) {
			// INVISIBLE rather than GONE keeps the strip's space, so the pager laid out below it
			// does not move while the edit bar covers it.
			tabll_outside.setVisibility(INVISIBLE);
			tabll_editting.setVisibility(VISIBLE);
		} else {
			// Leaving edit mode empties pages and tabs so the caller can add them again in the new
			// order, which also resets the index-based ids. The adapter is not notified here.
			// The tabs sit in tabll_inside in scroll mode and in tabll_outside otherwise.
			containedViews.clear();
			(isTabScroll ? tabll_inside : tabll_outside).removeAllViews();
			tabViews.clear();
			tabll_outside.setVisibility(VISIBLE);
			tabll_editting.setVisibility(GONE);
		}
	}

	/**
	 * Null unless setTabScroll(true) has run, and the same holds for getAddChannelButton.
	 */
	public HorizontalScrollView getHScrollView() {
		return hScrollView;
	}

	public ImageView getAddChannelButton() {
		return addChannel;
	}
}
