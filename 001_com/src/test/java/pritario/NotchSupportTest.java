/*
 * A Robolectric test that makes the device an OPPO phone with the notch feature, runs
 * StartNotchAdapt and expects exactly one message to Unity with the computed notch height.
 */
package pritario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** On an OPPO phone with the notch feature, StartNotchAdapt sends the notch height to "NotchAdapt". */
@RunWith(RobolectricTestRunner.class)
public class NotchSupportTest {

    @Test
    public void oppoNotchHeightIsSentToUnity() {
        // The Unity activity is set up before the device is changed to an OPPO phone.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShadowBuild.setManufacturer("OPPO");
        // This feature flag is the one the test makes present, along with the OPPO manufacturer.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // The list is cleared under its own lock, so no earlier message remains when the list is
        // compared.
        synchronized (UnityPlayer.sentMessages) {
            UnityPlayer.sentMessages.clear();
        }

        NotchSupport.StartNotchAdapt();

        // The height is computed again here and must be positive. The message must carry the same
        // value.
        int height = NotchSupport.getNotchSize_oppo(activity);
        assertTrue(height > 0);
        // Exactly one message is expected, with object "NotchAdapt", method "OnNotchAdapt" and the
        // height.
        assertEquals(Collections.singletonList("NotchAdapt|OnNotchAdapt|" + height), UnityPlayer.sentMessages);
    }
}
