/*
 * Posts a reminder through NotificationReceiver, then toggles the switch on SettingsActivity.
 * Turning it off is expected to save false, cancel the alarm, remove the posted reminder, and make
 * a newly built settings screen show unchecked. Turning it back on is expected to save true and
 * re-arm the daily alarm.
 */
package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.eldalia.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppTest {

    @Test
    public void theSwitchTurnsTheDailyReminderOffAndOn() {
        new NotificationReceiver().onReceive(app, new Intent(app, NotificationReceiver.class));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat reminder = (SwitchCompat) settings.findViewById(R.id.layout_settings_notificationswitch);
        // The switch starts checked because the reminder setting defaults to on, as the receiver
        // posting a reminder above also shows.
        assertTrue(reminder.isChecked());

        reminder.setChecked(false);
        assertFalse(Utils.getNotificationRun(app));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications).size());
        // A second SettingsActivity reads the stored value, so this shows the change was saved
        // rather than only shown on the first screen.
        assertFalse(Robolectric.buildActivity(SettingsActivity.class).setup().get().<SwitchCompat>findViewById(
                R.id.layout_settings_notificationswitch).isChecked());

        reminder.setChecked(true);
        assertTrue(Utils.getNotificationRun(app));
        // Switching back on re-arms the alarm at 86400000 ms, one day.
        assertNextAlarm(NotificationReceiver.class, 86400000L);
    }
}
