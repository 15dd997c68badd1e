/*
 * Holds public static, reassignable endpoint URLs for a payment backend, covering configuration
 * domain lookup, order number requests, ad tracking queries, the standby payment switch and
 * payment callbacks.
 */
package com.game.Util;

public class Config {
    public static String SERVER_URL_GET_EE_DOMAIN = "https://pay.example/v5/Unit/get_order_url/";//自定义后台读取配置域名URL
    public static String SERVER_URL_GET_ORDER = "https://pay.example/v5/Order/getOrderId/";//自定义后台订单号请求URL
    public static String QUERY_AD_TRACKING_URL = "https://pay.example/v5/Unit/query_ads/";//自定义后台广告查询URL
    public static String STANDBY_SWITCH_URL = "https://pay.example/v5/Unit/payment_switch/";//拉取备用支付开关URL地址
    public static String SIMSDK_PAY_CALLBACK_URL = "https://pay.example/v5/SimsdkPayNotice/SimsdkPayNotice/";//自定义后台支付回调接口


}
