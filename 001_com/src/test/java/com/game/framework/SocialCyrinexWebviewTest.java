/*
 * Robolectric tests of the web-view features of SocialCyrinexWebview: a full-screen page in
 * EwWebActivity, a floating web-view fragment and the page's prompt() bridge. Setup loads the
 * native plug-ins so results reach PluginRegistry, and serves one HTML page on port 18955. It also
 * clears the CyrinexWebviewWrapper singleton and creates the social plug-in on a plain Activity
 * that stands for the game. Each test opens a page and then checks either the results posted back
 * (2004 on close, 2002 on touch) or the bridge's answer.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.cyrinex.ewsdk.EwWebActivity;
import com.cyrinex.ewsdk.util.EwLog;
import com.game.framework.unity.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.plugin.PluginRegistry;
import stubs.server.LocalServer;

/** Web view jobs through the game's social plug-in, pages served by a loopback stand-in (ewpage.example). */
@RunWith(RobolectricTestRunner.class)
public class SocialCyrinexWebviewTest {
    /**
     * The port and the "/ew/" path match the handler registered in setUp.
     */
    private static final String PAGE = "http://ewpage.example:18955/ew/index.html";
    private Activity game;
    private SocialCyrinexWebview social;

    @Before
    public void setUp() throws Exception {
        // the game's start: the native side installs the bridge plug-in results go through
        System.loadLibrary("PluginProtocol");
        PluginWrapper.init(Robolectric.buildActivity(MyActivity.class).setup().get());
        GameActivity.nativeLoadPlugins();
        LocalServer.handle(18955, "/ew/", ex -> {
            // The page's only script calls prompt() with a JSON message whose method is
            // "isAndroid". The bridge test extracts that argument.
            byte[] body = "<html><body><script>var a = prompt('{\"method\":\"isAndroid\"}');</script></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/html");
            LocalServer.reply(ex, 200, body);
        });
        // the wrapper is a process singleton; a fresh game starts with a fresh one
        Field f = CyrinexWebviewWrapper.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        social = new SocialCyrinexWebview(game);
        // Init runs once in setUp, before any test opens a page.
        social.initCyrinexWebview("");
    }

    @After
    public void tearDown() {
        // Debug logging is switched back off after each test, so it does not carry over into later
        // tests.
        EwLog.setDebug(false); // initCyrinexWebview turns SDK debug on for the "verbose" log level
    }

    /**
     * openInGame only records a start intent on the game activity, so the page activity is built
     * from that intent. The helper then checks that its web view loaded PAGE.
     */
    private ActivityController<EwWebActivity> openPage() {
        social.openInGame(PAGE);
        Intent intent = Shadows.shadowOf(game).getNextStartedActivity();
        ActivityController<EwWebActivity> page = Robolectric.buildActivity(EwWebActivity.class, intent).setup();
        assertEquals(PAGE, Shadows.shadowOf(webview(page.get())).getLastLoadedUrl());
        return page;
    }

    private static WebView webview(Activity act) {
        // The view id is looked up by its resource name at run time, in the activity's own
        // package.
        return act.findViewById(act.getResources().getIdentifier("ewsdk_webview", "id", act.getPackageName()));
    }

    @Test
    public void closingPageTellsGame2004() throws Exception {
        ActivityController<EwWebActivity> page = openPage();
        // Only results added after this index are searched for the close code.
        int before = PluginRegistry.results().size();
        // finish() is called before the lifecycle is driven down to destroy, like a user closing
        // the page.
        page.get().finish();
        page.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PluginRegistry.Result got = null;
        // This polls for up to 100 rounds of 50 ms. The inner loop keeps overwriting got, so the
        // last 2004 result wins.
        for (int i = 0; i < 100 && got == null; i++) {
            for (PluginRegistry.Result r : PluginRegistry.results().subList(before, PluginRegistry.results().size())) {
                if (r.ret == 2004) got = r;
            }
            if (got == null) Thread.sleep(50);
        }
        assertNotNull(got);
        assertEquals("Social", got.kind);
        assertEquals("com/game/framework/SocialCyrinexWebview4", got.desc);
    }

    @Test
    public void floatWebviewOpensAndCloses() throws Exception {
        social.openFloatWebview(PAGE);
        // Pending fragment transactions are run now, so the fragment is attached before it is
        // looked up.
        game.getFragmentManager().executePendingTransactions();
        Fragment frag = game.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(frag.isAdded());
        // The web view is the first child of the fragment's root view.
        WebView web = (WebView) ((android.view.ViewGroup) frag.getView()).getChildAt(0);
        assertEquals(PAGE, Shadows.shadowOf(web).getLastLoadedUrl());

        // touches reach the game as 2002; a move only past the set scroll distance (30, below the default 50)
        social.setScrollConfig(30);
        int before = PluginRegistry.results().size();
        // Each row is {action, x}, all at y 10. DOWN at 10 gives "0". MOVE to 12 is only 2 px,
        // below 30, so it gives nothing. MOVE to 50 is 40 px past the 30 threshold and gives "2".
        // UP gives "1".
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 12}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}}) {
            web.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) e[0], e[1], 10, 0));
        }
        List<String> touches = new ArrayList<>();
        // The list is rebuilt each round until the UP result "1" arrives, for at most 100 rounds
        // of 50 ms.
        for (int i = 0; i < 100 && !touches.contains("1"); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            touches.clear();
            for (PluginRegistry.Result r : PluginRegistry.results().subList(before, PluginRegistry.results().size())) {
                if (r.ret == 2002) touches.add(r.msg);
            }
            if (!touches.contains("1")) Thread.sleep(50);
        }
        // Only three touch results are expected, in order, which proves the 2 px move was not
        // reported.
        assertEquals(Arrays.asList("0", "2", "1"), touches);

        social.closeFloatWebview();
        game.getFragmentManager().executePendingTransactions();
        // Closing removes the same fragment instance.
        assertFalse(frag.isAdded());
    }

    @Test
    public void bridgePromptAnswersWithoutDialog() throws Exception {
        EwWebActivity act = openPage().get();
        String html;
        // The served HTML is read again over HTTP, so the test passes the prompt text exactly as
        // the page has it.
        try (InputStream in = new URL(PAGE).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // the page's prompt() call, as the WebView hands it to the chrome client
        Matcher m = Pattern.compile("prompt\\('(.*?)'\\)").matcher(html);
        assertTrue(m.find());
        WebView web = webview(act);
        // The result's receiver does nothing. Only the string set on it is checked.
        JsPromptResult result = new JsPromptResult(r -> { });
        // Returning true means the chrome client handled the prompt itself. It answers "1" to the
        // "isAndroid" call.
        assertTrue(Shadows.shadowOf(web).getWebChromeClient().onJsPrompt(web, PAGE, m.group(1), "", result));
        assertEquals("1", result.getStringResult());
        // A handled prompt must not open an alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
