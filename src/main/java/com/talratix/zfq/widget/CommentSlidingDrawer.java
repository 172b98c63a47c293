/*
 * Adds a comment footer whose sliding drawer, on first opening while no comments are held, sets up
 * a pull-down list and loads page 1 of comments on a background thread. Each fetch sets a state
 * (initial load, refresh or load-more) on the shared loadCommentHandler before calling
 * getListData. The handler's response and error callbacks use that state to decide whether rows
 * are appended, inserted at the top, or replaced by an error image. The write button opens
 * CommentActivity for a result, passing newsId and baoliao. setNewsId and setIsBaoliao should
 * therefore run before the drawer first opens.
 */
package com.talratix.zfq.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.talratix.zfq.CommentActivity;
import com.talratix.zfq.JJApplication;
import com.talratix.zfq.R;
import com.talratix.zfq.adapter.CommentListAdapter;
import com.talratix.zfq.adapter.ListDataAdapter;
import com.talratix.zfq.dataManager.CommentDataManager;
import com.talratix.zfq.dataManager.DataManager;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.refreshListView.PullDownView;
import com.talratix.zfq.refreshListView.ScrollOverListView;
import com.talratix.zfq.utils.SynRequestHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentSlidingDrawer extends RelativeLayout{
	
	/**
	 * The write button's click handler casts this to Activity, so the view must be built with an
	 * Activity context.
	 */
	private Context mContext;
	MySlidingDrawer sld;
	/**
	 * Request code passed to startActivityForResult when CommentActivity is opened; the host
	 * activity receives it back with the result.
	 */
	public static final int COMMENT_REQUEST_CODE=101;
	private PullDownView commentPullDownView;
	public ScrollOverListView commentListView;
	private TextView followTextView;
	private Button writeButton;
	int newsId;
	/**
	 * Sent to the server as the "pt" parameter and to CommentActivity as the "baoliao" extra;
	 * stays "a" unless setIsBaoliao is called.
	 */
	String baoliao="a";
	private int commentpageSize;
	/**
	 * Current page number. loadComment resets it to 1, load-more increments it, and a failed
	 * load-more decrements it.
	 */
	private int commentpage;
	private int commentCount;
	private ImageView commentbadNetButton;
	private LinearLayout commentnewsBody_progressBar;
	protected ListDataAdapter commentlistDataAdapter;
	protected DataManager commentlistDataManager;
	/**
	 * When true, network results take their read flag from stored rows and are saved, and offline
	 * loads read pages from the data manager; when false, offline loads return an empty list.
	 */
	private boolean isCache=false;
	/**
	 * Tested when the drawer opens; loadCommentHandler replaces it with each response list.
	 */
	public List<ListData>commentdatas=new ArrayList<ListData>();
	
	public CommentSlidingDrawer(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateLayout(context);
	}

	public CommentSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public CommentSlidingDrawer(Context context) {
		super(context);
		inflateLayout(context);
	}

	
	private void inflateLayout(Context context)
	{	
		mContext=context;
		// attachToRoot is true, so the inflated views become children of this layout and the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.comment_foot, this, true);
		sld=(MySlidingDrawer) findViewById(R.id.comment_sld);
		final ImageView handerImageView= (ImageView) findViewById(R.id.comment_sld_hander_img);
		writeButton=(Button) findViewById(R.id.comment_sld_btn);
		followTextView=(TextView) findViewById(R.id.follownum);
		sld.setHandleId(R.id.handle);
		sld.setTouchableIds(new int[]{R.id.comment_sld_btn});
		sld.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {

				//如果评论数为0则从网络获取评论
				if(commentdatas.size()==0)
				{
					initCommentList();
				}
				handerImageView.setImageResource(R.drawable.comment_pic_slidingdown);
			}
		});
		
		sld.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				handerImageView.setImageResource(R.drawable.comment_pic_slidingup);
			}
		});
		sld.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				handerImageView.setImageResource(R.drawable.comment_pic_slidingup);
			}
		});
		writeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, CommentActivity.class);
				// The key is the R.string.id resource text, so the receiving activity must read
				// the extra with the same resource.
				intent.putExtra(mContext.getString(R.string.id), newsId);
				intent.putExtra("baoliao", baoliao);
				((Activity)mContext).startActivityForResult(intent,COMMENT_REQUEST_CODE);
				
			}
		});
	}
	
	public TextView getFollowTextView()
	{
		return followTextView;
	}
	
	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * Also writes the number into the follow text view, so callers need not update it separately.
	 */
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
		getFollowTextView().setText(String.valueOf(commentCount));
	}

	/**
	 * @return the writeButton
	 */
	public Button getWriteButton() {
		return writeButton;
	}

	/**
	 * @return the commentPullDownView
	 */
	public PullDownView getCommentPullDownView() {
		return commentPullDownView;
	}
	
	/**
	 * @param newsId the newsId to set
	 */
	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	/**
	 * @param baoliao the baoliao to set
	 */
	public void setIsBaoliao(String baoliao) {
		this.baoliao = baoliao;
	}

		/**
		 * Runs when the drawer opens while commentdatas is empty, and looks the list views up only
		 * then. Default manager and adapter are created only if none were set through the setters,
		 * so those setters take effect only if called before the first opening.
		 */
		private void initCommentList() {
			
			commentPullDownView= (PullDownView) findViewById(R.id.news_list);
	        commentListView =commentPullDownView.getListView();
	        commentnewsBody_progressBar=(LinearLayout)findViewById(R.id.loadingbar);
	        commentbadNetButton=(ImageView) findViewById(R.id.badNet);
	        commentbadNetButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					loadComment();
				}});
	        
	        commentPullDownView.enablePullDown(true);// 设置 可以 下拉 刷新 上推加载
	        commentPullDownView.enableLoadMore(true);
	        commentPullDownView.enableAutoFetchMore(true, 1);
	        commentPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

	            @Override
	            public void onRefresh() {

	            	// Refresh asks for page 1 (see getListData) and inserts the comments not yet
	            	// shown; commentpage keeps the last page loaded, so load-more goes on after it.
	            	addCommentData(SynRequestHandler.STATE_REFRESH);
	            }

				@Override
				public void onLoadMore() {
					// The page counter advances before the request, and is rolled back if the
					// request fails.
					commentpage++;
					addCommentData(SynRequestHandler.STATE_MORE);
				}
	        });
	        // Page size comes from a string resource; a non-integer value throws
	        // NumberFormatException here.
	        commentpageSize = Integer.parseInt(mContext.getString(R.string.page_size));
	        
	        if (commentlistDataManager==null){
	        	commentlistDataManager = new CommentDataManager(null);
	        	((CommentDataManager)commentlistDataManager).setAid(Integer.toString(newsId));
	        }
	        if (commentlistDataAdapter==null){
	        	commentlistDataAdapter = new CommentListAdapter(mContext,commentdatas,commentListView);
	        }
	        commentListView.setAdapter(commentlistDataAdapter);
			commentListView.setCacheColorHint(Color.TRANSPARENT);//设置拖动ListView时的背景色
			commentListView.setSelector(R.drawable.list_selector);
	        // Starts the first fetch. The bad-net image's click listener calls loadComment again
	        // to retry.
	        loadComment();
		}
		
		private SynRequestHandler loadCommentHandler = new SynRequestHandler() {
			@Override
			public void handleResponse(Object response) {
				int state = getState();
				@SuppressWarnings("unchecked")
				final List<ListData> datas=(List<ListData>)response;
				commentdatas=datas;
				switch (state) {
					// STATE_LOAD is the initial load from loadComment.
					case STATE_LOAD:
						if (!datas.isEmpty()) {
					         commentlistDataAdapter.AddMoreData(datas);
					         // A short page passes 0 and a full page 1; with a page size of 10, 7
					         // rows pass 0 and 10 rows pass 1.
					         commentPullDownView.notifyDidDataLoad(datas.size()<commentpageSize?0:1);
					         commentnewsBody_progressBar.setVisibility(View.GONE);
		                  	 commentPullDownView.setVisibility(View.VISIBLE);
						}
						else
						{
							// An empty first page, as happens when offline without a cache, hides
							// the list and shows the bad-net image, which retries on click.
							commentPullDownView.setVisibility(View.GONE);
	       					commentbadNetButton.setImageResource(R.drawable.bad_net);
	       					commentbadNetButton.setVisibility(View.VISIBLE);
						}
						break;
					case STATE_REFRESH:
						//移除全空数据
						commentlistDataAdapter.GetData().remove(null);
						commentlistDataAdapter.InsertData(datas);
						// Same full-page rule as the initial load: 10 rows with a page size of 10
						// pass 1.
						commentPullDownView.notifyDidRefresh(datas.size()>=commentpageSize?1:0);
						break;
					case STATE_MORE:
						//全空数据（没有下一页）不加到列表后面
						if (!datas.contains(null))
							commentlistDataAdapter.AddMoreData(datas);
						commentPullDownView.notifyDidLoadMore(datas.size()>=commentpageSize?1:0);
						break;
				}
			}
	
			@Override
			public void loadErrorHintCallback(int error_code) {
				// error_code is used directly as a drawable resource id for the retry image.
				commentPullDownView.setVisibility(View.GONE);
				commentbadNetButton.setImageResource(error_code);
	        	commentbadNetButton.setVisibility(View.VISIBLE);
			}

			@Override
			protected void showRefreshErrorHint(int error_code) {
				// A failed refresh keeps the rows already shown and only ends the refresh with 1.
				commentPullDownView.notifyDidRefresh(1);
			}

			@Override
			protected void showMoreErrorHint(int error_code) {
				// The page is handed back so the retry asks for it again.
				commentpage--;
				commentPullDownView.notifyDidLoadMore(2);
			}
		};
		

		/**
		 * Sets the state on the worker thread before fetching, since getListData reads it to
		 * choose the page. The worker then posts the list as message 0, or any exception as
		 * message 1, back to the handler.
		 */
		private void addCommentData(final int state)
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadCommentHandler.setState(state);
					try {
						final List<ListData> datas=getListData();
						loadCommentHandler.obtainMessage(0, datas).sendToTarget();
					} catch (Exception e) {
						loadCommentHandler.obtainMessage(1, e).sendToTarget();
					}
				}
	        }).start();
		}

		
		

		/**
		 * Replaces the manager used by getListData; initCommentList keeps a manager set here
		 * instead of building one.
		 */
		public void setCommentDataManager(DataManager manager){
			commentlistDataManager = manager;
		}
		
		public void setCommentDataAdapter(ListDataAdapter adapter){
			commentlistDataAdapter = adapter;
		}
		
		/**
		 * Runs on a worker thread. Online, it requests one page with the parameters p, pageSize
		 * and pt. Offline, it reads the cache or returns an empty list, which the initial-load
		 * branch treats like a failure.
		 */
		private List<ListData> getListData() throws MalformedURLException, IOException, HttpService.ServerException, JsonSyntaxException {
			List<ListData> datas = null;
			if (JJApplication.getInstance().networkIsAvailable()){
				Map<String, String> paramMap =new HashMap<String, String>();
				// Refresh always asks for page 1; other states use commentpage. For example, after
				// two load-mores commentpage is 3, so a refresh sends p=1 and the next load-more
				// sends p=4.
				paramMap.put("p", Integer.toString(loadCommentHandler.getState()==SynRequestHandler.STATE_REFRESH?1:commentpage));
				paramMap.put("pageSize", Integer.toString(commentpageSize));
				paramMap.put("pt", baoliao);
				datas = commentlistDataManager.getNetDatas(paramMap);
				if (isCache){
					for(ListData data : datas){
						// Keeps the read flag of a stored copy so that saving the fresh rows does
						// not reset it.
						ListData dbData = commentlistDataManager.Exist(data.getId());
						if (dbData!=null){
							data.setRead(dbData.getRead());
						}
					}
					commentlistDataManager.save(datas);
				}
			}
			else {
				if (isCache){
					datas = commentlistDataManager.queryByPage(commentpage,commentpageSize);
				}
				else{
					datas = new ArrayList<ListData>();
				}
			}
			return datas;
		}

		/**
		 * Needs initCommentList to have run first, because it uses the views and adapter that
		 * method sets. It resets paging to 1, shows the progress bar, and clears the adapter
		 * before fetching with STATE_LOAD.
		 */
		public void loadComment()
		{
			
		    commentpage=1;
            commentnewsBody_progressBar.setVisibility(View.VISIBLE);
            commentbadNetButton.setVisibility(View.GONE);
            commentPullDownView.setVisibility(View.GONE);
    		commentlistDataAdapter.clear();
			new Thread(new Runnable() {
		        @Override
		        public void run() {

		        	loadCommentHandler.setState(SynRequestHandler.STATE_LOAD);
					try {
						final List<ListData> datas=getListData();
						loadCommentHandler.obtainMessage(0, datas).sendToTarget();
					} catch (Exception e) {
						loadCommentHandler.obtainMessage(1, e).sendToTarget();
					}
		        }
	        }).start();
		}
		
		

		public boolean isOpened() {
			// Returns false if the drawer view was never found.
			return sld !=null && sld.isOpened();
		}

		public void animateClose() {
			if (sld != null)
				sld.animateClose();
		}
}
