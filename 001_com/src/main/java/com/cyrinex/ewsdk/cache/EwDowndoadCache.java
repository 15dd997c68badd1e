/*
 * Pre-caches remote files listed in a JSON config into a local directory, each stored under a name
 * that EwFile.getMd5FileName derives from its URL. The constructor drives everything:
 * parsePreloadCache works out which entries are missing or out of date, writes a map from stored
 * name to url and version into cacheConfig.hashmap, and passes the outdated URLs to
 * downloadSource. Downloads run on the given thread pool, each into a temp file that is renamed
 * into place once it succeeds. A shared counter makes the last finished download call shutdown,
 * which deletes every file in the directory apart from the map file and the names listed in the
 * current config.
 */
package com.cyrinex.ewsdk.cache;

import android.content.Context;

import com.cyrinex.ewsdk.util.EwException;
import com.cyrinex.ewsdk.util.EwFile;
import com.cyrinex.ewsdk.util.EwLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor starts all parsing and downloading, so there is nothing left to call once it
 * returns.
 */
public class EwDowndoadCache {
    private static final String TAG = "SlugDowndoadCache";
    /**
     * shutdown always keeps this file, because it holds the name-to-url/version map.
     */
    public static final String LOCALCACHEFILE_NAME = "cacheConfig.hashmap";
    private Context ctx;
    private ThreadPoolExecutor threadPool;
    private String localCacheDir;
    private String localCacheUrl;
    private static final String TEMPTAG = "temp";
    /**
     * Stored names taken from the current config; shutdown keeps these files and deletes all
     * others.
     */
    private ArrayList<String> cacheSourceList;
    /**
     * Counts finished download tasks; it is only changed while holding this object's lock.
     */
    private int downloadCount;
    private static final String KEY_URL = "url";
    private static final String KEY_VERSION = "version";
    private static final String KEY_ENABLECACHE = "enableCache";
    private static final String KEY_LIST = "list";
    /**
     * Top-level JSON keys whose "list" arrays are parsed for cache entries; each key is handled
     * the same way.
     */
    private static final String[] ROOTS = {"source"};

    public EwDowndoadCache(Context ctx, ThreadPoolExecutor threadPool, String localCacheDir, JSONObject jsonData) {
        try {
            this.ctx = ctx;
            this.threadPool = threadPool;
            this.localCacheDir = localCacheDir;
            // Builds the map file path as localCacheDir, a separator, then the file name, for
            // example "dir" gives "dir/cacheConfig.hashmap".
            StringBuilder sb = new StringBuilder(localCacheDir);
            sb.append(File.separator);
            sb.append(LOCALCACHEFILE_NAME);
            this.localCacheUrl = sb.toString();
            // Any exception here is only logged, so a broken config leaves the object built but
            // with no downloads scheduled.
            parsePreloadCache(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 解析预缓存源
     */
    private void parsePreloadCache(JSONObject jsonData) {
        EwLog.i("start parsePreloadCache()");
        // A null config deletes the map file and sets an empty keep list, so shutdown then deletes
        // every file in the directory.
        if (jsonData == null) {
            try {
                EwFile.deleteFile(localCacheUrl);
                cacheSourceList = new ArrayList<String>();
                shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            JSONObject cacheData = null;
            JSONArray cacheList;
            Map<String, String> sourceCache;
            String md5Url;
            String versionMd5;
            boolean enableCache = true;
            ArrayList<String> downLoadList = new ArrayList<String>();
            HashMap<String, Map> hashMapCache = new HashMap<String, Map>();
            cacheSourceList = new ArrayList<String>();
            for (int j = 0; j < ROOTS.length; j++) {
                try {
                    EwLog.d(ROOTS[j] + "");
                    cacheData = jsonData.getJSONObject(ROOTS[j]);
                    try {
                        enableCache = cacheData.getBoolean(KEY_ENABLECACHE);
                    } catch (JSONException e) {
                        EwLog.e(ROOTS[j] + "对象不存在enableCache字段");
                        // A missing enableCache field counts as enabled; only an explicit false
                        // skips the root.
                        enableCache = true;
                    }
                    if (enableCache) {
                        try {
                            cacheList = cacheData.getJSONArray(KEY_LIST);
                            int len = cacheList.length();
                            for (int i = 0; i < len; i++) {
                                try {
                                    JSONObject cacheItem = cacheList.getJSONObject(i);
                                    String url = cacheItem.getString(KEY_URL);
                                    String version = cacheItem.getString(KEY_VERSION);
                                    // The URL's derived name serves both as the on-disk file name
                                    // and as the key in the saved map.
                                    md5Url = EwFile.getMd5FileName(url, null);
                                    StringBuilder sbCacheUrl = new StringBuilder();
                                    sbCacheUrl.append(localCacheDir);
                                    sbCacheUrl.append(File.separator);
                                    sbCacheUrl.append(md5Url);
                                    String localVerMd5 = sbCacheUrl.toString();
                                    // The MD5 of the local file's content is compared with the
                                    // entry's version string.
                                    versionMd5 = EwFile.getFileMd5(localVerMd5);
                                    // The name goes on the keep list whether or not a download is
                                    // needed, so shutdown keeps both current and
                                    // soon-to-be-replaced files.
                                    cacheSourceList.add(md5Url);
                                    // An entry is downloaded when its file is missing, or when the
                                    // file's MD5 is known and differs from the version; an
                                    // existing file whose MD5 comes back null is kept as it is.
                                    if (!EwFile.isExist(localVerMd5) || !(versionMd5 == null || versionMd5.equals(version))) {
                                        downLoadList.add(url);
                                    }
                                    sourceCache = new HashMap<String, String>();
                                    sourceCache.put(KEY_URL, url);
                                    sourceCache.put(KEY_VERSION, version);
                                    hashMapCache.put(md5Url, sourceCache);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    EwLog.e("不存在字段：" + ROOTS[j]);
                }
            }
            // The map is rewritten on every non-null config, even when it holds no entries.
            EwFile.writeMapToFile(localCacheUrl, hashMapCache);
            try {
                EwLog.i("start parse mini_program");
                // The mini_program section is optional; if it or its enableCache or list field is
                // missing, the exception is logged and the source downloads below still run.
                cacheData = jsonData.getJSONObject("mini_program");
                boolean miniProgramEnabled = cacheData.getBoolean(KEY_ENABLECACHE);
                if (miniProgramEnabled) {
                    JSONArray miniProgramList = cacheData.getJSONArray(KEY_LIST);
                    JSONArray updateMinProgramList = new JSONArray();
                    int lenMP = miniProgramList.length();
                    for (int i = 0; i < lenMP; i++) {
                        JSONObject cacheItem = miniProgramList.getJSONObject(i);
                        // 缺少字段时抛出异常，跳过整个列表
                        cacheItem.getString("appid");
                        cacheItem.getString(KEY_VERSION);
                        updateMinProgramList.put(cacheItem);
                    }
                    if (updateMinProgramList.length() > 0)
                        downloadMinProgram(updateMinProgramList);
                    else
                        EwLog.i("updateMinProgramList is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Source downloads start only after the map file has been written.
            downloadSource(downLoadList);
            EwLog.i("end parsePreloadCache()");
        }
    }

    private void downloadMinProgram(final JSONArray list) {
        try {
            EwLog.i("start downloadMinProgram list size:" + list.length());
            // Each entry gets its own pool task; index is copied into a final local so the inner
            // class can capture it.
            for (int i = 0, j = list.length(); i < j; i++) {
                final int index = i;
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        EwLog.i("start downloadMinProgram() thread");
                        try {
                            // 仅读取条目，尚未下载
                            list.getJSONObject(index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadSource(final ArrayList<String> list) {
        EwLog.i("start downloadSource()");
        try {
            // With nothing to download, old files are cleaned up at once.
            if (list == null || list.isEmpty()) {
                EwLog.i("list is null");
                shutdown();
            } else {
                // The counter is reset before any task is queued, so tasks from this batch count
                // from zero.
                downloadCount = 0;
                for (Iterator<String> iterator = list.iterator(); iterator
                        .hasNext(); ) {
                    final String fileUrl = iterator.next();
                    threadPool.execute(new Runnable() {

                        @Override
                        public void run() {
                            EwLog.i("start downloadSource() thread " + fileUrl);
                            try {
                                boolean isSuccess = EwFile.downloadFile(fileUrl,
                                        new EwFile.DownloadCallback() {

                                            @Override
                                            public boolean callback(InputStream fis) {
                                                boolean result;
                                                String tempFileName;
                                                try {
                                                    tempFileName = EwFile.getMd5FileName(
                                                            fileUrl, TEMPTAG);
                                                } catch (EwException e) {
                                                    // If the temp name cannot be built, the callback
                                                    // reports failure without writing anything.
                                                    return false;
                                                }
                                                StringBuilder sbCacheUrl = new StringBuilder();
                                                sbCacheUrl.append(localCacheDir);
                                                sbCacheUrl.append(File.separator);
                                                sbCacheUrl.append(tempFileName);
                                                FileOutputStream fos = null;
                                                try {
                                                    fos = new FileOutputStream(
                                                            sbCacheUrl.toString());
                                                    // Copies in 1024-byte chunks until read returns -1
                                                    // at end of stream.
                                                    byte[] buf = new byte[1024];
                                                    int numberread;
                                                    while ((numberread = fis.read(buf)) != -1) {
                                                        fos.write(buf, 0, numberread);
                                                    }
                                                    result = true;
                                                } catch (Exception e) {
                                                    result = false;
                                                } finally {
                                                    try {
                                                        if (fos != null)
                                                            fos.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                return result;
                                            }
                                        });
                                // The temp and final names are rebuilt here from the same URL so
                                // they match what the callback wrote.
                                String tempName = EwFile.getMd5FileName(fileUrl, TEMPTAG);
                                StringBuilder sbTempFile = new StringBuilder();
                                sbTempFile.append(localCacheDir);
                                sbTempFile.append(File.separator);
                                sbTempFile.append(tempName);
                                String fileName = EwFile.getMd5FileName(fileUrl, null);
                                StringBuilder sbNameFile = new StringBuilder();
                                sbNameFile.append(localCacheDir);
                                sbNameFile.append(File.separator);
                                sbNameFile.append(fileName);
                                // The old cached file is deleted first so the rename target is
                                // free; if the download failed, the old copy is therefore gone as
                                // well and only the temp file is cleaned up.
                                EwFile.deleteFile(sbNameFile.toString());
                                if (isSuccess) {
                                    EwFile.renameFile(sbTempFile.toString(),
                                            sbNameFile.toString());
                                } else {
                                    EwFile.deleteFile(sbTempFile.toString());
                                    EwLog.d("download failed url is " + fileUrl);
                                }
                                // Tasks finish on different pool threads, so the count is updated
                                // under a lock; with 3 URLs, the task that raises it to 3 runs
                                // shutdown.
                                synchronized (EwDowndoadCache.this) {
                                    downloadCount++;
                                    if (downloadCount >= list.size()) {
                                        shutdown();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EwLog.i("end downloadSource() thread " + fileUrl);
                        }
                    });
                }
                EwLog.i("end downloadSource()");
            }
        } catch (Exception e) {
            // Failing to queue the tasks, for example when the pool rejects one, still runs
            // cleanup.
            e.printStackTrace();
            EwLog.i("list is null");
            shutdown();
        }
    }

    /**
     * Deletes every file in the cache directory apart from the map file and the names in
     * cacheSourceList, which also removes leftover temp files and files no longer in the config.
     */
    private void shutdown() {
        EwLog.i("start shutdown()");
        try {
            ArrayList<String> files = EwFile.getFilesByDir(localCacheDir);
            if (!(files == null || files.isEmpty())) {
                for (String string : files) {
                    if (!(LOCALCACHEFILE_NAME.equals(string) || cacheSourceList
                            .contains(string)))
                        EwFile.deleteFile(localCacheDir + File.separator + string);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EwLog.i("end shutdown()");
    }
}
