/*
 * Shows a policy screen before the app's main activity and remembers the user's acceptance in
 * private SharedPreferences. onCreate reads the target activity's class name from this activity's
 * own manifest meta-data and inflates a layout found by resource name. It then wires the confirm
 * and reject callbacks of CyrinexPolicyLayout and goes straight to the target if the stored flag
 * is already true. Confirming stores the flag and calls navigateTargetActivity, which forwards
 * this activity's extras and finishes; rejecting only finishes. The static prePolicyIsConfirm
 * reads the same flag through the application context that onCreate stores.
 */
package com.game.framework.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CyrinexPolicyActivity extends Activity {
    public static final String CYRINEX_POLICY_ACTIVITY_TAG = "CyrinexPolicy";
    private static final String CYRINEX_RESULT_FILE_NAME_KEY = "CYRINEX_RESULT_FILE_NAME";
    private static final String CYRINEX_POLICY_CONTENT_FILE = "cyrinex_policy_content.html";
    private static final String CYRINEX_PERMISSION_CONTENT_FILE = "msdk_permission_content.html";
    private ArrayList<String> mPermissions;

    private static final String CYRINEX_POLICY_PREFERENCES = "CYRINEX_POLICY_PREFERENCES";
    private static final String CYRINEX_POLICY_ALLOWED_KEY = "CYRINEX_POLICY_ALLOWED";
    private static final String CYRINEX_POLICY_ACTIVITY_EVENT = "CYRINEX_POLICY_ACTIVITY_EVENT";
    private static final String CYRINEX_POLICY_TARGET_ACTIVITY_KEY = "CYRINEX_POLICY_TARGET_ACTIVITY";
    private String targetActivity;
    private static final int CYRINEX_PERMISSION_REQUEST_CODE = 10000;
    private static final int TDM_REPORT_SRC_ID = 2003;
    private boolean isAllGranted=false;

    // Policy Layout
    CyrinexPolicyLayout mPolicyLayout;

    private static Context sContext;
    /**
     * Builds the CyrinexPolicyLayout around the view whose id is looked up by name at runtime,
     * registers the button callbacks and fills the text from the HTML asset. onCreate calls this
     * before checking the stored flag, so the screen is built even when it is skipped at once.
     */
    private void initPolicyLayout() {
        mPolicyLayout = new CyrinexPolicyLayout(this,
                findViewById(getResources().getIdentifier("cyrinex_policy_layout", "id", getPackageName()))); // policy layout view of
                                                                                                              // activity_cyrinex_policy
        // register the click listener
        mPolicyLayout.setOnClickListener(new CyrinexPolicyLayout.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                // setting cyrinex policy as allowed
                SharedPreferences cyrinexPolicyPref = getApplicationContext()
                        .getSharedPreferences(CYRINEX_POLICY_PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = cyrinexPolicyPref.edit();
                editor.putBoolean(CYRINEX_POLICY_ALLOWED_KEY, true);
                editor.apply();

                // set policy layout invisible
                if (mPolicyLayout != null)
                    mPolicyLayout.setLayoutVisibility(View.INVISIBLE);
                // start target activity
                navigateTargetActivity();
            }

            @Override
            public void onRejectBtnClick() {
                // Nothing is written on rejection, so the flag stays false and the policy is shown
                // again on the next launch.
                mPolicyLayout.onDestroy();
                finish();
            }
        });
        // set policy content
        String result = readFromHtml(this, CYRINEX_POLICY_CONTENT_FILE);
        mPolicyLayout.setPolicyContentWithHtml(result);
    }

    /**
     * Copies every extra of the launching intent onto an intent for the meta-data class, so the
     * target receives what this activity was started with. finish() runs whether or not the class
     * was found, so a missing or wrong name closes this activity without opening anything.
     */
    private void navigateTargetActivity() {
        try {
            Intent intent = new Intent(CyrinexPolicyActivity.this, Class.forName(targetActivity));
            intent.putExtras(getIntent());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Returns true only when the stored flag is true. A call made before any onCreate has set
     * sContext throws; the exception is caught and the result is false.
     */
    public static boolean prePolicyIsConfirm()
    {
        try {
            boolean policyAllowed;
            SharedPreferences cyrinexPolicyPref = sContext
                    .getSharedPreferences(CYRINEX_POLICY_PREFERENCES, Context.MODE_PRIVATE);
            policyAllowed = cyrinexPolicyPref.getBoolean(CYRINEX_POLICY_ALLOWED_KEY, false);
            if(policyAllowed)
                return true;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call. If open fails, the
     * method returns null; the stream is closed in finally in every case where it was opened.
     */
    private byte[] readFileFromAssets(Context context, String fileName) {
        byte[] buffer = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            int lenght = in.available();
            buffer = new byte[lenght];
            int ret = in.read(buffer);
            if (ret == -1) {
                Log.e(CYRINEX_POLICY_ACTIVITY_TAG, "read from asset error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Turns the asset bytes into a String with the platform default charset.
     */
    private String readFromHtml(Context context, String fileName) {
        byte[] html = readFileFromAssets(context, fileName);
        return new String(html);
    }


    /**
     * Runs after the layout is built. When the flag is already true it goes to the target and
     * finishes; otherwise the policy screen stays up and waits for a button.
     */
    private void shouldShowPolicyLayout() {
        boolean policyAllowed = false;
        Context mContext = getApplicationContext();

        SharedPreferences cyrinexPolicyPref = mContext
                .getSharedPreferences(CYRINEX_POLICY_PREFERENCES, Context.MODE_PRIVATE);
        policyAllowed = cyrinexPolicyPref.getBoolean(CYRINEX_POLICY_ALLOWED_KEY, false);

        if (policyAllowed) {
            navigateTargetActivity();
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PackageManager pm = getPackageManager();
        try {
            // The class name comes from the android.app.MainActivityName meta-data on this
            // activity's manifest entry; it is read before super.onCreate and later used by
            // navigateTargetActivity.
            ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            targetActivity=activityInfo.metaData.getString("android.app.MainActivityName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);

        // Stored as the application context so that the static prePolicyIsConfirm can read
        // preferences without holding this activity.
        sContext = getApplicationContext();

        try {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // On Android P and later the window draws into the display cutout along the short
            // edges and lays out behind the status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(attributes);
                // keep the layout stable and let it extend behind the status bar
                getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            // initialize content view
            setContentView(getResources().getIdentifier("activity_cyrinex_policy", "layout", getPackageName()));
            initPolicyLayout();
            shouldShowPolicyLayout();

        } catch (Throwable e) {
            e.printStackTrace();
            navigateTargetActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the layout's references to this activity, its views and the listener.
        if (mPolicyLayout != null)
            mPolicyLayout.onDestroy();

        mPolicyLayout = null;
    }

}
