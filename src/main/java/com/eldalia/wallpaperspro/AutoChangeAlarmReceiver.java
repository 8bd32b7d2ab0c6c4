/*
 * Changes the device wallpaper each time its alarm fires and then schedules the next alarm,
 * forming a self-repeating chain while Utils.getIsAutoChange is true. A boot broadcast only
 * schedules the next alarm from the stored set's interval, because alarms do not survive a reboot.
 * Any other broadcast reads the stored photo paths and set from DbHelper and picks the next photo
 * in random or sequential order. It loads that photo with Glide, sets it on the screens chosen by
 * the set's type, and records the position and path it used in Utils before rescheduling.
 */
package com.eldalia.wallpaperspro;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.eldalia.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class AutoChangeAlarmReceiver extends BroadcastReceiver {
    /**
     * With one fixed request code every scheduled PendingIntent is the same, so
     * FLAG_UPDATE_CURRENT makes each new alarm replace the previous one instead of adding another.
     */
    public static final int REQUEST_CODE = 12345;
    /**
     * The set read from the database on each broadcast, whose type the Glide callback reads later.
     */
    private AutoChangeItem mItem;
    private DbHelper dbHelper;
    /**
     * The index chosen in onReceive, kept in a field so the anonymous Glide callback can read it.
     */
    private int photoIndex;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Boot broadcasts are handled here only while auto change is on; otherwise they reach the
        // else branch, which checks the same flag and does nothing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && Utils.getIsAutoChange(context)) {
            // After reboot only reschedule the next change
            try {
                DbHelper dbHelper = new DbHelper(context);
                dbHelper.openDataBase();
                mItem = dbHelper.getDataToAutoChange();
                // The interval in milliseconds comes from the set's time and unit; an IOException
                // from opening the database skips scheduling, so no further alarm is set.
                long time = Utils.parseTypeTimeToTimer(mItem.getTime(), mItem.getTypeTimer());
                Intent receiverIntent = new Intent(context, AutoChangeAlarmReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                final Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // Sets the seconds field to 1 and leaves the milliseconds unchanged, e.g.
                // 10:15:42.300 becomes 10:15:01.300 before the interval is added.
                cal.set(Calendar.SECOND, 1);
                long alarmTime = cal.getTimeInMillis() + time;
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Uses the most precise alarm each API level offers: exact and allowed while idle
                // from API 23, exact from API 19, otherwise the inexact set call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (Utils.getIsAutoChange(context)) {
                dbHelper = new DbHelper(context);
                try {
                    // The screen size is written into the static Utils fields because the bitmap
                    // scaling and desired dimensions below read them.
                    Utils.WIDTH_SCREEN = context.getResources().getDisplayMetrics().widthPixels;
                    Utils.HEIGHT_SCREEN = context.getResources().getDisplayMetrics().heightPixels;
                    dbHelper.openDataBase();
                    final ArrayList<String> listPath = dbHelper.getPathFile();
                    mItem = dbHelper.getDataToAutoChange();
                    // With no stored paths nothing changes and no alarm is scheduled, which ends
                    // the chain.
                    if (listPath.size() > 0) {
                        // Pick a photo other than the current wallpaper, unless it is the only one
                        int position = Utils.getCurrentPositionPhoto(context);
                        do {
                            // Random mode draws any index in the list, while sequential mode takes
                            // the saved next position, and the one after it if that is the current.
                            if (mItem.getRandomOrder()) {
                                photoIndex = randInt(0, listPath.size() - 1);
                            } else {
                                // With 3 paths and saved position 5 the index is 2; if that photo
                                // is the current wallpaper, the next pass uses 6 and gives index
                                // 0.
                                photoIndex = position++ % listPath.size();
                            }
                        } while (listPath.size() > 1 && listPath.get(photoIndex).equals(Utils.getCurrentPathPhoto(context)));
                        // submit starts an asynchronous load, so the code after it schedules the
                        // next alarm without waiting for the wallpaper to be set.
                        Glide.with(context)
                                .asBitmap()
                                .load(listPath.get(photoIndex))
                                .apply(new RequestOptions()
                                        .centerCrop())
                                .listener(new RequestListener<Bitmap>() {
                                    @SuppressLint("WrongConstant")
                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        try {
                                            WallpaperManager wallpaperManager = WallpaperManager
                                                    .getInstance(context);
                                            wallpaperManager.setWallpaperOffsetSteps(1, 1);
                                            wallpaperManager.suggestDesiredDimensions(Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN);
                                            // From API 24 the set's type picks the target: 0 home
                                            // screen only, 1 lock screen only, 2 the call without
                                            // flags, and any other value sets nothing. Below API
                                            // 24 the plain call is used in every case.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                if (mItem.getTypeChange() == 0) {
                                                    wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN),
                                                            null, true, WallpaperManager.FLAG_SYSTEM);
                                                } else if (mItem.getTypeChange() == 1) {
                                                    wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN),
                                                            null, true, WallpaperManager.FLAG_LOCK);
                                                } else if (mItem.getTypeChange() == 2) {
                                                    wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                                                }
                                            } else {
                                                wallpaperManager.setBitmap(Utils.returnBitmap(resource, Utils.WIDTH_SCREEN, Utils.HEIGHT_SCREEN));
                                            }
                                            // Stores the next sequential position wrapped into
                                            // range, e.g. with 3 paths and index 2 it becomes 3
                                            // and is reset to 0; random mode updates it too.
                                            Utils.setCurrentPositionPhoto(context, photoIndex + 1);
                                            if (Utils.getCurrentPositionPhoto(context) >= listPath.size()) {
                                                Utils.setCurrentPositionPhoto(context, 0);
                                            }
                                            // The path is saved so that the next change can skip
                                            // this photo when more than one path exists.
                                            Utils.setCurrentPathPhoto(context, listPath.get(photoIndex));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        // Returning false lets Glide continue its normal handling
                                        // of the loaded result.
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        // A failed load leaves the stored position and path
                                        // unchanged, so sequential mode starts from the same
                                        // position at the next alarm, which was scheduled anyway.
                                        return false;
                                    }
                                })
                                .submit();

                        long time = Utils.parseTypeTimeToTimer(mItem.getTime(), mItem.getTypeTimer());
                        Intent receiverIntent = new Intent(context, AutoChangeAlarmReceiver.class);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        final Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(System.currentTimeMillis());
                        cal.set(Calendar.SECOND, 1);
                        long alarmTime = cal.getTimeInMillis() + time;
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                        } else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns a uniform integer from min to max inclusive, e.g. min 0 and max 4 call nextInt(5)
     * and give 0 to 4.
     */
    private static int randInt(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

}
