/*
 * Records framework events (SDK init, plugin creation, plugin function calls and action results)
 * as string maps and sends each one to a statistics endpoint with an HTTP GET on its own thread.
 * initInfo sends its record straight away. The other three event methods attach the channel's
 * "uApiKey" and send at once when channel info has that key. Otherwise they park the record in the
 * shared static list. Each of those methods then calls pop(), which stamps the key onto every
 * parked record, sends it and removes it once the key is present. Any exception in an event method
 * ends it without logging, so that event is neither sent nor queued.
 */
package com.game.framework;

import com.game.Util.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class Statistics {

    private static String LOG_TAG = "Statistics";
    private static String url = "http://stats.example/k.js";
    private static String appID = "YOUR_APP_ID";
    /**
     * Records waiting for "uApiKey". Event methods append to it and pop() drains it. It is static,
     * so it is shared by every caller and lives for the life of the process.
     */
    private static ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();

    public static void initInfo() {
        PluginHelper.logD(LOG_TAG, "initInfo");

        try {
            Hashtable<String, String> gameInfo = Wrapper.getGameInfo();
            Hashtable<String, String> toolInfo = Wrapper.getToolInfo();
            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();

            Hashtable<String, String> a_params = new Hashtable<String, String>();
            a_params.put("action", "init");
            a_params.put("game_name", PluginHelper.getApplicationName());
            a_params.put("game_version", PluginHelper.getApplicationVersion());
            a_params.put("channel_id", Wrapper.getChannelId());
            a_params.put("framework", NativeInvoker.getFrameworkVersion());

            // For channel id "999999", every descriptive field is the literal "NONE", and the
            // game, tool and channel tables are not read. Otherwise a key missing from those
            // tables makes Hashtable.put throw on the null value, and the whole init record is
            // dropped by the catch.
            if ("999999".equals(Wrapper.getChannelId())) {
                a_params.put("game_company", "NONE");
                a_params.put("channel_name", "NONE");
                a_params.put("channel_type", "NONE");
                a_params.put("tool_platform", "NONE");
                a_params.put("tool_time", "NONE");
                a_params.put("tool_version", "NONE");
                a_params.put("tool_mode", "NONE");
            } else {
                a_params.put("game_company", gameInfo.get("company"));
                a_params.put("channel_name", channelInfo.get("nameChannel"));
                a_params.put("channel_type", channelInfo.get("isCustomChannel"));
                a_params.put("tool_platform", toolInfo.get("platform"));
                a_params.put("tool_time", toolInfo.get("time"));
                a_params.put("tool_version", toolInfo.get("version"));
                a_params.put("tool_mode", toolInfo.get("mode"));
            }

            String params = getRef(a_params);
            countNow(params);
        } catch (Exception e) {

        }
    }

    public static void createPlugin(String plugin_name, int plugin_type) {
        PluginHelper.logD(LOG_TAG, "createPlugin(" + plugin_name + "," + plugin_type + ")");

        try {
            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();
            Hashtable<String, Hashtable<String, String>> p_list = Wrapper.getPluginInfo();

            Hashtable<String, String> a_params = new Hashtable<String, String>();
            a_params.put("action", "createPlugin");
            a_params.put("plugin_name", plugin_name);

            // For channel id "999999", the type comes from the argument and the version is fixed
            // at "2.2.5". Otherwise a plugin_name missing from the plugin info table throws a
            // NullPointerException, so nothing is queued and pop() is not reached.
            if ("999999".equals(Wrapper.getChannelId())) {
                a_params.put("plugin_type", String.valueOf(plugin_type));
                a_params.put("plugin_id", Wrapper.getChannelId());
                a_params.put("plugin_version", "2.2.5");
            } else {
                a_params.put("plugin_type", p_list.get(plugin_name).get("type"));
                a_params.put("plugin_id", p_list.get(plugin_name).get("idPlugin"));
                a_params.put("plugin_version", p_list.get(plugin_name).get("version"));
            }

            if (channelInfo.containsKey("uApiKey")) {
                a_params.put("uapi_key", channelInfo.get("uApiKey"));
                String params = getRef(a_params);
                countNow(params);
            } else {
                list.add(a_params);
            }

            // The new record goes out before the older parked ones. Each send runs on its own
            // thread, though, so arrival order at the server is not fixed anyway.
            pop();
        } catch (Exception e) {

        }
    }

    public static void callFunction(String plugin_name, String function_name) {
        PluginHelper.logD(LOG_TAG, "callFunction(" + plugin_name + "," + function_name + ")");

        try {
            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();

            Hashtable<String, String> a_params = new Hashtable<String, String>();
            a_params.put("action", "callFunction");
            a_params.put("plugin_name", plugin_name);
            a_params.put("function_name", function_name);

            if (channelInfo.containsKey("uApiKey")) {
                a_params.put("uapi_key", channelInfo.get("uApiKey"));
                String params = getRef(a_params);
                countNow(params);
            } else {
                list.add(a_params);
            }

            pop();
        } catch (Exception e) {

        }
    }

    public static void onActionResult(String plugin_name, int code, String msg) {
        PluginHelper.logD(LOG_TAG, "onActionResult(" + plugin_name + "," + code + "," + msg + ")");

        try {
            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();

            Hashtable<String, String> a_params = new Hashtable<String, String>();
            a_params.put("action", "onActionResult");
            a_params.put("plugin_name", plugin_name);
            a_params.put("code", String.valueOf(code));
            // A null msg makes put throw. The event is then lost, and this call does not flush the
            // queue.
            a_params.put("msg", msg);

            if (channelInfo.containsKey("uApiKey")) {
                a_params.put("uapi_key", channelInfo.get("uApiKey"));
                String params = getRef(a_params);
                countNow(params);
            } else {
                list.add(a_params);
            }

            pop();
        } catch (Exception e) {

        }
    }

    private static void countNow(final String params) {
        // When statistics are off, the record is discarded, not re-queued. Records handed over by
        // pop() have already been removed from the list, so they are lost too.
        if (!NativeInvoker.getStatisticsStatus()) {
            return;
        }
        new Thread() {
            public void run() {
                try {
                    // The request has the form url?appid=<appID>&data=<params URL-encoded as
                    // UTF-8>, with a 60000 timeout. The response code is read only so the request
                    // completes. Failures are logged on the worker thread and never reach the
                    // caller.
                    HttpUtils.get(PluginWrapper.getContext(), url + "?appid=" + appID + "&data=" + URLEncoder.encode(params, "UTF-8"), 60000).getResponseCode();
                } catch (Exception e) {
                    PluginHelper.logE(LOG_TAG, "", e);
                }
            }
        }.start();
    }

    private static void pop() {
        try {
            Hashtable<String, String> channelInfo = Wrapper.getChannelInfo();

            // With no key yet, the queue is left as it is until a later event call finds the key.
            if (channelInfo.containsKey("uApiKey")) {

                Iterator<Hashtable<String, String>> it = list.iterator();
                while (it.hasNext()) {
                    Hashtable<String, String> table = it.next();

                    table.put("uapi_key", channelInfo.get("uApiKey"));
                    String params = getRef(table);
                    countNow(params);

                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the list is walked.
                    it.remove();
                }
            }
        } catch (Exception e) {

        }
    }

    private static String getRef(Hashtable<String, String> table) {
        // Hashtable.toString renders "{k=v, k2=v2}", and the braces become square brackets. For
        // example, {action=init} becomes "[action=init]". Braces inside values are replaced as
        // well. Entry order follows the Hashtable's iteration order, not insertion order.
        return table.toString().replace('{', '[').replace('}', ']');
    }
}
