/*
 * Adapts the game's tracking interface to the Tracking SDK. The constructor reads the app key,
 * channel key and debug flag from PluginHelper parameters, then initialises the SDK through
 * PluginWrapper.runOnMainThread and registers an activity callback that exits the SDK on destroy.
 * Account, login, payment and event calls then map their Hashtable or JSON arguments onto Tracking
 * calls, filling defaults for missing payment fields. onLogin keeps the last user id in mUserId.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTrackingReyunAT implements InterfaceAdTracking {
	private static final String PLUGIN_VERSION = "2.2.2_1.9.5";
	private static final String SDK_VERSION = "1.9.5";
	protected static String LOG_TAG = "AdTrackingReyunAT";
	/**
	 * Judge whether SDK was init
	 */
	private boolean isActive = false;

	/**
	 * Must hold an Activity, because init casts it to Activity to reach the Application.
	 */
	private Context mContext = null;

	private boolean REYUN_DEBUG_STATUS = false;
	private boolean REYUN_IS_USING = false;

	private String mUserId = "";

	public AdTrackingReyunAT(Context context) {
		mContext = context;
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo" + cpInfo.toString());
		final Hashtable<String, String> info = cpInfo;
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The values are read from the captured table inside the Runnable, so they are
				// looked up only when the task runs.
				String appkey = info.get("com.reyunchannel.KEY");
				String channelid = info.get("com.reyunchannel.CKEY");
				// REYUN_IS_DEBUG must be present, since equals is called on the lookup result, and
				// only the exact string "true" turns debug on.
				REYUN_DEBUG_STATUS = info
						.get("REYUN_IS_DEBUG").equals("true");
				LogD("REYUN_DEBUG_STATUS==="+REYUN_DEBUG_STATUS);
				LogD("Reyun init Start！");
				// preInit receives only the app key, and the full init that follows gets both key
				// and channel id. Both calls take the Application from the Activity.
				Tracking.preInit(((Activity) mContext).getApplication(), appkey);
				InitParameters initParameters = new InitParameters();
				initParameters.appKey = appkey;
				initParameters.channelId = channelid;
				Tracking.initWithKeyAndChannelId(((Activity) mContext).getApplication(), initParameters);
				
				// setDebugMode is called only when the flag is true, so debug mode is never
				// switched off explicitly here.
				if (REYUN_DEBUG_STATUS) {
					Tracking.setDebugMode(REYUN_DEBUG_STATUS);
				}

				LogD("Reyun init End!");
				/** Lifecycle listener for Activity. **/
				PluginWrapper
				.setActivityCallback(new IActivityCallback() {

					@Override
					public void onNewIntent(Intent intent) {
					}

					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {

					}

					@Override
					public void onDestroy() {
						// Shuts the SDK down when the host activity is destroyed, while the other
						// lifecycle hooks leave it alone.
						Tracking.exitSdk();
					}

					@Override
					public void onStop() {

					}

					@Override
					public void onPause()
					{

					}

					@Override
					public void onResume()
					{

					}

					@Override
					public void onRestart()
					{

					}
				});
				// Starts the device-id logger only after init and the callback registration have
				// run.
				showDeviceId();
			}
		});

		
	}

	/** LOG Helper function */
	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	protected void LogE(String msg, Exception e) {
		// A null exception selects the two-argument PluginHelper.LogE overload.
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	//在SDK初始化成功后，调用这句话表示用户完成了注册行为
	public void onRegister(String AccountID) {
		LogD("ADTReyun.onRegister(" + AccountID + ") invoked!");
		Tracking.setRegisterWithAccountID(AccountID);
	}

	@Override
	public void onLogin(Hashtable<String, String> paramInfo) {
		LogD("onLogin(" + paramInfo.toString() + ") invoked!");
		try {
			String User_Id = paramInfo.get("User_Id");//灌注用户ID
			// A missing User_Id ends the call without reporting a login, and mUserId keeps its
			// previous value.
			if (User_Id == null) {
				LogD("onLogin :User_Id  is null");
				return;
			}
			mUserId = User_Id;
			Tracking.setLoginSuccessBusiness(User_Id);
		} catch (Exception e) {
			LogE("onLogin error", e);
		}
	}

	@Override
	public void onPay(Hashtable<String, String> paramInfo) {
		LogD("onPay(" + paramInfo.toString() + ") invoked!");
		try {
			// Order id, amount, currency and payment type come from the Order_Id, Product_Price,
			// Currency_Type and Product_Type keys, while Player_Id is optional and defaults to "".
			String strOrder_Id = paramInfo.get("Order_Id");// 灌注订单流水号
			String strCurrency_Amount = paramInfo.get("Product_Price");// 货币总金额
			String strCurrency_Type = paramInfo.get("Currency_Type");// 货币种类
			String strPayment_Type = paramInfo.get("Product_Type");// 付费方式
			String strPayer = "";// 付费账户
			if (paramInfo.containsKey("Player_Id")) {
				strPayer = paramInfo.get("Player_Id");
			}
			// Missing or empty fields get defaults: order id "", amount "0", currency "CNY",
			// payment type "alipay".
			if (TextUtils.isEmpty(strOrder_Id)) {
				LogD("onPay :Order_Id  is null");
				strOrder_Id = "";
			}
			if (strCurrency_Amount == null
					|| TextUtils.isEmpty(strCurrency_Amount)) {
				LogD("onPay :Currency_Amount  is null");
				strCurrency_Amount = "0";
			}
			if (strCurrency_Type == null
					|| TextUtils.isEmpty(strCurrency_Type)) {
				LogD("onPay :Currency_Type  is null");
				strCurrency_Type = "CNY";
			}
			if (strPayment_Type == null
					|| TextUtils.isEmpty(strPayment_Type)) {
				LogD("onPay :Payment_Type  is null");
				strPayment_Type = "alipay";
			}
			LogD("start report reyun");
			// The reported transaction id joins order and payer with an underscore: Order_Id "A12"
			// and Player_Id "p7" give "A12_p7", and with no Player_Id it becomes "A12_". A
			// non-numeric amount makes Float.parseFloat throw, which is caught and logged, so
			// nothing is reported.
			Tracking.setPayment(strOrder_Id + "_" + strPayer, strPayment_Type,
					strCurrency_Type,
					Float.parseFloat(strCurrency_Amount));
			LogD("finish report reyun");
		} catch (Exception e) {
			LogE("onPay error", e);
		}
	}

	@Override
	public void trackEvent(String eventId) {
		LogD("trackEvent(" + eventId + ") invoked!");
		Tracking.setEvent(eventId);
	}

	@Override
	public void trackEvent(String eventId, Hashtable<String, String> paramInfo) {
		LogD("trackEvent(" + eventId + "," + paramInfo.toString()
				+ ") invoked!");

		// Only three event ids get special handling. They are distinct, so at most one branch
		// runs, and any other id is only logged.
		if (eventId.equals("onStartToPay")) {
			try {
				// Unlike onPay, this branch reads the Currency_Amount and Cost_Type keys and sends
				// the order id without a payer suffix.
				String strOrder_Id = paramInfo.get("Order_Id");// 灌注订单流水号
				String strCurrency_Amount = paramInfo.get("Currency_Amount");// 货币总金额
				String strCurrency_Type = paramInfo.get("Currency_Type");// 货币种类
				String strPayment_Type = paramInfo.get("Cost_Type");// 付费方式
				if (strOrder_Id == null
						|| TextUtils.isEmpty(strOrder_Id)) {
					LogD("onStartToPay :Order_Id  is null");
					strOrder_Id = "";
				}
				if (strCurrency_Amount == null
						|| TextUtils.isEmpty(strCurrency_Amount)) {
					LogD("onStartToPay :Currency_Amount  is null");
					strCurrency_Amount = "0";
				}
				if (strCurrency_Type == null
						|| TextUtils.isEmpty(strCurrency_Type)) {
					LogD("onPay :Currency_Type  is null");
					strCurrency_Type = "CNY";
				}
				if (strPayment_Type == null
						|| TextUtils.isEmpty(strPayment_Type)) {
					LogD("onPay :Payment_Type  is null");
					strPayment_Type = "alipay";
				}
				Tracking.setPaymentStart(strOrder_Id, strPayment_Type,
						strCurrency_Type,
						Float.parseFloat(strCurrency_Amount));
			} catch (Exception e) {
				LogE("onStartToPay error", e);
			}
		}
		if (eventId.equals("CreateRole")) {
			try {
				LogD("热云创角，角色ID=" + paramInfo.get("Role"));
				// CreateRole is reported as event_1 with param1 the role, param2 the channel id
				// from Wrapper and param3 the account uid. Absent keys become null values in the
				// map.
				Map<String, Object> RoleInfo = new HashMap<String, Object>();
				RoleInfo.put("param1",			paramInfo.get("Role"));
				RoleInfo.put("param2",			Wrapper.getChannelId());
				RoleInfo.put("param3",			paramInfo.get("AccountUID"));
				LogD("RoleInfo is " + RoleInfo);
				Tracking.setEvent("event_1", RoleInfo);
			} catch (Exception e) {
				LogE("ADTReyun.CreateRole error", e);
			}
		}
		if (eventId.equals("RoleSomeInfo")) {
			try {
				LogD("RoleSomeInfo is invoked");
				// RoleSomeInfo is reported as event_2 with the same first three params, then
				// product id, both prices, order id and currency as param4 to param8.
				Map<String, Object> RoleInfo = new HashMap<String, Object>();
				RoleInfo.put("param1",			paramInfo.get("Role"));
				RoleInfo.put("param2",			Wrapper.getChannelId());
				RoleInfo.put("param3",			paramInfo.get("AccountUID"));
				RoleInfo.put("param4",			paramInfo.get("Product_Id"));
				RoleInfo.put("param5",			paramInfo.get("Price"));
				RoleInfo.put("param6",			paramInfo.get("Price2"));
				RoleInfo.put("param7",			paramInfo.get("Order_Id"));
				RoleInfo.put("param8",			paramInfo.get("Currency_Type"));
				LogD("RoleInfo is " + RoleInfo);
				Tracking.setEvent("event_2", RoleInfo);
			} catch (Exception e) {
				LogE("ADTReyun.RoleSomeInfo error", e);
			}
		}
	}

	@Override
	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ")invoked!");

		// As with any reflective lookup, inherited public methods and all overloads count as
		// supported names.
		Class<?> cls = this.getClass();
		Method[] methodlist = cls.getMethods();

		for (int i = 0; i < methodlist.length; i++) {
			if (methodlist[i].getName().equals(functionName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}


	public String getDeviceId() {
		LogD("getDeviceId() invoked!");
		// Returns whatever Tracking.getDeviceId gives, a value that showDeviceId treats as
		// possibly null.
		return Tracking.getDeviceId();
	}

	public void onStartToPay(JSONObject jsonParam) {
		LogD("onStartToPay(" + jsonParam.toString() + ") invoked!");
		try {
			// JSONObject.getString throws JSONException for a missing key, so any absent field
			// sends the call into the catch. The defaults below therefore apply only to empty
			// strings.
			String strOrder_Id = jsonParam.getString("Order_Id");// 灌注订单流水号
			String strCurrency_Amount = jsonParam
					.getString("Product_Price");// 货币总金额
			String strCurrency_Type = jsonParam.getString("Currency_Type");// 货币种类
			String strPayment_Type = jsonParam.getString("Product_Type");// 付费方式
			if (strOrder_Id == null
					|| TextUtils.isEmpty(strOrder_Id)) {
				LogD("onStartToPay :Order_Id  is null");
				strOrder_Id = "";
			}
			if (strCurrency_Amount == null
					|| TextUtils.isEmpty(strCurrency_Amount)) {
				LogD("onStartToPay :Currency_Amount  is null");
				strCurrency_Amount = "0";
			}
			if (strCurrency_Type == null
					|| TextUtils.isEmpty(strCurrency_Type)) {
				LogD("onStartToPay :Currency_Type  is null");
				strCurrency_Type = "CNY";
			}
			if (strPayment_Type == null
					|| TextUtils.isEmpty(strPayment_Type)) {
				LogD("onStartToPay :Payment_Type  is null");
				strPayment_Type = "alipay";
			}
			Tracking.setPaymentStart(strOrder_Id, strPayment_Type,
					strCurrency_Type, Float.parseFloat(strCurrency_Amount));
		} catch (Exception e) {
			LogE("onStartToPay error", e);
		}
	}


	/**
	 * Copies each key and its value, cast to String, into a new HashMap. A JSONException on one
	 * key is printed and that key is skipped.
	 */
	private Map<String, Object> jsonToMap(JSONObject jo) {
		Map<String, Object> data = new HashMap<String, Object>();

		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value;
			try {
				value = (String) jo.get(key);
				data.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return data;
	}

	private void showDeviceId(){
		// Sleeps 5000 ms on a new thread before reading the device id, so the lookup happens five
		// seconds after this call and off the calling thread.
		new Thread(){
			public void run() {
				try {
					LogD("showDeviceId() invoked!");
					Thread.sleep(5000);        
					String deviceId = Tracking.getDeviceId();
					if(deviceId!=null){
						LogD("Deviced Id " + deviceId );
					}else{
						LogD("Deviced Id is Null!" );
					}
				}catch(Exception e){
					throw (RuntimeException) e;
				}
			};
		}.start();
	}
}
