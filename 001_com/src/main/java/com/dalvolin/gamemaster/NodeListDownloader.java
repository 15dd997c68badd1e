/*
 * Runs one node list refresh as an AsyncTask. doInBackground asks the version URL for the server's
 * version and downloads the list only when it differs from cachedNodeList.version. onPostExecute
 * then, on the main thread, installs the new list, saves it and pushes a summary to the
 * VpnController. Both finishing paths clear AccelNodeList.downloader so a later startDownload can
 * run.
 */
package com.dalvolin.gamemaster;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.dalvolin.vpn.VpnController;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class NodeListDownloader extends AsyncTask<Void, Integer, Object> {

    private AccelNodeList owner;

    NodeListDownloader(AccelNodeList owner) {
        super();
        this.owner = owner;
    }

    /**
     * 下载节点列表
     */
    private NodeList downloadNodeList() {
        Log.i("AccelNodeList", "Try to download from remote server ...");
        HttpRequest request = HttpClient.createRequest(null, null, AccelNodeList.URL, null);
        HttpResponse response = HttpClient.execute(request);
        // Every failure returns null and leaves lastCheckTime untouched, so needsRefresh allows
        // another attempt as soon as downloader is cleared.
        if (response == null || response.statusCode != 200 || response.body == null) {
            Log.w("AccelNodeList", "Check version from server failed");
            return null;
        }
        long version;
        try {
            JSONObject nodeListJson = new JSONObject(new String(response.body));
            // A missing "NodeList" field or a body that is not JSON throws JSONException, which
            // ends with null.
            version = nodeListJson.getLong("NodeList");
            if (this.owner.cachedNodeList.version == version) {
                // A matching version counts as a completed check, pushing the next retry
                // RETRY_INTERVAL away without downloading the list.
                this.owner.lastCheckTime = SystemClock.elapsedRealtime();
                Log.i("AccelNodeList", "Version equals, do not need update");
                return null;
            }
            request = HttpClient.createRequest(null, null, AccelNodeList.URL_NODES, null);
            response = HttpClient.execute(request);
            if (response == null || response.statusCode != 200 || response.body == null) {
                Log.w("AccelNodeList", "Download nodelist failed, Server response null");
                return null;
            }
            // parseNodeMap returns null for malformed lines or fewer than 50 nodes, so such a
            // reply is not installed.
            Map<String, String> nodeMap = AccelNodeList.parseNodeMap(response.body, 0, response.body.length);
            if (nodeMap == null) {
                Log.w("AccelNodeList", "Download from server failed");
                return null;
            }
            Log.i("AccelNodeList", String.format("Download from server succeeded, version=%d, count=%d",
                    version, nodeMap.size()));
            this.owner.lastCheckTime = SystemClock.elapsedRealtime();
            return  new NodeList(version, nodeMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void clearDownloader() {
        // Clears only when this task is still the registered one, leaving any other downloader in
        // place.
        if (AccelNodeList.downloader == this)
            AccelNodeList.downloader = null;
    }

    @Override
    protected final Object doInBackground(Void... params) {
        return downloadNodeList();
    }

    @Override
    protected final void onCancelled(Object result) {
        clearDownloader();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the main thread, so cachedNodeList is replaced there rather than from the
        // background thread.
        NodeList nodeList = (NodeList)result;
        if (nodeList != null) {
            AccelNodeList.cachedNodeList = nodeList;
            AccelNodeList.saveToFile();
            // getNodeSummary returns a summary set through setNodeSummary in preference to the new
            // list whenever one is set.
            VpnController.getInstance().setNodeList(this.owner.getNodeSummary());
        }
        clearDownloader();
    }

}
