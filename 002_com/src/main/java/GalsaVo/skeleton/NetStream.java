package GalsaVo.skeleton;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.StatusLine;
import org.json.JSONObject;

/**
 * 网络相关操作接口
 */
public interface NetStream {
	public static class NetStatus {
		public static NetStatus buildEmpty() {
			return new NetStatus(null, null, null);
		}

		public NetStatus(final StatusLine status, String content, InputStream stream) {
			this.status = status;
			this.content = content;
			this.contentStream = stream;
			if (status != null) {
				httpCode = status.getStatusCode();
				httpMsg = status.getReasonPhrase();
			}
		}

		public void setStatus(StatusLine status) {
			this.httpMsg = status.getReasonPhrase();
			this.httpCode = status.getStatusCode();
			this.status = status;
		}

		private StatusLine status;
		public int httpCode;
		public String httpMsg;
		public String content;
		public InputStream contentStream;
	}
	void releaseConnection();

	/**
	 * HttpGet 获取服务器数据
	 */
	public NetStatus getString(String comp, String action, Map<String, String> params);

	/**
	 * 以json字符串映射为Post到关键字中，以json字符串形式返回关键字数据
	 */
	public NetStatus postJSON(String comp, String action, Map<String, String> params, JSONObject content);

	/**
	 * 已经设置过默认 comp action参数后，可以使用弧形调用来post json 对象， 否则抛出异常
	 */
	public NetStatus postJSON(JSONObject content);

	/**
	 * 已经设置过默认 comp action参数后，可以使用弧形调用来post json 对象， 否则抛出异常
	 */
	public NetStatus post(Map<String, String> params);

	public NetStatus getAndSave(String url, File saveTo);
}
