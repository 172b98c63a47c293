/*
 * Serves lists of department records grouped by a letter key, checking in turn a process-wide
 * in-memory map, raw JSON kept in SharedPreferences, and a network call. get compares the stored
 * version string for the key with the caller's netHash to choose a layer. When a download is
 * needed it returns an empty list at once, and the data arrives later through CacheListener.
 * DeptHttpServiceHandler saves a successful response to both preferences and the map, and clears
 * the map entry on failure so a later get retries.
 */
package com.talratix.zfq.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.StringMap;
import com.talratix.zfq.JJApplication;
import com.talratix.zfq.R;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.http.HttpServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 部门缓存类
 */
public class DeptCache {
    private SharedPreferences sharedPreferences;
    /**
     * Static, so every DeptCache instance shares the same lists; once an entry is present it is
     * returned without checking netHash again.
     */
    private static HashMap<String, List<StringMap>> map = new HashMap<String, List<StringMap>>();
    CacheListener cacheListener;
    private Context context;

    public interface CacheListener {
        void beforeCallService();

        void afterCallService();

        void dataReady(JsonArray depts);
    }
        
    public DeptCache(SharedPreferences sharedPreferences,
                     CacheListener cacheListener, Context context) {
        super();
        this.cacheListener = cacheListener;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
    }



    public DeptCache(String preferences_file, CacheListener cacheListener,
                                     Context context) {
        // Opens the named preferences file in private mode and delegates to the main constructor.
        this(context.getSharedPreferences(preferences_file, Context.MODE_PRIVATE), cacheListener, context);
    }

    /**
     * 根据字母的标识返回一个列表的数据，列表的每个对象包含该字母下的所有部门对象；
     * 先从内存中查找，如果有就直接返回；如果没有就判断是不是最新的，如果不是就请求网络下载数据，
     * 如果是就从本地缓存中取文件，然后解析成对象
     * 
     * @param key 字母的标识
     * @param netHash 网络数据的版本号
     * @return
     */
    public List<StringMap> get(String key, String netHash) {
        List<StringMap> childs = new ArrayList<StringMap>();
        if (map.containsKey(key)) {
            childs = map.get(key);
        } else {
            // The stored version defaults to "0" when the key was never saved, so the first get
            // goes to the network unless netHash is also "0".
            String keyhash = sharedPreferences.getString(key + "hash", "0");
            if (!keyhash.equals(netHash)) {
                getFromNet(key, netHash);
            } else {
                childs = getFromLocal(key);
                // A matching version with no stored JSON also triggers a download, and in every
                // download case the caller gets the empty list created above.
                if (childs == null || childs.isEmpty()) {
                    getFromNet(key, netHash);
                }
            }
        }

        return childs;
    }


    /**
     * 联网下载该key标识的部门列表
     * 
     * @param key
     * @param netHash
     */
    private void getFromNet(String key, String netHash) {
        // 下载期间先记一个空列表，下载完成前再调用 get 不会再下载一次
        map.put(key, new ArrayList<StringMap>());
        cacheListener.beforeCallService();

        String serviceName = JJApplication.getInstance().getString(R.string.branchs_list_service);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("letter", key);

        HttpService.getInstance().callService(serviceName, paramMap, new DeptHttpServiceHandler(key, netHash), 10);

    }

    /**
     * 
     * 部门列表网络获取器
     * 
     */
    class DeptHttpServiceHandler extends HttpServiceHandler {

        String key;
        String netHash;

        public DeptHttpServiceHandler(String key, String netHash) {
            super();
            this.key = key;
            this.netHash = netHash;
            this.setContext(context);
        }

        /**
         * 收到json后先转换成JsonObject，然后再转换为数组
         * 然后通过cacheListener回传数据
         */
        @Override
        protected boolean handlerResponse(String result) {
            JsonParser jsonParser = new JsonParser();
            // Expects a JSON object with a "data" array; the whole text is stored so that
            // getFromLocal can parse it the same way.
            JsonObject object = jsonParser.parse(result).getAsJsonObject();
            JsonArray depts = object.getAsJsonArray("data");

            cacheListener.afterCallService();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, result);	//记住分支结构数据
            editor.putString(key + "hash", netHash);
            editor.commit();

            // Converted to a raw ArrayList, so Gson builds each element as a generic map.
            List<StringMap> childs = new Gson().fromJson(depts,
                    ArrayList.class);

            map.put(key, childs);
            
            //填充数据
            cacheListener.dataReady(depts);
            return true;
        }

        @Override
        public void onHttpServiceError(Exception ex) {
            cacheListener.afterCallService();
            // Drops the empty placeholder put by getFromNet, so the next get for this key
            // downloads again.
            map.remove(key);
            super.onHttpServiceError(ex);
        }
    }

    /**
     * 从本地缓存取部门数据，并解析成列表对象
     * 
     * @param key
     * @return
     */
    private List<StringMap> getFromLocal(String key) {
        List<StringMap> childs = null;

        String str = sharedPreferences.getString(key, "");
        // Returns null when nothing is stored for the key; get treats null and empty alike.
        if (str.equals("")) {
            childs = null;
        } else {
            JsonParser jsonParser = new JsonParser();
            JsonObject object = jsonParser.parse(str).getAsJsonObject();
            JsonArray depts = object.getAsJsonArray("data");
            childs = new Gson().fromJson(depts, ArrayList.class);
        }
        return childs;
    }
}
