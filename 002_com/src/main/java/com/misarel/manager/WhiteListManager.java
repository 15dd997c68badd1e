/*
 * Keeps an in-memory map from APK MD5 to a second value, loaded once from a file in app files
 * storage, and answers whether an MD5 is listed. init must run before add, because the map is null
 * until the first read. add changes memory only, and updateCurrentList writes the whole map back
 * to the file.
 */
package com.misarel.manager;

import android.content.Context;

import com.misarel.av.util.Constants;
import com.misarel.av.util.FileUtil;
import com.misarel.av.util.LogS;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：白名单（设置对象）管理类
 */

public class WhiteListManager {

    private static WhiteListManager _instance = null;
    //    白名单“列表”
    private Map<String, String> inFileWhiteApp = null; // 记录文件里的WhiteApp MD5-包名

    private WhiteListManager() {
    }

    public static WhiteListManager getInstance() {
        if (_instance == null)
            _instance = new WhiteListManager();
        return _instance;
    }

    public void init(Context ctx) {
        LogS.d("白名单初始化");
        readWhiteList(ctx); //读取白名单文件
    }

    private void readWhiteList(Context ctx) {
//        判断是否在内存中存在
        if (inFileWhiteApp == null) {
            String pkgPath = ctx.getFilesDir() + "/" + Constants.WhiteListFileName;
            if (!FileUtil.exists(pkgPath)) {
                inFileWhiteApp = new HashMap<String, String>();
            } else {
                inFileWhiteApp = FileUtil.getMapByJsonFile(pkgPath);
            }

        }
    }

    public void add(String md5, String hash) {
        LogS.d("Secneo","更新白名单："+md5+"  "+hash);
        // Null values are ignored; an MD5 already present gets its value replaced.
        if (md5 == null || hash == null) return;
        inFileWhiteApp.put(md5, hash); //将添加的白名单放入临时内存
    }

    //更新白名单
    public void updateCurrentList(Context ctx) {
        FileUtil.writeMapToFile(ctx, inFileWhiteApp, Constants.WhiteListFileName);
    }

    public Boolean isInWhiteList(String md5) {
        LogS.d("Secneo","当前白名单："+inFileWhiteApp);
        LogS.d("当前应用MD5："+md5);
        if (inFileWhiteApp != null && md5 != null) {
            return inFileWhiteApp.containsKey(md5);
        }
        return false;

    }
}
