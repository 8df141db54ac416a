/*
 * Exercises crash reporting, the main-thread guard and dialog styling. launch() starts
 * MainActivity in a fresh process and returns any alert it shows. title() and fill() read the
 * title colour and a button's GradientDrawable fill for comparison with fixed ARGB values. A crash
 * passed to the default uncaught-exception handler is saved to last_crash.txt and shown once, and
 * an exit record with reason 6 is reported once while reason 8 is not. Guard runs on a looper
 * thread owned by the test, and Fx.fix and the parental lock dialog are checked for colours and
 * buttons.
 */
package com.calderex.rem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.MainActivity;
import com.milerix.ultra.activities.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testhost.Host;
import testhost.HostTest;

/** Crash report (job 2), main-thread guard (3), dialog styling (38). */
public class CrashTest extends HostTest {
    /** A launch in a fresh process; the dialog it shows, or null. */
    static AlertDialog launch() {
        Host.freshProcess();
        // The alert record is reset after the process is renewed, so the returned dialog is null
        // unless this launch showed one.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets the loading screen's posted work, including any report dialog, run before
        // the check.
        Screen.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static int title(AlertDialog d) {
        // The title is a platform view, so it is looked up by "alertTitle" in the android package
        // rather than in the app's R class.
        return ((TextView) d.findViewById(d.getContext().getResources().getIdentifier("alertTitle", "id", "android"))).getCurrentTextColor();
    }
    /**
     * The cast expects the styled button background to be a GradientDrawable; an unstyled button
     * would throw here.
     */
    static int fill(AlertDialog d, int which) { return ((GradientDrawable) d.getButton(which).getBackground()).getColor().getDefaultColor(); }

    /** A crash is saved; the next launch shows it once in a styled dialog and deletes it. */
    @Test public void crashIsShownOnceOnNextLaunch() {
        // Calling the installed handler directly, with a thread that never ran, records the crash
        // without stopping the test.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "last_crash.txt");
        assertTrue(f.exists());
        AlertDialog d = launch();
        String msg = shadowOf(d).getMessage().toString();
        assertTrue(msg.contains("Support info:\nCRASH:\nworker\njava.lang.IllegalStateException: boom"));
        // The report text from "CRASH:" to the end is exactly 160 characters long.
        assertEquals(160, msg.length() - msg.indexOf("CRASH:"));
        assertEquals(0xFFFFC83D, title(d));
        assertEquals(0xFFE5292A, fill(d, AlertDialog.BUTTON_POSITIVE));
        // The file is deleted once it has been shown, which keeps the report to a single showing.
        assertFalse(f.exists());
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A following Home start shows no new alert, so the latest alert is still the crash
        // dialog.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The last abnormal exit is reported once, and only for reasons 2-9 other than 8. */
    @Test public void exitRecordIsReportedOnceAndReason8Never() {
        ShadowActivityManager am = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class));
        am.addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setReason(6).setTimestamp(5).setDescription("anr").build());
        // With no saved crash, the crash part is empty and the exit line "EXIT reason=6 anr"
        // follows it.
        assertTrue(shadowOf(launch()).getMessage().toString().endsWith("Support info:\n\n\nEXIT reason=6 anr"));
        // A second launch with the same record shows nothing, and the reason 8 record added next
        // is never shown either.
        assertNull(launch());
        am.addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setReason(8).setTimestamp(9).build());
        assertNull(launch());
    }

    /** On a looper thread of the test's own (see README): the loop survives a sports-module crash, rethrows others. */
    @Test public void loopSurvivesSportsCrashAndRethrowsOthers() throws Exception {
        List<Object> seen = new ArrayList<>();
        // The thread gets its own looper. The first post throws with a frame in the sports list
        // class, and the second records that looping went on. The third throws an app exception
        // that Guard must rethrow, which ends run().
        Thread t = new Thread(() -> {
            Looper.prepare();
            Handler h = new Handler(Looper.myLooper());
            h.post(() -> {
                RuntimeException e = new RuntimeException("sports");
                e.setStackTrace(new StackTraceElement[] {
                        new StackTraceElement("com.rtx.niceibo.activity.aaaaaaaaaaSportList", "onResume", null, -1)});
                throw e;
            });
            h.post(() -> seen.add("still looping"));
            h.post(() -> { throw new IllegalStateException("app"); });
            try { new Guard().run(); } catch (Throwable e) { seen.add(e.getMessage()); }
        });
        t.start();
        t.join(5000);
        // Only the rethrown "app" message and the marker appear, which shows that the sports
        // exception was swallowed.
        assertEquals(List.of("still looping", "app"), seen);
    }

    /** Fx.fix styles a shown dialog; off TV a round close button replaces the negative one. */
    @Test public void fixStylesDialogWithCloseButtonOffTv() {
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Runs once off TV and once on TV, switching the leanback feature before each dialog is
        // built.
        for (boolean tv : new boolean[] {false, true}) {
            shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, tv);
            AlertDialog d = (AlertDialog) Fx.fix(new AlertDialog.Builder(a).setTitle("T").setMessage("M")
                    .setPositiveButton("OK", null).setNegativeButton("No", null).create());
            d.show();
            Screen.idle();
            assertEquals(0xFFFFC83D, title(d));
            // -1 is opaque white as an ARGB int.
            assertEquals(-1, ((TextView) d.findViewById(android.R.id.message)).getCurrentTextColor());
            assertEquals(0xFFE5292A, fill(d, AlertDialog.BUTTON_POSITIVE));
            assertEquals(0xFF1D0B0E, fill(d, AlertDialog.BUTTON_NEGATIVE));
            // The close control is found by its "✖" text; off TV it replaces the negative button,
            // which is then not shown.
            View x = Screen.find(Screen.dialog(), "\u2716");
            assertEquals(tv, d.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
            assertEquals(tv, x == null);
            if (!tv) {
                // Clicking the close control must dismiss the dialog, just as the negative button
                // would.
                x.performClick();
                assertFalse(d.isShowing());
            }
        }
    }

    /** Cd.skin: the parental lock dialog (Settings' "Parental lock" row) as a red card with pill buttons. */
    @Test public void lockDialogIsSkinned() {
        // Tapping Settings' "Parental lock" row opens the lock dialog whose skin is checked below.
        Screen.tap(Screen.root(Robolectric.buildActivity(SettingActivity.class).setup().get()), "Parental lock");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        GradientDrawable card = (GradientDrawable) shadowOf(d.getWindow()).getBackgroundDrawable();
        // The window background is a two-stop gradient card, compared colour by colour.
        assertArrayEquals(new int[] {0xFFC8101E, 0xFF6E0812}, card.getColors());
        assertEquals(-1, title(d));
        assertEquals(0x33FFFFFF, fill(d, AlertDialog.BUTTON_POSITIVE));
        // A fill of 0 is fully transparent, so the negative button keeps no visible background.
        assertEquals(0, fill(d, AlertDialog.BUTTON_NEGATIVE));
    }
}
