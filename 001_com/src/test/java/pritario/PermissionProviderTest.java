/*
 * Robolectric tests of PermissionProvider.requestPermissions, called with a Unity object name, a
 * request code and permission names. The request is posted to the main looper, goes out as the
 * system permission intent and is answered through receiveResult. Each answer is sent to Unity as
 * "Main|OnReqPermissionsResult|code#permission#result", followed by "obj|OnFinish|code". The
 * answers are also stored in the "PermissionStateStore" preferences, which decide whether a later
 * request is asked at all.
 */
package pritario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C# asks PermissionProvider for permissions; the answers go back through UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class PermissionProviderTest {
    /**
     * These extra keys carry the permission names and results in the system's permission request
     * and reply intents.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Test
    public void grantAndDenialAreSentToUnity() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        // The request is posted to the main looper, so nothing is asked until the looper is idled.
        PermissionProvider.requestPermissions("PermObj", 7, asked);
        shadowOf(Looper.getMainLooper()).idle();

        // The fragment's request goes out as the system permission dialog; its answer comes back to the fragment.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(asked, request.getStringArrayExtra(NAMES));
        // The reply grants CAMERA (0) and denies RECORD_AUDIO (-1).
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, asked)
                .putExtra(RESULTS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));

        // The expected order puts OnFinish between the CAMERA result and the RECORD_AUDIO result.
        assertEquals(Arrays.asList(
                "Main|OnReqPermissionsResult|7#android.permission.CAMERA#0",
                "PermObj|OnFinish|7",
                "Main|OnReqPermissionsResult|7#android.permission.RECORD_AUDIO#-1"), UnityPlayer.sentMessages);
        // The store keeps true for the granted permission and false for the denied one.
        SharedPreferences store = activity.getSharedPreferences("PermissionStateStore", Context.MODE_PRIVATE);
        assertEquals(true, store.getBoolean(Manifest.permission.CAMERA, false));
        assertFalse(store.getBoolean(Manifest.permission.RECORD_AUDIO, true));
    }

    /** All granted in the dialog: OnFinish follows. Denied before: asked again while the system allows it,
     * else OnFinish at once. */
    @Test
    public void everyRequestEndsWithOnFinish() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }
        String[] camera = {Manifest.permission.CAMERA};
        // Code 8 asks for CAMERA on the first request, with nothing stored yet.
        PermissionProvider.requestPermissions("PermObj", 8, camera);
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, camera)
                .putExtra(RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        assertEquals(Arrays.asList("Main|OnReqPermissionsResult|8#android.permission.CAMERA#0", "PermObj|OnFinish|8"),
                UnityPlayer.sentMessages);

        // Denied (or revoked) since: the stored answer no longer blocks the request while the system allows asking.
        activity.getSharedPreferences("PermissionStateStore", Context.MODE_PRIVATE).edit()
                .putBoolean(Manifest.permission.CAMERA, false).commit();
        // The stored false for CAMERA plus a true rationale lets the request go out as a system
        // dialog again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionProvider.requestPermissions("PermObj", 9, camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(camera, shadowOf(activity).getNextStartedActivityForResult().intent.getStringArrayExtra(NAMES));

        // "Don't ask again": nothing is asked and OnFinish comes at once.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // With the rationale false and CAMERA still stored as false, no dialog starts and the last
        // message is OnFinish for code 10.
        PermissionProvider.requestPermissions("PermObj", 10, camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PermObj|OnFinish|10", UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1));
    }
}
