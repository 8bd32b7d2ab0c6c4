/*
 * Fires NotificationReceiver directly with either its own component intent or
 * ACTION_BOOT_COMPLETED. The alarm intent is expected to post a reminder that opens
 * SplashScreenActivity and to re-arm a daily alarm; the boot intent is expected only to re-arm it.
 * With the notification setting off, neither intent may post or schedule anything.
 */
package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.eldalia.util.Utils;

import org.junit.Test;

public class NotificationReceiverTest extends AppTest {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void anAlarmPostsTheReminderAndSchedulesTheNext() {
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class));
        // The reminder is expected to be posted under notification id 1.
        Notification reminder = shadowOf(notifications()).getNotification(1);
        assertEquals("Wallpapers Pro", shadowOf(reminder).getContentTitle().toString());
        assertEquals("Don't miss the beautiful wallpapers for your phone", shadowOf(reminder).getContentText().toString());
        // Reads the intent wrapped in the reminder's PendingIntent to see which screen a tap would
        // open.
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntents()[0];
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());
        // 86400000 ms is 24 * 60 * 60 * 1000, so the next reminder is one day later.
        assertNextAlarm(NotificationReceiver.class, 86400000L);
    }

    @Test
    public void bootOnlySchedules() {
        new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, shadowOf(notifications()).size());
        assertNextAlarm(NotificationReceiver.class, 86400000L);
    }

    @Test
    public void withTheSettingOffNothingHappens() {
        Utils.setNotificationRun(app, false);
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class));
        new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, shadowOf(notifications()).size());
        // Neither intent may schedule an alarm while the setting is off.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
