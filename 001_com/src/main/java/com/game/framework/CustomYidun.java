/*
 * Adapts the HTProtect anti-cheat SDK to the framework's custom-plugin interface. The constructor
 * reads the product ID, business ID and server type, then schedules initialization on the main
 * thread. Initialization re-posts itself through a shared main-looper Handler until the SDK
 * callback reports 200 or 400, or until the retry budget runs out. Later calls hand role info and
 * token requests to background threads, and results go back to the framework through actionResult
 * with a numeric code. mIsInitialized, mRetryCount and yidun_code are shared between the init
 * callback, the retry runnables and the role-info thread.
 */
package com.game.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.htprotect.HTProtect;
import com.netease.htprotect.HTProtectConfig;
import com.netease.htprotect.callback.HTPCallback;
import com.netease.htprotect.result.AntiCheatResult;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class CustomYidun implements InterfaceCustom{	
	
	private static final String PLUGIN_ID = "936";
	private static final String SDK_VERSION = "5.6.6";
	private static final String PLUGIN_VERSION = "2.3.2_5.6.6";
	/*
	 * Output LOG tag
	 */
	private static final String LOG_TAG = "#####易盾====>";
	
	/**
	 * Result codes passed to actionResult. Token requests also report codes 0 and 1, so code 1 is
	 * shared by CALL_TRANSMISSION and the battle token.
	 */
	private final int CALL_TRANSMISSION = 1;
    private final int CALL_YIDUN_INIT_CODE = 2;
    private final int CALL_INITTIMEOUT = 3;
	
	private Context mContext = null;  
	private CustomYidun mAdapter = null;
	private int mAesState = 0;
	/**
	 * Server type passed to HTProtectConfig.setServerType. It stays 0 when the "isbind" parameter
	 * is missing or not numeric.
	 */
	private int isbind = 0;
	private String productID="";
	private String bussinessID="";
	private boolean mIsInitialized = false;    // 易盾是否已初始化
	private static final long RETRY_INTERVAL_MS = 5000; // 每次重试间隔（单位：毫秒）
    private static final int RETRY_COUNT = 3;        // 最多重试次数
    private int mRetryCount = 0;
	/**
	 * Set to 400 by the init callback so that onCustomEvent can replay the init message once role
	 * info has been sent.
	 */
	private int yidun_code = 0;
	/**
	 * Static, so every instance posts its retries to one Handler on the main looper, and
	 * cannelRetry clears all of them at once.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	private String yidun_init_content = "";
	
	/**
	 * Initialization starts as soon as the object is built, so the framework parameters must
	 * already be available from PluginHelper at this point.
	 */
	public CustomYidun(Context context){
		mContext = context;
		mAdapter = this;
		configDeveloperInfo(PluginHelper.getParamsInfo());	
	}
 
	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return PLUGIN_ID;
	}

	/*
	 **********************
	 * required function
	 ***********************/
	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return PLUGIN_VERSION;
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return SDK_VERSION;
	}
	
	
	/*
	 **********************
	 * required function
	 ***********************/
	/**
	 * <void>
	 * 设置初始化需要的参数，如产品ID、业务ID等信息 
	 */
	private void configDeveloperInfo(Hashtable<String, String> cpInfo){
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");	
		
		//读取初始化参数
		productID =  cpInfo.get("yidunProductID");
		bussinessID =  cpInfo.get("yidunBusinessID");
		try {
			// Integer.valueOf throws on a null or non-numeric value. The empty catch then leaves
			// isbind at 0.
			isbind = Integer.valueOf(cpInfo.get("isbind"));
   		} catch (Exception e) {
   			
   		}
		
		
		//在主线程中初始化
   		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Runs the first attempt with mRetryCount at 0. Each retry raises the count by one
				// before calling back in here.
				initHTProtectWithRetry();
			}
		});
	}
	
	@Override
	public boolean isFunctionSupported(String functionName) {
		LogD("isSupportFunction(" + functionName + ") invoked!");
		// getMethods returns public methods, including inherited ones such as toString. A match is
		// made on name alone, so overloads and argument types are not checked.
		Method[] methods = CustomYidun.class.getMethods();
		for(int i=0;i<methods.length;i++){
			if(methods[i].getName().equals(functionName)){
				return true;
			}
		}
		return false;
	}

	public void actionResult(int code, String msg) {
		LogD("actionResult( " + code +", " + msg + ") invoked!");
		// Sends the result to the framework under mAdapter, which the constructor sets to this
		// instance.
		CustomWrapper.onCustomResult(mAdapter, code, msg);
	}

	/*
	 **********************
	 * required function
	 ***********************/
	protected static void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	public static void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}	



	/*
	 **********************
	 * optional interface
	 ***********************/
	
	public void onCreateRole(JSONObject JsonExData){
		LogD("onCreateRole(" + JsonExData.toString() + ")invoked");	
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});
		
	}
 
	public void onEnterGame(JSONObject JsonExData) {
		LogD("onEnterGame(" + JsonExData.toString() + ")invoked");	 
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});

	}
	
	public void onLogin(JSONObject JsonExData) {
		LogD("onLogin(" + JsonExData.toString() + ")invoked");	
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}
	
	public void onPay(JSONObject JsonExData){
		LogD("onPay(" + JsonExData.toString() + ")invoked");	 
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});
		
	}
 
	public void onCustomEvent(final JSONObject jsonExData) {
		LogD("自定义事件设置易盾参数：(" + jsonExData.toString() + ")invoked");
		
		// Runs on a new thread rather than the main thread, so the SDK call and any replayed init
		// result happen off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 易盾上传角色信息
					try{
						String eventType = jsonExData.optString("eventType");
						// Only "yidun_SetInfo" does any work. "yidun_Transmission" and any other
						// event type fall through with no effect.
						if(eventType.equals("yidun_SetInfo")){
							String roleId = jsonExData.optString("roleId");
							String roleName = jsonExData.optString("roleName");				
							String roleAccount = jsonExData.optString("roleAccount");
							String roleServer = jsonExData.optString("roleServer");
							String gameJson = jsonExData.optString("gameJson");
							int serverId = jsonExData.optInt("serverId");
							
							LogD("上报角色信息：roleName=" + roleName
									+ "\troleAccount=" + roleAccount
									+ "\troleServer=" + roleServer
									+ "\tserverId=" + serverId
									+ "\tgameJson=" + gameJson.toString());
							
							//设置角色信息
							HTProtect.setRoleInfo(bussinessID, roleId, roleName, roleAccount, roleServer, serverId, gameJson);
							// Each SetInfo event after a 400 init reports CALL_YIDUN_INIT_CODE
							// again with the stored message. A 200 init reports nothing here.
							if(yidun_code == 400){
								actionResult(CALL_YIDUN_INIT_CODE, yidun_init_content);
							}
						}else if(eventType.equals("yidun_Transmission")){
						}
					}catch (Exception e) {
						LogD("易盾上传角色信息接口调用异常，异常原因："+e.toString());
					}
			}
		}).start();
		
	}	

	public void YiDunGetMRData(String value) {
		
		try{
			LogD("yidun YiDunGetMRData(value=" + value + ") invoke");
			// "0" reports the token under code 0 and "1" reports it under code 1. Any other value,
			// including null (caught below), starts no request.
			if(value.equals("0"))
			{
				LogD("yidun YiDunGetMRData is login");
				Thread tohenThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// 获取易盾token 
						AntiCheatResult acResult = HTProtect.getToken(3000, bussinessID);
						// A result other than 200 produces no callback, so the caller gets no
						// failure notice for that request.
						if (acResult.code == 200) {
							LogD("AntiCheatResult token obtained");
							actionResult(0, acResult.token);
						} 
					}
				});
		        tohenThread.start();
			}
			else if(value.equals("1"))
			{
				LogD("yidun YiDunGetMRData is battle");
				Thread tohenThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// 获取易盾token 
						AntiCheatResult acResult = HTProtect.getToken(3000, bussinessID);
						if (acResult.code == 200) {
							LogD("AntiCheatResult token obtained");
							actionResult(1, acResult.token);
						} 
					}
				});
		        tohenThread.start();
			}
		}
		catch(Exception e)
		{
			
		}
		
	}
 
	// 需要重试的初始化方法
	public void initHTProtectWithRetry() {
		try{
			// There is one first attempt plus up to two retries spaced 5 s apart. The third
			// retry arrives here with mRetryCount at 3 and only reports the timeout.
			if (mRetryCount >= RETRY_COUNT) {
				LogD("yidun init TimeOut");
				// Reported only once the counter reaches 3, that is, when the runnable posted
				// after the third attempt finds the SDK still uninitialized.
				actionResult(CALL_INITTIMEOUT, "YiDunInitFail");
				return;
            }
            
            LogD("yidun start init ");
            // 初始化易盾
            HTProtectConfig config = new HTProtectConfig();
            config.setServerType(isbind); // 设置易盾服务类型
            
            // 设置渠道号
            config.setChannel(Wrapper.getChannelId());
            HTPCallback callback = new HTPCallback() {
                @Override
                public void onReceive(int code, String msg) {
                    // Both 200 and 400 count as initialized and stop the retries. Any other code
                    // only logs, so the pending retry fires 5 s later.
                    if (code == 200) {
                        LogD("yidun  init success ");
                        mIsInitialized = true;
                        cannelRetry();
                    } else if(code==400){
                    	yidun_code = 400;
                    	LogD("yidun  init success but is paramInt is 400 ");
                    	yidun_init_content = msg;
                    	 mIsInitialized = true;
                         cannelRetry();
                    	
                    }else{
                    	LogD("yidun  init error ");
                    }
                }
            };
             
    		// A retry is queued right after each init call whatever the result. The callback's
    		// cannelRetry is what keeps it from running.
    		HTProtect.init(mContext, productID, callback, config);
    		
			  // 开启重试
            startRetry(RETRY_INTERVAL_MS);
        } 
        catch (Exception e) {
        	LogE("initHTProtectWithRetry is error", e);
        	LogD("initHTProtectWithRetry is error +"+ e.toString());
        }
    }
	
	// 启动重试发起
    private void startRetry(long interval) {
    	LogD("yidun  startRetry invoke! ");
    	try{
    		Runnable reRunnable = new Runnable() {
                @Override
                public void run() {
                    // This is checked when the runnable fires, not when it is posted. A success
                    // arriving in between therefore ends the chain even if removal was missed.
                    if (!mIsInitialized && mRetryCount < RETRY_COUNT) {
                    	LogD("yidun  startRetry  RetryCount is" + mRetryCount);
                        mRetryCount ++;
                        initHTProtectWithRetry();
                    }
                }
            };
            mHandler.postDelayed(reRunnable, interval);
    	}
    	catch(Exception e)
    	{
    		LogD("startRetry is error +"+ e.toString());
    	}
        
        
    }

    // 取消重试
    private void cannelRetry() {
        // A null token removes every pending callback and message on the shared Handler, not just
        // the runnable posted by startRetry.
        mHandler.removeCallbacksAndMessages(null);
    }
	
	public void onExit() {
		LogD("onExit()invoked");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}

	public void onRegister(JSONObject JsonExData) {
		LogD("onRegister(" + JsonExData + ")invoked");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}

	public void onLevelUp(JSONObject JsonExData) {
		LogD("onLevelUp(" + JsonExData + ")invoked");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});

	}

	public void ioctl(String JsonExData) {
		LogD("setConfigData(" + JsonExData + ")invoked");
		try{
			// The returned string is only logged. Exceptions are swallowed, so callers get no
			// result.
			String ret = HTProtect.ioctl(16, JsonExData);
			LogD("HTProtect.ioctl ret is " + ret);
		}
		catch (Exception e) {
			
		}
	
	}
	
}
