package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;
import com.game.Util.Util;

import java.util.Hashtable;

/**
 * Static helpers for IAP plugins: building order parameters, requesting an order id, rewriting the
 * notify URL and passing pay results to the native layer.
 */
public class IAPWrapper {

	/* Define payment status. */
	/** Pay successful */
	public static final int PAYRESULT_SUCCESS = 0;

	/** pay fail */
	public static final int PAYRESULT_FAIL = 1;

	/** pay cancel */
	public static final int PAYRESULT_CANCEL = 2;

	/** network error */
	public static final int PAYRESULT_NETWORK_ERROR = 3;

	/** production information is not complete */
	public static final int PAYRESULT_PRODUCTIONINFOR_INCOMPLETE = 4;

	/** initialization is successful, you can call the payment interface */
	public static final int PAYRESULT_INIT_SUCCESS = 5;

	/** initialization failed, failed to call the payment interface */
	public static final int PAYRESULT_INIT_FAIL = 6;
	
	/** now pay */
	public static final int PAYRESULT_NOW_PAYING = 7;
	
	/** recharge success */
	public static final int PAYRESULT_RECHARGE_SUCCESS = 8;

	/**
	 * This value sits well above the codes 0 to 8, so codes from here upward cannot collide with
	 * the standard pay results.
	 */
	public static final int PAYRESULT_PAYEXTENSION = 30000;

	/**
	 * get order information.
	 * 
	 * @param paramsIn
	 *            the information of pay params input
	 * @param userId
	 *            user id
	 * @return order information, or null if a required param is missing
	 */
	public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> paramsIn, String userId) {
		Hashtable<String, String> paramsOut = null;
		try {
			String productId = paramsIn.get("Product_Id");
			String productName = paramsIn.get("Product_Name");
			String productPrice = paramsIn.get("Product_Price");
			String productCount = paramsIn.get("Product_Count");
			String roleId = paramsIn.get("Role_Id");
			String roleName = paramsIn.get("Role_Name");
			String serverId = paramsIn.get("Server_Id");

			// All seven keys are required; a missing one returns null before any parsing. EXT is
			// the only optional input.
			if (productId == null || productName == null || productPrice == null || productCount == null || roleId == null || roleName == null || serverId == null) {
				return null;
			}

			String extInfo = paramsIn.get("EXT");

			/** product number */
			int count = Integer.parseInt(productCount) >= 1 ? Integer.parseInt(productCount) : 1;

			/** product cost */
			float money = Float.parseFloat(productPrice) * count;

			// Here count is Product_Count clamped to at least 1, and money is price times count:
			// price "6.5" with count "2" gives 13.0. A non-numeric price or count throws before
			// this map exists.
			paramsOut = new Hashtable<String, String>();

			// String.valueOf on a float gives text such as "13.0", or "1.0E7" for 10000000 and
			// above.
			paramsOut.put("money", String.valueOf(money));
			// This is the raw Product_Count string, not the clamped count, so "0" stays "0" here
			// while money was computed with 1.
			paramsOut.put("coin_num", productCount);
			paramsOut.put("game_user_id", roleId);
			paramsOut.put("game_server_id", serverId);
			paramsOut.put("product_id", productId);
			paramsOut.put("product_name", productName);
			paramsOut.put("user_id", userId);

			if (extInfo != null) {
				paramsOut.put("private_data", extInfo);
			}

		} catch (Exception e) {
			// A parse failure, or a null userId that makes put throw, returns null rather than a
			// partly filled map.
			e.printStackTrace();
			paramsOut = null;
		}
		return paramsOut;
	}

	/**
	 * Get the order number.
	 * 
	 * @param context
	 *            delegate context;
	 * @param params
	 *            the params want to send to the server;
	 * @param listener
	 *            this function will call back onSuccess() and onFailure() function if the listener is not null;
	 */
	public static void getPayOrderId(Context context, Hashtable<String, String> params, SdkHttpListener listener) {
		Util.getPayOrderId(context, params, listener);
	}

	/**
	 * Forward the pay result to the native layer.
	 */
	public static void onPayResult(InterfaceIAP obj, int pResultCode, String pMsg) {
		// Delivery is queued on the GL thread, so it has not reached native code when this
		// returns.
		NativeInvoker.onPayResult(obj, pResultCode, pMsg);
	}

	/**
	 * replace notifyURL
	 * 
	 * @param cls
	 * @param oldURL
	 * @return the notify URL from developer info if set, with the standby domain applied when enabled
	 */
	public static String replaceNotifyURL(Class<?> cls, String oldURL) {
		String newURL = oldURL;
		try {
			Hashtable<String, String> sdkParams = Wrapper.getDeveloperInfo();
			Hashtable<String, String> channelParams = Wrapper.getChannelInfo();

			// The lookup key is the plugin's simple class name plus "_notify_url": class XPay
			// reads "XPay_notify_url". An absent or empty value keeps oldURL.
			String notifyKey = cls.getSimpleName() + "_notify_url";
			if (sdkParams.containsKey(notifyKey) && !(sdkParams.get(notifyKey).isEmpty())) {
				newURL = sdkParams.get(notifyKey);
			}
			// The standby domain is applied to whichever URL was chosen, including an unchanged
			// oldURL.
			if (Util.readSharedPreferences().equals("on")) {
				newURL = Util.replaceDomain(newURL, channelParams.get("standby_domain_name"));
			}
			PluginHelper.logD("NOTIFY_URL", newURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newURL;
	}

}
