/*
 * Adapts the UC game SDK to the framework's user-plugin interface: SDK setup, login, logout, exit,
 * role-data reporting and an anti-addiction query. Construction starts SDK initialisation at once,
 * and login only proceeds after UCWrapper reports the SDK as initialised. Nearly every SDK call is
 * posted to the main thread through PluginWrapper, and its outcome comes back asynchronously as an
 * integer code and message. Each outcome funnels through actionResult, which forwards it to
 * UserWrapper tagged with this instance.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUC implements InterfaceUser {
	private static final String LOG_TAG = "UCLOG";
	private Context mContext=null;
	/**
	 * Always this instance; passed to UCWrapper and UserWrapper so results can be matched to this
	 * adapter.
	 */
	private UserUC mAdapter=null;
	
	public UserUC(Context context){
		mContext = context;
		mAdapter=this;

		// Runs during construction, so initialisation is requested before any caller can invoke
		// login.
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}
	
	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");

		final Hashtable<String, String> curCPInfo = cpInfo;

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ILoginCallback listener = new ILoginCallback() {
					@Override
					public void onFailed(int code, String msg) {
						// init failed
						actionResult(1, msg);
					}

					@Override
					public void onSuccessed(int code, String msg) {
						// init succeeded
						actionResult(0, msg);
					}
				};
				// A false return is reported with code 1, the same code the listener uses for an
				// asynchronous init failure, so callers see one failure code either way.
				if(!UCWrapper.getInstance().initSDK(mContext,curCPInfo,mAdapter,listener)){
					actionResult(1, "UCWrapper.getInstance().initSDK return false");
				}
			}
		});
	}
	
	//login一定要等到init成功后才可以
	@Override
	public void login() {
		LogD("login is invoked");
		// Both early returns are silent: no actionResult is sent, so a caller waiting for a login
		// result gets none while a request is running or a user is already logged in.
		if (UCWrapper.getInstance().getIsRequestHttp()) {
			LogD("login is running");
			return;
		}
		if (isLogined()) {
			LogD("login has login");
			return;
		}
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(UCWrapper.getInstance().isInited()==false)
				{
                    // login failed
                    actionResult(5, "initSDK fail!");
				}else{
					UCWrapper.getInstance().userLogin((Activity)mContext,new ILoginCallback() {
						@Override
						public void onSuccessed(final int code, final String msg) {
							// login succeeded
							actionResult(2, msg);
						}

						@Override
						public void onFailed(int code, String msg) {
							// The SDK's own failure code is forwarded unchanged, unlike the fixed
							// codes used elsewhere.
							actionResult(code, msg);
						}
					});
				}
			}
		});
	}

	@Override
	public boolean isLogined() {
		return UCWrapper.getInstance().isLogined();
	}

	@Override
	public String getUserID() {
		return UCWrapper.getInstance().getUserID();
	}

	@Override
	public boolean isSupportFunction(String functionName) {
		LogD("isSupportFunction(" + functionName + ") invoked!");
		// getMethods lists only public methods, including those inherited from Object, and
		// matching ignores parameters; for example "logout" gives true but the protected "LogD"
		// gives false.
		Method[] methods = UserUC.class.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getPluginId() {
		return UCWrapper.getInstance().getPluginId();
	}

	@Override
	public void setDebugMode(boolean debug) {
		LogD("setDebugMode(" + debug + ") invoked! it is not used.");
	}

	@Override
	public String getSDKVersion() {
		return UCWrapper.getInstance().getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return UCWrapper.getInstance().getPluginVersion();
	}

	public void logout() {
		LogD("logout() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {

                try {
                    // A logout that raises no exception sends no actionResult here; only the two
                    // caught failures report code 8.
                    UCGameSdk.defaultSdk().logout((Activity) mContext, null);
                } catch (AliLackActivityException e) {
                    LogE("AliLackActivityException",e);
                    // logout failed
                    actionResult(8, "logout fail;AliLackActivityException");

                } catch (AliNotInitException e) {
                    LogE("AliNotInitException",e);
                    actionResult(8, "logout fail;AliNotInitException");
                }
            }
		});
	}

	public void exit(){
		LogD("exit() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {

                try {
                    // Any exception is only logged, so the caller gets no result for a failed
                    // exit.
                    UCGameSdk.defaultSdk().exit((Activity) mContext, null);
                } catch (Exception e) {
                    LogE("Exception",e);
                }
            }
		});
	}

    public void submitLoginGameRole(final JSONObject jsonExData){
		LogD("submitLoginGameRole(" + jsonExData.toString() + ")invoked");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing or JSON-null dataType submits nothing and sends no callback.
                    if (jsonExData.isNull("dataType")) {
                    } else {
                        // dataType is read as a string and parsed, so "2" gives 2; a non-numeric
                        // value throws and is logged by the outer catch.
                        int dataType = Integer.valueOf(jsonExData.getString("dataType"));
                        // only data types 1, 2 and 3 are reported to the SDK
                        if (dataType != 1 && dataType != 2 && dataType != 3) {
                        } else {
                            LogD("dataType=" + dataType);
                            SDKParams sdkParams=new SDKParams();
                            sdkParams.put("roleId",jsonExData.optString("roleId"));
                            sdkParams.put("roleName",jsonExData.optString("roleName"));

                            String roleLevel=jsonExData.optString("roleLevel");
                            long roleLevelLong=0;
                            // An absent roleLevel yields "" and is sent as 0; "12" becomes 12L; a
                            // non-numeric value throws before submitRoleData, so nothing is sent.
                            if (!roleLevel.equals(""))
                                roleLevelLong=Long.valueOf(roleLevel);
                            sdkParams.put("roleLevel",roleLevelLong);

                            String roleCTime=jsonExData.optString("roleCTime");
                            long roleCTimeLong=0;
                            if (!roleCTime.equals(""))
                                roleCTimeLong=Long.valueOf(roleCTime);
                            sdkParams.put("roleCTime",roleCTimeLong);

                            sdkParams.put("zoneId",jsonExData.optString("zoneId"));
                            sdkParams.put("zoneName",jsonExData.optString("zoneName"));
                            // Submission failures are caught separately, so they are logged as
                            // "Exception" rather than under the outer "submitExtendData" message.
                            try {
                                UCGameSdk.defaultSdk().submitRoleData((Activity) mContext, sdkParams);
                            } catch (Exception e) {
                                LogE("Exception", e);
                            }
                        }

                    }
                }catch(Exception e){
                    LogE("submitExtendData", e);

                }
            }
        });
	}

    public void setAddictionSwitch(JSONObject jsonExData){
		// optString returns "" for a missing key, and Integer.valueOf("") throws
		// NumberFormatException to the caller; the parsed value is only logged.
		int realNameSwitch = Integer.valueOf(jsonExData.optString("realNameSwitch"));
        LogD("setAddictionSwitch invoked! realNameSwitch=" + realNameSwitch);
    }



	public void antiAddictionQuery(JSONObject jsonExData){
        // Parsed on the calling thread, so a missing or non-numeric option throws here before
        // anything is posted.
        int option = Integer.valueOf(jsonExData.optString("option"));  //1：以文本方式通知查询信息不完整，0或者其它：无通知
		LogD("antiAddictionQuery invoked! option=" + option);
		PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject resultJson = new JSONObject();
                    try {
                        // Every field is a fixed value converted to a string, so the result JSON
                        // holds "1" for getState and "0" for the rest.
                        int getState = 1;
                        int result = 0;
                        int adult =0;
                        int age = 0;
                        int birthday = 0;
                        int guest = 0;
                        resultJson.put("getState",""+getState);
                        resultJson.put("result",""+result);
                        resultJson.put("adult",adult+"");
                        resultJson.put("age",age+"");
                        resultJson.put("birthday",birthday+"");
                        resultJson.put("guest",guest+"");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The toast is shown before the result is delivered; with any option other
                    // than 1 only the result is sent.
                    if (option == 1) {
                        Toast.makeText(mContext, "您尚未实名认证，无法进入游戏，请认证后再试！", Toast.LENGTH_LONG).show();
                    }
                    // anti-addiction query result
                    actionResult(13, resultJson.toString());
                }
            });
	}

	
	protected void LogE(String msg, Exception e) {
		// A null exception selects the two-argument PluginHelper.LogE overload, so no stack trace
		// is requested.
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	protected void LogD(String msg) {
		// Failures inside debug logging are routed to error logging instead of reaching the SDK
		// callbacks that call LogD.
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
		
	public void actionResult(int code, String msg) {
		LogD("actionResult( " + code + ", " + msg + ") invoked!");
        // All outcome codes used here (0 and 1 for init, 2 and 5 for login, 8 for logout, 13 for
        // anti-addiction, or an SDK code on login failure) pass through this single call.
        UserWrapper.onActionResult(mAdapter, code, msg);
	}

	
}
