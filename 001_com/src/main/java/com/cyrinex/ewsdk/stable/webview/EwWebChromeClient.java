/*
 * Connects a WebView page to native code and supplies native alert, confirm, prompt and
 * file-chooser dialogs. The page calls prompt() with a JSON message whose "method" field names an
 * action. onJsPrompt parses that message, maps the name to a number through getMethodIndex and
 * METHODS, and calls the matching prompt handler. The handler's string is returned to the page as
 * the prompt() result. Messages that are not JSON, or that name an unknown method, fall back to an
 * ordinary editable prompt dialog. For file picking, the pending WebView callback is stored in a
 * field and a chooser is launched; the hosting activity must forward onActivityResult here so the
 * stored callback is answered and then cleared.
 */
package com.cyrinex.ewsdk.stable.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyrinex.ewsdk.EwWebActivity;
import com.cyrinex.ewsdk.Ewsdk;
import com.cyrinex.ewsdk.util.EwDevice;
import com.cyrinex.ewsdk.util.EwLog;
import com.cyrinex.ewsdk.util.EwNetWork;
import com.cyrinex.ewsdk.util.EwNotchScreen;
import com.cyrinex.ewsdk.util.EwShare;
import com.cyrinex.ewsdk.util.EwUIUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EwWebChromeClient
extends WebChromeClient
{
  /**
   * The order of these entries defines the case numbers in onJsPrompt: the entry at position i is
   * handled by case i + 1. For example, "getNetworkType" at position 4 is case 5. Inserting or
   * reordering an entry without renumbering the cases sends calls to the wrong handler.
   */
  private static final String METHODS[] = {
    "isAndroid", "getAccountType", "addShortcut", "getDeviceInfo", "getNetworkType",
    "closeWebview", "isPlatformInstalled", "sendToQQ", "sendToWeixinWithUrl", "hideUi",
    "showUi", "encrypt", "decrypt", "sendToGame", "supportVideoPlayer",
    "fullScreenPlay", "customPlay", "resizeCustomPlayer", "hideVideoPlayer", "hasNotchScreen",
    "hadInstalled", "openMiniProgram", "openShortVideo", "unitySendMessage", "getNotchHeight",
    "navigateToMiniProgram"
  };

    
  /**
   * These request codes go to startActivityForResult, and onActivityResult reads them back to
   * choose which stored callback gets the picked file: the single-Uri callback or the Uri-array
   * callback.
   */
  private static final int FILE_CHOOSER_ANDROID4 = 110;
  private static final int FILE_CHOOSER_ANDROID5 = 111;
  private static final String INTENT_CHOOSEFILES = "Choose files";
  private static final String INTENT_INSTALLSHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
  private static final String INTENT_TYPE = "*/*";
  private static final String KEY_DUPLICATE = "duplicate";
  private static final String TAG = "SlugWebChromeClient";
  /**
   * This title is used by every dialog built here: alert, confirm and the fallback prompt.
   */
  private static final String TITLE = "\u63d0\u793a";
  /**
   * Several handlers cast this context to Activity to finish it, start activities or request
   * results. With a non-Activity context, those handlers hit a ClassCastException, which is caught
   * and logged.
   */
  private Context ctx;
  /**
   * Pending callback from onShowFileChooser. It is set before the chooser opens and set to null
   * once onActivityResult has answered it.
   */
  private ValueCallback<Uri[]> filePathCallback;
  private LinearLayout layout;
  /**
   * Pending single-Uri callback from openFileChooser, answered and cleared under
   * FILE_CHOOSER_ANDROID4.
   */
  private ValueCallback<Uri> uploadFile;
  private EwVideoManager videoManager;
  
  /**
   * ctx and layout are assigned before the video manager is created. If getVideManager throws, the
   * exception is only printed and videoManager stays null, so each video handler must cope with a
   * null manager.
   */
  public EwWebChromeClient(Context context, LinearLayout parentLayout, final int videoMargin, Context defCtx)
  {
    super();
    try{
      this.ctx = context;
      this.layout = parentLayout;
      this.videoManager = EwVideoManager.getVideManager(context, parentLayout, videoMargin);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
  }
  
  public EwVideoManager getVideoManager(){
    return this.videoManager;
  }
  
  /**
   * Returns whatever the base class returns, so console handling stays the WebView default.
   */
  public boolean onConsoleMessage(ConsoleMessage consloeMessage)
  {
    try{
      consloeMessage.messageLevel();
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return super.onConsoleMessage(consloeMessage);
  }
  
  /**
   * Returning true tells the WebView that this code shows the alert. The dialog cannot be
   * cancelled, so the page only resumes after OK calls result.confirm().
   */
  public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
  {
    try{
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(view.getContext());
      alertBuilder.setTitle(TITLE).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          result.confirm();
        }
      }).setCancelable(false).create().show();
      alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
      {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent)
        {
          return true;
        }
      });
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return true;
  }
  
  /**
   * OK confirms and the neutral Cancel button cancels, so the page's confirm() gets true or false.
   * Because the dialog cannot be cancelled, the back key or a touch outside cannot close it
   * without an answer.
   */
  public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
  {
    try{
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(view.getContext());
      alertBuilder.setTitle(TITLE).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          result.confirm();
        }
      }).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          result.cancel();
        }
      }).setCancelable(false).create().show();
      alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
      {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent)
        {
          return true;
        }
      });
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return true;
  }
  
  // Returns the position of name in METHODS plus one; 0 means an unknown method.
  private int getMethodIndex(String name){
    int index = 0;
    // This is a linear scan. A null name never equals any entry, so it yields 0, like an unknown
    // name.
    for(int i = 0; i < METHODS.length; i++){
      try{
        if(METHODS[i].equals(name)){
          index = i + 1;
          break;
        }
      }
      catch(Exception ex){
        ex.printStackTrace();
      }
    }
    return index;
  }
  
  /**
   * A bridge call carries JSON such as {"method":"hasNotchScreen"}. The handler's string is passed
   * to result.confirm() and becomes the value that prompt() returns in the page.
   */
  public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result)
  {
    try {
      // This runs before the message is parsed, so it runs for every prompt, whether or not it is
      // a bridge call.
      EwLoadingView.cancel();
      // Plain-text prompts, or JSON without a "method" key, throw here. The catch below then lets
      // control reach the fallback dialog.
      JSONObject jsonObj = new JSONObject(message);
      String method = jsonObj.getString("method");
      
      // Trace: {"method":"isAndroid"} gives index 1, so case 1 confirms "1". An unknown name gives
      // 0, hits default and answers nothing.
      switch(getMethodIndex(method)){
        case 1: 
            result.confirm(promptIsAndroid(jsonObj));
            break;
        case 2:
            result.confirm(promptGetLoginAccountPlatformType(jsonObj));
            break;
        case 3:
            result.confirm(promptAddShortcut(jsonObj));
            break;
        case 4:
            result.confirm(promptGetDeviceInfo(jsonObj));
            break;
        case 5:
            result.confirm(promptGetNetworkType(jsonObj));
            break;
        case 6:
            result.confirm(promptCloseWebview(jsonObj));
            break;
        case 7:
            result.confirm(promptIsInstalledApp(jsonObj));
            break;
        case 8:
            result.confirm(promptSendToQQ(jsonObj));
            break;
        case 9:
            result.confirm(promptSendToWeixin(jsonObj));
            break;
        case 10:
            result.confirm(promptHideBackButton(jsonObj));
            break;
        case 11:
            result.confirm(promptShowBackButton(jsonObj));
            break;
        case 12:
            result.confirm(promptEncrypt(jsonObj));
            break;
        case 13:
            result.confirm(promptDecrypt(jsonObj));
            break;
        case 14:
            result.confirm(promptOpenActivity(jsonObj));
            break;
        case 15:
            result.confirm(promptIsSupportVideoPlayer(jsonObj));
            break;
        case 16:
            result.confirm(promptFullScreenPlayVideo(jsonObj));
            break;
        case 17:
            result.confirm(promptPlayVideo(jsonObj));
            break;
        case 18:
            result.confirm(promptResizeVideo(jsonObj));
            break;
        case 19:
            result.confirm(promptHideVideo(jsonObj));
            break;
        case 20:
            result.confirm(promptIsNotchScreen(jsonObj));
            break;
        case 21:
            result.confirm(promptHadInstalled(jsonObj));
            break;
        case 22:
            result.confirm(promptOpenMiniProgram(jsonObj));
            break;
        case 23:
            result.confirm(promptOpenShortVideo(jsonObj));
            break;
        case 24:
            result.confirm(promptUnitySendMessage(jsonObj));
            break;
        case 25:
            result.confirm(promptGetNotchHeight(jsonObj));
            break;
        case 26:
            result.confirm(promptNavigateToMiniProgram(jsonObj));
            break;
        default:
            break;
      }
      // Only known methods return here, after answering. For index 0 the result is still
      // unanswered, so the dialog below must answer it.
      if (getMethodIndex(method) > 0) return true;
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    
    // Fallback dialog that shows the raw message with an edit box prefilled with defaultValue. OK
    // confirms the typed text and Cancel cancels the prompt.
    try{
      final EditText editText = new EditText(view.getContext());
      editText.setSingleLine();
      editText.setText(defaultValue);
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(view.getContext());
      alertBuilder.setTitle(TITLE).setMessage(message).setView(editText).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          result.confirm(editText.getText().toString());
        }
      }).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          result.cancel();
        }
      }).setCancelable(false).create().show();
      alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
      {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent)
        {
          return true;
        }
      });
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return true;
  }
  
  /**
   * Answers "1" whatever the input, so a page can tell that this native bridge is present.
   */
  private String promptIsAndroid(JSONObject jsonObj)
  {
    return String.valueOf(1);
  }
  
  private String promptGetLoginAccountPlatformType(JSONObject jsonObj)
  {
    return null;
  }
  
  /**
   * "0" means the shortcut job started and "1" means bad input: a missing key throws into the
   * catch and an empty value returns early. This is the opposite of the video handlers, where "1"
   * means success. "0" is returned before the icon is downloaded, so later network or decode
   * failures are only logged.
   */
  private String promptAddShortcut(JSONObject jsonObj)
  {
    try{
      String imgUrl = jsonObj.getString("imgUrl");
      final String url = jsonObj.getString("url");
      if((imgUrl == null) || ("".equals(imgUrl))) 
        return String.valueOf(1);
      if((url == null) || ("".equals(url))){
        return String.valueOf(1);
      }
      new Thread(new Runnable()
      {
        public void run()
        {
          try{
            URL iconUrl = new URL(imgUrl);
            HttpURLConnection conn = (HttpURLConnection)iconUrl.openConnection();
            // The connect timeout is 10 seconds and the read timeout is 40 seconds, and both run
            // on this background thread, not on the UI thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(40000);
            InputStream inputStream = conn.getInputStream();

            // BitmapFactory.decodeStream returns null for data it cannot decode; the broadcast
            // below is then still sent, with a null icon.
            Bitmap icon = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            conn.disconnect();
            Intent intentLauncher = new Intent();//新建本次需要添加的桌面快捷方式的启动activity的Intent
            intentLauncher.setData(Uri.parse(url));//快捷方式打开传入的url

            // This uses the launcher's install-shortcut broadcast action. The launcher receives
            // the icon, the intent to open url, and the duplicate flag as extras.
            Intent intentAddShortcut = new Intent(INTENT_INSTALLSHORTCUT);
            intentAddShortcut.putExtra(KEY_DUPLICATE, false);//不允许重复创建
            intentAddShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            intentAddShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentLauncher);
            ctx.sendBroadcast(intentAddShortcut);//发送广播，系统获取广播，完成创建
          }
          catch(Exception ex){
            ex.printStackTrace();
          }
        }
      }).start();
      return String.valueOf(0);
    }
    catch(Exception ex){
      ex.printStackTrace();
      return String.valueOf(1);
    }
  }
  
  /**
   * Returns the EwDevice string unchanged, or null if it throws.
   */
  private String promptGetDeviceInfo(JSONObject jsonObj)
  {
    try{
      String msg = EwDevice.getDeviceInfo(this.ctx);
      return msg;
    }catch(Exception ex){
        ex.printStackTrace();
    }
    return null;
  }
  
  private String promptGetNetworkType(JSONObject jsonObj)
  {
    try{
      String nwType = EwNetWork.getNetworkType(this.ctx);
      return nwType;
    }
    catch(Exception ex){
        ex.printStackTrace();
    }
    return null;
  }
  
  /**
   * Answers "1" once finishing the hosting activity has been requested, and "0" if ctx is not an
   * Activity.
   */
  private String promptCloseWebview(JSONObject jsonObj)
  {
    try{
      EwLog.i("start promptCloseWebview");
      ((Activity)this.ctx).finish();
      return String.valueOf(1);
    }
    catch(Exception ex){
        ex.printStackTrace();
    }
    return String.valueOf(0);
  }
  
  /**
   * platformType 1 or 2 returns null. Any other number, or a missing or non-integer key, ends in
   * "0".
   */
  private String promptIsInstalledApp(JSONObject jsonObj)
  {
    try{
      int platformType = jsonObj.getInt("platformType");
      switch(platformType){
        case 1:
          return null;
        case 2:
          return null;
        default:
          break;
      }
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return "0";
  }
  
  /**
   * The whole JSON message goes to EwShare, which reads its own fields. The answer is "0" whether
   * the share call returned normally or threw.
   */
  private String promptSendToQQ(JSONObject jsonObj)
  {
    try{
      EwLog.i("start promptSendToQQ");
      EwShare.sendToQQ(jsonObj, (Activity)ctx);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return String.valueOf(0);
  }
  
  /**
   * Same pattern as promptSendToQQ: the full JSON is passed on and the answer is "0" in every
   * case.
   */
  private String promptSendToWeixin(JSONObject jsonObj)
  {
    try{
      EwLog.i("start promptSendToWeixin");
      EwShare.sendToWeixin(jsonObj, (Activity)ctx);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return String.valueOf(0);
  }
  
  /**
   * Always answers "0", even if EwBackButton.hide() throws.
   */
  private String promptHideBackButton(JSONObject jsonObj)
  {
    try{
      EwBackButton.hide();
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return String.valueOf(0);
  }
  
  /**
   * Always answers "0", even if EwBackButton.show() throws.
   */
  private String promptShowBackButton(JSONObject jsonObj)
  {
    try{
      EwBackButton.show();
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return String.valueOf(0);
  }
  
  /**
   * Answers null without reading the input.
   */
  private String promptEncrypt(JSONObject jsonObj)
  {
    return null;
  }
  
  /**
   * Answers null without reading the input.
   */
  private String promptDecrypt(JSONObject jsonObj)
  {
    return null;
  }
  
  /**
   * Always answers "0".
   */
  private String promptOpenActivity(JSONObject jsonObj)
  {
    try{
      return String.valueOf(0);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return String.valueOf(0);
  }
  
  /**
   * Answers "1" only when the manager exists and isSupport() is true. A null manager or an
   * exception gives "0".
   */
  private String promptIsSupportVideoPlayer(JSONObject jsonObj)
  {
    try{
      if(null == this.videoManager) 
        return String.valueOf(0);
      return this.videoManager.isSupport() ? String.valueOf(1) : String.valueOf(0);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return String.valueOf(0);
  }
  
  /**
   * "vid" is required. optString gives "" when "title" is absent. Zero geometry and the final true
   * select full-screen play. With a null manager, the NullPointerException is caught and "0" is
   * returned.
   */
  private String promptFullScreenPlayVideo(JSONObject jsonObj)
  {
    try{
      return this.videoManager.play(jsonObj.getString("vid"), jsonObj.optString("title"), 0, 0, 0, 0, true) ? String.valueOf(1) : String.valueOf(0);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return String.valueOf(0);
  }
  
  /**
   * All four geometry keys must be integers. Any missing or non-numeric key throws, so the page
   * gets "0" and play is never called.
   */
  private String promptPlayVideo(JSONObject jsonObj)
  {
    try{
      return this.videoManager.play(jsonObj.getString("vid"), jsonObj.optString("title"), jsonObj.getInt("left"), jsonObj.getInt("top"), jsonObj.getInt("width"), jsonObj.getInt("height"), false) ? String.valueOf(1) : String.valueOf(0);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return String.valueOf(0);
  }
  
  /**
   * The keys are read in a different order from resize's parameters. For example,
   * {"left":10,"top":20,"width":300,"height":200} calls resize(10, 20, 300, 200).
   */
  private String promptResizeVideo(JSONObject jsonObj){
    try{
      if((jsonObj != null) && (this.videoManager != null)){
        int width = jsonObj.getInt("width");
        int height = jsonObj.getInt("height");
        int top = jsonObj.getInt("top");
        int left = jsonObj.getInt("left");
        return this.videoManager.resize(left, top, width, height) ? String.valueOf(1) : String.valueOf(0);
      }
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return String.valueOf(0);
  }
  
  /**
   * Answers "0" whether or not a manager existed to finish.
   */
  private String promptHideVideo(JSONObject jsonObj){
    try{
      if(this.videoManager != null){
        this.videoManager.finish();
      }
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return String.valueOf(0);
  }
    
    /**
     * Unlike promptGetNotchHeight, this check goes through EwUIUtil and takes no context.
     */
    private String promptIsNotchScreen(JSONObject jsonObj){
        try{
            return EwUIUtil.isNotchScreen() ? String.valueOf(1) : String.valueOf(0);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return String.valueOf(0);
    }
    
    /**
     * Answers "1" when checkUrlScheme finds an activity for the given scheme. A missing key or no
     * match gives "0".
     */
    private String promptHadInstalled(JSONObject jsonObj){
        try{
            String urlScheme = jsonObj.getString("urlScheme");
            return checkUrlScheme(urlScheme) ? String.valueOf(1) : String.valueOf(0);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return String.valueOf(0);
    }
    
    /**
     * Answers "0" when both "id" and "path" are present, and null when either is missing.
     */
    private String promptOpenMiniProgram(JSONObject jsonObject){
        try{
            String id = jsonObject.getString("id");
            String path = jsonObject.getString("path");
            
            return String.valueOf(0);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * All four keys must be present, or the handler answers "0". With all four present, it answers
     * "1" when loginStatus is non-empty and "0" when it is empty.
     */
    private String promptOpenShortVideo(JSONObject jsonObject){
        try{
            EwLog.i(jsonObject.toString());
            String game = jsonObject.getString("game");
            String loginStatus = jsonObject.getString("loginStatus");
            String id = jsonObject.getString("id");
            String tag = jsonObject.getString("tag");
            if(loginStatus == null || loginStatus.equals("")){
                return String.valueOf(0);
            }
            else{
                return String.valueOf(1);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return String.valueOf(0);
    }
    
    /**
     * Logs the message, then answers "1" if both "gameObjectName" and "methodName" are present,
     * otherwise "0".
     */
    private String promptUnitySendMessage(JSONObject jsonObject){
        try{
            EwLog.i(jsonObject.toString());
            String gameObjectName = jsonObject.getString("gameObjectName");
            String methodName = jsonObject.getString("methodName");
            return String.valueOf(1);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return String.valueOf(0);
    }
    
    /**
     * Returns the notch height as a decimal string; for example, a height of 80 returns "80".
     * Screens without a notch, and errors, give "0".
     */
    private String promptGetNotchHeight(JSONObject jsonObject){
        try{
            EwLog.i("start promptGetNotchHeight");
            if(EwNotchScreen.isNotchScreen(ctx)){
                return "" + EwNotchScreen.getNotchHeight(ctx);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return String.valueOf(0);
    }
    
    private String promptNavigateToMiniProgram(JSONObject jsonObject){
        try{
            EwLog.i("start promptNavigateToMiniProgram");
            String appId = jsonObject.getString("appId");
            String path = jsonObject.getString("path");
            String url = "https://" + appId + path;
            // The appId must be non-empty and hold only lowercase ASCII letters and digits. Values
            // like "ABC" or "a.b" are logged as errors and answered with "0".
            if(Pattern.matches("^[0-9a-z]+$", appId)){
                EwLog.i("url:" + url);
                Intent intent = new Intent(ctx, EwWebActivity.class);
                intent.putExtra("url", url);
                // Passes the SDK configuration along so the new EwWebActivity starts with the same
                // settings.
                intent.putExtra("ewconfig", Ewsdk.getInstance().getConfig());
                ((Activity)ctx).startActivity(intent);
                // Animation resources are looked up by name at runtime. getIdentifier returns 0
                // for a missing name, and overridePendingTransition treats 0 as no animation.
                Resources res = this.ctx.getResources();
                String packName = this.ctx.getPackageName();
                ((Activity)this.ctx).overridePendingTransition(res.getIdentifier("slugsdk_translate_up", 
                                                                   "anim", packName), 
                                                   res.getIdentifier("slugsdk_translate_none", 
                                                                     "anim", packName));                
                return String.valueOf(1);
            }
            else{
                EwLog.e("appId 错误，appId：" + appId);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return String.valueOf(0);
    }
  
  /**
   * Returns false for null or empty input. Otherwise it returns true when at least one activity
   * resolves ACTION_VIEW for the parsed URI.
   */
  private boolean checkUrlScheme(String urlScheme){
      if(urlScheme == null){
          return false;
      }
      
      try{
          if(urlScheme.equals("")){
              return false;
          }
          
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
          PackageManager packageManager = ctx.getPackageManager();
          List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
          
          return !resolveInfoList.isEmpty();
              
      }
      catch(Exception ex){
          ex.printStackTrace();
      }
      return false;
  }
    
    /**
     * Opens a chooser for any openable content of any MIME type. type is the request code that
     * later reaches onActivityResult and picks which callback is answered.
     */
    private void startActivityForResult(int type){
        try{
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(INTENT_TYPE);
            ((Activity)ctx).startActivityForResult(Intent.createChooser(i, INTENT_CHOOSEFILES), type);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
  
  /**
   * The hosting activity must call this from its own onActivityResult. A cancelled pick or null
   * data passes null, which tells the WebView that nothing was chosen. Each callback is cleared
   * after use so a later result cannot answer it twice. Other request codes are ignored.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data){
    switch (requestCode)
    {
      case FILE_CHOOSER_ANDROID4:
        try{
            if (this.uploadFile != null){
                Uri result = (data == null) || (resultCode != Activity.RESULT_OK) ? null : data.getData();
                this.uploadFile.onReceiveValue(result);
                this.uploadFile = null;
            }
        }
        catch(Exception ex){
          ex.printStackTrace();
        }
        return;
      case FILE_CHOOSER_ANDROID5:
        if (this.filePathCallback != null){
            // Only data.getData() is read, so the array passed back holds at most one Uri.
            Uri filePath = (data == null) || (resultCode != Activity.RESULT_OK) ? null : data.getData();
            ValueCallback<Uri[]> callback = this.filePathCallback;
            Uri[] paths = null;
            if (filePath != null){
                paths = new Uri[]{filePath};
            }
            callback.onReceiveValue(paths);
            this.filePathCallback = null;
        }
        return;
    }
    return;
  }
  
  /**
   * Stores the single-Uri callback and launches the chooser under FILE_CHOOSER_ANDROID4, so
   * onActivityResult routes the result to uploadFile.
   */
  public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture){
    try{
      this.uploadFile = uploadFile;
      startActivityForResult(FILE_CHOOSER_ANDROID4);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
  }
  
  /**
   * Returning true tells the WebView that filePathCallback will be answered later, from
   * onActivityResult.
   */
  public boolean onShowFileChooser(WebView webview, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams){
    try{
      this.filePathCallback = filePathCallback;
      startActivityForResult(FILE_CHOOSER_ANDROID5);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return true;
  }
  /**
   * Forwards the orientation to the video manager when there is one; with no manager, the call
   * does nothing.
   */
  public void onOrientationChanged(int type){
    try{
      if(this.videoManager != null){
        this.videoManager.orienChanged(type);
      }
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
  }
}
