package testhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Portal;

/**
 * The run command (README): starts the stand-in app as a user opens it, against the stand-in
 * portal with sample data, and prints what the screens show. Not part of the test run.
 */
public class AppRun extends HostTest {
    @Test public void run() throws Exception {
        Portal p = Host.portal();
        p.setNotice("{\"id\":7,\"repeat\":0,\"icon\":\"🎉\",\"title\":\"Welcome to Nova TV\","
                + "\"message\":\"New sports channels are live.\",\"btn_text\":\"Open Sports\",\"btn_link\":\"mv://sports\"}");
        p.setConfig("{\"maint\":0,\"f_series\":1}");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("Loading screen", main);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            print("Loading screen", main);
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("-> " + next.getComponent().getShortClassName());
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        Dialog d = null;
        for (int i = 0; i < 50 && d == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            d = ShadowDialog.getLatestDialog();
        }
        print("Home", home);
        if (d != null) print("Home dialog", d.getWindow().getDecorView());
        if (ShadowToast.shownToastCount() > 0) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
    }

    static void print(String title, Activity a) { print(title, a.getWindow().getDecorView()); }

    static void print(String title, View root) {
        StringBuilder sb = new StringBuilder("== " + title + " ==\n");
        walk(root, sb);
        System.out.print(sb);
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
