/*
 * Singleton bridge between the framework's user and IAP plugins and the UC game SDK. initSDK
 * records the calling adapter, reads developer settings, builds the SDK parameters and registers
 * an event receiver before starting SDK init. That receiver turns SDK events into callbacks on the
 * init or login listener and on the user or IAP adapter. Login runs userLogin, then the SDK login
 * event, then getAccessToken, which exchanges the sid through UserWrapper and sets the login flag
 * and uid from the server reply. Payment success is carried as a flag from the order-created event
 * to the pay-exit event. initSDK must run before userLogin, because login uses the stored context
 * and the receiver it registers.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.game.Util.SdkHttpListener;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UCWrapper {
	
	private static final String CHANNEL = "uc";
	private static final String LOG_TAG = "UCWrapper";
	private static UCWrapper mInstance = null;
	/**
	 * Becomes true only when the access-token reply has status "ok". Login failure, logout, a
	 * token error or bad JSON clears it.
	 */
	private boolean sIsLogined = false;
	private String sUid = "";
	private String mUCGameID;
	private String mUCCpID;
	private String mUCRechargeHistory;
	private String mUCSwitchAccount;
	/**
	 * mSwitchSid is the sid sent to the SDK when a login finishes while isSwitchAccountState is
	 * set.
	 */
	private String mUCSeverId,mSwitchSid = "";
	private boolean mIsInited = false;
	private boolean mIsDebug = false;
	private Context mContext = null;
	private boolean isRequestHttp = false; // 是否正在请求网络
	/**
	 * Read in getAccessToken. If it is true when a successful reply arrives, the SDK is also told
	 * that the account switch succeeded.
	 */
	private boolean isSwitchAccountState = false;
	/**
	 * True only when the UCGameTag setting is "new". It makes getInfo add ver=new to the token
	 * request.
	 */
	private boolean isGameTag =false;
	private SDKEventReceiver receiver;
	/**
	 * Set by userLogin. The login-success and login-failure handlers report through it, not
	 * through the listener given to initSDK.
	 */
	private ILoginCallback loginListener;
	
	private static final String SDK_VERSION = "9.7.5.1";
	private static final String PLUGIN_ID = "6";
	private static final String PLUGIN_VERSION = "2.4.9_9.7.5.1";
	
	private UserUC mUserAdapter = null;
	private IAPOnlineUC mIAPAdapter = null;
	/**
	 * Set by the order-created event and consumed and reset by the pay-exit event.
	 */
	private boolean paySuccess = false;

	/**
	 * Created on the first call and reused afterwards, so all plugins share one init state and one
	 * login state.
	 */
	public static UCWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new UCWrapper();
		}
		return mInstance;
	}

	public boolean initSDK(final Context act, Hashtable<String, String> curInfo, Object plugin_adapter,
			final ILoginCallback listener) {
		
		// The adapter is stored on every call, even after init, so the user plugin and the IAP
		// plugin can each register here. Only the first call configures the SDK. The cast needs
		// the concrete UserUC or IAPOnlineUC class behind each interface.
		if (plugin_adapter instanceof InterfaceUser) {
			mUserAdapter = (UserUC) plugin_adapter;
		} else if (plugin_adapter instanceof InterfaceIAP) {
			mIAPAdapter = (IAPOnlineUC) plugin_adapter;
		}

		// 已经初始化直接返回
		if (mIsInited) {
			return true;
		}
		
		// Set before the SDK starts, so repeated calls return early. It goes back to false if
		// the developer info is incomplete, initSdk throws or the init-failed event arrives.
		mIsInited = true;
		mContext = act;
		mIsDebug = PluginHelper.getDebugModeStatus();
		mUCCpID = curInfo.get("UCCpID");
		mUCGameID = curInfo.get("UCGameID");
		mUCRechargeHistory = curInfo.get("UCRechargeHistory");
		mUCSwitchAccount = curInfo.get("UCSwitchAccount");
		mUCSeverId = curInfo.get("UCSeverId");
		String UCGameTag = curInfo.get("UCGameTag");
		
		// Any value other than "old" or "new", including null, leaves the flag as it was.
		if ("old".equals(UCGameTag)) {
			this.isGameTag = false;
		} else if("new".equals(UCGameTag)){
			this.isGameTag = true;
		}
		
		// A missing or non-numeric id is logged and leaves -1. For example, UCGameID "abc" gives
		// gameId -1, yet init continues because the null check below passes.
		int gameId = -1;
		int cpId = -1;
		try {
			gameId = Integer.parseInt(mUCGameID);
			cpId = Integer.parseInt(mUCCpID);
		} catch (Exception e) {
			LogE("can't get id", e);
		}
		
		// Settings other than "supportable" keep these options off. The orientation is portrait
		// only when the app reports "portrait"; any other value gives landscape.
		boolean isQueryRecharge = false;
		boolean isSwitchAccount = false;
		UCOrientation ucOrientation = UCOrientation.LANDSCAPE;
		
		if ("supportable".equals(mUCRechargeHistory)) {
			isQueryRecharge = true;
		} else if("unsupported".equals(mUCRechargeHistory)){
			isQueryRecharge = false;
		}
		
		if ("supportable".equals(mUCSwitchAccount)) {
			isSwitchAccount = true;
		} else if("unsupported".equals(mUCSwitchAccount)) {
			isSwitchAccount = false;
		}
		
		if ("landscape".equals(PluginHelper.getApplicationOrientation())) {
			ucOrientation = UCOrientation.LANDSCAPE;
		} else if("portrait".equals(PluginHelper.getApplicationOrientation())) {
			ucOrientation = UCOrientation.PORTRAIT;
		}

		if (mUCCpID != null && mUCGameID != null && mUCRechargeHistory != null
				&& mUCSwitchAccount != null) {
			// UCSeverId is not part of the null check above. A missing or non-numeric value ends
			// the init as failed, like a missing key.
			int serverId;
			try {
				serverId = Integer.parseInt(mUCSeverId);
			} catch (NumberFormatException e) {
				LogE("can't get server id", e);
				mIsInited = false;
				return false;
			}

			ParamInfo gameParamInfo = new ParamInfo();
			gameParamInfo.setCpId(cpId);
			gameParamInfo.setGameId(gameId);
			gameParamInfo.setServerId(serverId);
			gameParamInfo.setEnablePayHistory(isQueryRecharge);
			gameParamInfo.setEnableUserChange(isSwitchAccount);
			gameParamInfo.setOrientation(ucOrientation);
			// The launching activity's intent supplies the pull-up data before that activity is
			// finished. Intent.getDataString returns null when the intent carries no data.
			Intent intent = MyActivity.instance.getMyIntent();
		    MyActivity.instance.finish();
			String pullupInfo = intent.getDataString();
			
			SDKParams sdkParams = new SDKParams();
			sdkParams.put("gameParams", gameParamInfo);
			sdkParams.put("pullup_info", pullupInfo);
			try {
				
				// Each handler is bound to an SDK event number by @Subscribe. The numbers must
				// match the SDK's event ids for the callback to fire.
				receiver = new SDKEventReceiver() {
					
					@Subscribe(event = 1)
					private void onInitSucc() {
						LogD("init success");
						mIsInited = true;
						listener.onSuccessed(0, "init success");
					}

					@Subscribe(event = 2)
					private void onInitFailed(String desc) {
						LogD("init faile");
						// Clearing the flag lets a later initSDK call run the full setup again.
						mIsInited = false;
						listener.onFailed(1, desc);
					}

					@Subscribe(event = 4)
					private void onLoginSucc(String sid) {
						LogD("login succ,sid=" + sid);
						isSwitchAccountState = false;
						// Logged-in state is not set here. It waits for the server reply in
						// getAccessToken.
						getAccessToken(act, getInfo(sid), loginListener);
					}

					@Subscribe(event = 5)
					private void onLoginFailed(String desc) {
						LogD("login fail;" + desc);
						sIsLogined = false;
						loginListener.onFailed(5, desc);
					}

					@Subscribe(event = 13)
					private void onLogoutSucc() {
						LogD("logout succ");
						isSwitchAccountState = false;
						sIsLogined = false;
						// The user adapter gets result code 7 for a logout and 8 for a failed
						// logout.
						mUserAdapter.actionResult(7, "logout success");
					}
					
					@Subscribe(event = 14)
					private void onLogoutFailed() {
						LogD("logout failed");
						mUserAdapter.actionResult(8, "logout fail");
					}
					
					@Subscribe(event = 23)
					private void onAccountSwitchRequest(String oldSid) {
						//切换账号, 需要退出登录再重新登录
						LogD("Start account Switch");
						// Switching is done as a logout followed by a fresh login through the user
						// adapter.
						mUserAdapter.logout();
						mUserAdapter.login();
					}

					@Subscribe(event = 15)
					private void onExit(String desc) {
						LogD(desc);
						mUserAdapter.actionResult(12, "SDK_EXIT");
					}

					@Subscribe(event = 16)
					private void onExitCanceled(String desc) {
						LogD(desc);
					}
					
					@Subscribe(event = 7)
					private void onCreateOrderSucc(OrderInfo orderInfo) {
						if (orderInfo != null) {
							String text = orderInfo.getOrderAmount()
									+ ","
									+ orderInfo.getOrderId()
									+ ","
									+ orderInfo.getPayWay();
							LogD("充值成功: " + text + "\n");
							// Only sets the flag. The IAP adapter hears the result when the
							// payment screen exits.
							paySuccess =true;
						} else {
							LogD("orderInfo is null");
						} 
					}
					
					@Subscribe(event = 8)
					private void onPayUserExit(OrderInfo orderInfo) {
						if (orderInfo != null) {
							String text = orderInfo.getOrderAmount()
									+ ","
									+ orderInfo.getOrderId()
									+ ","
									+ orderInfo.getPayWay();
							LogD("充值结束: " + text + "\n");
						}
						// Success is reported once, and the flag is reset for the next payment. An
						// exit with no order-created event before it is reported as a failure.
						if (paySuccess) {
							paySuccess = false;
							mIAPAdapter.payResult(IAPWrapper.PAYRESULT_SUCCESS, "pay success");
						} else {
							mIAPAdapter.payResult(IAPWrapper.PAYRESULT_FAIL, "pay fail");
						}
					}
				};
				// The receiver is registered before initSdk so that the init result events reach
				// it.
				UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
				UCGameSdk.defaultSdk().initSdk((Activity) act, sdkParams);
				setActivityCallback();
			} catch (Exception e) {
				LogE("init failed ", e);
				mIsInited = false;
			}

			// True means SDK init was started without throwing. The real outcome comes later
			// through the listener.
			return mIsInited;
		}

		// Reached when any of UCCpID, UCGameID, UCRechargeHistory or UCSwitchAccount is missing.
		LogD("DeveloperInfo something is null.");
		mIsInited = false;
		return false;
	}
	
	public boolean isInited() {
		return mIsInited;
	}

	public void userLogin(Context act, ILoginCallback listener) {
		try {
			loginListener = listener;
			LogD("start uc login 1 isRequestHttp is " + isRequestHttp);
			// Uses the context stored by initSDK, not the act argument. The result arrives through
			// the receiver's login events.
			UCGameSdk.defaultSdk().login((Activity) mContext, null);

		} catch (AliLackActivityException e) {
			LogE("AliLackActivityException", e);
			listener.onFailed(5, e.getMessage());
		} catch (AliNotInitException e) {
			LogE("AliNotInitException", e);
			listener.onFailed(5, e.getMessage());
		}
	}

	public void setLogined(boolean value) {
		this.sIsLogined = value;
	}
	
	public void setIsInited(boolean IsInited) {
		this.mIsInited = IsInited;
	}

	public boolean isLogined() {
		return sIsLogined;
	}

	public String getUserID() {
		return sUid;
	}

	public boolean getIsRequestHttp() {
		return this.isRequestHttp;
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	}

	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}
	
	public String getPluginId() {
		return PLUGIN_ID;
	}

	// 调用UC登陆接口获取sdk登陆凭证
	private void getAccessToken(final Context context,
			final Hashtable<String, String> info, final ILoginCallback listener) {
		LogD("getAccessTokenParams:" + info.toString());
		// Stays true until onResponse or onError clears it, and getIsRequestHttp exposes it.
		isRequestHttp = true;
		UserWrapper.getAccessToken(context, info, new SdkHttpListener() {

			@Override
			public void onResponse(String response) {
				isRequestHttp = false;
				LogD("getAccessToken response:" + response);
				try {
					JSONObject json = new JSONObject(response);
					String state = json.getString("status");
					// On "ok", the listener gets code 2 with the reply's "ext" value. All failure
					// paths use code 5.
					if (state.equals("ok")) {
						sIsLogined = true;
						sUid = json.getJSONObject("common").optString("uid");
						String ext = json.optString("ext");
						if (ext == null) {
							ext = "";
						}
						listener.onSuccessed(2, ext);
						if (isSwitchAccountState) {
							isSwitchAccountState = false;
							String data = json.getString("data");
							if (!TextUtils.isEmpty(data)) {
								// "data" holds a JSON string that is parsed again to read
								// accountId.
								String accountId = new JSONObject(data).getString("accountId");
								Activity act = (Activity) mContext;
								accountSwitchNotifity(act, mSwitchSid, accountId);
							}
						}
					} else {
						sIsLogined = false;
						String errorCode = json.getJSONObject("data").optString("error_no");
						String error = json.getJSONObject("data").optString("error");
						// For example, data {"error_no":"10","error":"bad"} gives the message
						// "error_no=10error=bad".
						listener.onFailed(5, "error_no=" + errorCode + "error=" + error);
					}
				} catch (JSONException e) {
					// Also covers a reply with no "status" field or a non-JSON body.
					LogE("getAccessToken response error", e);
					sIsLogined = false;
					listener.onFailed(5, "getAccessToken response error");
				}
			}

			@Override
			public void onError() {
				isRequestHttp = false;
				sIsLogined = false;
				listener.onFailed(5, "getAccessToken onError");
			}
		});

	}

	/**
	 * Only onDestroy does any work. It unregisters the SDK receiver so the SDK stops delivering
	 * events to this instance.
	 */
	private void setActivityCallback() {
		PluginWrapper.setActivityCallback(new IActivityCallback() {

			@Override
			public void onStop() {
			}

			@Override
			public void onResume() {
			}

			@Override
			public void onRestart() {
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onNewIntent(Intent intent) {
			}

			@Override
			public void onDestroy() {
				UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
				receiver = null;
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
			}
		});
	}

	/**
	 * Builds the token-request parameters: channel "uc", plugin id "6", the SDK sid, the debug
	 * flag and, for the new game tag, ver=new.
	 */
	private Hashtable<String, String> getInfo(String sid) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("channel", CHANNEL);
		info.put("plugin_id", getPluginId());
		info.put("sid", sid);
		info.put("isDebug", String.valueOf(mIsDebug));
		if (isGameTag) {
			info.put("ver", "new");
		} 
		return info;
	}

	/**
	 * Picks the logging overload by whether an exception is present.
	 */
	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	public String getmUCSeverId() {
		return mUCSeverId;
	}

	public boolean isPaySuccess() {
		return paySuccess;
}

	public void setPaySuccess(boolean paySuccess) {
		this.paySuccess = paySuccess;
}

	/**
	 * Tells the SDK that the account switch succeeded. Exceptions are logged and printed, not
	 * passed on, so the login result already sent to the listener still stands.
	 */
	private void accountSwitchNotifity(Activity act,String sid,String accountId){
		SDKParams params = new SDKParams();
		try {
			//切换用户成功
			params.put("success", true);
			params.put("sid", sid);
			params.put("account_id", accountId);
			UCGameSdk.defaultSdk().switchAccountCallback(act, params);
		} catch (AliLackActivityException e) {
			// Activity有问题
			LogD("游戏\u2f45通知联运SDK切换游戏结果失败 e is "+e.getMessage());
			e.printStackTrace();
		} catch (AliNotInitException e) {
			// 是否没有初始化或者参数有问题,
			// 或者AndroidMnifests.xml配置问题
			LogD("游戏\u2f45通知联运SDK切换游戏结果失败 e is "+e.getMessage());
			e.printStackTrace();
		}
	}
}
