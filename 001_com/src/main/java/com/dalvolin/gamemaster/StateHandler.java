/*
 * Maps the numbered repair events for its AccelManager owner to notifyRepair calls with "start",
 * "fail" or "success".
 */
package com.dalvolin.gamemaster;

import android.os.Message;

final class StateHandler extends MessageHandler {

    public StateHandler(AccelManager owner) {
        super(owner);
    }

    @Override
    protected final void handleMessage(Object owner, Message msg) {
        AccelManager manager = (AccelManager) owner;
        switch (msg.what) {
        case 1:
            AccelManager.notifyRepair(manager, "start");
            break;
        case 3:
        case 4:
            AccelManager.notifyRepair(manager, "fail");
            // Both outcomes drop every pending message and callback, so nothing already queued is
            // handled after the result; only failure also resets the manager's repairer.
            removeCallbacksAndMessages(null);
            manager.repairer.reset();
            break;
        case 2:
            AccelManager.notifyRepair(manager, "success");
            removeCallbacksAndMessages(null);
            break;
        default:
            break;
        }
    }


}
