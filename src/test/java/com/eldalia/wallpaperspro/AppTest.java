package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalia.util.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import flickr.FlickrServer;

/** Runs each test in the app, with the Flickr stand-in serving stubs/flickr/data on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String WALLPAPERS = "72157600000000001";
    static final String HOUSE_ADS = "72157600000000002";
    private static FlickrServer server;

    protected Application app;

    @Before
    public void startApp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // the download folder stays where Utils placed it when it loaded
        ShadowEnvironment.setExternalStorageDirectory(new File(Utils.FOLDER_MAIN).getParentFile().toPath());
        synchronized (AppTest.class) {
            if (server == null) {
                server = new FlickrServer(new File("stubs/flickr/data"));
                System.setProperty("flickr.url", server.url());
            }
        }
    }

    /** Utils.FOLDER_MAIN, emptied. */
    static File emptyDownloadFolder() {
        File folder = new File(Utils.FOLDER_MAIN);
        folder.mkdirs();
        for (File file : folder.listFiles()) file.delete();
        return folder;
    }

    /** Writes a copy of a wallpaper of the Flickr stand-in's data into the folder. */
    static File copyWallpaper(String name, File folder, long lastModified) throws IOException {
        File file = new File(folder, name);
        Files.copy(new File("stubs/flickr/data/" + WALLPAPERS + "/" + name).toPath(), file.toPath());
        file.setLastModified(lastModified);
        return file;
    }

    /** Stores an auto change set (title and cover both `cover`) with its paths; returns its id. */
    static int storeSet(String cover, int time, int typeTimer, boolean random, int typeChange, boolean play,
                        String... paths) {
        AutoChangeItem set = new AutoChangeItem();
        set.setTitle(cover);
        set.setPath(cover);
        set.setTime(time);
        set.setTypeTimer(typeTimer);
        set.setRandomOrder(random);
        set.setTypeChange(typeChange);
        set.setPlayStatus(play);
        int id = ThreeApp.dbHelper.insertAuto(set);
        for (String path : paths) ThreeApp.dbHelper.insertPathAuto(path, id);
        return id;
    }

    /** Whether a TextView under the view shows this text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The next alarm goes to the receiver this long after the current minute's second 1. */
    static void assertNextAlarm(Class<?> receiver, long millis) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar set = Calendar.getInstance();
        set.setTimeInMillis(alarm.getTriggerAtMs() - millis);
        assertEquals(1, set.get(Calendar.SECOND));
        long minute = set.getTimeInMillis() / 60000, now = System.currentTimeMillis();
        assertTrue(minute == now / 60000 || minute == (now - 5000) / 60000);
        assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /** Runs the main looper until the condition holds (background work delivers on it). */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // advances the clock too, for delayed messages on background loopers
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
