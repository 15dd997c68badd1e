/*
 * Loads a JSON object from the asset named pk2svd into an in-memory map keyed by its top-level
 * names, after first copying the asset into app files storage. It then walks every array value to
 * build a set of simhash_res_new strings and a map from simhash_icon to maniFest_string. init must
 * run before contains or the getters return anything. It stores the context the loader uses, fills
 * valueMap, then derives the two hash collections from it. The instance is a lazily created
 * singleton, and the getters hand out the fields themselves.
 */
package com.misarel.manager;

import android.content.Context;

import com.misarel.av.util.FileUtil;
import com.misarel.av.util.LogS;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理 svd 文件
 */

public class Pk2svdManager {
    private static Pk2svdManager instance = null;
    private Context _context;
    //value内存映射
    private Map<String, Object> valueMap = new HashMap<String, Object>();
    //simHash_res_new的内存映射
    private Set<String> simHashList = new HashSet<String>();
    //simHash_icon --- maniFest_string 内存映射
    private Map<String, Object> pHashList = new HashMap<String, Object>();

    private Pk2svdManager() {
    }

    public static Pk2svdManager getInstance() {
        if (instance == null) {
            instance = new Pk2svdManager();
        }
        return instance;
    }

    /**
     * Returns the simhash_icon to maniFest_string map, which stays empty until init has read at
     * least one array element.
     */
    public Map<String, Object> getHashList() {
        return pHashList;
    }

    public Map<String, Object> getValueMap() {
        return valueMap;
    }

    /**
     * 初始化
     *
     * @param ctx
     */
    public void init(Context ctx) {
        this._context = ctx;
        // The loader only loads when valueMap is empty and fills this same field in place, so on
        // success assigning its return value keeps the same map; on a parse failure it leaves null
        // here.
        valueMap = getPk2svdMap();
        getSimHashs();
    }

    /**
     * 读取pk2svd（json文件）写入到map内
     *
     * @return 解析失败时返回null
     */
    private Map<String, Object> getPk2svdMap() {
        //定义HashMap
        if (valueMap.isEmpty()) {

            //+++------------- 复制 svd到 Files -------------+++
            FileUtil.copyAssetToFiles(_context, "pk2svd");

            //读取json字串
            String svdstring = FileUtil.getDataFromFiles(_context, "pk2svd");
            try {
                //解析JsonObject
                JSONObject jsonObject = new JSONObject(svdstring);
                //解析Key
                Iterator<String> keyIter = jsonObject.keys();
                String key;
                Object value;
                while (keyIter.hasNext()) {
                    key = keyIter.next();
                    //解析Key对应的Value
                    value = jsonObject.get(key);
                    //添加到Map
                    valueMap.put(key, value);
                }
                return valueMap;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        return valueMap;
    }

    /**
     * 从内存映射中读取simhash_res_new 和 simhash_icon 存到Set(不可重复的集合)和hashmap内
     */
    private void getSimHashs() {

        // Rebuilds only when either collection is empty; both are only added to, never cleared, so
        // a second init after a successful one changes nothing.
        if (simHashList.isEmpty() || pHashList.isEmpty()) {
            //循环map中的所有array内容
            for (Object entry : valueMap.values()) {
                JSONObject jsonObject;
                // Each top-level value must be a JSON array of objects; otherwise the cast throws
                // ClassCastException, which is not caught here.
                JSONArray tmpjson = (JSONArray) entry;

                for (int i = 0; i < tmpjson.length(); i++) {
                    // A missing key or a non-object element only skips that element, though
                    // simHashList may already hold its simhash_res_new when simhash_icon is
                    // missing. A repeated simhash_icon keeps the last maniFest_string seen.
                    try {
                        jsonObject = (JSONObject) tmpjson.get(i);
                        //将simHash_res_new的值 存入SHashList
                        simHashList.add(jsonObject.getString("simhash_res_new"));

                        //将simhash_icon  --- maniFest_string 存入 PHash
                        pHashList.put(jsonObject.getString("simhash_icon"), jsonObject.get("maniFest_string"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            LogS.d("MyTag", "getMap size = " + valueMap.size());
            LogS.d("MyTag", "getSHash size = " + simHashList.size());
            LogS.d("MyTag", "getPHash size = " + pHashList.size());
        }
    }

    /**
     * Looks the package name up among the top-level JSON keys; before init the map is empty and
     * the answer is false.
     */
    public Boolean contains(String pkg) {
        if (valueMap.isEmpty()) {
            return false;
        } else {
            if (valueMap.containsKey(pkg)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
