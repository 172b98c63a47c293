/*
 * Shows one news article in the inherited web view: callService requests the article by id, the
 * response handler caches the raw JSON to a local file and feeds it to jsonStringToWebView, which
 * maps the "data" object onto a NewsDetail, exposes it to page script as "news" and loads the
 * page. The modify time passed in by the caller is stamped onto the cached file after each
 * successful load. Font-size changes from the header are pushed into the page through a JavaScript
 * call.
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

/**
 * 新闻详情页面
 *
 */
public class NewsDetailActivity extends WebActivity {
    public static final String UM_EVENT_TAG = "news_read";

    String webUrl = "file:///android_asset/mobile.html";

    String modifytime;
    NewsDetail newsDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The flags must equal exactly NEW_TASK|CLEAR_TOP for this branch; the list and gallery in
        // NewsFragment2 set only NEW_TASK or no flags, so they take the else branch and pass a
        // modifytime.
        if (intent.getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
            setNeedBack(true, 0);
        } else {
            modifytime = intent.getStringExtra("modifytime");
            setNeedBack(false, 0);
        }

        // A missing extra falls back to a fixed date, so handlerResponse always has a string to
        // parse.
        if (modifytime == null) {
            modifytime = "2000-01-01 00:00:00";
        }

        // A missing id gives 0, which is then sent as "aid" and used in the cache file name
        // "news_0".
        setNewsId(intent.getIntExtra(getString(R.string.id), 0));
        if (intent.getStringExtra("introduce_title")!=null&&!intent.getStringExtra("introduce_title").equals("")) {
            initWebView(webUrl,intent.getStringExtra("introduce_title"),false);
        }else {
            initWebView(webUrl,"每日新闻",false);
        }
        setOnFontSizeChangedListener(new HeaderActivity.OnFontSizeChangedListener() {
            @Override
            public void fontSizeChanged(int newFontSize) {
                // Passes the new size to the page's setFontSize function, e.g. 18 becomes
                // "javascript:setFontSize(18)".
                webView.loadUrl("javascript:setFontSize(" + newFontSize + ")");
            }
        });
    }

    @Override
    public void initWebView(String url, String topTitle, boolean hasComment) {
        super.initWebView(url, topTitle, hasComment);
    }

    @Override
    protected void dealCollect() {
    }

    @Override
    protected void dealShare() {
    }

    protected void jsonStringToWebView(String jsonStr) {
        // Only the "data" member of the response is mapped; a missing "data" object makes
        // getAsJsonObject return null, which Gson then receives.
        JsonObject json = new JsonParser().parse(jsonStr).getAsJsonObject().getAsJsonObject("data");

        try {
            newsDetail = new Gson().fromJson(json, NewsDetail.class);
        }catch (StackOverflowError error){
            error.printStackTrace();
            getBadNetButton().setVisibility(View.VISIBLE);
            return;
        }
        newsDetail.setContext(this);
        System.out.print(newsDetail.getContent());
        String html = parseHTML(newsDetail.getContent());
        newsDetail.setContent(html);
        // The ad fields are filled only when online and at least one ad came back, using the first
        // ad: the image URL is the image_address resource prefixed to its mpic.
        if (JJApplication.getInstance().networkIsAvailable() &&
                newsDetail.getAdvs() != null && !newsDetail.getAdvs().isEmpty()) {
            newsDetail.setAdv_img(JJApplication.getInstance()
                    .getResources().getString(R.string.image_address)
                    + newsDetail.getAdvs().get(0).getMpic());
            newsDetail.setAdvid(newsDetail.getAdvs().get(0).getMurl());
        }

        // Integer.valueOf throws NumberFormatException if the comment count is not a plain
        // integer.
        getCommentSld().setCommentCount(Integer.valueOf(newsDetail.getcommentCount()));

        title = newsDetail.getTitle();

        // The interface is added before loadUrl so the page's script can read the "news" object as
        // soon as it runs.
        webView.addJavascriptInterface(newsDetail, "news");
        webView.loadUrl(htmlUrl);
    }
    
    private HttpServiceHandler handler = new HttpServiceHandler() {
        @Override
        protected void init() {
            setContext(NewsDetailActivity.this);
        }

        @Override
        protected boolean handlerResponse(String jsonStr) {
            System.out.print(jsonStr);
            // The cache file is named from the article id, e.g. id 42 gives "news_42" under the
            // temp news path.
            String filename = "news_" + Integer.toString(getNewsId());
            FileUtil.writeNewsToLocal(
                    jsonStr, filename);
            jsonStringToWebView(jsonStr);

            File file = new File(JJApplication.getInstance().getTmpNewsPath() + File.separator + filename);

            Date netDate = null;
            try {
                // A modifytime like "2000-01-01 00:00:00" becomes the file's last-modified time;
                // an unparsable value leaves netDate null and the file time untouched.
                netDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(modifytime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (netDate != null) {
                file.setLastModified(netDate.getTime());
            }
            return true;
        }

        @Override
        public void onHttpServiceError(Exception e) {
            getBadNetButton().setVisibility(View.VISIBLE);
        }

    };


    @Override
    protected void callService() {
        if (JJApplication.getInstance().networkIsAvailable()) {
            getBadNetButton().setVisibility(View.GONE);
            getProgressBar().setVisibility(View.VISIBLE);
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("aid", Integer.toString(getNewsId()));
            paramMap.put("advCid", "39");

            paramMap.put("advLimit", "1");
            HttpService.getInstance().callService(
                    JJApplication.getInstance().getString(R.string.article_detail_service), paramMap,
                    handler, 10);
        } else {
            getBadNetButton().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
