/*
 * Keeps the process-wide list of acceleration nodes, a map from IPv4 address string to region
 * code, in static fields that every instance shares. The constructor loads the list from the app
 * file written by saveToFile, or builds a built-in default list when that load fails.
 * startDownload hands a refresh to a NodeListDownloader, which replaces cachedNodeList, calls
 * saveToFile and clears downloader when it finishes. needsRefresh allows a download only when none
 * is running and lastCheckTime is at least RETRY_INTERVAL old. getNodeSummary turns either the
 * summary from setNodeSummary or the cached map into the text given to the VPN engine.
 */
package com.dalvolin.gamemaster;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

final class AccelNodeList {

    /**
     * 查询服务器上版本号的URL
     */
    static final String URL = "http://api.example:8084/get/version";

    /**
     * 下载节点列表的URL
     */
    static final String URL_NODES = "http://api.example:8084/nodelist";

    /**
     * Three hours in milliseconds (3 * 3600 * 1000 = 10,800,000), compared against
     * SystemClock.elapsedRealtime differences in needsRefresh.
     */
    static final long RETRY_INTERVAL = 3 * 3600 * 1000L;

    /**
     * Non-null while a NodeListDownloader is running; startDownload sets it and refuses to start
     * another while it is set, and the downloader clears it when it finishes or is cancelled.
     */
    static NodeListDownloader downloader;

    /**
     * Static, so all instances share it; each constructor call reloads it from file or the
     * defaults, and a successful download replaces it.
     */
    static NodeList cachedNodeList;

    /**
     * Starts at minus two intervals so the first needsRefresh sees now - (-21,600,000) >=
     * 10,800,000 and allows a download; the downloader moves it forward only when the server
     * version matches or a new list is obtained.
     */
    static long lastCheckTime = - 2 * RETRY_INTERVAL;

    /**
     * 要传给VPN引擎的节点简介
     */
    private static String nodeSummary;

    /**
     * 缺省的加速节点IP列表（以整数表示的IPv4地址）
     */
    private static final int[] nodeIpAddresses = new int[] {
        988851530, 236113757, 2101603606, 1744404587, 988851531,
        2101603605, 1899617193, -1268690785, -1209518093, -587632144,
        2047692344, -587632143, -575232970, -558587379, -610965746,
        1973327413, 2095620312, 1964740572, 2095620311, 976947290,
        1971824618, 1944861484, 2090898981, 2090898983, 989311117,
        993154593, 2090969109, 2002891460, 2047691206, 2002891470,
        1032564501, -564633907, 1884301666, 1007471325, -884634716,
        -549141230, -549141231, 2090969110, -565617652, 2088039097,
        1971823662, -1265005490, 1880118440, 2001841250, 1883369818,
        -1220772024, 2095620296, -559156550, 1875791466, 714933047,
        -586460020, 1944866251, -766914330, -573217613, 1034100429,
        -878916390, 974548109, 1729178252, -1215790899, -592072086,
        -1220759378, -565603737, 244855155, -573520265, 1884954978,
        2047689901, 736516849, 1960009592, -586864791, 1962507925,
        1018086183, -1728016872, 974398232, 1944545095, 974398233,
        -971546230, 1699159367, 1894281944, -565614780, 974398229,
        -1209629165, -1220981290, 1007851051, -586849230, -1932536930,
        -1268692138, 1909398200, 708733613, -1268692139, 2103367090,
        -1220740088, 1880760087,
     };

    /**
     * 缺省的加速节点地区列表
     */
    private static final String[] nodeRegionCodes = new String[] {
        "10", "37", "32", "4", "18", "31", "30", "41", "26", "33", "50",
        "19", "47", "54", "34", "59", "17", "45", "15", "9", "11",
        "29", "29", "49", "39", "47", "31", "19", "25", "33", "24",
        "8", "41", "42", "46", "18", "10", "32", "38", "43", "16",
        "39", "12", "14", "38", "27", "35", "48", "5", "23", "43",
        "49", "2", "1", "8", "16", "45", "3", "42", "5", "50", "11",
        "26", "48", "27", "37", "52", "30", "40", "1", "23", "47",
        "15", "12", "17", "56", "12", "9", "28", "35", "54", "25", "34",
        "26", "28", "18", "54", "6", "10", "52", "40", "23"
    };

    /**
     * 将节点列表保存到本地文件
     */
    static void saveToFile() {
        FileWriter w = null;
        try {
            Log.i("AccelNodeList", "Try to save to file ...");
            w = new FileWriter(AppEnvironment.getFile("accel_nodes"));
            // The marker line must come first: loadFromFile skips everything up to a line equal to
            // it and hands the rest to NodeList.load.
            w.write("|*|");
            w.write('\n');
            cachedNodeList.writeTo(w);
            Log.i("AccelNodeList", "Write to file succeeded");
        } catch (Exception e) {
            // Errors are only printed; the caller is not told whether the file was written.
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(w);
        }
    }

    /**
     * 设置节点简介
     *
     * @param nodeIds 节点字符串序列
     */
    public static void setNodeSummary(Iterable<String> nodeIds) {
        // Cleared first so a null or empty input leaves no summary, and getNodeSummary then falls
        // back to the cached node map.
        nodeSummary = null;
        if (nodeIds == null)
            return;
        StringBuilder builder = new StringBuilder(256);
        int i = 0;
        for (String nodeId: nodeIds) {
            // Entries are numbered from 1, each followed by a comma: ids a and b give "1:a,2:b,".
            builder.append(++i).append(':').append(nodeId).append(',');
        }
        if (i > 0) {
            nodeSummary = builder.toString();
        }
    }

    public static boolean needsRefresh() {
        // elapsedRealtime is monotonic and keeps counting during sleep, so changes to the wall
        // clock do not shift the retry window.
        return downloader == null && (SystemClock.elapsedRealtime() - lastCheckTime >= RETRY_INTERVAL);
    }

    /**
     * 解析存储节点数据的字节数组
     * @param raw 节点数据的字节数组
     * @param offset 从raw中的第几个字节开始解析
     * @param length 要解析的raw的字节数
     * @return 解析得到的节点表，解析失败时返回null
     */
    static Map<String, String> parseNodeMap(byte[] raw, int offset, int length) {
        BufferedReader r = null;
        try {
            // Bytes are decoded with the platform default charset; any exception, including an
            // offset or length outside raw, yields null.
            r = new BufferedReader(new StringReader(new String(raw, offset, length)));
            return readNodeMap(r);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(r);
        }
        return null;
    }

    /**
     * 获取节点简介
     *
     * @return 节点简介
     */

    public static String getNodeSummary() {
        if (nodeSummary == null) {
            StringBuilder builder = new StringBuilder(1024);
            for (Map.Entry<String, String> item : cachedNodeList.nodes.entrySet()) {
                String areaCode = item.getValue();
                String ipAddress = item.getKey();
                builder.append(areaCode).append(':').append(ipAddress).append(',');
            }
            return builder.toString();
        } else {
            return nodeSummary;
        }
    }

    /**
     * Reads lines until end of stream into an ip-to-region map, returning null on any malformed
     * line, on an I/O error, or when fewer than 50 distinct addresses were read.
     */
    static Map<String, String> readNodeMap(BufferedReader r) {
        try {
            Map<String, String> result = new HashMap<String, String>(128);
            String line;
            for ( ; ; ) {
                line = r.readLine();
                if (line == null)
                    break;
                String[] array = line.split(",");
                // Fields after the second are ignored; a blank line splits to one empty field and
                // fails here, as does a line with no comma, and one bad line rejects the whole
                // input rather than being skipped.
                if (array.length < 2) {
                    Log.e("AccelNodeList", "Invalid node data, line: " + line);
                    return null;
                }
                String regionCode = array[0].trim();
                String ipAddress = array[1].trim();
                if (!Utils.isAllDigits(regionCode) || !Utils.isValidIpv4(ipAddress)) {
                    Log.e("AccelNodeList", "Invalid node data, line: " + line);
                    return null;
                }
                // Keyed by address, so a repeated address keeps the region of its last line and
                // counts only once toward the minimum.
                result.put(ipAddress, regionCode);
            }
            // Empty input gives zero entries and is rejected here too, so a short or truncated
            // list is not accepted.
            if (result.size() < 50) {
                return null;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void loadFromFile() {
        BufferedReader r = null;
        try {
            Log.i("AccelNodeList", "Try to load from file ...");
            // Reset first so a missing file or any failure leaves null, which the constructor
            // treats as the cue to build the default list.
            cachedNodeList = null;
            File file = AppEnvironment.getFile("accel_nodes");
            if (!file.exists() || !file.isFile()) {
                return;
            }
            r = new BufferedReader(new FileReader(file));
            String line;
            // Skips lines before the marker written by saveToFile; if no marker is found the
            // reader is already at end of stream when passed to NodeList.load.
            do {
                line = r.readLine();
            } while ((line != null) && !line.equals("|*|"));
            NodeList list = NodeList.load(r);
            cachedNodeList = list;
            if (list == null) {
                Log.i("AccelNodeList", "Load from file: null list");
            } else {
                Log.i("AccelNodeList",
                        "Load from file: " + String.format("node count=%d", list.getNodeCount())
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(r);
        }
    }

    /**
     * 以内置的缺省节点来创建节点列表对象。
     * 当从文件加载失败时才用本方法。
     */
    private static NodeList createDefaultList() {
        // min guards against the two parallel default arrays differing in length; address i is
        // paired with region code i.
        int size = Math.min(nodeIpAddresses.length, nodeRegionCodes.length);
        Map<String, String> nodes = new HashMap<String, String>(size);
        for (int i = 0; i < size; ++i) {
            int address = nodeIpAddresses[i];
            // Each int holds an IPv4 address with the first octet in the high byte. The unsigned
            // shift keeps that octet positive for negative ints: for 0xC0A80001, >>> 24 gives 192
            // where >> 24 would give -64, and the other octets are masked with 0xFF.
            String ip = String.format("%d.%d.%d.%d", address >>> 24,
                    (address >> 16) & 0xFF,
                    (address >> 8) & 0xFF,
                    address & 0xFF);
            nodes.put(ip, nodeRegionCodes[i]);
        }
        // 缺省节点列表的版本号
        return new NodeList(1450266401, nodes);
    }

    /**
     * 开启从服务器更新节点列表的过程。
     *
     * 注意，该方法只会启动更新过程，不会阻塞等到更新完成才返回。
     *
     * @return true 已经启动，false 之前已经有一个更新过程或当前不允许下载，本次调用不会执行
     */
    public final boolean startDownload() {
        // Instance method, but all state it touches is static; it returns false without side
        // effects when a download is running or ConfigManager disallows it.
        if (downloader != null)
            return false;
        if (!ConfigManager.getInstance().shouldDownload())
            return false;
        // downloader is set before the task starts so a second call already sees it; the task runs
        // on AppEnvironment's executor.
        downloader = new NodeListDownloader(this);
        downloader.executeOnExecutor(AppEnvironment.getExecutor());
        return true;
    }

    public AccelNodeList() {
        // Every construction reloads the shared cachedNodeList from disk, overwriting the
        // in-memory list.
        loadFromFile();
        if (cachedNodeList == null) {
            Log.w("AccelNodeList", "Load from file failed, maybe first load");
            // The default list carries a fixed version, so the next server check downloads a new
            // list unless the server reports that same version.
            cachedNodeList = createDefaultList();
        } else {
            Log.d("AccelNodeList", String.format("Load from file succeeded, version=%d, count=%d",
                    cachedNodeList.version, cachedNodeList.getNodeCount()));
        }
    }
}
