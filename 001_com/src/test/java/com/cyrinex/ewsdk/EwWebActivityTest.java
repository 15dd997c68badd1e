/*
 * Robolectric tests drive EwWebActivity end to end. A plain Activity plays the game, Ewsdk is
 * initialised with it and asked to open a page, and the intent that the game activity starts is
 * used to build the web activity. The helpers then call WebChromeClient and WebViewClient
 * callbacks directly on the shadow WebView. The JS bridge is exercised by passing JSON messages
 * through onJsPrompt and reading the prompt result as the bridge's reply. The main looper is idled
 * after dialog clicks, so work posted by the activity has run before the assertions check its
 * effects.
 */
package com.cyrinex.ewsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.cyrinex.ewsdk.config.Ewconfig;
import com.cyrinex.ewsdk.stable.webview.EwJsUtil;
import com.cyrinex.ewsdk.stable.webview.EwLoadingView;
import com.cyrinex.ewsdk.stable.webview.EwVideoPlayerView;
import com.cyrinex.ewsdk.util.EwUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EwWebActivityTest {
    private static final String PAGE = "http://ewpage.example:18955/ew/index.html";

    /**
     * getIdentifier returns 0 for an unknown name, and findViewById(0) then gives null, so a
     * renamed layout id surfaces as a null view.
     */
    private static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Each call builds a new game activity and re-initialises Ewsdk with it, so the singleton
     * always points at the newest game. The controller is returned rather than the activity, so a
     * test can drive pause, stop and destroy.
     */
    private static ActivityController<EwWebActivity> open(int screenOrientation) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Ewsdk.getInstance().init(game, new Ewconfig());
        Ewsdk.getInstance().openInGame(PAGE, 1, screenOrientation);
        return Robolectric.buildActivity(EwWebActivity.class, Shadows.shadowOf(game).getNextStartedActivity()).setup();
    }

    /**
     * This runs every task already due on the main looper, such as work posted from click
     * listeners. Delayed tasks are not run.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView web(Activity act) {
        return act.findViewById(id("ewsdk_webview"));
    }

    /**
     * The result's receiver does nothing. The bridge's answer is read back from the string result
     * that the chrome client set on the JsPromptResult.
     */
    private static String prompt(Activity act, String msg) {
        JsPromptResult result = new JsPromptResult(r -> { });
        Shadows.shadowOf(web(act)).getWebChromeClient().onJsPrompt(web(act), PAGE, msg, "", result);
        return result.getStringResult();
    }

    /**
     * customPlay must answer "1". The new player is taken as the last child of the decor view, so
     * this helper depends on the activity appending the player to the decor. Its width and height
     * are given in dp.
     */
    private static EwVideoPlayerView customPlay(Activity act) {
        assertEquals("1", prompt(act, "{\"method\":\"customPlay\",\"vid\":\"v1\",\"title\":\"T\",\"left\":0,\"top\":0,\"width\":160,\"height\":90}"));
        ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
        EwVideoPlayerView player = (EwVideoPlayerView) decor.getChildAt(decor.getChildCount() - 1);
        if (player.getChildAt(0).getVisibility() == View.VISIBLE) player.getChildAt(0).performClick(); // "not on WiFi" prompt
        return player;
    }

    @Test
    public void openInGameShowsPageInWebActivity() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Ewsdk.getInstance().init(game, new Ewconfig());
        Ewsdk.getInstance().openInGame("page.example/index.html", 1);
        Intent intent = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(EwWebActivity.class.getName(), intent.getComponent().getClassName());

        EwWebActivity act = Robolectric.buildActivity(EwWebActivity.class, intent).setup().get();
        assertEquals("https://page.example/index.html", Shadows.shadowOf(web(act)).getLastLoadedUrl());

        // event code 30002 closes the page
        Ewsdk.getInstance().callWebviewTouchEvent(30002);
        assertTrue(act.isFinishing());
    }

    @Test
    public void jsDialogsAndFileUploadReachThePage() {
        EwWebActivity act = open(ActivityInfo.SCREEN_ORIENTATION_SENSOR).get();
        WebView web = web(act);
        WebChromeClient chrome = Shadows.shadowOf(web).getWebChromeClient();

        // A JsPromptResult serves as the alert's JsResult so that getResult can be read after the
        // dialog is answered.
        JsResult alert = new JsPromptResult(r -> { });
        chrome.onJsAlert(web, PAGE, "hello", alert);
        // The positive button confirms the alert. Only after idle() does getResult report true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(alert.getResult());
        JsResult confirm = new JsPromptResult(r -> { });
        chrome.onJsConfirm(web, PAGE, "sure?", confirm);
        // On the confirm dialog the neutral button cancels, so the page receives false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(confirm.getResult());

        // A one-element array lets the lambda store the picked URIs, because a local captured by a
        // lambda must be effectively final.
        Uri[][] picked = new Uri[1][];
        // The FileChooserParams argument is null, so the activity must build its chooser without
        // them.
        chrome.onShowFileChooser(web, uris -> picked[0] = uris, null);
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri file = Uri.parse("content://files.example/1");
        // A RESULT_OK result carrying a data URI must reach the callback as an array holding just
        // that URI.
        Shadows.shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    @Test
    public void loadingSpinnerStopsOnPageAndErrorDialogClosesPage() {
        EwWebActivity act = open(ActivityInfo.SCREEN_ORIENTATION_SENSOR).get();
        ViewGroup group = act.findViewById(id("ewsdk_webviewGroup"));
        // The spinner is expected to be the second child of the web view group.
        View spinner = group.getChildAt(1);
        assertTrue(spinner instanceof EwLoadingView);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Shadows.shadowOf(web(act)).getWebViewClient().onPageFinished(web(act), PAGE);
        // The spinner becomes INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        // A fresh activity is opened so that the error dialog is the latest one and this
        // activity's finishing can be checked alone.
        act = open(ActivityInfo.SCREEN_ORIENTATION_SENSOR).get();
        // The proxy answers getUrl with the page, and every other method with true, so boolean
        // queries such as isForMainFrame report a main-frame request. Any other non-boolean method
        // would fail with a ClassCastException.
        WebResourceRequest req = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(PAGE) : true);
        Shadows.shadowOf(web(act)).getWebViewClient().onReceivedError(web(act), req, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text has to include the error description handed to onReceivedError.
        assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("net::ERR_NAME_NOT_RESOLVED"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void orientationExtraNotchRelayoutAndSensorReleased() {
        Context app = RuntimeEnvironment.getApplication();
        // This system feature makes the activity's notch check succeed, so the configuration
        // change below takes the notch layout path.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered so that the activity's sensor listener can be seen in the
        // shadow SensorManager.
        Shadows.shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<EwWebActivity> page = open(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        EwWebActivity act = page.get();
        // The orientation given to openInGame travels in the intent and becomes the requested
        // orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());
        assertFalse(Shadows.shadowOf(sm).getListeners().isEmpty());

        // on a notch screen a configuration change lays the web view out like the root layout
        act.onConfigurationChanged(new Configuration(act.getResources().getConfiguration()));
        assertSame(act.findViewById(id("ewsdk_rootlayout")).getLayoutParams(), web(act).getLayoutParams());
        ((View) web(act).getParent()).measure(0, 0); // throws unless those params suit the web view's parent

        // The lifecycle is driven all the way to destroy. The listener list is then empty, which
        // shows the sensor was unregistered by that point.
        page.pause().stop().destroy();
        assertTrue(Shadows.shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    public void customPlayShowsVideoPlayerAndHideRemovesIt() {
        EwWebActivity act = open(ActivityInfo.SCREEN_ORIENTATION_SENSOR).get();
        EwVideoPlayerView player = customPlay(act);
        // The dp width is scaled by display density and truncated: at density 1.5, 160 dp gives
        // 240 px.
        assertEquals((int) (160 * act.getResources().getDisplayMetrics().density), player.getLayoutParams().width);
        assertNotNull(player.findViewById(id("slugsdkVideoStartPauseBtn")));

        prompt(act, "{\"method\":\"hideVideoPlayer\"}");
        // An index of -1 means the player is no longer a child of the decor view.
        assertEquals(-1, ((ViewGroup) act.getWindow().getDecorView()).indexOfChild(player));
    }

    @Test
    public void weChatKfToastsWithoutWeChatAndMiniProgramOpensPage() {
        EwWebActivity act = open(ActivityInfo.SCREEN_ORIENTATION_SENSOR).get();
        // With the weixin scheme configured and no such app installed under Robolectric,
        // openWeChatKF answers with the install toast.
        Ewsdk.getInstance().getConfig().setSchemes("weixin");
        new EwJsUtil(act).openWeChatKF("kf1");
        assertEquals(act.getString(R.string.ewsdk_please_install_wechat), ShadowToast.getTextOfLatestToast());

        WebView web = web(act);
        prompt(act, "{\"method\":\"navigateToMiniProgram\",\"appId\":\"app1\",\"path\":\"/p\"}");
        Intent next = Shadows.shadowOf(act).getNextStartedActivity();
        assertEquals(EwWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://app1/p", next.getStringExtra("url"));

        // the first page keeps its config and listener once the mini-program page is up
        Robolectric.buildActivity(EwWebActivity.class, next).setup();
        // A URL whose scheme is configured is handed to an outside activity as its data, rather
        // than being loaded in the web view.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat");
        assertEquals("weixin://dl/chat", Shadows.shadowOf(act).getNextStartedActivity().getDataString());
        Ewsdk.getInstance().callWebviewTouchEvent(30002);
        assertTrue(act.isFinishing());
    }

    @Test
    public void resizeAppliesToPlayerOpenedAfterFullScreenOneClosed() {
        EwWebActivity act = open(ActivityInfo.SCREEN_ORIENTATION_SENSOR).get();
        // The first player is switched to full screen and then hidden, so the resize below has to
        // reach the second player and not the closed one.
        customPlay(act).findViewById(id("slugsdkVideoFullScreenBtn")).performClick();
        prompt(act, "{\"method\":\"hideVideoPlayer\"}");
        EwVideoPlayerView player = customPlay(act);
        prompt(act, "{\"method\":\"resizeCustomPlayer\",\"left\":0,\"top\":0,\"width\":200,\"height\":100}");
        // 200 dp is converted the same way as in the customPlay test, with density and truncation.
        assertEquals((int) (200 * act.getResources().getDisplayMetrics().density), player.getLayoutParams().width);
    }

    @Test
    public void definitionPanelShowsAndTapBringsPlayerControlsBack() {
        EwVideoPlayerView player = customPlay(open(ActivityInfo.SCREEN_ORIENTATION_SENSOR).get());
        View definition = player.findViewById(id("slugsdkVideoDefinition"));
        View controller = (View) definition.getParent();
        definition.performClick();
        // Opening the definition panel hides the whole control bar that holds the definition
        // button.
        assertEquals(View.GONE, controller.getVisibility());
        View list = player.findViewById(id("slugsdkVideoDefinitionList"));
        assertNotNull(list);
        assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());

        // A tap on the player itself closes the definition panel and brings the controls back.
        player.performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertEquals(View.GONE, ((View) list.getParent()).getVisibility());
        // hidden again after 5 s, shown again on the next tap
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, controller.getVisibility());
        player.performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());
    }

    @Test
    public void networkTypeNamesMobileGeneration() {
        EwWebActivity act = open(ActivityInfo.SCREEN_ORIENTATION_SENSOR).get();
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Roaming is set on the TelephonyManager shadow, so the generation must come from the
        // network subtype alone.
        Shadows.shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        // Each pair holds a TelephonyManager network subtype and the generation digit expected for
        // it, so LTE expects "4G".
        int[][] cases = {{TelephonyManager.NETWORK_TYPE_EDGE, 2}, {TelephonyManager.NETWORK_TYPE_HSPA, 3},
                {TelephonyManager.NETWORK_TYPE_HSPAP, 3}, {TelephonyManager.NETWORK_TYPE_EVDO_A, 3},
                {TelephonyManager.NETWORK_TYPE_LTE, 4}, {TelephonyManager.NETWORK_TYPE_NR, 5}};
        for (int[] c : cases) { // all while roaming
            // Each case replaces the active network with a connected, available mobile network
            // whose subtype is c[0].
            Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, c[0], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[1] + "G", prompt(act, "{\"method\":\"getNetworkType\"}"));
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dp2pxScalesOddDp() {
        assertEquals(8, EwUtil.dp2px(RuntimeEnvironment.getApplication(), 5));
    }
}
