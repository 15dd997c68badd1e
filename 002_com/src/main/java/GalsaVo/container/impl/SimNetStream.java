package GalsaVo.container.impl;

import GalsaVo.skeleton.NetStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SimNetStream implements NetStream {
	private static final String TAG = "SimNetStream";
	private final ArrayList<String> collectorPlugins = new ArrayList<String>();
	private final HttpClient mClient = new DefaultHttpClient();
	private final String componetName;
	private final String action;

	public SimNetStream(final String componetName, final String action) {
		mClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
		mClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 20000);
		collectorPlugins.add("appinfo");
		collectorPlugins.add("wifiinfo");
		collectorPlugins.add("appstart");
		collectorPlugins.add("location");
		collectorPlugins.add("jiffiesinfo");
		collectorPlugins.add("device");
		if (collectorPlugins.contains(componetName)) {
			this.componetName = "collector";
		} else {
			this.componetName = componetName;
		}
		this.action = action;
	}

	/**
	 * @deprecated
	 */
	public SimNetStream() {
		this(null, null);
	}

	@Override
	public void releaseConnection() {
		mClient.getConnectionManager().shutdown();
	}


	@Override
	public NetStatus getString(String comp, String action, Map<String, String> params) {
		NetStatus res = null;
		try {
			String url = buildUrl(comp, action, params);
			url = convertToTestUrl(url);
			HttpGet get = new HttpGet(url);
			LogS.d(TAG, "url: " + url);
			HttpResponse response = mClient.execute(get);
			res = new NetStatus(response.getStatusLine(), null, null);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String content = NeoContext.i.getCoder().decrypt(EntityUtils.toByteArray(entity));
				res.content = content;
			}
		} catch (Exception e) {
			LogS.d(TAG, "" + e);
		}
		return res;
	}

	@Override
	public NetStatus postJSON(String comp, String action, Map<String, String> params, JSONObject content) {
		NetStatus res = NetStatus.buildEmpty();
		LogS.d(TAG, "postJSON()");
		if (params == null) {
			params = new HashMap<String, String>();
		}
		params.put("cv", String.valueOf(NeoContext.i.getCoder().getVersion()));
		String url = buildUrl(comp, action, params);
		url = convertToTestUrl(url);
		LogS.d(TAG, "postJSON() url => " + url);
		HttpPost post = new HttpPost(url);
		try {
			String body = buildJSONContent(content, "/" + comp + "/" + action);
			LogS.d(TAG, "postJSON() body =>" + body);
			ByteArrayEntity entity = new ByteArrayEntity(NeoContext.i.getCoder().encrypt(body));
			post.setEntity(entity);
			HttpResponse response = mClient.execute(post);
			res.setStatus(response.getStatusLine());
			HttpEntity re = response.getEntity();
			if (re != null) {
				byte[] byteArray = EntityUtils.toByteArray(re);
				res.content = NeoContext.i.getCoder().decrypt(byteArray);
				LogS.d(TAG, "postJSON() response =>" + res.content);
			}
		} catch (IOException e) {
			if (NeoContext.i.mDebug) {
				e.printStackTrace();
			}
			res.httpCode = -1;
			res.httpMsg = e.getMessage();
		} catch (Exception e) {
			if (NeoContext.i.mDebug) {
				e.printStackTrace();
			}
			res.httpCode = -1;
			res.httpMsg = e.getMessage();
		}
		return res;
	}

	@Override
	public NetStatus postJSON(JSONObject content) {
		if (componetName == null || action == null) {
			throw new RuntimeException("this.componetName == null || this.action == null, do not use this method!");
		}
		return postJSON(componetName, action, null, content);
	}

	@Override
	public NetStatus post(Map<String, String> params) {
		if (componetName == null || action == null) {
			throw new RuntimeException("this.componetName == null || this.action == null, do not use this method!");
		}
		return postJSON(componetName, action, params, null);
	}

	@Override
	public NetStatus getAndSave(String url, File saveTo) {
		url = convertToTestUrl(url);
		OutputStream fileOutput = null;
		BufferedInputStream stream = null;
		try {
			HttpGet get = new HttpGet(url);
			LogS.d(TAG, "url: " + url);
			HttpResponse response = mClient.execute(get);
			int code = response.getStatusLine().getStatusCode();
			LogS.d(TAG, "http status => " + code);
			HttpEntity entity = response.getEntity();
			byte[] buf = new byte[8192];
			fileOutput = new BufferedOutputStream(new FileOutputStream(saveTo));
			stream = new BufferedInputStream(entity.getContent());

			int len;
			while ((len = stream.read(buf)) > 0) {
				fileOutput.write(buf, 0, len);
			}
			fileOutput.flush();
			return new NetStatus(response.getStatusLine(), null, null);
		} catch (Exception e) {
			if (NeoContext.i.mDebug) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (fileOutput != null) {
					fileOutput.close();
				}
				if (stream != null) {
					stream.close();
				}
			} catch (IOException ex) {

			}
		}
		return null;
	}

	public String buildUrl(String comp, String action, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append(NeoContext.i.getUrlRoot());
		if (!NeoContext.i.getUrlRoot().endsWith("/")) {
			sb.append("/");
		}
		sb.append(comp).append("/").append(action);
		sb.append("?cid=" + NeoContext.i.getMisarelAppKey());
		sb.append("&udid=" + NeoContext.i.getUDID());
		if (params != null) {
			for (Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext();) {
				sb.append("&");
				String key = iterator.next().toString();
				Object value = params.get(key);
				sb.append(key).append("=").append(value.toString());
			}
		}
		return sb.toString();
	}

	protected String buildJSONContent(JSONObject content, String msg_type) {
		JSONObject json_header = getJsonHeader();
		String str_json = null;
		try {
			json_header.putOpt("content", content);
			json_header.putOpt("msg_type", msg_type);
			str_json = json_header.toString();
		} catch (Exception e) {
			if (NeoContext.i.mDebug) {
				e.printStackTrace();
			}
		}
		return str_json;
	}

	private JSONObject getJsonHeader() {
		JSONObject json = new JSONObject();
		try {
			json.put("cid", NeoContext.i.getMisarelAppKey());
			json.put("udid", NeoContext.i.getUDID());
			json.put("version", NeoContext.i.containerVersion);
			if (NeoContext.i.mCustomKeys != null) {
				for (String key : NeoContext.i.mCustomKeys.keySet()) {
					json.put(key, NeoContext.i.mCustomKeys.get(key));
				}
			}
			json.put("tz", TimeZone.getDefault().getRawOffset() / 3600000);
			json.put("mf_md5", NeoContext.i.getMyMFMD5());
			json.put("country", "");
			json.put("city", "");
		} catch (JSONException e) {

		}
		return json;
	}

	protected String convertToTestUrl(String url) {
		if (NeoContext.i.mDebug) {
			url = url.replace(NeoContext.i.getUrlRoot(), "http://test-api.service.example");
			if(url.contains("/dex/")){
				URL ou;
				try {
					ou = new URL(url);
					URL nu = new URL(ou.getProtocol(), "test-sdk.service.example", 80, ou.getFile());
					url = nu.toString();
				} catch (MalformedURLException e) {
					if (NeoContext.i.mDebug) {
						e.printStackTrace();
					}
				}
			}
		}
		return url;
	}
}
