/*
 * A Robolectric test that replaces the device's storage volumes with two known ones and checks
 * that StorageUtils.getVolume returns them in order, with their path, state and removable flag.
 */
package pritario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StorageVolumeBuilder;

/** getVolume lists the storage volumes of the device with path, state and removable. */
@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    @Test
    public void getVolumeReturnsTheVolumes() {
        Context activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        StorageManager storage = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        // The default volume list is cleared, so only the two volumes added below are listed.
        shadowOf(storage).resetStorageVolumeList();
        // The first volume is the primary, mounted, not removable one.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated", new File("/storage/emulated/0"),
                "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // The second volume is removable and mounted read-only.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sdcard", new File("/storage/1234-ABCD"),
                "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED_READ_ONLY).setIsRemovable(true).build());

        ArrayList<StorageUtils.Volume> volumes = StorageUtils.getVolume(activity);

        // The count is 2 and the list keeps the order in which the volumes were added.
        assertEquals(2, volumes.size());
        assertEquals("/storage/emulated/0", volumes.get(0).getPath());
        assertEquals(Environment.MEDIA_MOUNTED, volumes.get(0).getState());
        assertFalse(volumes.get(0).isRemovable());
        assertEquals("/storage/1234-ABCD", volumes.get(1).getPath());
        assertEquals(Environment.MEDIA_MOUNTED_READ_ONLY, volumes.get(1).getState());
        // The removable flag is false for the first volume and true for the second.
        assertTrue(volumes.get(1).isRemovable());
    }
}
