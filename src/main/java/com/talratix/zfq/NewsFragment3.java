/*
 * Shows one news channel as a page inside a ViewContainer pager: a pull-to-refresh list with a
 * gallery header above it, and the gallery advances by itself every five seconds. onCreateView
 * keeps one inflated root view across view recreations, and InitMyViewPager builds the page once
 * through makeNewsView, which gives the list and the gallery the same data manager and channel id.
 * The showNextHeader flag and the Timer are shared by the touch listeners, the timer task and the
 * changeHeader Handler. A touch on the pager or the gallery stops the rotation, and lifting the
 * finger starts a new timer. onPause stops the rotation, and onDestroy calls updateLastTime and
 * closeDB on every page.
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

public class NewsFragment3 extends Fragment {
    /**
     * Kept across onCreateView calls, so the inflated hierarchy and the ContentViews in
     * contentViews outlive a recreated fragment view.
     */
    private View rootView;
    private Context mContext;
    private ViewContainer container;
    private MyViewPager mPager;
    List<ContentView> contentViews = new ArrayList<ContentView>();

    private Timer timer;
    private int pageIndex;
    private boolean showNextHeader = true;
    private boolean firstonCreate = true;
    PopupWindow window;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A reused root view must be removed from its old parent first, because Android throws
        // IllegalStateException when a view that already has a parent is added to another one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.main_news, null);
            this.container = (ViewContainer) rootView.findViewById(R.id.main_news_views);
        }

        // InitMyViewPager clears firstonCreate at its end, so a later view recreation does not
        // build the page a second time or append another entry to contentViews.
        if (firstonCreate)
            InitMyViewPager();

        return rootView;
    }

    protected static final ListAdapter MyUnSelectedAdapter = null;

    private void InitMyViewPager() {
        mPager = container.getMyViewPager();
        // Any touch on the pager cancels the rotation timer, and ACTION_UP or ACTION_CANCEL starts
        // a new one; returning false lets the pager still handle the touch itself.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showNextHeader = false;
                timer.cancel();
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    showNextHeader = true;
                    startTimer();
                }
                return false;
            }
        });
        mPager.setViewPageTouchListener(new MyViewPager.ViewPageTouchListener() {
            @Override
            public boolean canBeDraggedReverse(MotionEvent ev) {
                boolean result = false;
                View gallery = container.getSelectedContainedView().findViewWithTag("gallery");
                if (!DensityUtil.isTouchInView(ev, gallery)) {
                    View hScrollView = container.getHScrollView();
                    if (hScrollView == null || !DensityUtil.isTouchInView(ev, hScrollView)) {
                        result = true;
                    }
                }
                return result;
            }

            @Override
            public boolean disallowInterceptInScrolling(MotionEvent ev) {
                boolean result = true;
                View gallery = container.getSelectedContainedView().findViewWithTag("gallery");
                if (!DensityUtil.isTouchInView(ev, gallery)) {
                    View hScrollView = container.getHScrollView();
                    if (hScrollView == null || !DensityUtil.isTouchInView(ev, hScrollView)) {
                        result = false;
                    }
                }
                return result;
            }
        });
        // 禁止tab滚动
        container.setTabScroll(false);
        // 创建一个新闻视图
        View v = makeNewsView("2");
        // 将新闻视图加入容器
        container.addContainedView(v, "公告");
        // Notifying the adapter after adding the view is what makes the pager show the new page.
        mPager.getAdapter().notifyDataSetChanged();
        // 设置切换的监听事件
        container.setOnViewChangeListener(onViewChangeListener);
        container.setTurnPageListener(turnPageListener);

        if (firstonCreate) {
            // 设置初始化显示的pageIndext
            pageIndex = 0;
            // Index 0 exists only because makeNewsView appended its ContentView to contentViews
            // just above.
            contentViews.get(0).firstRefresh();
            contentViews.get(0).getListDataAdapter().setAnimationStart(true);
            setMovableByPageIndex();

            startTimer();
        }

        // The outer tab strip is hidden, and tab scrolling is disabled above.
        container.getTabll_outside().setVisibility(View.GONE);

        firstonCreate = false;
    }

    /**
     * A new Timer is created each time because a cancelled java.util.Timer cannot be scheduled
     * again. The task first runs after 5000 ms and then every 5000 ms on the timer's own thread.
     * It only sends a message, so the gallery is moved on the Handler's thread.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (showNextHeader)
                    changeHeader.sendMessage(new Message());
            }
        }, 5000, 5000);
    }

    /**
     * The Handler is bound to the looper of the thread that constructs the fragment. It checks
     * showNextHeader again, because a message can still be queued after the rotation was stopped.
     */
    Handler changeHeader = new Handler() {
        // Keeps the direction between messages, so the gallery bounces back and forth. For
        // example, with 3 items the positions run 0→1→2; at 2 (>= count-1) right turns false and
        // the positions run 2→1→0; at 0 it turns true again.
        boolean right = true;

        @Override
        public void handleMessage(Message msg) {
            if (showNextHeader) {
                AdvGalleryView gallery = (AdvGalleryView) container.getSelectedContainedView().findViewWithTag("gallery");
                if (gallery._adv_Gallery.getSelectedItemPosition() >= gallery._adv_Gallery.getCount() - 1)
                    right = false;
                else if (gallery._adv_Gallery.getSelectedItemPosition() <= 0)
                    right = true;

                // Sending a DPAD key to the Gallery moves it by one item, the same way key
                // navigation would.
                if (right)
                    gallery._adv_Gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                else
                    gallery._adv_Gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            }
        }
    };

    /**
     * Builds one channel page. The list's data manager is set before the gallery is handed that
     * same manager, and the gallery is added as a list header before the list adapter is set.
     */
    private View makeNewsView(String channelid) {
        ContentView contentView = new ContentView(mContext, channelid);

        final AdvGalleryView galleryView = new AdvGalleryView(mContext);
        galleryView.setTag("gallery");

        // Works like the pager's touch listener, but returns true so the gallery always gets to
        // handle the event.
        galleryView.setGalleryTouchListener(new AdvGalleryView.GalleryTouchListener() {
            @Override
            public boolean allowToHandleEvent(MotionEvent event) {
                showNextHeader = false;
                timer.cancel();
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    showNextHeader = true;
                    startTimer();
                }
                return true;
            }
        });

        contentView.setListDataManager("com.talratix.zfq.dataManager.NewsDataManager");
        galleryView.setListDataManager(contentView.getListDataManager());

        galleryView.setOnGalleryItemClickListener(new AdvGalleryView.OnGalleryItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // A gallery item is either a NewsList, which opens NewsDetailActivity with its id
                // and modify time, or else it is cast to AdvList, and the first entry of its URL
                // list is parsed as an integer id for AdvDetailActivity.
                if (parent.getAdapter().getItem(position) instanceof NewsList) {
                    NewsList news = (NewsList) parent.getAdapter().getItem(position);
                    intent.setClass(mContext, NewsDetailActivity.class);
                    intent.putExtra(mContext.getString(R.string.id), news.getId());
                    intent.putExtra("modifytime", news.getModifytime());
                } else {
                    AdvList adv = (AdvList) parent.getAdapter().getItem(position);
                    intent.setClass(mContext, AdvDetailActivity.class);
                    intent.putExtra(mContext.getString(R.string.id), Integer.valueOf(adv.getmUrl().get(0)));
                }
                mContext.startActivity(intent);
            }
        });

        contentView.addListHeaderView(galleryView);
        contentView.setListDataAdapter("com.talratix.zfq.adapter.NewsListAdapter");
        NewsListAdapter listDataAdapter = (NewsListAdapter) contentView.getListDataAdapter();

        contentView.setItemClickListener(new ContentView.ItemClickListener() {
            @Override
            public void onItemClick(ListData data) {
                NewsList newsItem = (NewsList) data;
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                intent.putExtra(mContext.getString(R.string.id), newsItem.getId());
                intent.putExtra("modifytime", newsItem.getModifytime());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        // A final copy is needed because the anonymous listener below captures it.
        final String galleryChannelid = channelid;
        // All three callbacks request gallery images with the same parameters: this channel,
        // atype3 and a page size of 3. upRefresh and load call the image service, while loadLocal
        // reads the stored data.
        contentView.setUpRefreshListener(new ContentView.UpRefreshListener() {
            @Override
            public void upRefresh() {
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

        // The list's own parameters use the key "natype" with the same atype3 value that the
        // gallery sends as "atype".
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("channelid", channelid);
        paramMap.put("natype", getString(R.string.atype3));
        contentView.setParamMap(paramMap);
        contentView.loadLocal();
        contentView.showHeader();

        // Pages are appended in creation order, so an index into contentViews matches the page
        // position that onViewSelected and turnPageListener use.
        contentViews.add(contentView);
        return contentView;
    }

    public void setMovableByPageIndex() {
    }

    @Override
    public void onResume() {
        setMovableByPageIndex();
        super.onResume();
    }

    @Override
    public void onPause() {
        // timer stays null until InitMyViewPager has run. Clearing showNextHeader makes the
        // Handler ignore any message that is already queued.
        if (timer != null) {
            showNextHeader = false;
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Calls updateLastTime and then closeDB on every created page.
        for (ContentView v : contentViews) {
            v.updateLastTime();
            v.closeDB();
        }
        super.onDestroy();
    }

    /**
     * ViewPager切换监听方法、
     *
     */
    public class MyOnViewChangeListener implements ViewContainer.OnViewChangeListener {
        @Override
        public void onViewScrollStateChanged(int state) {
        }

        @Override
        public void onViewScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onViewSelected(int position) {
            // Refreshes the selected page, then turns off list animation on every page and turns
            // it back on for the selected page only.
            pageIndex = position;

            contentViews.get(position).showHeader();
            contentViews.get(position).firstRefresh();
            for (int i = 0; i < contentViews.size(); i++) {
                contentViews.get(i).getListDataAdapter().setAnimationStart(false);
            }
            contentViews.get(position).getListDataAdapter().setAnimationStart(true);
            setMovableByPageIndex();
        }
    }

    private MyOnViewChangeListener onViewChangeListener = new MyOnViewChangeListener();

    /**
     * 翻页监听
     */
    private MyViewPager.TurnPageListener turnPageListener = new MyViewPager.TurnPageListener() {
        @Override
        public void turnPage(int direct) {
            // direct is added to the current page index. For example, pageIndex 0 with direct 1
            // gives 1; with a single page that is out of range, so no header is shown.
            final int index = pageIndex + direct;
            if (index >= 0 && index < contentViews.size()) {
                contentViews.get(index).showHeader();
            }
        }
    };
}
