/*
 * Runs Android runtime permission requests for Unity code through a fragment added by tag, with no
 * view of its own. A static requestPermissions call packs the target game object, request code and
 * permission names into arguments and adds the fragment on the UI thread. onCreateView unpacks
 * them and calls CheckPermissions, which asks the system only for what still needs asking.
 * onRequestPermissionsResult records each answer in the PermissionStateStore preferences, which
 * later CheckPermissions calls consult. It also reports back through UnitySendMessage: OnFinish to
 * the game object and OnReqPermissionsResult to "Main".
 */
package pritario;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class PermissionProvider extends Fragment {

    /**
     * SharedPreferences file holding one key per permission name, written after each answered
     * request; CheckPermissions tests only whether the key exists.
     */
    private static final String PermissionStateStoreFileName = "PermissionStateStore";
    /**
     * Argument keys shared by the static requestPermissions calls and onCreateView.
     */
    static final String GAME_OBJECT = "GameObject";
    static final String REQUEST_CODE = "RequestCode";
    static final String PERMISSIONS = "Permissions";

    /**
     * Filled from the arguments in onCreateView. gameObject receives OnFinish, and requestCode is
     * matched against incoming results in onRequestPermissionsResult.
     */
    String gameObject;
    int requestCode;
    String [] permissions;

    private static String TAG = "#####";
    private static String LogTag = "PermissionProvider";

    /**
     * True from API 23 (Android 6.0) on, where runtime permissions exist; each call logs the SDK
     * level.
     */
    public static boolean isMarshmallow()
    {
        Log.i(LogTag, "Android sdk int：" + String.valueOf(Build.VERSION.SDK_INT));
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Below API 23 this returns without adding the fragment, so no OnFinish is sent. commit
     * schedules the add, so onCreateView runs after this method has returned, not during it.
     */
    public static void requestPermissions(final String gameObject, final int requestCode, final String[] permissions)
    {
        if (!isMarshmallow())
        {
            Log.i(LogTag, "android sdk 低于 6.0");
            return;
        }
        Log.i(LogTag, "android sdk 大于 6.0");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString(GAME_OBJECT, gameObject);
                bundle.putInt(REQUEST_CODE, requestCode);
                bundle.putStringArray(PERMISSIONS, permissions);

                PermissionProvider provider = new PermissionProvider();
                provider.setArguments(bundle);
                UnityPlayer.currentActivity.getFragmentManager().beginTransaction()
                        .add(provider, PermissionProvider.class.getCanonicalName()).commit();
            }
        });
    }

    /**
     * Passes no game object or request code, so onCreateView leaves gameObject null and reads
     * requestCode as 0, the Bundle default for a missing int key.
     */
    public static void requestPermissions(final String[] permissions) {
        if (!isMarshmallow()) {
            Log.i(LogTag, "android sdk 低于 6.0");
            return;
        }
        Log.i(LogTag, "android sdk 大于 6.0");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putStringArray(PERMISSIONS, permissions);

                PermissionProvider provider = new PermissionProvider();
                provider.setArguments(bundle);
                UnityPlayer.currentActivity.getFragmentManager().beginTransaction()
                        .add(provider, PermissionProvider.class.getCanonicalName()).commit();
            }
        });
    }

    /**
     * Sends OnFinish at once when the permission is already granted. Otherwise it asks for that
     * permission alone with permissionCode, and the answer arrives in onRequestPermissionsResult.
     */
    public void CheckPermission(String permissionName, int permissionCode) {
        if (getActivity().checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permissionName)) {
                requestPermissions(new String[]{permissionName}, permissionCode);

            } else {
                requestPermissions(new String[]{permissionName}, permissionCode);
            }
        } else {
            UnityPlayer.UnitySendMessage(gameObject, "OnFinish", String.valueOf(permissionCode));
        }
    }

    /**
     * A permission is requested when it is not granted and either has no saved entry or may be
     * asked again (denied before without "don't ask again", or revoked in settings). When nothing
     * needs asking, no request is made and OnFinish is sent at once.
     */
    public void CheckPermissions(String[] permissionNames, int permissionCode) {
        List<String> needRequest = new ArrayList<String>();
        SharedPreferences preferences = UnityPlayer.currentActivity.getSharedPreferences(PermissionStateStoreFileName, Context.MODE_PRIVATE);
        for (int i = 0; i < permissionNames.length; i++) {
            int result = getActivity().checkSelfPermission(permissionNames[i]);
            Log.i("Permission", "checkSelfPermission:" + permissionNames[i] + " result:" + result);
            if (result != PackageManager.PERMISSION_GRANTED) {
                // Example: a denied permission with no stored key is asked. One stored after an
                // earlier denial is asked again only while the system still offers a rationale, so
                // after "don't ask again" it is skipped.
                if (!preferences.contains(permissionNames[i]) || shouldShowRequestPermissionRationale(permissionNames[i])) {
                    //权限未开启且未曾请求过或可再次请求, 则需要向用户申请开启
                    needRequest.add(permissionNames[i]);
                }
            }
        }
        if (needRequest.size() > 0) {
            int count = needRequest.size();
            String[] permission = new String[count];
            needRequest.toArray(permission);
            // This loop only logs the current state of each permission about to be requested.
            for (int i = 0; i < count; i++) {
                int result = getActivity().checkSelfPermission(permission[i]);
                Log.i("Permission", "requestPermission:" + permission[i] + " result:" + result);
            }
            // This two-argument call resolves to the Fragment instance method, so the answer is
            // delivered to this fragment's onRequestPermissionsResult.
            requestPermissions(permission, permissionCode);
        } else {
            UnityPlayer.UnitySendMessage(gameObject, "OnFinish", String.valueOf(permissionCode));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read before CheckPermissions so it sees the game object, code and
        // names. With no arguments, the fields keep their defaults, null and 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            gameObject = bundle.getString(GAME_OBJECT);
            requestCode = bundle.getInt(REQUEST_CODE);
            permissions = bundle.getStringArray(PERMISSIONS);
        }
        if (isMarshmallow()) {
            CheckPermissions(permissions, requestCode);
        } else {
            UnityPlayer.UnitySendMessage(gameObject, "OnFinish", String.valueOf(requestCode));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "requestCode = " + requestCode);

        Log.i(TAG, "onRequestPermissionsResult");

        // Answers for another request code, or with missing arrays, are ignored; nothing is stored
        // or sent for them.
        if(requestCode != this.requestCode || grantResults == null || permissions == null)
        {
            return;
        }
        // Each answered permission is stored as true or false under its name, though
        // CheckPermissions reads only whether the key is present.
        SharedPreferences preferences = UnityPlayer.currentActivity.getSharedPreferences(PermissionStateStoreFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        boolean allGranted = true;
        for (int i = 0; i < grantResults.length; i++)
        {
            Log.i(TAG, permissions[i] + " state is " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
            // A stored answer keeps CheckPermissions from asking again only when the system no
            // longer allows asking ("don't ask again").
            editor.putBoolean(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                allGranted = false;
                if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permissions[i]))
                {
                    // OnFinish is sent once per denied permission; two denials give two calls.
                    // When every permission is granted, one OnFinish follows the loop.
                    UnityPlayer.UnitySendMessage(gameObject, "OnFinish", String.valueOf(requestCode));
                }
                else{
                    UnityPlayer.UnitySendMessage(gameObject, "OnFinish", String.valueOf(requestCode));
                }

            }
            // Reports every answered permission to "Main" as code#name#result. For example,
            // "3#android.permission.CAMERA#-1" is a denial, since PERMISSION_DENIED is -1 and
            // PERMISSION_GRANTED is 0.
            UnityPlayer.UnitySendMessage("Main", "OnReqPermissionsResult", String.valueOf(requestCode) + "#" + permissions[i] + "#" +String.valueOf(grantResults[i]));

        }

        if (allGranted) {
            UnityPlayer.UnitySendMessage(gameObject, "OnFinish", String.valueOf(requestCode));
        }
        // commit writes the answers synchronously after the loop, so a later CheckPermissions sees
        // them.
        editor.commit();
    }
}
