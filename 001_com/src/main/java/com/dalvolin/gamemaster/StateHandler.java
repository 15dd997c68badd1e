package com.dalvolin.gamemaster;

import android.os.Message;

final class StateHandler extends MessageHandler {

    public StateHandler(AccelManager owner) {
        super(owner);
    }

    @Override
    protected final void handleMessage(Object owner, Message msg) {
        AccelManager obj = (AccelManager) owner;
        switch (msg.what) {
        case 1:
            AccelManager.notifyRepair(obj, "start");
            break;
        case 3:
        case 4:
            AccelManager.notifyRepair(obj, "fail");
            removeCallbacksAndMessages(null);
            obj.repairer.reset();
            break;
        case 2:
            AccelManager.notifyRepair(obj, "success");
            removeCallbacksAndMessages(null);
            break;
        default:
            break;
        }
    }


}
