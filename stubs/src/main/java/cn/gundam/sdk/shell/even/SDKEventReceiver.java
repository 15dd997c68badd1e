// Stand-in for the UC game SDK event receiver: events go to the subclass methods marked @Subscribe(event = N).
package cn.gundam.sdk.shell.even;

import java.lang.reflect.Method;

public abstract class SDKEventReceiver {
    /** Calls every method of this receiver marked with the event number, passing the argument if it takes one. */
    public void dispatch(int event, Object arg) {
        for (Class<?> c = getClass(); c != null && c != SDKEventReceiver.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s == null || s.event() != event) continue;
                try {
                    m.setAccessible(true);
                    if (m.getParameterTypes().length == 0) m.invoke(this);
                    else m.invoke(this, arg);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
