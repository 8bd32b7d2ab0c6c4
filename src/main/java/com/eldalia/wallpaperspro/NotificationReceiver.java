/*
 * Shows a daily reminder notification and sets itself up to run again. On boot completed it only
 * sets the alarm. Any other broadcast, such as the alarm firing, posts the notification and then
 * sets the next alarm. Neither path does anything unless Utils.getNotificationRun is true. The
 * alarm targets this receiver with REQUEST_CODE, as SettingsActivity does, so its cancel matches.
 */
package com.eldalia.wallpaperspro;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.eldalia.util.Utils;

import java.util.Calendar;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * SettingsActivity uses this code too, so the PendingIntents built there and here match for
     * update and cancel.
     */
    public static final int REQUEST_CODE = 3001;
    /**
     * One day. SettingsActivity schedules its first reminder with the same interval.
     */
    private long timer = AlarmManager.INTERVAL_DAY;
    public void createNotifi(Context context) {
        // Channels are needed from API 26 on. Creating a channel with an id that already exists
        // keeps that channel rather than adding one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("1", "channel_nameOfrandom", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("channel_descriptionOfrandom");

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }


        // The channel id "1" must match the channel created above.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "1")
                .setSmallIcon(R.mipmap.ic_launcher) //your app icon
                .setContentTitle(context.getResources().getString((R.string.app_name)))
                .setContentText("Don't miss the beautiful wallpapers for your phone")
                .setAutoCancel(true);

        Intent intent = new Intent(context, SplashScreenActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashScreenActivity.class);
        stackBuilder.addNextIntent(intent);
        // The back stack comes from SplashScreenActivity's declared parent. FLAG_UPDATE_CURRENT
        // reuses the existing PendingIntent for request 0 and replaces its extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is fixed, so each reminder replaces the previous one, and
        // SettingsActivity.cancelAlarm removes it by the same id.
        notificationManager.notify(1, builder.build());


    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Alarms are cleared when the device reboots, so the reminder has to be set again here.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Set the alarm here.
            if (Utils.getNotificationRun(context)) {
                Intent i = new Intent(context, NotificationReceiver.class);
                PendingIntent p = PendingIntent.getBroadcast(context, REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // Only the seconds field is set; milliseconds are kept. At 10:15:42 the alarm is
                // set for 10:15:01 the next day.
                cal.set(Calendar.SECOND, 1);
                // setExactAndAllowWhileIdle can fire during Doze. From KitKat on, set is inexact,
                // so setExact is used there. Each of these is a one-shot alarm.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,(cal.getTimeInMillis() +  timer),  p);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP,(cal.getTimeInMillis() +  timer),  p);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP,(cal.getTimeInMillis() +  timer),  p);
                }
            }
        } else {
            if (Utils.getNotificationRun(context)) {
                // After posting, the next alarm is set, which keeps the reminder going day after
                // day.
                createNotifi(context);
                Intent i = new Intent(context, NotificationReceiver.class);
                PendingIntent p = PendingIntent.getBroadcast(context, REQUEST_CODE, i, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.set(Calendar.SECOND, 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,(cal.getTimeInMillis() +  timer),  p);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP,(cal.getTimeInMillis() +  timer),  p);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, (cal.getTimeInMillis() +  timer),  p);
                }
            }
        }
    }
}
