/*
 * Loads the pk2svd asset, a JSON object keyed by package name whose values are arrays of records,
 * into a process-wide singleton and indexes two hash fields of those records. init must run before
 * lookups. It copies the asset into the files directory once, decrypts and parses it into
 * valueMap, and then fills simHashList and pHashList from valueMap. contains reports whether a
 * package is a top-level key.
 */
package com.misarel.av.util;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pk2svdManager {

    private static Pk2svdManager instance = null;

    private Context _context;

    private Map<String, Object> valueMap = new HashMap<String, Object>();

    private Set<String> simHashList = new HashSet<String>();

    private Map<String, Object> pHashList = new HashMap<String, Object>();

    private Pk2svdManager() {

    }

    public static Pk2svdManager getInstance() {

        // Creates the single instance lazily on the first call.
        if (null == instance)
            instance = new Pk2svdManager();

        return instance;
    }

    public Map<String, Object> getHashList() {
        return pHashList;
    }

    public Map<String, Object> getValueMap() {
        return valueMap;
    }

    public void init(Context ctx) {
        this._context = ctx;
        // A later init returns the existing map if it is non-empty, without reading the file
        // again.
        this.valueMap = getPk2svdMap();
        getSimHashs();
    }

    /**
     * 获取Pk2svd 的 Map 对象，此处需要关注 Pk2svd 的 数据格式，得到Map对象是为了获取其中的SimHash 数据
     */
    private Map<String, Object> getPk2svdMap() {

        if (!valueMap.isEmpty())
            return valueMap;

        FileUtil.copyAssetToFiles(_context, "pk2svd");
        String svdstring = FileUtil.getDataFromFiles(_context, "pk2svd");
        JSONObject jsonObject = null;

        try {
            // getDataFromFiles yields null when the file is missing or cannot be read or
            // decrypted.
            jsonObject = new JSONObject(svdstring);
            Iterator<String> keyIter = jsonObject.keys();
            String key;

            while (keyIter.hasNext()) {
                key = keyIter.next();
                Object value = jsonObject.get(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取SimHash 和 icon hash 结果集合
     */
    private void getSimHashs() {

        // Rebuilding is skipped only when both collections already hold entries.
        if (!simHashList.isEmpty() && !pHashList.isEmpty())
            return;

        for (Object value : valueMap.values()) {
            // Each top-level value is expected to be a JSONArray of objects, and the cast is not
            // checked.
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                try {
                    // The set drops duplicate SimHashes. In the map, a later record with the same
                    // icon hash replaces the earlier manifest value.
                    JSONObject obj = (JSONObject) array.get(i);
                    // 获取 SimHash
                    simHashList.add(obj.getString("simhash_res_new"));
                    // 获取 Icon hash
                    pHashList.put(obj.getString("simhash_icon"),
                            obj.get("maniFest_string"));
                } catch (JSONException e) {
                    // A record missing a field is skipped, and the loop moves on to the next one.
                    e.printStackTrace();
                }
            }
        }

        LogS.d("MyTag", "getMap size = " + valueMap.size());
        LogS.d("MyTag", "getSHash size = " + simHashList.size());
        LogS.d("MyTag", "getPHash size = " + pHashList.size());
    }

    /**
     * 判断当前的Package是否存在于 pk2svd 文件中
     */
    public Boolean contains(String pkg) {

        // Before init, or when the map is empty, every lookup returns false.
        if (valueMap.isEmpty())
            return false;

        if (valueMap.containsKey(pkg)) {
            return true;
        } else {
            return false;
        }
    }
}
