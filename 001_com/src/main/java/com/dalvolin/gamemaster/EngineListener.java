/*
 * Bridges engine and state callbacks to the accelerator: most callbacks switch AccelManager's
 * random repair on or off and forward state to EventReporter, and some update codes also trigger a
 * node list refresh.
 */
package com.dalvolin.gamemaster;

import android.util.Log;

import com.dalvolin.vpn.VpnController;

public class EngineListener implements StateListener, VpnStateCallback {

    final EngineWrapper engine;

    EngineListener(EngineWrapper engine) {
        this.engine = engine;
    }

    @Override
    public void onUpdate() {
        engine.controller.setRandomRepair(true);
    }

    @Override
    public void onUpdateCode(int updateCode) {
        VpnController.getInstance().onUpdateCode(updateCode);
        // Codes -1 and 2 enable random repair; any other code first starts a node list download if
        // needsRefresh allows, then disables it. Constructing AccelNodeList here reloads the
        // shared cached list from file.
        if (updateCode == -1 || updateCode == 2) {
            engine.controller.setRandomRepair(true);
        } else{
            if (AccelNodeList.needsRefresh()) {
                new AccelNodeList().startDownload();
            }
            engine.controller.setRandomRepair(false);
        }
        EventReporter.report(EventReporter.forUpdateCode(updateCode));
    }

    public void onSpeedUpdate(long speed) {
        EventReporter.report(EventReporter.forSpeed(speed));
    }

    public void onConnectionRepair(String msg) {
        Log.d("EngineWrapper", "onConnectionRepaire, state = " + msg);
        if ("start".equals(msg)) {
            engine.controller.setRandomRepair(true);
        } else if ("success".equals(msg)) {
            engine.controller.setRandomRepair(false);
        }
        EventReporter.report(EventReporter.forRepairState(msg));
    }

    public void onPausedChanged(boolean paused) {
        engine.controller.setRandomRepair(!paused);
    }

    @Override
    public void setAccelerating(boolean on) {
        // -1 clears the uid given to the VPN controller; otherwise the app uid captured by
        // EngineWrapper is used.
        engine.vpnAgent.setUid(on ? engine.uid : -1);
    }
}
