/*
 * Drives the auto-change list screen and its round trips through the set editor. setUp copies
 * three photos whose third argument makes them oldest, middle and newest, and grants storage
 * permission to the app shadow. choose taps a grid cell and clicks one item of the resulting
 * dialog. edit builds AutoChangeAddActivity from the intent the list started for a result, and
 * returnResult feeds that editor's result code and intent back to the list. The tests check play
 * and stop through the dialog's first item, which set is marked as playing, the auto-change flag
 * in Utils, and the interval of the next alarm.
 */
package com.eldalia.wallpaperspro;

import static com.eldalia.wallpaperspro.AutoChangeAddActivityTest.save;
import static com.eldalia.wallpaperspro.AutoChangeAddActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.os.Looper;
import android.widget.GridView;

import com.eldalia.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class AutoChangeManagerActivityTest extends AppTest {
    private String newest, middle, oldest;

    @Before
    public void setUp() throws Exception {
        File folder = emptyDownloadFolder();
        // Copied out of name order with third arguments 1000000000000 < 1200000000000 <
        // 1300000000000, which gives the oldest, middle and newest labels.
        oldest = copyWallpaper("Blue Lagoon.png", folder, 1000000000000L).getPath();
        newest = copyWallpaper("Green Hills.png", folder, 1300000000000L).getPath();
        middle = copyWallpaper("Red Dunes.png", folder, 1200000000000L).getPath();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static GridView grid(AutoChangeManagerActivity list) {
        return (GridView) list.findViewById(R.id.layoutautomanager_gridView);
    }

    /** Taps the set's cell and picks an item of its dialog; returns the dialog. */
    private static AlertDialog choose(AutoChangeManagerActivity list, int position, int item) {
        // The position is passed as both the position and the row id of the click.
        grid(list).performItemClick(null, position, position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        // Runs the main looper so the work posted by the item click finishes before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Opens the editor the list started. */
    private static AutoChangeAddActivity edit(AutoChangeManagerActivity list) {
        // Reuses the exact intent the list started for a result, so the editor sees the extras the
        // list sent.
        return Robolectric.buildActivity(AutoChangeAddActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Hands the editor's result back to the list. */
    private static void returnResult(AutoChangeManagerActivity list, AutoChangeAddActivity editor) {
        // Passes the editor's own starting intent so the list shadow can match this result to its
        // earlier startActivityForResult call.
        shadowOf(list).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private void waitForWallpaper(String path) throws Exception {
        idleUntil(() -> path.equals(Utils.getCurrentPathPhoto(app)));
    }

    @Test
    public void playSetsTheFirstPhotoAndArmsTheNextChangeAndStopEndsIt() throws Exception {
        // The third argument picks the unit. The 2 with unit 1 below is expected as 2 * 60 * 60 *
        // 1000 ms, so 1 means hours, and in the editor test "5" with 0 becomes 5 * 60 * 1000 ms,
        // so 0 means minutes. The sixth argument marks the first set as playing.
        int first = storeSet(newest, 10, 0, false, 0, true, newest, oldest);
        int second = storeSet(middle, 2, 1, false, 1, false, middle, oldest);
        AutoChangeManagerActivity list = Robolectric.buildActivity(AutoChangeManagerActivity.class).setup().get();
        assertEquals("Auto change", list.getTitle().toString());
        assertEquals(2, grid(list).getAdapter().getCount());
        // A grid cell shows its set's first argument, here middle, not the set's first photo.
        assertEquals(middle, ((ImageItem) grid(list).getAdapter().getItem(1)).getUrl());
        // Id 0 is selected because the first set was stored as playing.
        assertTrue(((AdapterPhotoFavorite) grid(list).getAdapter()).getSelectedIds().get(0));

        AlertDialog dialog = choose(list, 1, 0);
        assertEquals(middle, shadowOf(dialog).getTitle().toString());
        assertEquals("Play", shadowOf(dialog).getItems()[0].toString());
        waitForWallpaper(middle);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_LOCK));
        // Playing the second set must clear the first one's play status, so only one set plays at
        // a time.
        assertEquals(second, ThreeApp.dbHelper.getDataToAutoChange().getId());
        assertEquals(first, ThreeApp.dbHelper.getListAuto().get(0).getId());
        assertFalse(ThreeApp.dbHelper.getListAuto().get(0).getPlayStatus());
        assertTrue(Utils.getIsAutoChange(app));
        assertNextAlarm(AutoChangeAlarmReceiver.class, 2 * 60 * 60 * 1000L);
        assertTrue(((AdapterPhotoFavorite) grid(list).getAdapter()).getSelectedIds().get(1));

        // The same first dialog item now reads "Stop". Choosing it turns auto change off and
        // leaves no set to auto change.
        dialog = choose(list, 1, 0);
        assertEquals("Stop", shadowOf(dialog).getItems()[0].toString());
        assertFalse(Utils.getIsAutoChange(app));
        assertNull(ThreeApp.dbHelper.getDataToAutoChange());
    }

    @Test
    public void addAndEditGoThroughTheEditorAndAnEditedPlayingSetStartsAgain() throws Exception {
        AutoChangeManagerActivity list = Robolectric.buildActivity(AutoChangeManagerActivity.class).setup().get();
        assertEquals(0, grid(list).getAdapter().getCount());

        shadowOf(list).clickMenuItem(R.id.menu_auto_add);
        AutoChangeAddActivity editor = edit(list);
        // Selects the first two cells of the editor grid before saving with 5 minutes.
        tap(editor, 0);
        tap(editor, 1);
        save(editor, "5", 0, false, 2);
        returnResult(list, editor);
        assertEquals(1, grid(list).getAdapter().getCount());
        assertEquals(newest, ((ImageItem) grid(list).getAdapter().getItem(0)).getUrl());

        choose(list, 0, 0);
        waitForWallpaper(middle);
        assertNextAlarm(AutoChangeAlarmReceiver.class, 5 * 60 * 1000L);

        // Item 1 of the dialog opens the editor for that set, which starts with its two photos
        // already selected, as the "2 selected" title shows.
        choose(list, 0, 1);
        editor = edit(list);
        assertEquals("2 selected", editor.getTitle().toString());
        tap(editor, 2);
        // Saving "1" with unit 1 is expected to re-arm the alarm at 60 * 60 * 1000 = 3600000 ms.
        save(editor, "1", 1, false, 2);
        returnResult(list, editor);
        // The set was playing when edited, so saving it is expected to start it again and show
        // oldest first.
        waitForWallpaper(oldest);
        assertEquals(3, ThreeApp.dbHelper.getPathFile().size());
        assertNextAlarm(AutoChangeAlarmReceiver.class, 60 * 60 * 1000L);
    }
}
