/*
 * Lists storage volumes by calling the StorageManager method getVolumeList through reflection,
 * then copies each element's path, removable flag and state into a plain Volume through further
 * reflective calls. Failures inside the try blocks are printed, and the list gathered so far is
 * returned; it is empty when nothing could be read.
 */
package pritario;

import android.content.Context;
import android.os.storage.StorageManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class StorageUtils {

    static public ArrayList<Volume> getVolume(Context context) {
        ArrayList<Volume> arrayList = new ArrayList<Volume>();
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] list = (Object[]) getVolumeList.invoke(mStorageManager);
            if (list != null) {
                for (int i = 0; i < list.length; i++) {

                    // A reflective failure on one element skips only that element. Other
                    // exceptions, such as a path that is not a String, reach the outer catch and
                    // end the loop with the volumes gathered so far.
                    try {
                        Volume volume = new Volume();
                        volume.setPath((String) list[i].getClass().getMethod("getPath").invoke(list[i]));
                        // The isRemovable result goes through String.valueOf and parseBoolean, so
                        // only text equal to "true" ignoring case gives true; null becomes "null"
                        // and gives false.
                        volume.setRemovable(Boolean.parseBoolean(String.valueOf(list[i].getClass().getMethod("isRemovable").invoke(list[i]))));
                        volume.setState((String) list[i].getClass().getMethod("getState").invoke(list[i]));

                        arrayList.add(volume);

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e("null", "null-------------------------------------");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Plain holder filled by getVolume with no checks, so path and state may be null.
     */
    static public class Volume {
        protected String path;
        protected String state;
        protected boolean removable;

        public String getPath() {
            return path;
        }

        public String getState() {
            return state;
        }

        public boolean isRemovable() {
            return removable;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

        public void setState(String state) {
            this.state = state;
        }
    }


}
