/*
 * Exposes methods that page JavaScript calls through a WebView JavaScript interface. One hands a
 * URL to an outside browsable app. One opens a WeChat customer service link if the WeChat package
 * is found and shows a toast if it is not. The last returns a constant true that the page can
 * query. All three use the context given at construction.
 */
package com.cyrinex.ewsdk.stable.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.cyrinex.ewsdk.R;
import com.cyrinex.ewsdk.util.EwLog;

/**
 * H5可调用的java方法。
 */
public class EwJsUtil {

    /**
     * openPhoneWeb casts this to Activity, so it must be an Activity for that call; openWeChatKF
     * only uses it as a Context.
     */
    private Context context;

    public EwJsUtil(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void openPhoneWeb(String url) {
        EwLog.d("openPhoneWeb is invoked");
        // A null or empty URL is only logged and nothing is launched.
        if (TextUtils.isEmpty(url)) {
            EwLog.d("target url is null");
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves the system to resolve the target from the
            // action, category and data alone.
            intent.setComponent(null);
            intent.setSelector(null);
            Activity activity = (Activity) context;
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openWeChatKF(String url) {//微信客服
        EwLog.d("openWeChatKF is invoked");
        if (TextUtils.isEmpty(url)) {
            EwLog.d("target url is null");
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                try {
                    // A missing package throws NameNotFoundException, which is caught below and
                    // shows the same toast as a null result.
                    PackageInfo weixinPkgInfo = packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
                    if (weixinPkgInfo != null) {//打开微信
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The argument is appended to a fixed scheme prefix, so callers pass only
                        // the part that follows it.
                        intent.setData(Uri.parse("weixin://biz/ww/kefu/" + url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.ewsdk_please_install_wechat), Toast.LENGTH_SHORT).show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(context, context.getString(R.string.ewsdk_please_install_wechat), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any other failure, such as no activity handling the scheme, is printed and
                // swallowed.
                e.printStackTrace();
            }

        }
    }

    @JavascriptInterface
    public boolean isCyriNexWeb() {
        return true;
    }
}
