/*
 * Reads share parameters from a JSON object. scene 1 or 2 picks the target, and title, desc, url
 * and imgUrl are required string keys. sendToQQ puts these into a Bundle of request fields,
 * holding the image as a list for scene 1 and as a single string for scene 2. sendToWeixin reads
 * and checks the same keys. Exceptions are printed, never thrown to the caller.
 */
package com.cyrinex.ewsdk.util;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

public class EwShare {

    private static final String TAG = "SlugShare";

    public static void sendToQQ(JSONObject json, Activity act) {
        try {

            EwLog.i ( "start sendToQQ, json:" + json.toString() );
            // getInt throws JSONException when scene is missing or cannot be turned into an int.
            // The outer catch prints it and the method ends.
            int scene = json.getInt("scene");

            final String title;
            final String desc;
            final String url;
            final String imgUrl;

            if ( scene == 1 || scene == 2 ) {
                // getString throws when a key is absent, so all four keys must be present even
                // when imgUrl is meant to be empty.
                title = json.getString("title");
                desc = json.getString("desc");
                url = json.getString("url");
                imgUrl = json.getString("imgUrl");
                EwLog.i ( "title:" + title + ";desc:" + desc + ";url:" + url +" ;imageUrl:" + imgUrl);

                try {

                    Bundle params = new Bundle();

                    if ( scene == 1 ) {//分享到QQ好友的分享消息

                        ArrayList<String> imgList = new ArrayList<>();
                        // When EwUtil.strIsEmpty reports the URL as empty, the list stays empty
                        // instead of holding one blank entry.
                        if ( EwUtil.strIsEmpty(imgUrl) == false ) {
                            imgList.add(imgUrl);
                        }

                        params.putInt("req_type", 1);
                        params.putString("title", title);
                        params.putString("summary", desc);
                        params.putString("targetUrl", url);
                        params.putStringArrayList("imageUrl", imgList);
                    }
                    else {//分享到QQ空间的分享消息

                        params.putInt("req_type", 1);
                        params.putString("title", title);
                        params.putString("summary", desc);
                        params.putString("targetUrl", url);
                        // Scene 2 stores imageUrl as a single string, not the list used for scene
                        // 1, so any reader must use the matching Bundle getter.
                        params.putString("imageUrl", imgUrl);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            }
            else {
                EwLog.e ( "sendToQQ scene error，scene：" + scene );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A scene other than 1 or 2 falls through without logging, unlike in sendToQQ.
     */
    public static void sendToWeixin(JSONObject json, Activity act) {

        try {

            EwLog.i (  "start sendToWeixin, json:" + json.toString() );
            int scene = json.getInt("scene");

            if ( scene == 1 || scene == 2 ) {

                // These reads only check that each key exists. A missing key throws and is caught
                // below before the thread is created.
                json.getString("title");
                json.getString("desc");
                json.getString("url");
                json.getString("imgUrl");

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });


                thread.start();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
