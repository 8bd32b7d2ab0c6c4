/*
 * Settings screen with one switch that turns the daily reminder on or off. The switch starts from
 * Utils.getNotificationRun. Turning it on saves the flag, cancels any pending alarm and sets a new
 * one a day ahead aimed at NotificationReceiver. Turning it off saves the flag and cancels both
 * the alarm and any shown notification. Both PendingIntents use NotificationReceiver.REQUEST_CODE,
 * so a cancel here matches the alarm the receiver sets.
 */
package com.eldalia.wallpaperspro;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.eldalia.util.Utils;

import java.util.Calendar;

public class SettingsActivity extends AppCompatActivity {

    private SwitchCompat mSwitchNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate so the activity starts in it: landscape
        // on extra-large screens, portrait elsewhere.
        if (Utils.isXLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.layout_settings);
        setTitle("Settings");
        mSwitchNotification = (SwitchCompat) findViewById(R.id.layout_settings_notificationswitch);
        // The checked state is set before the listener is added, so showing the saved state does
        // not schedule or cancel anything.
        if (Utils.getNotificationRun(this)) {
            mSwitchNotification.setChecked(true);
        } else {
            mSwitchNotification.setChecked(false);
        }
        mSwitchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    // The flag is saved first, so when the alarm fires, NotificationReceiver finds
                    // it true and posts.
                    Utils.setNotificationRun(SettingsActivity.this, true);
                    // Cancelling first clears any alarm and notification already pending before
                    // the new one is set.
                    cancelAlarm();
                    Intent i = new Intent(SettingsActivity.this, NotificationReceiver.class);
                    PendingIntent p = PendingIntent.getBroadcast(SettingsActivity.this, NotificationReceiver.REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    // As in NotificationReceiver, only the seconds become 1, so the first reminder
                    // lands about 24 hours from now.
                    cal.set(Calendar.SECOND, 1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Same 24h delay as NotificationReceiver's timer.
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,(cal.getTimeInMillis() +  AlarmManager.INTERVAL_DAY),  p);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        am.setExact(AlarmManager.RTC_WAKEUP,(cal.getTimeInMillis() +  AlarmManager.INTERVAL_DAY),  p);
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, (cal.getTimeInMillis() +  AlarmManager.INTERVAL_DAY),  p);
                    }
                } else {
                    Utils.setNotificationRun(SettingsActivity.this, false);
                    cancelAlarm();
                }
            }
        });
    }

    public void cancelAlarm() {
        Intent intent = new Intent(getApplicationContext(), NotificationReceiver.class);
        // Same target and request code as the alarm, so getBroadcast returns a matching
        // PendingIntent and cancel removes that alarm.
        PendingIntent sender = PendingIntent.getBroadcast(SettingsActivity.this, NotificationReceiver.REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Id 1 is the id NotificationReceiver posts with.
            notificationManager.cancel(1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear.
        return true;
    }
}
