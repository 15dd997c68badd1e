// Stand-in for the UC (Alibaba/9game) game SDK: a local account service. Login hands out a local session id,
// pay creates an order and then closes the pay window unpaid (event 7 is never sent).
package cn.uc.gamesdk;

import android.app.Activity;
import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final UCGameSdk INSTANCE = new UCGameSdk();
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean inited;
    private String sid;
    private int orderSeq;

    public static UCGameSdk defaultSdk() { return INSTANCE; }

    public void registerSDKEventReceiver(SDKEventReceiver r) { receivers.add(r); }

    public void unregisterSDKEventReceiver(SDKEventReceiver r) { receivers.remove(r); }

    private void send(int event, Object arg) {
        for (SDKEventReceiver r : receivers) r.dispatch(event, arg);
    }

    private void check(Activity act) throws AliLackActivityException, AliNotInitException {
        if (act == null) throw new AliLackActivityException("activity is null");
        if (!inited) throw new AliNotInitException("sdk not inited");
    }

    public void initSdk(Activity act, SDKParams params) {
        if (act == null || params == null || params.get("gameParams") == null) {
            send(2, "init params missing");
            return;
        }
        inited = true;
        send(1, null);
    }

    public void login(Activity act, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(act);
        sid = "uc-" + UUID.randomUUID();
        send(4, sid);
    }

    public void logout(Activity act, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(act);
        if (sid == null) { send(14, "not logged in"); return; }
        sid = null;
        send(13, null);
    }

    public void exit(Activity act, SDKParams params) {
        send(15, "exit");
    }

    public void submitRoleData(Activity act, SDKParams params) {
        if (!inited || sid == null) throw new IllegalStateException("not logged in");
    }

    public void switchAccountCallback(Activity act, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(act);
        Object s = params == null ? null : params.get("sid");
        if (s != null) sid = String.valueOf(s);
    }

    public void pay(Activity act, SDKParams params) {
        Object amount = params == null ? null : params.get("amount");
        float f = 0;
        try { f = Float.parseFloat(String.valueOf(amount)); } catch (Exception ignored) { }
        // Unpaid: the pay window closes without a created order.
        send(8, new OrderInfo("uc-order-" + (++orderSeq), f, 0));
    }
}
