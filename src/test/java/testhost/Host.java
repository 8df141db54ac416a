package testhost;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.calderex.net.Keep;
import com.calderex.rem.Guard;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import standin.Portal;

/** Shared test helper: runs the stand-in host as the app does, minus Guard's nested loop. */
public final class Host {

    /**
     * Removes the Guard message that Notice.install posted to the main queue. Its nested
     * Looper.loop() never returns under Robolectric's paused looper, so every test and the
     * run command drop it before the main looper first idles.
     */
    public static void dropGuard() {
        try {
            MessageQueue q = Looper.getMainLooper().getQueue();
            Field head = MessageQueue.class.getDeclaredField("mMessages");
            Field next = Message.class.getDeclaredField("next");
            head.setAccessible(true);
            next.setAccessible(true);
            synchronized (q) {
                Message prev = null, m = (Message) head.get(q);
                while (m != null) {
                    Message n = (Message) next.get(m);
                    if (m.getCallback() instanceof Guard) {
                        if (prev == null) head.set(q, n); else next.set(prev, n);
                    } else prev = m;
                    m = n;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clears the add-on's once-per-process state, as a fresh process would have it. */
    public static void freshProcess() {
        set("com.calderex.notice.Notice", "shown", false);
        set("com.calderex.rem.Crash", "done", false);
        set("com.calderex.rem.Ctl", "shown", false);
        set("com.calderex.rem.Em", "emptyTicks", 0);
        set("com.calderex.rem.Rem", "cache", null);
        set("com.calderex.rem.Qk", "pend", null);
        set("com.calderex.rem.Mvp", "pend", null);
        set("com.calderex.slownet.SlowNet", "last", 0L);
        set("com.calderex.net.Wd", "cur", null);
        set("com.calderex.net.Wd", "n", 0);
        set("com.calderex.net.Wd", "url", null);
        set("com.calderex.net.Keep", "wp", false);
        set("com.calderex.netspeed.NetSpeed", "lowRxCount", 0);
        set("com.calderex.netspeed.NetSpeed", "stuckCount", 0);
        set("com.calderex.loadbar.Cnt", "liveCount", -1L);
        set("com.calderex.loadbar.Cnt", "movieCount", -1L);
        set("com.calderex.loadbar.Cnt", "seriesCount", -1L);
        set("com.calderex.report.Rp", "ctx", null);
    }

    /**
     * ExoPlayer's frame-release thread keeps a Choreographer whose vsync listener outlives the
     * test; Robolectric hands the next paused frame to the first such listener, so the main
     * thread's animators would stall. Disposing its receiver leaves frames to the main thread.
     */
    public static void dropPlayerVsync() {
        try {
            Field f = Class.forName("com.google.android.exoplayer2.video.VideoFrameReleaseHelper$VSyncSampler").getDeclaredField("INSTANCE");
            f.setAccessible(true);
            Object c = Keep.readField(f.get(null), "choreographer");
            if (c == null) return;
            Method d = Class.forName("android.view.DisplayEventReceiver").getDeclaredMethod("dispose");
            d.setAccessible(true);
            d.invoke(Keep.readField(c, "mDisplayEventReceiver"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a thread other than this one is running the add-on's code. */
    static boolean addOnThreads() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            if (t.getKey() != Thread.currentThread())
                for (StackTraceElement e : t.getValue()) if (e.getClassName().startsWith("com.calderex.")) return true;
        return false;
    }

    /** The stand-in portal, reset to its defaults, with the device network pointed at it. */
    public static Portal portal() {
        Portal p = Portal.start();
        p.reset();
        return p;
    }

    static void set(String cls, String field, Object v) {
        try {
            Field f = Class.forName(cls).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(cls + "." + field, e);
        }
    }
}
