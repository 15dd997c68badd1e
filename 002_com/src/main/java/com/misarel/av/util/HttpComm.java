/*
 * Posts JSON requests through the container's SimNetStream and fetches raw streams over
 * HttpURLConnection. Both methods return null instead of throwing when a request fails.
 */
package com.misarel.av.util;

import GalsaVo.container.impl.SimNetStream;
import GalsaVo.skeleton.NetStream;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpComm {

	public static JSONObject postJsonWithContainer(Context ctx, String action,
			JSONObject jsonObject, int timeout) {
		LogS.d("action = " + action);
		String retContent = null;
		SimNetStream ns = null;
		try {
			// Changes the caller's object: every request gets these three fields, and any keys
			// with the same names are overwritten.
			jsonObject.put("Platform", "Android");
			jsonObject.put("ApiVersion", Constants.apiVersion);
			jsonObject.put("ChannelId", Constants.channelId);

			LogS.d("HttpComm", "postJsonWithContainer >>>>>>" + action);
			LogS.d("HttpComm", "postJsonWithContainer >>>>>>"
					+ jsonObject.toString());
			/** 容器 数据发送类 */
			ns = new SimNetStream(Constants.pluginId, action);
			NetStream.NetStatus res = ns.postJSON(jsonObject);
			if (res != null) {

				// A status other than 200 yields null. On both this path and the success path the
				// connection is released before returning.
				if (res.httpCode != 200) {
					ns.releaseConnection();
					return null;
				}
				retContent = res.content;
				ns.releaseConnection();

				return new JSONObject(retContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogS.d("HttpComm",
					"postJsonWithContainer error : " + e.getMessage());
		}
		return null;
	}

	public static InputStream get(String sUri) {
		InputStream is = null;
		URL url;

		try {
			url = new URL(sUri);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15 * 1000);

			// Only a connect timeout is set. A non-200 status returns null, and on 200 the stream
			// is handed back open for the caller to close.
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return is;
	}
}
