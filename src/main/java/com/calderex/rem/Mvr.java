/*
 * Posts a match-reminder notification when its broadcast arrives. The intent extra i supplies the
 * notification id and PendingIntent request code, t the title and x the text. A repeated id
 * replaces the earlier notification, and tapping opens the app's launch activity. Any failure is
 * swallowed and nothing is shown.
 */
package com.calderex.rem;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class Mvr extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent in) {
        try {
            NotificationManager nm = (NotificationManager)
                    c.getSystemService(Context.NOTIFICATION_SERVICE);
            // Defaults to 0 when the sender omits i.
            int id = in.getIntExtra("i", 0);
            Notification.Builder b;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel(
                        "mv_sport", "Match reminders",
                        NotificationManager.IMPORTANCE_HIGH));
                b = new Notification.Builder(c, "mv_sport");
            } else {
                b = new Notification.Builder(c);
            }
            b.setContentTitle(in.getStringExtra("t"));
            b.setContentText(in.getStringExtra("x"));
            b.setSmallIcon(c.getApplicationInfo().icon);
            b.setAutoCancel(true);
            Intent launch = c.getPackageManager()
                    .getLaunchIntentForPackage(c.getPackageName());
            PendingIntent pi = PendingIntent.getActivity(c, id, launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            b.setContentIntent(pi);
            nm.notify(id, b.build());
        } catch (Throwable t) {}
    }
}
