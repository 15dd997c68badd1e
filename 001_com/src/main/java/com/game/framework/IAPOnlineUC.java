/*
 * Connects the game's in-app payment interface to the UC game SDK. The constructor starts SDK
 * initialization on the main thread. payForProduct checks the SDK state and the network and logs
 * the user in if needed. addPayment then asks the game server for an order id and a signature, and
 * payOnline computes the amount and calls the SDK's pay. mOrderId, notifyUrl and sign are written
 * by the server step and read by the pay step, so payOnline relies on addPayment having filled
 * them. Results go out through payResult to IAPWrapper.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.game.Util.SdkHttpListener;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class IAPOnlineUC implements InterfaceIAP{

    private Context mContext = null;
    
    private static final String LOG_TAG = "IAPOnlineUc";
	/**
	 * Set to this in the constructor and passed as the adapter to UCWrapper.initSDK,
	 * Wrapper.replaceNotifyURL and IAPWrapper.onPayResult from inside the anonymous callbacks.
	 */
	private IAPOnlineUC mAdapter = null;
    /**
     * Order id from the last successful server response. It is sent as both callbackInfo and
     * cpOrderId and returned by getOrderId, and stays empty until a response succeeds.
     */
    private String mOrderId = "";
	
    /**
     * Default notify address. addPayment replaces it through Wrapper.replaceNotifyURL before each
     * order, and the result goes both to the server and to the SDK.
     */
    private String notifyUrl = "http://pay.game.example/v5/UcPayNotice/ucPayNotice/";
    /**
     * Signature taken from order_expand in the server response and added to the SDK parameters
     * under the key sign.
     */
    private String sign = "";
    
    public IAPOnlineUC(Context context) {
        mContext = context;
        mAdapter = this;
        // Configuration runs at construction, so init results can reach payResult before any pay
        // call is made.
        configDeveloperInfo(PluginHelper.getParamsInfo());
    }

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {        	
	    LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
	    final Hashtable<String, String> curCPInfo = cpInfo;
	    // The listener maps the SDK init outcome to PAYRESULT_INIT_SUCCESS or PAYRESULT_INIT_FAIL,
	    // while a false return from initSDK itself is reported as PAYRESULT_FAIL.
	    PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ILoginCallback listener = new ILoginCallback() {
			        @Override
			        public void onSuccessed(int code, String desc) {
			            // 登录回调，登录成功
			            payResult(IAPWrapper.PAYRESULT_INIT_SUCCESS, desc);
			        }
			        @Override
			        public void onFailed(int error, String desc) {
			            payResult(IAPWrapper.PAYRESULT_INIT_FAIL, desc);
			        }
			    };
			    if (UCWrapper.getInstance().initSDK(mContext, curCPInfo, mAdapter, listener) == false) {
			        payResult(IAPWrapper.PAYRESULT_FAIL, "UCWrapper.getInstance().initSDK return false");
			    } 
			}
		});
	}

	@Override
	public void payForProduct(Hashtable<String, String> cpInfo) {
        LogD("payForProduct(" + cpInfo.toString() + ")invoked!");
        final Hashtable<String, String> productInfo = cpInfo;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!UCWrapper.getInstance().isInited()) {
                	payResult(IAPWrapper.PAYRESULT_FAIL, "Network not available!");
                	return;
                }
                if (!PluginHelper.networkReachable(mContext)) {
                    payResult(IAPWrapper.PAYRESULT_FAIL, "Network not available!");
                    return;
                }
                if (UCWrapper.getInstance().isLogined()) {
                	addPayment(productInfo);
                } else {
                    UCWrapper.getInstance().userLogin(mContext, new ILoginCallback(){
                        @Override
                        public void onSuccessed(int code, String desc) {
                            addPayment(productInfo);
                        }
                        @Override
                        public void onFailed(int error, String desc) {
                            payResult(IAPWrapper.PAYRESULT_FAIL, "Login failed");
                        }
                        
                    });
                }
            }
        });
    }

	private void addPayment(final Hashtable<String, String> info) {
		try {
            // Builds the order from the product info and the UC user id. A null result means
            // required product fields are missing.
            Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(info, UCWrapper.getInstance().getUserID());
            if (orderInfo == null) {
                payResult(IAPWrapper.PAYRESULT_PRODUCTIONINFOR_INCOMPLETE, "something is null");
                return;
            }            
            // The field is reassigned, so the replaced address is also what payOnline sends later.
            notifyUrl = Wrapper.replaceNotifyURL(mAdapter.getClass(), notifyUrl);
            
            orderInfo.put("plugin_id", getPluginId());
            orderInfo.put("role_name", info.get("Role_Name"));
            orderInfo.put("role_grade", info.get("Role_Grade"));
            orderInfo.put("server_id", UCWrapper.getInstance().getmUCSeverId());
            orderInfo.put("notify_url", notifyUrl);
            LogD("orderInfo:" + orderInfo.toString());
            // The request is asynchronous. Success needs a response shaped like {status:ok,
            // data:{order_id, order_expand:{status:ok, sign}}}. A missing key makes getString
            // throw, and the catch below reports that as a failure.
            IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
                @Override
                public void onResponse(String response) {
                    LogD("getOrderIdResponse:" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");
                        if(status.equals("ok")){
                            JSONObject jsonData = json.getJSONObject("data");
                            // mOrderId is stored before the expand check, so getOrderId returns
                            // this id even when the expand status then fails.
                            mOrderId = jsonData.getString("order_id");
                            JSONObject expand = jsonData.getJSONObject("order_expand");
                            if (expand.getString("status").equals("ok")) {
                                sign = expand.getString("sign");
                                payOnline(info);
                            } else {
                                payResult(IAPWrapper.PAYRESULT_FAIL,
                    				"getPayOrderId faild,get expandOrderId fail,error msg is :" + expand.getString("err_msg"));
                            }                            
                        } else {
                            payResult(IAPWrapper.PAYRESULT_FAIL, "getPayOrderId faild");
                        }
                    } catch (Exception e) {
                        LogE("getPayOrderId response error", e);
                        payResult(IAPWrapper.PAYRESULT_FAIL, "getPayOrderId faild" + e.toString());
                    }

                }
                @Override
                public void onError() {
                    payResult(IAPWrapper.PAYRESULT_FAIL, "getPayOrderId->onError");
                }
            });
        } catch (Exception e) {
            LogE("Error during payment", e);
            payResult(IAPWrapper.PAYRESULT_FAIL, "getPayOrderId faild " + e.toString());
        }
	}    
    
    /**
     * Called from the server callback. Reads the role fields from info, plus the mOrderId, sign
     * and notifyUrl fields set by addPayment.
     */
    private void payOnline(final Hashtable<String, String> info) {
        String productPrice = info.get("Product_Price");
        String productCount = info.get("Product_Count");
        final String roleId = info.get("Role_Id");
        final String roleName = info.get("Role_Name");
        final String roleGrade = info.get("Role_Grade");
        // A count below 1 is raised to 1. Both Product_Price and Product_Count must be numeric
        // strings, or parseInt and BigDecimal throw and the order callback reports a failed pay.
        int count = Integer.parseInt(productCount) < 1 ? 1 : Integer.parseInt(productCount);
        BigDecimal p = new BigDecimal(productPrice);
        BigDecimal c = new BigDecimal(count);
        // Example: price 6 with count 0 gives count 1 and money 6.0, formatted as 6.00. Price 0.99
        // with count 3 gives 2.97. String.format uses the default locale, so the decimal separator
        // follows it.
        final float money = p.multiply(c).floatValue();
        final String moneyStr = String.format("%.2f", money);
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {        
        		Map<String, String> paramMap = new HashMap<String, String>();
        		// The same mOrderId fills callbackInfo and cpOrderId, tying the SDK payment to the
        		// server order.
        		paramMap.put("callbackInfo", mOrderId);
        		paramMap.put("serverId", UCWrapper.getInstance().getmUCSeverId());
        		paramMap.put("roleId", roleId);
        		paramMap.put("roleName", roleName);
        		paramMap.put("grade", roleGrade);
        		paramMap.put("notifyUrl", notifyUrl);
        		paramMap.put("amount", moneyStr);
        		paramMap.put("cpOrderId", mOrderId);
        		paramMap.put("accountId", UCWrapper.getInstance().getUserID());
        		paramMap.put("signType", "MD5");

        		SDKParams sdkParams = new SDKParams();
        		Map<String, Object> map = new HashMap<String, Object>();
        		map.putAll(paramMap);
        		sdkParams.putAll(map);
        		// The sign is added after the other fields and sits beside signType MD5 in the
        		// request.
        		sdkParams.put("sign", sign);
        		LogD("sdkParams:" + sdkParams.toString());

        		try {
        		    // The cast requires the context given to the constructor to be an Activity.
        		    // An exception here is reported as a failed pay.
        		    UCGameSdk.defaultSdk().pay((Activity) mContext, sdkParams);
        		} catch (Exception e) {
        		    LogD("charge failed - Exception: " + e.toString() + "\n");
        		    payResult(IAPWrapper.PAYRESULT_FAIL, "charge failed " + e.toString());
        		}
            }
        });
    }

	@Override
	public void setDebugMode(boolean debug) {
		// The flag is ignored and only a log line is written.
		LogD("setDebugMode(" + debug + ") invoked! it is not used.");
	}

	@Override
	public String getSDKVersion() {
		// Version and id queries delegate to the UCWrapper singleton.
		return UCWrapper.getInstance().getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return UCWrapper.getInstance().getPluginVersion();
	}

	@Override
	public String getPluginId() {
		return UCWrapper.getInstance().getPluginId();
	}
	
	@Override
	public String getOrderId() {
		return mOrderId;
	}
	
	/**
	 * With a null exception only the message is logged; otherwise the exception goes with it.
	 */
	protected void LogE(String msg, Exception e) {
	    if (null == e) {
	        PluginHelper.LogE(LOG_TAG, msg);
	    } else {
	        PluginHelper.LogE(LOG_TAG, msg, e);
	    }
    }
    
    protected void LogD(String msg) {
        // Errors thrown by logging are caught and passed to LogE, so they do not propagate into
        // the payment flow.
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {            
            LogE("LogD error", e);
        }
    }

	/**
	 * Every result in this class passes through here and is forwarded to IAPWrapper.onPayResult
	 * with this adapter, along with the code and message.
	 */
	public void payResult(int ret, String msg) {
	    LogD("payResult( " + ret + ", " + msg + ") invoked!");
	    IAPWrapper.onPayResult(mAdapter, ret, msg);
	}  
	
}
