/*
 * Checks that starting the app installs CrashLogHandler as the default uncaught-exception handler,
 * and that Home gets a catch-up entry tagged "mv_catch" whose click opens CatchHub.
 */
package com.calderex.notice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calderex.rem.CatchHub;
import com.calderex.rem.CrashLogHandler;
import com.milerix.ultra.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import testhost.HostTest;

public class InstallTest extends HostTest {
    /** The app's start installs the add-on; resuming Home runs its lifecycle hooks. */
    @Test public void launchInstallsAddOnAndHooksHome() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogHandler);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View catchUp = home.getWindow().getDecorView().findViewWithTag("mv_catch");
        assertTrue(catchUp.performClick());
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CatchHub.class.getName(), next.getComponent().getClassName());
    }
}
