/*
 * A Robolectric test of the policy screen: the screen shows the policy text, and a click on
 * confirm stores consent, starts MyActivity and finishes the screen.
 */
package com.game.framework.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.game.framework.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CyrinexPolicyActivityTest {

    @Test
    public void confirmStoresConsentAndStartsGame() {
        CyrinexPolicyActivity act = Robolectric.buildActivity(CyrinexPolicyActivity.class).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        // The views are looked up by resource name from the application package.
        TextView content = act.findViewById(app.getResources().getIdentifier("cyrinex_policy_content_tv", "id", app.getPackageName()));
        assertTrue(content.getText().toString().contains("隐私政策"));
        // Before the click, no consent is stored, so the check can only turn true because of the
        // click.
        assertFalse(CyrinexPolicyActivity.prePolicyIsConfirm());

        Button confirm = act.findViewById(app.getResources().getIdentifier("cyrinex_policy_confirm_btn", "id", app.getPackageName()));
        confirm.performClick();

        assertTrue(CyrinexPolicyActivity.prePolicyIsConfirm());
        // The next started intent must target MyActivity, and the policy screen must be finishing.
        Intent next = Shadows.shadowOf(act).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
