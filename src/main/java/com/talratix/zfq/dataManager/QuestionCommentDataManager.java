/*
 * Fetches the comments of one question through HttpService2 and turns each item of the response's
 * data array into a QuestionCommentList. setQid must be called before getNetDatas, because the
 * stored qid is sent with every request.
 */
package com.talratix.zfq.dataManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talratix.zfq.JJApplication;
import com.talratix.zfq.R;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.QuestionCommentList;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.http.HttpService2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionCommentDataManager extends DataManager {

    /**
     * Stays null until setQid is called.
     */
    private String qid;
    
    public QuestionCommentDataManager(Context context) {
        super(context);
    }

    @Override
    protected void setTableName() {
        
    }
    
    

    @Override
    protected ListData CursorToListData(Cursor cursor) {
        return null;
    }

    @Override
    protected ContentValues ListDataToContentValues(ListData entity) {
        return null;
    }
    

    @Override
    public List<ListData> getNetDatas(Map<String, String> paramMap) throws MalformedURLException,
            IOException, HttpService.ServerException, JsonSyntaxException {
        String serviceName = JJApplication.getInstance().getString(R.string.question_comment_list_service);
        // Writes into the caller's map, so that map keeps carrying this qid after the call
        // returns.
        paramMap.put("qid", qid);
        List<ListData> listDataList = new ArrayList<ListData>();
        String jsonStr = null;
        try {
            jsonStr = HttpService2.getInstance().synCallService(serviceName, paramMap, 10);
        } catch (com.talratix.zfq.http.HttpService2.ServerException e) {
            throw e;
        }
        JsonObject responseObject = (JsonObject) new JsonParser().parse(jsonStr) ;
        JsonArray array = responseObject.getAsJsonArray("data");  
        // Callers therefore always get at least one entry and must check for info_id -1 to tell an
        // empty thread from a single comment.
        if (array.size() == 0) {
            // 没有评论时用info_id为-1的占位项表示
            QuestionCommentList questionCommentList = new QuestionCommentList();
            questionCommentList.setInfo_id(-1);
            listDataList.add(questionCommentList);
        } else {
            for (int i = 0; i < array.size(); i++) {
                JsonObject object = (JsonObject) array.get(i);
                QuestionCommentList questionCommentList = new Gson().fromJson(
                        object, QuestionCommentList.class);
                // Copying info_id into id makes each comment's list id equal to its server id.
                questionCommentList.setId(questionCommentList.getInfo_id());
                listDataList.add(questionCommentList);
            }
        }
        return listDataList;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

}
