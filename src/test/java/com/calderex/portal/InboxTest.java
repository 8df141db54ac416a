/*
 * Checks the inbox path from start to finish. Setting up HomeActivity requests the notification
 * permission and arms a poll alarm. Firing that alarm makes the app read the portal's inbox, post
 * one notification per item, and store the highest id seen under "last" in mv_push. A
 * notification's saved tap intent, relaunched through the loading screen, ends in Home starting a
 * view of the item's link. The shared shadow fields let poll() find and fire the alarm, and let
 * the test count the notifications.
 */
package com.calderex.portal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calderex.rem.Mvp;
import com.milerix.ultra.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.Portal;
import testhost.Host;
import testhost.HostTest;

public class InboxTest extends HostTest {
    /**
     * These are built from the Robolectric application: am exposes scheduled alarms for poll(),
     * and snm records what the app posts through nm.
     */
    final Context app = RuntimeEnvironment.getApplication();
    final ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    final ShadowNotificationManager snm = shadowOf(nm);

    /** Home arms the poll and spends two prompts; polls post new items once; a tap opens the link on Home. */
    @Test public void homeArmsPollWhosePostsOpenTheirLinks() throws Exception {
        Portal p = Host.portal();
        p.addInbox("{\"id\":3,\"title\":\"Cup final\",\"msg\":\"Tonight\",\"link\":\"https://portal.iptv.example/cup\"}");
        p.addInbox("{\"id\":4,\"title\":\"New films\",\"msg\":\"10 added\",\"link\":\"mv://sports\"}");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(c.get()).getLastRequestedPermission().requestedPermissions[0]);
        c.pause().resume();
        // The battery-optimization request comes only on the resume after setup, and a further
        // resume starts nothing, so each prompt is used once.
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Nj.drain(c.get()).getAction());
        c.pause().resume();
        assertNull(Nj.drain(c.get()));

        // "last" is the newest inbox id already posted; with items 3 and 4 a poll must leave it at
        // 4.
        SharedPreferences push = app.getSharedPreferences("mv_push", 0);
        poll();
        assertTrue(Nj.until(() -> push.getLong("last", 0) == 4, 5000));
        // Both items are posted, and getNotification(3) shows that the inbox id doubles as the
        // notification id.
        assertEquals(2, snm.size());
        Intent tap = shadowOf(snm.getNotification(3).contentIntent).getSavedIntent();
        // Clearing the notifications means the next count covers only the new item 5, which shows
        // that items 3 and 4 are not posted again.
        nm.cancelAll();
        p.addInbox("{\"id\":5,\"title\":\"Late kick-off\"}");
        poll();
        assertTrue(Nj.until(() -> push.getLong("last", 0) == 5, 5000));
        assertEquals(1, snm.size());

        // The saved tap intent is relaunched through the loading screen as a user's tap would be,
        // and Home then forwards the item's link.
        HomeActivity home = Nj.launch(tap);
        Intent open = Nj.drain(home);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://portal.iptv.example/cup", open.getDataString());
    }

    /** Fires the armed poll alarm (15 minutes ahead) as the system would. */
    void poll() {
        // Keeps the last scheduled alarm whose PendingIntent targets Mvp; if none matches, a stays
        // null and the assertion below throws.
        ShadowAlarmManager.ScheduledAlarm a = null;
        for (ShadowAlarmManager.ScheduledAlarm s : am.getScheduledAlarms())
            if (Mvp.class.getName().equals(shadowOf(s.operation).getSavedIntent().getComponent().getClassName())) a = s;
        // The trigger must be about 900,000 ms (15 minutes) ahead, with one minute of tolerance
        // for time spent in the test.
        assertEquals(15 * 60_000L, a.triggerAtTime - System.currentTimeMillis(), 60_000);
        am.fireAlarm(a);
    }
}
