/*
 * Wraps an activity's window callback as a dynamic proxy handler so remote-control keys can be
 * handled before or after the original callback. Key-down D-pad and Enter events go first to
 * Dp.pre. If that declines, they reach the wrapped callback, and Dp.post gets a chance when the
 * callback returns false. Info, guide and colour keys may be taken by Qk.run, and every other call
 * is forwarded unchanged.
 */
package com.calderex.rem;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyInterceptor implements InvocationHandler {
    Activity activity;
    Window.Callback callback;
    public KeyInterceptor(Activity a, Window.Callback c) { activity = a; callback = c; }
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            if (method.getName().equals("dispatchKeyEvent")) {
                KeyEvent e = (KeyEvent) args[0];
                if (e.getAction() == KeyEvent.ACTION_DOWN) {
                    int code = e.getKeyCode();
                    if (code >= KeyEvent.KEYCODE_DPAD_UP
                            && code <= KeyEvent.KEYCODE_DPAD_CENTER
                            || code == KeyEvent.KEYCODE_ENTER) {
                        if (Dp.pre(activity, e)) return Boolean.TRUE;
                        // Forward to the real callback; its Boolean result says whether the key
                        // was consumed.
                        Object handled = method.invoke(callback, args);
                        if (handled instanceof Boolean
                                && !(Boolean) handled && Dp.post(activity, e)) {
                            handled = Boolean.TRUE;
                        }
                        return handled;
                    }
                    // Info, guide and the four colour keys run user-assigned shortcuts.
                    if (code == KeyEvent.KEYCODE_INFO
                            || code == KeyEvent.KEYCODE_GUIDE
                            || code >= KeyEvent.KEYCODE_PROG_RED
                            && code <= KeyEvent.KEYCODE_PROG_BLUE) {
                        if (Qk.run(activity, code)) return Boolean.TRUE;
                    }
                }
            }
            return method.invoke(callback, args);
        } catch (InvocationTargetException e) {
            // Rethrow the callback's own exception instead of the reflection wrapper, so callers
            // see what the unwrapped callback would throw.
            throw e.getCause();
        }
    }
}
