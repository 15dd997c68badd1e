/*
 * Runs UserActionManager's disk and upload work one message at a time on its own HandlerThread, so
 * uploads, saves and loads never overlap. Message 1 is an upload pass that re-arms itself every 60
 * s; 2 forces a save and quits the looper; 3 saves; 4 loads from disk, which then sends 1; 5 is a
 * save that repeats every 60 s and is first scheduled by the constructor. It reads and writes the
 * manager's queue, dirty flag and lastUploadTime directly.
 */
package com.dalvolin.gamemaster;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

final class UserActionHandler extends Handler {
    private UserActionManager manager;

    private static HandlerThread startHandlerThread() {
        // The thread is started before the superclass call, and getLooper waits until its looper
        // is ready.
        HandlerThread thread = new HandlerThread("UserActionManager");
        thread.start();
        return thread;
    }

    public UserActionHandler(UserActionManager manager) {
        super(startHandlerThread().getLooper());
        this.manager = manager;
        this.sendEmptyMessageDelayed(5, 60000);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // An empty queue skips straight to rescheduling.
                if (!this.manager.queue.isEmpty()) {
                    UploadConfig config = ConfigManager.getUploadConfig();
                    if (config.enabled) {
                        boolean shouldUpload = false;
                        long now = System.currentTimeMillis();
                        // Interval mode wins: it uploads only when 1,800,000 ms, that is 30
                        // minutes, have passed since lastUploadTime. For example, a pass 20
                        // minutes after the last upload skips and one 31 minutes after uploads.
                        // Otherwise immediate mode uploads on every pass, and with neither mode
                        // set nothing is sent.
                        if (config.intervalEnabled) {
                            if (now - this.manager.lastUploadTime >= 1800000L) {
                                shouldUpload = true;
                            }
                        } else if (config.immediateEnabled) {
                            shouldUpload = true;
                        }

                        if (shouldUpload) {
                            while (!this.manager.queue.isEmpty()) {
                                // Each batch holds up to 200 actions that share one version and
                                // channel.
                                ActionBatch batch = this.manager.queue.drain(200);
                                if (batch == null || batch.isEmpty()) {
                                    break;
                                }
                                // Draining removed actions from the queue, so the disk copy must
                                // be rewritten.
                                this.manager.dirty = true;
                                byte[] content = this.manager.serializer.encodeActions(batch, this.manager.deviceId, this.manager.appKey, batch.version, batch.channel);
                                boolean success = false;
                                // Null or empty content counts as a failure without any post.
                                if (content != null && content.length != 0) {
                                    HttpResponse response = HttpClient.post(HttpClient.createRequest(this.manager.appKey, null, this.manager.serverUrl, null), content);
                                    if (response != null && response.statusCode == 200) {
                                        success = true;
                                    }

                                    if (!success) {
                                        Log.w("UserActionManager", "Post user-action failed");
                                    }
                                }
                                if (!success) {
                                    // The failed batch goes back to the tail and the loop stops;
                                    // the rest wait for a later pass.
                                    this.manager.queue.addAll(batch.getActions());
                                    this.manager.dirty = true;
                                    break;
                                }

                                // Records the time taken at the start of this pass, not the time
                                // the post finished.
                                this.manager.lastUploadTime = now;
                            }
                            // Saves after the pass whether uploads succeeded or not; the save does
                            // nothing if nothing changed.
                            this.manager.saveToDisk();
                        }
                    }
                }
                // Re-armed on every pass, whatever happened above.
                this.sendEmptyMessageDelayed(1, 60000);
                break;
            case 2:
                // Forces one final write before the looper stops handling messages.
                this.manager.dirty = true;
                this.manager.saveToDisk();
                this.getLooper().quit();
                break;
            case 3:
                this.manager.saveToDisk();
                break;
            case 4:
                this.manager.loadFromDisk();
                break;
            case 5:
                this.manager.saveToDisk();
                // Re-sends its own message code, keeping the 60 s save cycle going.
                this.sendEmptyMessageDelayed(msg.what, 60000);
        }
    }

}
