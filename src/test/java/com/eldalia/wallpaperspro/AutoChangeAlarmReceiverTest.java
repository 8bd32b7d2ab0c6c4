/*
 * Tests the receiver that rotates wallpapers by calling AutoChangeAlarmReceiver.onReceive directly
 * rather than through a real alarm. setUp copies three photos into an emptied download folder,
 * turns auto change on, and resets the stored position to 0 and the stored path to "". Each test
 * then stores a playing set of those photos with playingSet. After the receiver runs, the tests
 * check the path and position kept in Utils, the lock and system bitmaps held by Robolectric's
 * WallpaperManager shadow, and the next scheduled alarm.
 */
package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.eldalia.util.Utils;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

public class AutoChangeAlarmReceiverTest extends AppTest {
    /**
     * Filled in the same order as names in setUp, so in sequential order paths[i] is the photo the
     * i-th alarm is expected to show.
     */
    private final String[] paths = new String[3];
    private AlarmManager alarms;
    private WallpaperManager wallpapers;

    @Before
    public void setUp() throws Exception {
        File folder = emptyDownloadFolder();
        String[] names = {"Blue Lagoon.png", "Green Hills.png", "Red Dunes.png"};
        for (int i = 0; i < 3; i++) paths[i] = copyWallpaper(names[i], folder, 0).getPath();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        wallpapers = WallpaperManager.getInstance(app);
        Utils.setIsAutoChange(app, true);
        Utils.setCurrentPositionPhoto(app, 0);
        // The empty path is the starting point the boot and auto-change-off tests check is left
        // unchanged.
        Utils.setCurrentPathPhoto(app, "");
    }

    /** A playing set of the three photos, changed every 15 minutes on the given screens. */
    private int playingSet(boolean random, int typeChange) {
        // The returned set id is what the pass-over test hands to removePathAuto and
        // insertPathAuto to rewrite the set's photos.
        return storeSet(null, 15, 0, random, typeChange, true, paths);
    }

    private void alarm() throws Exception {
        final String current = Utils.getCurrentPathPhoto(app);
        new AutoChangeAlarmReceiver().onReceive(app, new Intent(app, AutoChangeAlarmReceiver.class));
        // The wait ends only once the stored path differs from the one read before the call. For
        // that reason the single-photo case, where the path stays the same, waits on the lock
        // bitmap instead of using alarm().
        idleUntil(() -> !Utils.getCurrentPathPhoto(app).equals(current));
    }

    @Test
    public void eachAlarmSetsTheNextPhotoOnTheLockScreenAndSchedulesTheNext() throws Exception {
        // With typeChange 1 the test expects only the lock-screen bitmap to change while the
        // system bitmap stays null.
        playingSet(false, 1);
        for (int i = 0; i < 3; i++) {
            Bitmap before = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK);
            alarm();
            assertEquals(paths[i], Utils.getCurrentPathPhoto(app));
            // Position always points past the photo just shown: after paths[0] it is 1, after
            // paths[1] it is 2, and after paths[2] it wraps to (2 + 1) % 3 = 0.
            assertEquals((i + 1) % 3, Utils.getCurrentPositionPhoto(app));
            assertNotEquals(before, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
            assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        }
        // The 15 passed to storeSet is expected back as 15 * 60 * 1000 = 900000 ms, so it is
        // treated as minutes here.
        assertNextAlarm(AutoChangeAlarmReceiver.class, 15 * 60 * 1000L);
    }

    @Test
    public void randomOrderNeverPicksTheCurrentPhoto() throws Exception {
        // Six rounds over three photos force repeats, so a random pick equal to the shown photo
        // would surface. With typeChange 0 the lock bitmap is expected to stay null.
        playingSet(true, 0);
        for (int i = 0; i < 6; i++) {
            String current = Utils.getCurrentPathPhoto(app);
            alarm();
            assertNotEquals(current, Utils.getCurrentPathPhoto(app));
        }
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void theShownPhotoIsPassedOverUnlessItIsTheOnlyOne() throws Exception {
        int id = playingSet(false, 1);
        // Position 1 already holds the shown photo, so the receiver must skip it, show paths[2]
        // and advance the position to (2 + 1) % 3 = 0.
        Utils.setCurrentPositionPhoto(app, 1);
        Utils.setCurrentPathPhoto(app, paths[1]);
        alarm();
        assertEquals(paths[2], Utils.getCurrentPathPhoto(app));
        assertEquals(0, Utils.getCurrentPositionPhoto(app));

        // The set is rewritten to hold only paths[2], which is the photo already shown, so there
        // is nothing else to pick.
        ThreeApp.dbHelper.removePathAuto(id);
        ThreeApp.dbHelper.insertPathAuto(paths[2], id);
        final Bitmap before = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK);
        new AutoChangeAlarmReceiver().onReceive(app, new Intent(app, AutoChangeAlarmReceiver.class));
        // Compares references because the path does not change here; a new bitmap object is the
        // only sign that the receiver ran.
        idleUntil(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK) != before);
        assertEquals(paths[2], Utils.getCurrentPathPhoto(app));
        assertNextAlarm(AutoChangeAlarmReceiver.class, 15 * 60 * 1000L);
    }

    @Test
    public void bootOnlySchedulesTheNextAlarm() {
        playingSet(false, 2);
        // A boot intent is expected to re-arm the 15-minute alarm without changing the photo, so
        // the path stays "".
        new AutoChangeAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNextAlarm(AutoChangeAlarmReceiver.class, 15 * 60 * 1000L);
        assertEquals("", Utils.getCurrentPathPhoto(app));
    }

    @Test
    public void withAutoChangeOffNothingHappens() {
        playingSet(false, 2);
        Utils.setIsAutoChange(app, false);
        // Both the alarm intent and the boot intent are sent, and with auto change off neither may
        // schedule an alarm or set a photo.
        new AutoChangeAlarmReceiver().onReceive(app, new Intent(app, AutoChangeAlarmReceiver.class));
        new AutoChangeAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("", Utils.getCurrentPathPhoto(app));
    }
}
