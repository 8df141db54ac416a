/*
 * Drives the reminder feature through the host's screens under Robolectric. It covers a channel's
 * guide rows, the Settings dialogs, a boot broadcast and the receiver that fires. Reminders are
 * added either through the UI or directly with Rem.add. Each test then checks the row's text and
 * card, the single alarm found by alarm(), and Rem.list. Programme times are epoch seconds while
 * AlarmManager works in milliseconds, hence the factor of 1000 in every alarm assertion.
 */
package com.calderex.rem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.milerix.ultra.activities.HomeActivity;
import com.milerix.ultra.activities.LiveActivity;
import com.milerix.ultra.activities.MainActivity;
import com.milerix.ultra.activities.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Catalogue;
import testhost.HostTest;

public class ReminderTest extends HostTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * Seconds. Evening News starts 30 minutes before Cup Final, so while both are set the earlier
     * one decides the armed alarm.
     */
    final long news = Catalogue.get().base + 3600, cup = Catalogue.get().base + 5400;   // upcoming starts

    /** Trigger time (ms) of the reminder alarm, or -1. */
    long alarm() {
        // Scans every alarm the shadow AlarmManager holds and keeps the one whose operation equals
        // Rem.pi(app). It returns -1 when none matches, which the tests assert after each removal.
        for (ScheduledAlarm s : shadowOf(am).getScheduledAlarms())
            if (Rem.pi(app).equals(s.operation)) return s.triggerAtTime;
        return -1;
    }

    /** The screen a started and the category/channel positions it opens at. */
    String switched(Activity a) {
        // cat_pos and ch_pos come from host_prefs, with -1 when a key is missing. For example, the
        // Goal TV switch below reads "…LiveActivity 1/0".
        SharedPreferences p = app.getSharedPreferences("host_prefs", 0);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName() + " " + p.getInt("cat_pos", -1) + "/" + p.getInt("ch_pos", -1);
    }

    /**
     * After a reminder is set the programme text gains a leading ⏰, so the search is by substring
     * and matches both forms.
     */
    String program(View row) { return Screen.find(row, "Evening News").getText().toString(); }

    /** An upcoming catch-up row sets a reminder (marked row, armed alarm); the dialog also removes it. */
    @Test public void catchUpDialogSetsAndRemovesReminder() {
        Activity cu = Screen.catchUp("101", "Nova News");
        // The programme starts after the current time, so CatchUpActivity.open hands it to
        // EpgAlarm.fromCatchup instead of starting the player.
        Screen.row(cu, "Evening News").performClick();
        // Runs what the click posted to the main looper before the latest dialog is read.
        Screen.idle();
        Screen.tap(Screen.dialog(), "Yes, Remind Me");
        // Looked up again after the tap, because bind() removes and re-inflates every row when the
        // list is refreshed, which would leave an older reference stale.
        View row = Screen.row(cu, "Evening News");
        assertEquals("\u23F0 Evening News", program(row));
        assertTrue(((ProgCard) row.getBackground()).reminder);
        // With no lead time chosen, the alarm is set for the start itself.
        assertEquals(news * 1000, alarm());
        row.performClick();
        // Tapping the marked row opens a dialog with "Remove Reminder" instead, and after it the
        // alarm is gone (-1).
        Screen.tap(Screen.dialog(), "Remove Reminder");
        assertEquals("Evening News", program(Screen.row(cu, "Evening News")));
        assertEquals(-1, alarm());
    }

    /** Lead time moves the alarm; the list removes one and clears all; boot re-arms. */
    @Test public void settingsLeadListClearAndBoot() {
        // Both reminders are added directly, so only the Settings flow is exercised here.
        Rem.add(app, "Nova News", "Evening News", news, news + 1800);
        Rem.add(app, "Goal TV", "Cup Final", cup, cup + 7200);
        View s = Screen.root(Robolectric.buildActivity(SettingActivity.class).setup().get());
        Screen.tap(s, "Reminder lead time");
        Screen.tap(Screen.dialog(), "5 minutes before");
        // A 5-minute lead moves the armed alarm to news − 300 s, which is news in ms minus 300
        // 000.
        assertEquals((news - 300) * 1000, alarm());
        Screen.tap(s, "My reminders");
        // The list dialog offers each reminder by title; picking one opens a second dialog with
        // Remove.
        Screen.tap(Screen.dialog(), "Evening News");
        Screen.tap(Screen.dialog(), "Remove");
        assertEquals(1, Rem.list(app).size());
        // Once Evening News is gone, the next reminder, Cup Final, takes over the single alarm
        // with the same 5-minute lead.
        assertEquals((cup - 300) * 1000, alarm());
        // The first tap is in the list dialog and the second confirms in the dialog it opens.
        Screen.tap(Screen.dialog(), "Clear all");
        Screen.tap(Screen.dialog(), "Clear all");
        assertTrue(Rem.list(app).isEmpty());
        assertEquals(-1, alarm());
        Rem.add(app, "Goal TV", "Cup Final", cup, cup + 7200);
        // Cancelling the alarm by hand leaves a stored reminder with nothing armed, as after a
        // restart, so only the boot broadcast can bring it back.
        am.cancel(Rem.pi(app));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screen.idle();
        // The re-armed time still uses the 5-minute lead chosen earlier in this test.
        assertEquals((cup - 300) * 1000, alarm());
    }

    /** The alarm posts a notification with no screen in front, whose tap opens the loading screen and then
     *  Home, whose first tick switches; it switches at once with a screen, and drops a reminder whose channel is gone. */
    @Test public void alarmSwitchesChannelOrNotifies() {
        // Declares the leanback (TV) feature before any screen is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        Robolectric.buildActivity(MainActivity.class).setup().pause();   // loads the catalogue, goes on to Home
        long now = Rem.nowSec();   // the add-on's clock is the wall clock: these reminders are due now
        Rem.add(app, "Goal TV", "Cup Final", now, now + 3600);
        // Fires while MainActivity is paused, so no screen is in front and a notification is
        // expected instead of a switch.
        fire();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("\u23F0 Cup Final", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts now on Goal TV", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification starts MainActivity, the loading screen.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        // Two seconds of looper time let the loading screen finish and start its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = null;
        // Drains every started intent, checks each one opens Home, and leaves next holding the
        // last. This proves the loading screen never went straight to the live screen.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; next = i)   // Home only, no live screen
            assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
        assertNotNull(next);
        Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Home is now in front, and its first tick switches to Goal TV at category 1, channel 0,
        // which consumes the reminder.
        assertEquals(LiveActivity.class.getName() + " 1/0", switched(home));
        assertTrue(Rem.list(app).isEmpty());
        assertEquals("\u23F0 Cup Final \u2014 switching now", ShadowToast.getTextOfLatestToast());
        Rem.add(app, "World 24", "Quiz", now, now + 3600);
        fire();
        // With Home in front, firing switches at once, here to World 24 at 0/1.
        assertEquals(LiveActivity.class.getName() + " 0/1", switched(home));
        Rem.add(app, "Gone TV", "Lost", now, now + 3600);
        fire();
        // A channel name not in the catalogue gives a not-found toast, and the reminder is still
        // dropped from the list.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\u201CGone TV\u201D was not found"));
        assertTrue(Rem.list(app).isEmpty());
    }

    /**
     * Calls the receiver directly with an empty intent, as the alarm would, without waiting for
     * AlarmManager to trigger.
     */
    void fire() { new RemReceiver().onReceive(app, new Intent()); }
}
