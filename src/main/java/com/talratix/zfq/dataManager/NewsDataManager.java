/*
 * Loads a channel's news list from a web service and maps it to and from a local SQLite table.
 * getNetDatas calls the service named by serviceName and walks the returned data array. Each
 * nested array in it becomes one AdvList ad entry, and each object becomes a NewsList through
 * JsonToListData, which also derives the numeric content type. CursorToListData and
 * ListDataToContentValues convert between entities and rows of the table named in setTableName and
 * created by getTableSQL. The three gallery picture URLs travel between them as one comma-joined
 * g_pics string.
 */
package com.talratix.zfq.dataManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talratix.zfq.JJApplication;
import com.talratix.zfq.R;
import com.talratix.zfq.entity.AdvList;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.NewsList;
import com.talratix.zfq.http.HttpService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//新闻频道列表管理器
public class NewsDataManager extends DataManager {
    //数据来自网络情况下进行服务地址请求的时候所需要的service地址匹配参数
    protected String serviceName = JJApplication.getInstance().getString(R.string.article_list_service);
    /**
     * Codes stored in contenttype and chosen in JsonToListData from atype: t gives 1, g gives 2,
     * ac gives 3 and s gives 4, while 0 means no code matched.
     */
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_PARTY = 3;
    public static final int TYPE_SPECIAL = 4;
    
    /**
     * 构造器
     * 
     * @param context 上下文
     */
    public NewsDataManager(Context context) {
        super(context);
    }

    // 需要在实体类的继续重写设置表名的功能，也就是方法setTableName()
    @Override
    protected void setTableName() {
        // Read from the same resource as getTableSQL, so the created table and the one queried
        // share a name.
        tableName = JJApplication.getInstance().getApplicationContext().getString(R.string.news_list_table_name);
    }

    // 获得创建这个实体类表的SQL语句
    public static String getTableSQL() {
        // Static, so the table can be created before any manager exists. The id primary key allows
        // one row per article id, and read and contenttype fall back to 0 when an insert leaves
        // them out.
        String tableName = JJApplication.getInstance().getApplicationContext()
                .getString(R.string.news_list_table_name);
        String sql = "CREATE TABLE [" + tableName + "] (";
        sql += "[id] INTEGER(13) PRIMARY KEY DEFAULT 0, [mpic] NVARCHAR(45), [title] NVARCHAR(45), [atype] NVARCHAR(20), [channelid] NVARCHAR(5), [pubtime] NVARCHAR(25), [modifytime] NVARCHAR(25), [read] INTEGER(1) DEFAULT 0, [contenttype] INTEGER(5) DEFAULT 0, [summary] NVARCHAR(45), [spic] NVARCHAR(45), [g_pics] NVARCHAR(150) DEFAULT '')";
        return sql;
    }

    // 查询游标的结果集向View层传递的结构转换
    @Override
    protected ListData CursorToListData(Cursor cursor) {
        NewsList newslist = new NewsList();
        newslist.setId(cursor.getInt(cursor.getColumnIndex("id")));
        newslist.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        newslist.setMpic(cursor.getString(cursor.getColumnIndex("mpic")));
        newslist.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
        newslist.setAtype(cursor.getString(cursor.getColumnIndex("atype")));
        newslist.setChannelid(cursor.getString(cursor.getColumnIndex("channelid")));
        newslist.setPubtime(cursor.getString(cursor.getColumnIndex("pubtime")));
        newslist.setModifytime(cursor.getString(cursor.getColumnIndex("modifytime")));
        newslist.setRead(cursor.getInt(cursor.getColumnIndex("read")));
        newslist.setContentType(cursor.getInt(cursor.getColumnIndex("contenttype")));
        newslist.setSpic(cursor.getString(cursor.getColumnIndex("spic")));
        String g_pic = cursor.getString(cursor.getColumnIndex("g_pics"));
        // A null or empty g_pics leaves the gallery unset. Otherwise the value is split on commas:
        // "a.jpg,b.jpg,c.jpg" fills the three slots in order, and a value with fewer than three
        // parts makes the index access throw.
        if (g_pic != null && !g_pic.equals("")) {
            NewsList.NewsListPic[] lists = new NewsList.NewsListPic[3];
            for (int i = 0; i < lists.length; i++) {
                lists[i] = newslist.newListPic();
            }
            String[] listsPic = g_pic.split(",");
            lists[0].setPicurl(listsPic[0]);
            lists[1].setPicurl(listsPic[1]);
            lists[2].setPicurl(listsPic[2]);
            newslist.setG_pics(lists);
        }
        return newslist;

    }

    // 实体类向数据库存储结构的转换
    @Override
    protected ContentValues ListDataToContentValues(ListData entity) {
        NewsList temp = (NewsList) entity;
        ContentValues contentvalues = new ContentValues();
        // No read value is put, so the stored read flag is never taken from the entity.
        contentvalues.put("id", temp.getId());
        contentvalues.put("title", temp.getTitle());
        contentvalues.put("summary", temp.getSummary());
        contentvalues.put("mpic", temp.getMpic());
        contentvalues.put("atype", temp.getAtype());
        contentvalues.put("channelid", temp.getChannelid());
        contentvalues.put("pubtime", temp.getPubtime());
        contentvalues.put("modifytime", temp.getModifytime());
        contentvalues.put("spic", temp.getSpic());
        contentvalues.put("contenttype", temp.getContentType());
        // A gallery of fewer than three pictures leaves g_pics out of the values. The column then
        // keeps its '' default, which CursorToListData reads back as no gallery.
        if (temp.getG_pics() != null) {
            if (temp.getG_pics().length >= 3) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(temp.getG_pics()[0].getPicurl()).append(",");
                stringBuffer.append(temp.getG_pics()[1].getPicurl()).append(",");
                stringBuffer.append(temp.getG_pics()[2].getPicurl());
                contentvalues.put("g_pics", stringBuffer.toString());
            }
        }
        return contentvalues;
    }

    /**
     * Gson fills the fields from the item, but channelid comes from the request parameters. Each
     * comma-separated atype code overwrites contentType in turn, so the last known code wins:
     * "t,g" goes 0, then 1, then 2. A null atype keeps whatever Gson set.
     */
    protected ListData JsonToListData(JsonObject userObject, Map<String, String> paramMap) {
        NewsList newsList=new Gson().fromJson(userObject, NewsList.class);
        newsList.setChannelid(paramMap.get("channelid"));
        if (newsList.getAtype()!=null) {
            String []type=newsList.getAtype().split(",");
            newsList.setContentType(0);
            for(int i =0;i<type.length;i++){
                if (type[i].equals("s")) {
                    newsList.setContentType(TYPE_SPECIAL);
                }else if (type[i].equals("t")) {
                    newsList.setContentType(TYPE_TOPIC);
                }else if (type[i].equals("g")) {
                    newsList.setContentType(TYPE_IMAGE);
                }else if (type[i].equals("ac")) {
                    newsList.setContentType(TYPE_PARTY);
                }
            }
        }
        return newsList;
    }
    
    @Override
    public List<ListData> getNetDatas(Map<String, String> paramMap) throws MalformedURLException, IOException,
            HttpService.ServerException, JsonSyntaxException {
        List<ListData> listDataList = new ArrayList<ListData>();
        // Blocking call with 10 passed as its last argument. A response whose text is exactly
        // "null" skips parsing and returns an empty list.
        String jsonStr = HttpService.getInstance().synCallService(serviceName, paramMap, 10);
        if (!"null".equals(jsonStr)) {
            JsonParser parser = new JsonParser();
            // Expects a top-level object whose data member is an array that may mix article
            // objects and nested ad arrays. Items keep their server order in the result.
            JsonArray array = parser.parse(jsonStr).getAsJsonObject().getAsJsonArray("data");
            for (int i = 0; i < array.size(); i++) {
                // One nested array is one ad group. Its mpic, murl and title values are appended
                // in parallel, so index k of each list belongs to the same ad, and the group's ids
                // come from the advCid, channelid and adv_atype parameters.
                if(array.get(i) instanceof JsonArray){
                    AdvList advList = new AdvList();
                    advList.setAdvCid(paramMap.get("advCid"));
                    advList.setChannelid(paramMap.get("channelid"));
                    advList.setAType(paramMap.get("adv_atype"));
                    JsonArray advjArray = array.get(i).getAsJsonArray();
                    for (int j = 0 ; j < advjArray.size() ; j++) {
                        JsonObject object = (JsonObject) advjArray.get(j);
                        String advMpic = object.get("mpic").getAsString();
                        String advmUrl = object.get("murl").getAsString();
                        String advTitle = object.get("title").getAsString();
                        advList.getMpic().add(advMpic);
                        advList.getmUrl().add(advmUrl);
                        advList.getTitle().add(advTitle);
                    }
                    listDataList.add(advList);
                }else {
                    JsonObject object = (JsonObject) array.get(i);
                    listDataList.add(JsonToListData(object, paramMap));
                }
            }
            if (TrafficStats.getTotalRxBytes()!=TrafficStats.UNSUPPORTED) {
                double flowSize = TrafficStats.getTotalRxBytes() / 1024d;
            }
            return listDataList;
        }
        return listDataList;
    }
}
