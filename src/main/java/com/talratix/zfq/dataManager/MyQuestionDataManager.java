/*
 * Loads questions from the question-list service through HttpService2 and maps each object in the
 * response's data array to a QuestionList with Gson. There is no table: the database hooks leave
 * tableName unset and return null.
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
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.QuestionList;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.http.HttpService2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyQuestionDataManager extends DataManager {

	public MyQuestionDataManager(Context context) {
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
		String serviceName = JJApplication.getInstance().getString(R.string.question_list_service);
		List<ListData> datas = new ArrayList<ListData>();

		String jsonStr=null;
			try {
				// The HttpService2 failure is rethrown unchanged, so it reaches the caller as
				// HttpService2.ServerException without being wrapped.
				jsonStr = HttpService2.getInstance().synCallService(serviceName, paramMap,10);
			} catch (com.talratix.zfq.http.HttpService2.ServerException e) {
				throw e;
			}
		// 从json数据里面解析出来data数组
		JsonElement element = new JsonParser().parse(jsonStr);
		JsonArray jsonArray = element.getAsJsonObject().getAsJsonArray("data");
		// An empty data array yields an empty list here, whereas the comment managers return a
		// single null entry.
		for (int i = 0; i < jsonArray.size(); i++) {
			JsonObject object = (JsonObject) jsonArray.get(i);
			Gson g = new Gson();
			datas.add(g.fromJson(object, QuestionList.class));
		}
		return datas;
	}
}
