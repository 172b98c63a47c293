/*
 * Shows a paged list of ListData as a pull-down view, backed by a local cache table and a network
 * source. Both sources come through the DataManager and ListDataAdapter, which are built by
 * reflection from class names. loadLocal fills the list from the cache, and firstRefresh or the
 * pull and load-more gestures pick a state and call loadData. loadData puts page parameters into
 * mParamMap and starts runGetDataThread, which runs getListData off the UI thread and sends the
 * result or exception to mHandler. The handler applies the data to the adapter and cache according
 * to the state recorded for that request. mDatas, mPage and the state fields are shared by these
 * steps.
 */
package com.talratix.zfq.refreshListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonSyntaxException;
import com.talratix.zfq.JJApplication;
import com.talratix.zfq.R;
import com.talratix.zfq.adapter.ListDataAdapter;
import com.talratix.zfq.dataManager.DataManager;
import com.talratix.zfq.entity.AdvList;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.utils.DateUtil;
import com.talratix.zfq.utils.SynRequestHandler;
import com.talratix.zfq.widget.AdvGalleryView;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * setListDataManager and setListDataAdapter must succeed before loadLocal, firstRefresh, a gesture
 * or a click reaches the data paths, because those paths dereference mListDataManager and
 * mListDataAdapter without null checks.
 */
@SuppressLint("HandlerLeak")
public class ContentView extends PullDownView {
    private ImageView mBadNetButton;
    private LinearLayout mProgressBar;
    private ItemClickListener mItemClickListener;
    private ItemLongClickListener mItemLongClickListener;
    /**
     * Serves as the network request parameters and as the key for cache queries and deletes;
     * loadData adds the "p" and "pageSize" entries, and a null map is replaced by an empty one
     * before use.
     */
    private Map<String, String> mParamMap;
    private DataManager mListDataManager;
    /**
     * When false, fetched pages are never written to the cache, cached read flags are not copied,
     * and an offline fetch returns an empty list.
     */
    private boolean mIsCache = true;
    private boolean mNeedMarkRead = true;
    private ListDataAdapter mListDataAdapter;
    /**
     * Starts as the list handed to the adapter's constructor, but each successful response
     * replaces it with the newly fetched list, so after load-more it holds only the last page.
     */
    protected List<ListData> mDatas = new ArrayList<>();
    private String mTag;
    /**
     * Shared by every instance and read when the class is loaded, so JJApplication must already
     * exist; it maps each view's tag to its last update time.
     */
    private static SharedPreferences sharedPreferences = JJApplication.getInstance().getSharedPreferences("lastUpdateTime", Context.MODE_PRIVATE);
    private final String PAGE = "p";
    private final String PAGESIZE = "pageSize";
    private int mPage;
    /**
     * Besides setting the pageSize parameter, this is the threshold for "has more": a page with
     * fewer rows than this ends paging.
     */
    private int mPageSize;
    /**
     * The three request kinds; loadData reads mState to choose the page parameter, and the handler
     * reads its own copy to decide how to apply the result.
     */
    public static final int STATE_LOAD = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_MORE = 2;
    Context mContext;

    //防止连续点击：点击后1秒内不再响应
    boolean allowNextClick = true;

    private int mState = STATE_LOAD;

    /**
     * Time of the last successful load or refresh, compared by showHeader to decide whether cached
     * data is stale and persisted under mTag by updateLastTime.
     */
    private String latestdateString;

    /**
     * Unlike the public constructors, this one leaves latestdateString null.
     */
    private ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI(context, true, true, true);
        mPage = 1;
        mPageSize = Integer.parseInt(context.getString(R.string.page_size));
    }

    public ContentView(Context context, boolean refresh, boolean more, boolean badNet) {
        super(context);
        // Page size comes from a string resource, so a non-numeric resource value makes
        // Integer.parseInt throw here.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        setBackgroundColor(getResources().getColor(R.color.bg_color));
        mPage = 1;
        initUI(context, refresh, more, badNet);
        mPageSize = Integer.parseInt(context.getString(R.string.page_size));
        latestdateString = DateUtil.now();
        mContext = context;
    }

    /**
     * @param context The view's present context.
     * @param tag     The tag for distinguishing the last refresh time.
     */
    public ContentView(Context context, String tag) {
        // A tag seen for the first time starts with yesterday's date, so its cached data can count
        // as stale on the first showHeader.
        this(context, true, true);
        mTag = tag;
        latestdateString = sharedPreferences.getString(tag, DateUtil.yesterDay());
    }

    public ContentView(Context context) {
        this(context, true, true);
    }

    public ContentView(Context context, boolean refresh, boolean more) {
        this(context, refresh, more, true);
    }

    public interface ItemClickListener {
        public void onItemClick(ListData data);
    }

    public interface ItemLongClickListener {
        public void onItemLongClick(ListData data);
    }

    /**
     * Runs on the UI thread with the list or exception sent by runGetDataThread; the state it
     * switches on is the one that thread set, not the current mState.
     */
    SynRequestHandler mHandler = new SynRequestHandler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleResponse(Object res) {
            List<ListData> datas = (List<ListData>) res;
            switch (getState()) {
                case STATE_LOAD:
                    if (datas != null && !datas.isEmpty()) {
                        mListDataAdapter.clear();
                        // The cache rows for this parameter map are replaced only when the fetched
                        // list differs from the one on screen, so an unchanged result causes no
                        // database writes.
                        if (mIsCache && !datas.equals(mDatas)) {
                            mListDataManager.delete(mParamMap);
                            mListDataManager.save(datas);
                        }
                        mDatas = datas;
                        mListDataAdapter.AddMoreData(mDatas);
                        // With a page size of 20, a first page of 15 rows passes 0 so load-more
                        // stays off, while 20 rows pass 1 and allow page 2.
                        notifyDidDataLoad(mDatas.size() < mPageSize ? 0 : 1);

                        if (mProgressBar != null)
                            mProgressBar.setVisibility(View.GONE);//有就隐藏
                        setContentVisibility(View.VISIBLE);
                    } else {
                        // An empty or null first load hides the list and shows the no-result image
                        // in place of the network image.
                        loadErrorHintCallback(R.drawable.no_result);
                    }
                    latestdateString = DateUtil.now();
                    break;
                case STATE_REFRESH:
                    // An empty refresh keeps the current list and page and only closes the header.
                    if (!datas.isEmpty())  //有数据才会去刷新
                    {
                        if (mIsCache && !datas.equals(mDatas)) {
                            mListDataManager.delete(mParamMap);
                            mListDataManager.save(datas);
                        }
                        mDatas = datas;
                        // A new first page resets paging, so the next load-more asks for page 2.
                        mPage = 1;
                        mListDataAdapter.clear();
                        mListDataAdapter.AddMoreData(mDatas);
                        notifyDidRefresh(1);

                        if (mProgressBar != null)
                            mProgressBar.setVisibility(View.GONE);//有就隐藏
                        setContentVisibility(View.VISIBLE);
                    } else
                        notifyDidRefresh(1);
                    latestdateString = DateUtil.now();

                    break;
                case STATE_MORE:
                    if (!datas.isEmpty()) {
                        // New rows are appended to the adapter, while mDatas now holds only this
                        // page.
                        mDatas = datas;
                        mListDataAdapter.AddMoreData(mDatas);
                        // A full page passes 1 to keep load-more on; a shorter page passes 0 and
                        // ends paging.
                        notifyDidLoadMore(mDatas.size() >= mPageSize ? 1 : 0);
                    } else {
                        notifyDidLoadMore(0);
                    }
                    break;
            }
        }

        /*当返回的数据有误或为空的时候，隐藏列表并显示提示图片*/
        @Override
        public void loadErrorHintCallback(int errorCode) {
            // Clicking the image shown here calls firstRefresh, which retries the load.
            setContentVisibility(View.GONE);
            if (mBadNetButton != null) {
                mBadNetButton.setBackgroundResource(errorCode);
                mBadNetButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void showRefreshErrorHint(int errorCode) {
            // A failed refresh only closes the header; the list and page stay as they were.
            notifyDidRefresh(1);
        }

        @Override
        protected void showMoreErrorHint(int errorCode) {
            // Code 2 is passed to notifyDidLoadMore only for a failed load-more, unlike 0 and 1
            // used on success; the page is handed back so the retry asks for it again.
            mPage--;
            notifyDidLoadMore(2);
        }
    };

    PullDownView mPullDownView;

    private boolean needRefresh = true;

    /**
     * 可以重写此方法来加载本地数据。
     */
    public void loadLocal() {
        // Shows cached rows right away, before any network request; an empty cache shows the
        // progress bar instead.
        if (mParamMap == null)
            mParamMap = new HashMap<String, String>();

        // This clears the list object mDatas points to, which before any load is the list given to
        // the adapter.
        mDatas.clear();
        // The "HuodongList" tag never reads from the cache, so it always takes the progress-bar
        // branch.
        if (!"HuodongList".equals(mTag))
            mDatas = mListDataManager.query(mParamMap); //按mParamMap查数据库

        if (upRefreshListener != null)
            upRefreshListener.loadLocal();

        /*如果缓存数据不为空，那就显示本地数据*/
        if (!mDatas.isEmpty()) {
            if (AdvGalleryView.getLocalAdvList(mContext, mParamMap) != null)
                mDatas.add(Math.min(2, mDatas.size()), AdvGalleryView.getLocalAdvList(mContext, mParamMap));//广告数据,插入第三项
            mListDataAdapter.clear();                   //清空所有list里的数据
            mListDataAdapter.AddMoreData(mDatas);       //添加本地数据
            // Like a first load: a cache shorter than a page offers no more, so the list does
            // not start fetching page 2 while the refresh of page 1 is still running.
            notifyDidDataLoad(mDatas.size() < mPageSize ? 0 : 1);
            // mProgressBar and mBadNetButton are null when the view was built with badNet false.
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);
            setContentVisibility(View.VISIBLE);
        } else {
            // Nothing cached yet, so the list is hidden and the spinner waits for the first
            // network load.
            setContentVisibility(View.GONE);
            if (mProgressBar != null)
                getProgressBar().setVisibility(View.VISIBLE);
            if (mBadNetButton != null)
                getBadNetButton().setVisibility(View.GONE);
        }
    }

    public void preProgress() {
        // Same visibility as an empty cache: spinner shown, list and error image hidden; a view
        // without them only hides the list.
        setContentVisibility(View.GONE);
        if (mProgressBar != null)
            getProgressBar().setVisibility(View.VISIBLE);
        if (mBadNetButton != null)
            getBadNetButton().setVisibility(View.GONE);
    }

    public void showHeader() {
        // Data older than DateUtil.outTime allows is refreshed only if some rows are shown and
        // pull-down is enabled; a stale but empty list leaves needRefresh unchanged.
        if (!mDatas.isEmpty() && DateUtil.outTime(latestdateString) && mEnablePullDown)
            /*缓存里有数据，并且数据太老*/ {
            showRefreshHeader(DateUtil.beforeTimeSpan(latestdateString));
            mListView.setSelection(0);//跳到列表头
            needRefresh = true;//只会刷新一次,所以需要记录这次到底刷新了没
        } else if (!DateUtil.outTime(latestdateString)) {
            needRefresh = false;//没有刷新,不会马上再刷新
        }
    }

    /**
     * 在onResume中调用此方法，如果这个页面之前没有刷新过，那就刷新，如果之前已经刷新了，那就算了
     * 此方法与showHeader()方法用其中一个
     */
    public void firstRefresh() {
        // A skip is used only once: the flag is set back to true, so the following call will load.
        if (!needRefresh) {
            needRefresh = true;//刷新状态记录
        } else {
            // Whether anything is shown decides between a full-screen first load and a header
            // refresh that keeps the current rows visible.
            if (mDatas.isEmpty())                   //没数据,显示加载进度并按首次加载取数据
            {
                if (mBadNetButton != null)
                    mBadNetButton.setVisibility(View.GONE);
                if (mProgressBar != null)
                    mProgressBar.setVisibility(View.VISIBLE);
                setContentVisibility(View.GONE);
                mState = STATE_LOAD;
            } else
                mState = STATE_REFRESH;

            loadData();//准备取服务器数据
        }
    }

    /**
     * 删除一条数据，删除缓存表，删除缓存中的list条目
     */
    public boolean deleteListData(ListData data) {
        // Removes the row from both lists, then deletes its cache row by id and returns the
        // manager's result.
        mDatas.remove(data);
        // After a load mDatas is no longer the list the adapter holds.
        mListDataAdapter.GetData().remove(data);
        mListDataAdapter.notifyDataSetChanged();
        return mListDataManager.delete(data.getId());
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        mItemLongClickListener = listener;

        // Passing null stores null but leaves any earlier ListView long-click listener installed.
        if (mItemLongClickListener != null) {
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    ListData data = (ListData) parent.getAdapter()
                            .getItem(position);
                    mItemLongClickListener.onItemLongClick(data);
                    // Consumed, so the finger's release does not also run the item click.
                    return true;
                }
            });
        }
    }

    private void initUI(Context context, boolean pullDown, boolean hasLoadMore, boolean showBadnet) {
        // With showBadnet false, mBadNetButton and mProgressBar stay null, which is why every
        // later use checks them.
        if (showBadnet) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            mBadNetButton = new ImageView(context);
            mBadNetButton.setLayoutParams(params);
            mBadNetButton.setBackgroundResource(R.drawable.bad_net);
            mBadNetButton.setVisibility(View.GONE);
            addView(mBadNetButton);
            mBadNetButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    firstRefresh();
                }
            });
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Added after the error image and both fill the parent; which one shows is set by
            // visibility only.
            mProgressBar = (LinearLayout) inflater.inflate(R.layout.loadingbar, null);
            addView(mProgressBar, params);
        }

        enablePullDown(pullDown);
        enableLoadMore(hasLoadMore);
        enableAutoFetchMore(hasLoadMore, 4);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // With header views the ListView's adapter is wrapped, so a header position can
                // yield null data, which skips marking read but still reaches the listener.
                ListData data = (ListData) parent.getAdapter().getItem(position);
                if (data != null && mNeedMarkRead
                        && data.getRead() == ListData.NOTREAD)
                    markRead(data);
                if (mItemClickListener != null) {
                    // A click is taken at most once per second: the flag is cleared, and a Timer
                    // thread sets it again after 1000 ms and then cancels itself. Marking read
                    // happens before this check, even for a click that is ignored.
                    if (allowNextClick) {
                        allowNextClick = false;
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                allowNextClick = true;
                                timer.cancel();
                            }
                        }, 1000);
                        mItemClickListener.onItemClick(data);
                    }
                }
            }
        });
        setOnPullDownListener(new OnPullDownListener() {
            @Override
            public void onRefresh() {
                // The constructor flags are captured, so a view built without pull-down or
                // load-more ignores those callbacks even if PullDownView raises them.
                if (pullDown) {
                    refresh();
                }
            }
            @Override
            public void onLoadMore() {
                if (hasLoadMore) {
                    more();
                }
            }
        });
    }

    private void refresh() {
        // refresh and more only set the state; loadData reads it to choose the page.
        mState = STATE_REFRESH;
        loadData();
    }

    private void more() {
        mState = STATE_MORE;
        loadData();
    }

    private void loadData() {
        if (mParamMap == null)
            mParamMap = new HashMap<String, String>();

        // Only added when absent, so a pageSize already in the map, or one set here on an earlier
        // load, is kept even after setPageSize.
        if (!mParamMap.containsKey(PAGESIZE))
            mParamMap.put(PAGESIZE, Integer.toString(mPageSize)); //总是用同一个mPageSize
        switch (mState) {
            case STATE_LOAD:
                // A first load always restarts paging at page 1.
                mPage = 1;//第一次加载第一页
                mParamMap.put(PAGE, Integer.toString(mPage));
                if (upRefreshListener != null)
                    upRefreshListener.load();
                runGetDataThread();
                break;
            case STATE_REFRESH:
                // mPage becomes 1 only when the refresh brings a new list, so a failed or empty
                // refresh keeps the page the shown list has reached.
                mParamMap.put(PAGE, "1");//刷新加载第一页
                if (upRefreshListener != null)
                    upRefreshListener.upRefresh();
                runGetDataThread();
                break;
            case STATE_MORE:
                // mPage is raised before the request and lowered again on failure.
                mPage++;//第二页或之后各页
                mParamMap.put(PAGE, Integer.toString(mPage));
                runGetDataThread();
                break;
        }
    }

    private void runGetDataThread() {
        // Each request gets its own thread, and nothing stops an earlier one, so overlapping
        // requests can each deliver a result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The handler's state is set from mState when the thread starts, so a state change
                // after this point does not affect how this result is applied.
                mHandler.setState(mState);
                try {
                    List<ListData> datas = getListData();
                    // what 0 carries the fetched list and what 1 carries the exception;
                    // SynRequestHandler decides how each is handled.
                    mHandler.obtainMessage(0, datas).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(1, e).sendToTarget();
                }
            }
        }).start();
    }

    public void updateLastTime() {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // commit writes the time synchronously under this view's tag; a view built without a tag
        // has a null mTag.
        edit.putString(mTag, latestdateString);
        edit.commit();
    }

    public void disableCache() {
        mIsCache = false;
    }

    public void enableCache() {
        mIsCache = true;
    }

    public void closeDB() {
        mListDataManager.closeDB();
    }

    public void addListHeaderView(View view) {
        mListView.addHeaderView(view);
    }

    public LinearLayout getProgressBar() {
        return mProgressBar;
    }

    public void setProgressBar(LinearLayout mProgressBar) {
        this.mProgressBar = mProgressBar;
    }

    public ImageView getBadNetButton() {
        return mBadNetButton;
    }

    /**
     * 首次加载、下拉刷新和读取本地数据时的回调
     */
    ContentView.UpRefreshListener upRefreshListener = new UpRefreshListener() {
        @Override
        public void loadLocal() {

        }

        @Override
        public void upRefresh() {

        }

        @Override
        public void load() {

        }
    };

    public interface UpRefreshListener {
        void load();

        void upRefresh();

        void loadLocal();
    }


    public void setUpRefreshListener(ContentView.UpRefreshListener upRefreshListener) {
        this.upRefreshListener = upRefreshListener;
    }

    public void setBadNetButton(ImageView mBadNetButton) {
        this.mBadNetButton = mBadNetButton;
    }

    public void setListDataManager(String dataManagerClassName) {
        try {
            // Class.forName followed by getConstructor needs a public constructor taking a
            // Context; any failure is only printed and leaves mListDataManager as it was.
            Class<?> classItem = Class.forName(dataManagerClassName);
            Constructor<?> constructor = classItem.getConstructor(android.content.Context.class);
            mListDataManager = (DataManager) constructor.newInstance(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DataManager getListDataManager() {
        return mListDataManager;
    }

    public void setListDataAdapter(String dataAdapterClassName) {
        try {
            Class<?> classItem = Class.forName(dataAdapterClassName);
            // The adapter class needs a public constructor taking Context, List and ListView; it
            // receives the current mDatas and is set on the list. A failure is only printed.
            Constructor<?> constructor = classItem.getConstructor(Context.class, List.class, ListView.class);
            mListDataAdapter = (ListDataAdapter) constructor.newInstance(getContext(), mDatas, mListView);
            mListView.setAdapter(mListDataAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ListDataAdapter getListDataAdapter() {
        return mListDataAdapter;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public void setIsCache(boolean isCache) {
        mIsCache = isCache;
    }

    public void setNeedMarkRead(boolean needMarkRead) {
        mNeedMarkRead = needMarkRead;
    }

    public void setParamMap(Map<String, String> paramMap) {
        mParamMap = paramMap;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    private List<ListData> getListData() throws JsonSyntaxException,
            MalformedURLException, IOException, HttpService.ServerException, ParseException {
        List<ListData> datas;

            /*网络不可用*/
        if (!JJApplication.getInstance().networkIsAvailable()) {
            // Without network the cached rows for this parameter map are returned, or an empty
            // list when caching is off; the cache is shown whole, so it has no further page.
            if (mIsCache && mHandler.getState() != STATE_MORE)
                datas = mListDataManager.query(mParamMap);
            else
                datas = new ArrayList<ListData>();
        }

            /*网络是可用的*/
        else {
            // Runs on the background thread, so the DataManager network and cache calls here must
            // not touch views.
            datas = mListDataManager.getNetDatas(mParamMap);//从网络取数据
            if (mIsCache) {
                ListData localData;
                // Read flags are copied from cached rows with the same id, so items opened earlier
                // stay marked after a fetch; advertisement entries are skipped.
                for (ListData data : datas) {
                    if (!(data instanceof AdvList)) {
                        localData = mListDataManager.Exist(data.getId());
                        if (localData != null)
                            data.setRead(localData.getRead());
                    }
                }
            }
        }
        return datas;
    }

    public ImageView getmBadNetButton() {
        return mBadNetButton;
    }

    private void setContentVisibility(int visibility) {
        // The header view is hidden and shown together with the list, so the pull-down header
        // never shows over an empty screen.
        mHeaderView.setVisibility(visibility);
        mListView.setVisibility(visibility);
    }

    private void markRead(ListData data) {
        // The flag is set in memory and in the cache, then the adapter redraws so the row shows as
        // read.
        data.setRead(ListData.READ);
        mListDataManager.updateRead(data.getId(), ListData.READ);
        mListDataAdapter.notifyDataSetChanged();
    }

    public void clear() {
        // mDatas and the adapter's data may be the same list, so the second clear can find nothing
        // left to remove.
        mDatas.clear();
        mListDataAdapter.GetData().clear();
        mListDataAdapter.notifyDataSetChanged();
    }
}
