package com.talratix.zfq.refreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talratix.zfq.R;
import com.talratix.zfq.utils.DateUtil;

/**
 * 下拉刷新、上拉加载更多的列表：头部 R.layout.pulldown_header，列表 ScrollOverListView，
 * 列表底部 R.layout.pulldown_footer。
 * 头部平时用负的 topMargin 藏在上方，下拉时随手指（一半距离）露出，超过头部高度松手即刷新。
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 底部状态：0 没有更多，1 还有更多，2 加载失败（点击重试），3 正在加载 */
	private static final int FOOTER_NONE = 0;
	/**
	 * These values index FOOTER_TEXTS, and the notify methods pass their state straight through,
	 * so the order must match.
	 */
	private static final int FOOTER_MORE = 1;
	private static final int FOOTER_FAILED = 2;
	private static final int FOOTER_LOADING = 3;
	private static final String[] FOOTER_TEXTS = { "没有更多了", "点击加载更多", "加载失败，点击重试", "正在加载..." };

	protected View mHeaderView;
	protected ScrollOverListView mListView;
	protected boolean mEnablePullDown;

	private ImageView mHeaderArrow;
	private TextView mHeaderText;
	private TextView mHeaderDate;
	private ProgressBar mHeaderLoading;
	private View mFooterView;
	private TextView mFooterText;
	private ProgressBar mFooterLoading;

	private OnPullDownListener mOnPullDownListener;
	private int mHeaderHeight;
	/**
	 * Finger travel since the pull began, in px; never negative.
	 */
	private int mPullDistance;
	private boolean mReadyToRefresh;
	/**
	 * While true, pulls are ignored until notifyDidRefresh hides the header.
	 */
	private boolean mRefreshing;
	private boolean mEnableLoadMore;
	private boolean mEnableAutoFetchMore;
	private int mAutoFetchCount;
	private int mFooterState = FOOTER_NONE;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pulldown_headerview_height);

		// Inflated against this view for its layout params, but added by hand below.
		mHeaderView = inflater.inflate(R.layout.pulldown_header, this, false);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.pulldown_header_arrow);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pulldown_header_text);
		mHeaderDate = (TextView) mHeaderView.findViewById(R.id.pulldown_header_date);
		mHeaderLoading = (ProgressBar) mHeaderView.findViewById(R.id.pulldown_header_loading);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, mHeaderHeight);
		addView(mHeaderView, lp);
		// Starts hidden at topMargin -mHeaderHeight.
		hideHeader();

		mListView = new ScrollOverListView(context);
		mListView.setOnScrollOverListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滚到离末尾不足 mAutoFetchCount 行时自动加载下一页
				if (mEnableAutoFetchMore && mEnableLoadMore && mFooterState == FOOTER_MORE
						&& firstVisibleItem + visibleItemCount >= totalItemCount - mAutoFetchCount)
					loadMore();
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Inflated against the list for list-row params. It appears only once enableLoadMore(true)
		// is called.
		mFooterView = inflater.inflate(R.layout.pulldown_footer, mListView, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while loading or when there is nothing more.
				if (mFooterState == FOOTER_MORE || mFooterState == FOOTER_FAILED)
					loadMore();
			}
		});
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public void enablePullDown(boolean enable) {
		mEnablePullDown = enable;
	}

	/** 显示或去掉列表底部的“更多” */
	public void enableLoadMore(boolean enable) {
		// Guards against adding the footer twice or removing it when absent.
		if (enable == mEnableLoadMore)
			return;
		mEnableLoadMore = enable;
		// Before API 19, ListView accepts footers only before setAdapter, so call this early
		// there.
		if (enable)
			mListView.addFooterView(mFooterView, null, false);
		else
			mListView.removeFooterView(mFooterView);
	}

	/** 滚到离末尾 count 行以内时自动加载更多 */
	public void enableAutoFetchMore(boolean enable, int count) {
		mEnableAutoFetchMore = enable;
		mAutoFetchCount = count;
	}

	/** 显示正在刷新的头部，span 是距上次更新的时间（如“3小时”） */
	public void showRefreshHeader(String span) {
		// Example: span "3小时" shows "上次更新：3小时前".
		mHeaderDate.setText("上次更新：" + span + "前");
		showRefreshing();
	}

	/** 首次加载完成：1 还有更多，0 没有了 */
	public void notifyDidDataLoad(int state) {
		// state indexes FOOTER_TEXTS, so it must be 0 to 3.
		setFooterState(state);
	}

	/** 刷新完成：收起头部；1 还有更多，0 没有了 */
	public void notifyDidRefresh(int state) {
		mHeaderDate.setText("更新于：" + DateUtil.now());
		hideHeader();
		setFooterState(state);
	}

	/** 加载更多完成：1 还有更多，0 没有了（停止加载更多），2 失败（点击重试） */
	public void notifyDidLoadMore(int state) {
		setFooterState(state);
	}

	@Override
	public boolean onMotionMove(int deltaY) {
		// Skips when pull is disabled, a refresh is showing, or a new gesture starts upward.
		// Returning false lets the list scroll.
		if (!mEnablePullDown || mRefreshing || (mPullDistance == 0 && deltaY <= 0))
			return false;
		// Clamped at 0, so pushing back past the start doesn't go negative.
		mPullDistance = Math.max(0, mPullDistance + deltaY);
		int shown = mPullDistance / 2;
		// The header follows half the finger travel. With a 60px header: a 90px pull gives margin
		// -15, 120px gives 0 and is ready, 300px is capped at margin 60.
		setHeaderTopMargin(Math.min(shown, mHeaderHeight * 2) - mHeaderHeight);
		boolean ready = shown >= mHeaderHeight;
		// Only on a change, so the arrow turns once per threshold crossing.
		if (ready != mReadyToRefresh) {
			mReadyToRefresh = ready;
			mHeaderText.setText(ready ? "松开即可刷新" : "下拉可以刷新");
			// 0 to 180 flips the arrow; 180 to 360 turns it back. fillAfter keeps the end angle.
			RotateAnimation rotate = new RotateAnimation(ready ? 0 : 180, ready ? 180 : 360,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(200);
			rotate.setFillAfter(true);
			mHeaderArrow.startAnimation(rotate);
		}
		// true takes the gesture over from the list.
		return true;
	}

	@Override
	public void onMotionUp() {
		// Zero means no pull is under way, as with a tap or normal scroll.
		if (mPullDistance == 0)
			return;
		mPullDistance = 0;
		// With no listener the header simply closes.
		if (mReadyToRefresh && mOnPullDownListener != null) {
			showRefreshing();
			mOnPullDownListener.onRefresh();
		} else {
			hideHeader();
		}
	}

	private void showRefreshing() {
		mRefreshing = true;
		mReadyToRefresh = false;
		setHeaderTopMargin(0);
		// Drops the kept rotation so the arrow starts upright next time.
		mHeaderArrow.clearAnimation();
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderLoading.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新...");
	}

	private void hideHeader() {
		mRefreshing = false;
		mReadyToRefresh = false;
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderArrow.clearAnimation();
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderLoading.setVisibility(View.GONE);
		mHeaderText.setText("下拉可以刷新");
	}

	private void setHeaderTopMargin(int margin) {
		// Changes the existing params; setLayoutParams triggers the relayout.
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = margin;
		mHeaderView.setLayoutParams(lp);
	}

	private void loadMore() {
		if (mOnPullDownListener == null)
			return;
		// LOADING is set before the callback so scrolling or tapping can't start a second load.
		// The listener has to call notifyDidLoadMore to leave it.
		setFooterState(FOOTER_LOADING);
		mOnPullDownListener.onLoadMore();
	}

	private void setFooterState(int state) {
		mFooterState = state;
		// Values outside 0 to 3 throw ArrayIndexOutOfBoundsException.
		mFooterText.setText(FOOTER_TEXTS[state]);
		mFooterLoading.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.GONE);
	}
}
