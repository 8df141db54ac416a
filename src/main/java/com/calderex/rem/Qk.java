/*
 * Routes remote-control shortcuts and per-resume setup for activities. resume runs several helpers
 * on an activity and wraps its window callback in a KeyInterceptor proxy once. On HomeActivity it
 * clicks any view id left in pend 600 ms later. run maps the shortcut string stored per key code
 * in the mv_sport preferences to a screen, a home tab click, a dialog or a mute toggle.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;
import android.view.Window;

import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.SettingActivity;
import com.rtx.niceibo.activity.aaaaaaaaaaSportList;

import java.lang.reflect.Proxy;

public class Qk {

    /**
     * Looks the view up by its id resource name; nothing is clicked when no view matches.
     */
    public static void click(Activity a, String id) {
        try {
            int resId = a.getResources().getIdentifier(
                    id, "id", a.getPackageName());
            View v = a.findViewById(resId);
            if (v != null) v.performClick();
        } catch (Throwable t) { }
    }

    public static void hub(Activity a, String url) {
        Intent intent = new Intent(a, CatchHub.class);
        if (url != null) intent.putExtra("u", url);
        a.startActivity(intent);
    }

    /**
     * On HomeActivity the tab is clicked at once. Elsewhere the id waits in pend while
     * HomeActivity is brought to the front, reusing an existing instance, so resume clicks it
     * there.
     */
    static void home(Activity a, String id) {
        if (a.getClass().getSimpleName().equals("HomeActivity")) {
            if (id != null) click(a, id);
            return;
        }
        Qk.pend = id;
        Intent i = new Intent(a, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        a.startActivity(i);
    }

    public static String pend;

    public static void resume(Activity a) {
        Fs.cut(a);
        Dp.tip(a);
        Dp.wire(a);
        Ctl.run(a);
        try {
            Window w = a.getWindow();
            if (w != null) {
                Window.Callback cb = w.getCallback();
                // Wrap the window callback once so remote keys can be intercepted.
                if (cb != null && !Proxy.isProxyClass(cb.getClass())) {
                    KeyInterceptor hook = new KeyInterceptor(a, cb);
                    w.setCallback((Window.Callback) Proxy.newProxyInstance(
                            Window.Callback.class.getClassLoader(),
                            new Class[]{Window.Callback.class}, hook));
                }
                Em.start(a);
                Net.check(a);
                Watch.arm(a);
                if (Qk.pend != null
                        && a.getClass().getSimpleName().equals("HomeActivity")) {
                    // pend is cleared before posting, so the click happens once, 600 ms after this
                    // resume.
                    String id = Qk.pend;
                    Qk.pend = null;
                    a.getWindow().getDecorView().postDelayed(
                            new ClickRunnable(a, id), 600);
                }
            }
        } catch (Throwable t) { }
    }

    /**
     * Returns true only when a known action ran. An unset key, an unknown name or an exception
     * returns false, so the key goes on to the window callback. For example, qk_183 = "movies"
     * makes the red key open the movies tab.
     */
    public static boolean run(Activity a, int code) {
        try {
            SharedPreferences p = a.getSharedPreferences("mv_sport", Context.MODE_PRIVATE);
            String act = p.getString("qk_" + code, "");
            if (act.length() == 0) return false;
            if (act.equals("home")) { home(a, null); return true; }
            if (act.equals("live")) { home(a, "ly_live"); return true; }
            if (act.equals("movies")) { home(a, "ly_movie"); return true; }
            if (act.equals("series")) { home(a, "ly_series"); return true; }
            if (act.equals("catchup")) { hub(a, null); return true; }
            if (act.equals("sports")) { start(a, aaaaaaaaaaSportList.class); return true; }
            if (act.equals("speed")) { hub(a, "mv_speed.html"); return true; }
            if (act.equals("settings")) { start(a, SettingActivity.class); return true; }
            if (act.equals("reminders")) { Ui.reminders(a); return true; }
            if (act.equals("sleep")) { Ui.sleepPicker(a); return true; }
            if (act.equals("search")) { hub(a, "mv_search.html"); return true; }
            if (act.equals("mute")) {
                AudioManager am =
                        (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_SHOW_UI);
                return true;
            }
        } catch (Throwable t) { }
        return false;
    }

    static void start(Activity a, Class<?> target) {
        a.startActivity(new Intent(a, target));
    }
}
