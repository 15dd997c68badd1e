/*
 * Holds the accelerator's single shared state: an enabled flag that starts or stops the VPN
 * through VpnController, a reported latency, a repair-progress figure and a ConnectionTracker.
 * Changes fan out to the EngineListener observers kept by ObserverList. getInstance creates the
 * instance lazily and only on the main thread. Enabling calls prepare and then startVpn, and
 * either failure rolls the flag back. Listeners hear of latency only when the value changes, and
 * of state changes through a task posted to the main handler.
 */
package com.dalvolin.gamemaster;

import android.util.Log;

import com.dalvolin.vpn.VpnController;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

final class AccelManager extends ObserverList {

    private static AccelManager instance;

    /**
     * Starts at -2, so the first updateLatency call notifies listeners unless its value, after any
     * scaling, is also -2.
     */
    private long latency = -2L;

    /**
     * Atomic so that setEnabled's compareAndSet lets only a real flip go on to start or stop the
     * VPN.
     */
    private final AtomicBoolean enabled = new AtomicBoolean();

    private final AccelStateHelper stateHelper;

    /**
     * 重连通道
     */
    final ConnectionTracker repairer;

    /**
     * Loaded from AccelConfig at construction, grown by applyRandomDelay and written back there.
     */
    private long waitBudget;

    /**
     * -1 marks a reset; getRepairText shows "---" while this is below repairThreshold.
     */
    private int repairProgress = -1;

    private int repairThreshold = 60;

    /**
     * Created on the first setRandomRepair call.
     */
    private Random random = null;

    StateHandler handler;

    private AccelManager() {
        this.stateHelper = new AccelStateHelper();
        this.repairer = new ConnectionTracker();
        this.waitBudget = AccelConfig.getInstance().getWaitBudget();
        this.handler = new StateHandler(this);
    }

    /**
     * 向状态处理器发送消息，延迟以秒计
     */
    final void sendEvent(int what, long delaySeconds) {
        // Reads the field once, so the null check and the send use the same handler.
        StateHandler handler = this.handler;
        if (handler != null) {
            if (delaySeconds > 0) {
                // Converts seconds to milliseconds, for example 3 to 3000; zero or a negative
                // delay sends at once.
                handler.sendEmptyMessageDelayed(what, delaySeconds * 1000);
                return;
            }
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Calls onConnectionRepair on every observer; a null list means there is no one to notify.
     */
    static void notifyRepair(AccelManager manager, String message) {
        List<EngineListener> list = (List) manager.getObservers();
        if (list != null) {
            for (EngineListener listener : list) {
                listener.onConnectionRepair(message);
            }
        }
    }

    public static synchronized AccelManager getInstance() {
        if (instance != null) {
            return instance;
        }
        // Only the first creation is tied to the main thread; once the instance exists, any thread
        // gets it back.
        if (!ThreadUtil.isMainThread()) {
            throw new RuntimeException("AccelManager.newInstance() must be called in main thread");
        }
        instance = new AccelManager();
        return instance;
    }

    public final void applyRandomDelay(int budgetMillis) {
        int ms = 0;
        // Picks a random target in milliseconds by network type: types 1 and 4 give 200 to 599,
        // types 2 and 3 give 1200 to 1799, and any other type gives 0.
        switch (ConfigManager.getInstance().getNetworkType()) {
            case 1:
                ms = 200 + (int) (Math.random() * 400);
                break;
            case 2:
            case 3:
                ms = 1200 + (int) (Math.random() * 600);
                break;
            case 4:
                ms = 200 + (int) (Math.random() * 400);
                break;
        }
        // Example: a target of 700 with budgetMillis 300 adds 400 to waitBudget and persists it; a
        // budget at or above the target adds nothing.
        int remain = Math.max(0, ms - budgetMillis);
        if (remain > 0) {
            this.waitBudget += remain;
            AccelConfig.getInstance().setWaitBudget(this.waitBudget);
            List<EngineListener> list = (List) getObservers();
            if (list != null) {
                for (EngineListener l : list) {
                }
            }
        }

    }

    public final void updateLatency(long value) {
        // While disabled, the value is scaled up by band with integer arithmetic: below 50 times
        // 2.5, below 100 times 2, below 200 times 1.8, below 500 times 1.6, otherwise times 1.4.
        // For example, 40 becomes 100, 80 becomes 160 and 300 becomes 480.
        if (!isEnabled()) {
            if (value < 50) {
                value = value * 25 / 10;
            } else if (value < 100) {
                value = value << 1;
            } else if (value < 200) {
                value = value * 18 / 10;
            } else if (value < 500) {
                value = (value << 4) / 10;
            } else {
                value = value * 14 / 10;
            }
        }
        // The scaled value is what gets compared and stored, so an unchanged result notifies no
        // one.
        if (latency == value) return;
        latency = value;
        List<EngineListener> list = (List) getObservers();
        if (list != null) {
            for (EngineListener listener : list) {
                listener.onSpeedUpdate(value);
            }
        }
    }

    public final void onRepairResult(ProbeResult result) {
        Log.d("AccelManager", "AccelManager - Repair count: " + result.repairCount + " success: " + result.successCount);
        // Passes this manager to the tracker so that it can report back.
        this.repairer.handleProbeResult(this, result);
    }

    public final boolean isEnabled() {
        return this.enabled.get();
    }


    public final boolean setEnabled(boolean newValue) {
        // compareAndSet fails only when the flag already holds newValue; that case returns true
        // without touching the VPN, the action log or the listeners.
        if (!this.enabled.compareAndSet(!newValue, newValue)) {
            return true;
        }
        final VpnController vpnController = VpnController.getInstance();
        if (newValue) {
            // The flag is already set at this point; a failure resets it and returns false before
            // any action is recorded or any listener is told.
            if (!vpnController.prepare()) {
                this.enabled.set(false);
                return false;
            }
            if (!vpnController.startVpn(0)) {
                this.enabled.set(false);
                return false;
            }
            // UserActionManager.getInstance throws unless createInstance has run.
            UserActionManager.getInstance().addAction(ActionType.START);
            this.stateHelper.start();
        } else {
            vpnController.stopVpn();
            UserActionManager.getInstance().addAction(ActionType.STOP);
            this.stateHelper.stop();
        }
        // 响应事件
        List<EngineListener> list = (List) getObservers();
        if (list != null) {
            // Notification runs later on the main thread, carrying the observer list and the new
            // value.
            ContextHolder.getMainHandler().post(new StateChangeTask(this, list, newValue));
        }
        return true;
    }


    public final void setRandomRepair(boolean reset) {
        if (this.random == null) {
            this.random = new Random();
        }
        // Gives -1 on reset, otherwise repairThreshold plus 0 to 15, which is 60 to 75 with the
        // default threshold.
        this.repairProgress = reset ? -1 : (this.random.nextInt(16) + this.repairThreshold);
    }

    public final long getLatency() {
        return this.latency;
    }

    public final String getRepairText() {
        // For example, 68 gives "68%" and -1 gives "---".
        return this.repairProgress >= this.repairThreshold ? (this.repairProgress + "%") : "---";
    }

    public final int getRepairCount() {
        return this.repairer.repairedCount;
    }

}
