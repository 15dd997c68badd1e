/*
 * Keeps a record of user actions for the whole process. addAction timestamps and queues each
 * action with this app's version and channel, and the UserActionHandler thread saves the queue to
 * ".ua.data" and uploads batches to serverUrl. createInstance must run once before getInstance;
 * construction starts the handler thread and asks it to load the saved file, after which upload
 * passes begin. dirty tracks whether the queue differs from the file.
 */
package com.dalvolin.gamemaster;

import android.os.Handler;

import java.util.List;

/**
 * 用户操作记录管理
 */
final class UserActionManager {

    private static UserActionManager instance;

    final UserActionCodec serializer;

    final ActionQueue queue = new ActionQueue();

    /**
     * Volatile because addAction sets it on callers' threads while the handler thread reads and
     * clears it.
     */
    volatile boolean dirty;

    private final Handler handler;

    final String appKey;

    final String serverUrl;

    final String deviceId;

    private final String version;

    private final String channel;

    /**
     * Starts at 0, so the first pass in interval mode uploads at once.
     */
    long lastUploadTime;

    /**
     * Ensures the file is read at most once.
     */
    private boolean loaded;

    private UserActionManager(String appKey, String deviceId, String version, String channel,
        String serverUrl, UserActionCodec actionCodec) {
        this.appKey = appKey;
        this.serializer = actionCodec;
        this.serverUrl = serverUrl;
        this.deviceId = deviceId;
        this.version = version;
        this.channel = channel;
        this.handler = new UserActionHandler(this);
        // The load is queued so that it runs on the handler thread.
        this.handler.sendEmptyMessage(4);
    }


    /**
     * 创建全局实例
     */
    public static void createInstance(String appKey, String deviceId, String version,
        String channel, String serverUrl, UserActionCodec actionCodec) {
        // A second call throws instead of replacing the instance.
        if (UserActionManager.instance != null) {
            throw new RuntimeException("Instance of UserActionManager already created");
        }
        UserActionManager.instance =
            new UserActionManager(appKey, deviceId, version, channel, serverUrl, actionCodec);
    }


    static boolean hasInstance() {
        return instance != null;
    }

    public static UserActionManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            // Throws rather than returning null when createInstance has not run yet.
            throw new NullPointerException("Must invoke createInstance() before.");
        }
    }


    final void loadFromDisk() {
        if (loaded) {
            return;
        }
        // Set before reading, so an unreadable file is not retried and the next save replaces it
        // with the current queue.
        loaded = true;
        byte[] data = AppEnvironment.readFile(AppEnvironment.getFile(".ua.data"));
        if (data != null) {
            try {
                List<UserAction> list = serializer.decodeActions(data);
                if (list != null && !list.isEmpty()) {
                    // Loaded actions go behind any actions added before the load ran.
                    queue.addAll(list);
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sent once, since this point runs only on the first load; the upload pass then re-arms
        // itself.
        this.handler.sendEmptyMessage(1);
    }


    final void saveToDisk() {
        if (!this.dirty) {
            return;
        }
        // Loading first keeps a save that runs before message 4 from overwriting the file's
        // actions.
        if (!loaded) {
            loadFromDisk();
        }
        if (loaded) {
            try {
                // Cleared before encoding, so an action added meanwhile sets it again.
                this.dirty = false;
                // Without a device id, each saved action carries its own version and channel.
                byte[] data = serializer.encodeActions(queue, null, null, null, null);
                if (!AppEnvironment.writeFile(AppEnvironment.getFile(".ua.data"), data, false)) {
                    // dirty is set again when the write fails, so a later save retries.
                    this.dirty = true;
                }
            } catch (Exception e) {
                // Any failure leaves dirty set so that a later save retries.
                this.dirty = true;
                e.printStackTrace();
            }
        }
    }


    /**
     * Callable from any thread; the action reaches disk on the next save, at most about 60 s
     * later.
     */
    public final void addAction(ActionType type) {
        UserAction ua = new UserAction(type.code, null, System.currentTimeMillis(), this.version,
            this.channel);
        queue.offer(ua);
        this.dirty = true;
    }
}
