/*
 * Fetches the comments for one item from the view-comment service, sending the id held in aid, and
 * turns each element of the response's data array into a CommentList. The table hooks leave
 * tableName unset and return null, so the inherited database methods have no table to work on.
 */
package com.talratix.zfq.dataManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talratix.zfq.JJApplication;
import com.talratix.zfq.R;
import com.talratix.zfq.entity.CommentList;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.http.HttpService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentDataManager extends DataManager {
	private String aid;
	
	public CommentDataManager(Context context) {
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
	public List<ListData> getNetDatas(Map<String, String> paramMap) throws MalformedURLException, IOException , HttpService.ServerException, JsonSyntaxException {
		String serviceName = JJApplication.getInstance().getString(R.string.view_comment_service);
		// This writes into the caller's map, so setAid must run before this call, and the map
		// still holds the aid afterwards.
		paramMap.put("aid", this.aid);
		List<ListData> datas = new ArrayList<ListData>();
		
		String jsonStr = HttpService.getInstance().synCallService(serviceName, paramMap,10);
		JsonElement element = new JsonParser().parse(jsonStr);
		JsonArray jsonArray = element.getAsJsonObject().getAsJsonArray("data");
		//没有评论
		if(jsonArray.size() == 0){
			// An empty data array yields a one-element list holding null rather than an empty
			// list. The single null entry marks that there are no comments.
			datas.add(null);
		}else{
			for (int i = 0; i < jsonArray.size(); i++) {
				// Each element must be a JSON object, since it is cast directly before Gson maps
				// its fields onto CommentList.
				JsonObject object = (JsonObject) jsonArray.get(i);
				Gson g = new Gson();
				CommentList comments = g.fromJson(object, CommentList.class);
				datas.add(comments);
			}
		}
		
		return datas;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

}
