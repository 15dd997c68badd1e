package com.cyrinex.ewsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.cyrinex.ewsdk.config.Ewconfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class EwWebActivityTest {

    @Test
    public void openInGameShowsPageInWebActivity() {
        Context app = RuntimeEnvironment.getApplication();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Ewsdk.getInstance().init(game, new Ewconfig());
        Ewsdk.getInstance().openInGame("page.example/index.html", 1);
        Intent intent = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals(EwWebActivity.class.getName(), intent.getComponent().getClassName());

        EwWebActivity act = Robolectric.buildActivity(EwWebActivity.class, intent).setup().get();
        WebView web = act.findViewById(app.getResources().getIdentifier("ewsdk_webview", "id", app.getPackageName()));
        assertEquals("https://page.example/index.html", Shadows.shadowOf(web).getLastLoadedUrl());

        // event code 30002 closes the page
        Ewsdk.getInstance().callWebviewTouchEvent(30002);
        assertTrue(act.isFinishing());
    }
}
