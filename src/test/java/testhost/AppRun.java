package testhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import standin.Portal;

/**
 * The run command (README): starts the stand-in app as a user opens it, against the stand-in
 * portal with sample data, and prints what the screens show. Not part of the test run.
 */
public class AppRun extends HostTest {
    @Test public void run() throws Exception {
        // Frames only as the clock moves: by default Robolectric moves the clock on for each frame it
        // idles, so LoadBar's 50 s animator ran the loading screen's delayed stages in one idle().
        ShadowChoreographer.setPaused(true);
        Portal p = Host.portal();
        p.setNotice("{\"id\":7,\"repeat\":0,\"icon\":\"🎉\",\"title\":\"Welcome to Nova TV\","
                + "\"message\":\"New sports channels are live.\",\"btn_text\":\"Open Sports\",\"btn_link\":\"mv://sports\"}");
        p.setConfig("{\"maint\":0,\"f_series\":1}");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the screen each time its text changes, and as it was when Home opens
        String last = "";
        Intent next = null;
        for (int ms = 0; next == null && ms < 10_000; ms += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            next = shadowOf(main).getNextStartedActivity();
            String s = text(main.getWindow().getDecorView());
            String words = s.replaceAll("\\[bar \\d+%]", "");
            if (!words.equals(last) || next != null) System.out.print("== Loading screen, " + (ms + 250) / 1000.0 + " s ==\n" + s);
            last = words;
            toasts();
        }
        System.out.println("-> " + next.getComponent().getShortClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        Dialog d = null;
        for (int i = 0; i < 50 && d == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            d = ShadowDialog.getLatestDialog();
        }
        print("Home", home);
        toasts();
        if (d != null) print("Home dialog", d.getWindow().getDecorView());
    }

    static int toasts;

    /** Prints each toast shown since the last call (a custom one by the texts of its view). */
    static void toasts() {
        List<Toast> all = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < all.size(); toasts++) {
            Toast t = all.get(toasts);
            String s = t.getView() != null ? text(t.getView()) : ReflectionHelpers.getField(Shadow.extract(t), "text");
            System.out.println("[toast] " + s.trim().replace('\n', ' '));
        }
    }

    static void print(String title, Activity a) { print(title, a.getWindow().getDecorView()); }

    static void print(String title, View root) {
        System.out.print("== " + title + " ==\n" + text(root));
    }

    static String text(View root) {
        StringBuilder sb = new StringBuilder();
        walk(root, sb);
        return sb.toString();
    }

    static void walk(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(v.isFocusable() || v.isClickable() ? "[button] " : "  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof android.widget.ProgressBar)
            sb.append("  [bar ").append(((android.widget.ProgressBar) v).getProgress()).append("%]\n");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), sb);
    }
}
