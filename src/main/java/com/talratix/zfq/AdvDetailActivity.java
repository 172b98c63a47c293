/*
 * Shows an advertisement's detail page in a web view, reading its JSON from a local cache file
 * when that file is fresh and from the server otherwise. callService chooses between the cache and
 * the network by comparing the cache file's last-modified time with modifytime. The HTTP handler
 * saves each response to the cache file and stamps the file's time with modifytime. Both paths end
 * in jsonStringToWebView, which turns the "data" object into a NewsDetail, exposes it to page
 * script and loads the page.
 */
package com.talratix.zfq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.zfq.entity.NewsDetail;
import com.talratix.zfq.frame.HeaderActivity;
import com.talratix.zfq.frame.WebActivity;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.http.HttpServiceHandler;
import com.talratix.zfq.utils.FileUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// 广告详细版面
public class AdvDetailActivity extends WebActivity {
	
	String webUrl = "file:///android_asset/mobile.html"; // 加载网页的地址
	NewsDetail newsDetail;
	String modifytime;
	public static final String UM_EVENT_TAG="adv_read";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		canCollected = false;
		Intent intent = getIntent();
		if (intent.getBooleanExtra("needback", false)){
			setNeedBack(true, 0);
		}
		modifytime = intent.getStringExtra("modifytime");
		// Without a supplied time this fixed early date is used, so any existing cache file counts
		// as fresh and no request is made.
		if (modifytime==null){
			modifytime="2000-01-01 00:00:00";
		}
		// The advert id forms the cache filename "adv_<id>" and the "aid" request parameter; it
		// defaults to 0 when the extra is missing.
		setNewsId(intent.getIntExtra(getString(R.string.id), 0));
		initWebView(webUrl, "广告详情", false);
		// 设置字体大小变化的回调函数
		this.setOnFontSizeChangedListener(new HeaderActivity.OnFontSizeChangedListener() {

			@Override
			public void fontSizeChanged(int newFontSize) {
				// The new size is passed to the page's own setFontSize script function.
				webView.loadUrl("javascript:setFontSize(" + newFontSize + ")");
			}
		});
		
	}

	@Override
	public void initWebView(String url, String topTitle, boolean hasComment) {
		super.initWebView(url, topTitle, hasComment);
	}
	
	@Override
	protected void dealShare() {
	}
	
	private HttpServiceHandler handler = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(AdvDetailActivity.this); // 传入上下文
		}

		@Override
		protected boolean handlerResponse(String result) {
			System.out.print(result);
			// This is the same name callService looks up, so the next visit can find this
			// response.
			String filename = "adv_" + Integer.toString(getNewsId());
			FileUtil.writeNewsToLocal(result, filename);
			jsonStringToWebView(result);
			//将最后修改时间设置为文件修改时间
			File  file=new File(JJApplication.getInstance().getTmpNewsPath() + File.separator + filename);
			Date netDate=null;
			try {
				netDate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss").parse(modifytime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Giving the file the server's time means a later call with the same modifytime finds
			// netDate not after localDate and reads the cache.
			file.setLastModified(netDate.getTime());
			
			return true;
		}

		@Override
		public void onHttpServiceError(Exception e) {
			// 广告数据请求失败，显示没网络
			getBadNetButton().setVisibility(View.VISIBLE);
		}
	};
	protected void jsonStringToWebView(String result){
		
		JsonParser parser = new JsonParser();
		//新接口
		JsonObject json = parser.parse(result).getAsJsonObject().getAsJsonObject("data");
		// The response is expected to have the shape {"data": {...}}, with the detail fields
		// inside "data".
		newsDetail = new Gson().fromJson(json,NewsDetail.class);
		newsDetail.setContext(this); // 传入上下文
		// 需要解析新闻内容中的结构化数据
		String content = parseHTML(newsDetail.getContent());
		newsDetail.setContent(content);
	
		// Blanking addtime and source keeps the page from showing either value.
		newsDetail.setAddtime("");
		newsDetail.setSource("");
		title=newsDetail.getTitle();
		// Page script reads the detail through the object named "news", so it is registered before
		// the page loads.
		webView.addJavascriptInterface(newsDetail, "news");
		webView.loadUrl(htmlUrl);
	}

	/**
	 * 数据读取流程：
	 * 
	 * 1、优先检查本地文件，如果找到并且时间与服务端相同，表示本地文件为有效文件，直接读取； 2、如果没有找到本地文件，或者时间与服务端不同但表示文件无效，调用URL读取数据；
	 * 
	 */
	@Override
	protected void callService() {
			String filename = "adv_" + Integer.toString(getNewsId());
			// 读取本地文件，判断时间是否相同
			if (FileUtil.isNewsExist(filename)) {
				File  file=new File(JJApplication.getInstance().getTmpNewsPath() + File.separator + filename);
				Date localDate=new Date(file.lastModified());
				//将modifytime String型转换成Date型
				Date netDate=null;
				try{
				netDate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss").parse(modifytime);
				} catch (ParseException e){
					e.printStackTrace();
				}
				// With the stamped file time equal to modifytime, after() is false and the cache
				// is used. A later server time forces a fetch, and an unparseable modifytime
				// leaves netDate null, which also goes to the network.
				if (netDate != null && !netDate.after(localDate)) {// 如果服务端数据的时间不比本地的时间晚，就读取本地的缓存数据
					String json;
					json=FileUtil.readNewsFromLocal(filename);
					// An empty or unreadable cache file falls through to the network request
					// below.
					if (json != null && !json.equals("")) {//如果文件读取到json,编码
						jsonStringToWebView(json);
						return;//不请求网络，直接返回
					}
				}
			}
		// 不能读取本地数据的话，走请求网络流程
		if (JJApplication.getInstance().networkIsAvailable()) {
			getBadNetButton().setVisibility(View.GONE); // 设置坏网隐藏
			getProgressBar().setVisibility(View.VISIBLE); // 显示读取进度条
			Map<String,String> paramMap = new HashMap<String,String> ();
			paramMap.put("aid", Integer.toString(getNewsId()));
			HttpService.getInstance().callService(
					JJApplication.getInstance().getString(R.string.article_detail_service), paramMap, handler, 10);
		} else {
			//数据请求失败，显示没网络
			getBadNetButton().setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
