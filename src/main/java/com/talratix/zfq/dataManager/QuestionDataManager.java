/*
 * Loads the question list through HttpService2 and caches it in a local SQLite table whose name
 * comes from one string resource. getNetDatas turns each object of the response's data array into
 * a QuestionList with Gson. CursorToListData and ListDataToContentValues map between those
 * entities and table rows. The query and queryByPage overrides change the base class's ordering
 * and page numbering.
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
import com.talratix.zfq.entity.QuestionList;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.http.HttpService2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionDataManager extends DataManager {

    public QuestionDataManager(Context context) {
        super(context);
    }

    @Override
    protected void setTableName() {
        tableName = JJApplication.getInstance().getApplicationContext()
                .getString(R.string.questions_list_table_name);
    }
    
    /**
     * id is the primary key, so one row is kept per question id. read defaults to 0 and is the
     * only column that ListDataToContentValues never writes.
     */
    public static String getTableSQL(){
        String tableName = JJApplication.getInstance().getApplicationContext()
                .getString(R.string.questions_list_table_name);
        String sql = "CREATE TABLE [" + tableName + "] (";
        sql += "[id] INTEGER(13) PRIMARY KEY DEFAULT 0, [info_type] NVARCHAR(45), [title] NVARCHAR(45), [reply] NVARCHAR(20), [read] INTEGER(1) DEFAULT 0, [entry_date] NVARCHAR(45), [pubtime] NVARCHAR(25), [department] NVARCHAR(45), [dept_code] NVARCHAR(45))";
        return sql;
    }

    @Override
    protected ListData CursorToListData(Cursor cursor) {
        QuestionList questionList = new QuestionList();
        questionList.setId(cursor.getInt(cursor.getColumnIndex("id")));
        questionList.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        // The column names differ from the accessor names (entry_date is read through setDate,
        // info_type through setinfoType), so this method and ListDataToContentValues must change
        // together.
        questionList.setDate(cursor.getString(cursor.getColumnIndex("entry_date")));
        questionList.setReply(cursor.getString(cursor.getColumnIndex("reply")));
        questionList.setinfoType(cursor.getString(cursor.getColumnIndex("info_type")));
        questionList.setdeptCode(cursor.getString(cursor.getColumnIndex("dept_code")));
        questionList.setdepartment(cursor.getString(cursor.getColumnIndex("department")));
        questionList.setPubtime(cursor.getString(cursor.getColumnIndex("pubtime")));
        questionList.setRead(cursor.getInt(cursor.getColumnIndex("read")));
        return questionList;
    }

    @Override
    protected ContentValues ListDataToContentValues(ListData entity) {
        QuestionList questionList = (QuestionList) entity;
        ContentValues contentValues = new ContentValues();
        // The values carry no read flag, so writing an entity does not touch the stored read
        // state.
        contentValues.put("id", questionList.getId());
        contentValues.put("title", questionList.getTitle());
        contentValues.put("entry_date", questionList.getDate());
        contentValues.put("reply", questionList.getReply());
        contentValues.put("department", questionList.getdepartment());
        contentValues.put("info_type", questionList.getinfoType());
        contentValues.put("dept_code", questionList.getdeptCode());
        contentValues.put("pubtime", questionList.getPubtime());
        return contentValues;
    }

    @Override
    public List<ListData> getNetDatas(Map<String, String> paramMap) throws MalformedURLException,
            IOException, HttpService.ServerException, JsonSyntaxException {
        // The response must parse to a JSON object with a data array. An empty array yields an
        // empty list, and a non-object item fails the cast.
        String serviceName = JJApplication.getInstance().getString(R.string.question_list_service);
        List<ListData> listDataList = new ArrayList<ListData>();
        String jsonStr = null;
        try {
            jsonStr = HttpService2.getInstance().synCallService(serviceName, paramMap, 10);
        } catch (com.talratix.zfq.http.HttpService2.ServerException e) {
            throw e;
        }
        JsonParser parser = new JsonParser();
        JsonObject responseObject = (JsonObject) parser.parse(jsonStr) ;
        JsonArray array = responseObject.getAsJsonArray("data");
        for (int i = 0; i < array.size(); i++) {
            JsonObject object = (JsonObject) array.get(i);
            QuestionList questionList = new Gson().fromJson(object, QuestionList.class);
            listDataList.add(questionList);
        }
        return listDataList;
    }

    // 缓存与服务器一样按时间从新到旧（不排序时按写入顺序，别的列表重存过的行会排到最后）
    @Override
    public List<ListData> query(String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        // Only a null orderBy is replaced, so a caller's own ordering, even an empty string, is
        // passed on. Rows with the same entry_date come back with the larger id first.
        return super.query(columns, selection, selectionArgs, groupBy, having,
                orderBy != null ? orderBy : "entry_date desc, id desc", limit);
    }

    // 页码从1开始，父类从0开始
    @Override
    public List<ListData> queryByPage(int page, int pageSize) {
        // Page 1 with pageSize 20 asks the base class for its page 0. Page 0 or below arrives
        // there as a negative number.
        return super.queryByPage(page - 1, pageSize);
    }
    
}
