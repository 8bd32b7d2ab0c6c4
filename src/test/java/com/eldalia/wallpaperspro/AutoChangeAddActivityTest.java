package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutoChangeAddActivityTest extends AppTest {
    private File folder;
    private String newest, middle, oldest;

    @Before
    public void setUp() throws Exception {
        folder = emptyDownloadFolder();
        oldest = copyWallpaper("Blue Lagoon.png", folder, 1000000000000L).getPath();
        newest = copyWallpaper("Green Hills.png", folder, 1300000000000L).getPath();
        middle = copyWallpaper("Red Dunes.png", folder, 1200000000000L).getPath();
    }

    private AutoChangeAddActivity open(Intent intent, boolean storagePermission) {
        if (storagePermission) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        intent.setClass(app, AutoChangeAddActivity.class);
        return Robolectric.buildActivity(AutoChangeAddActivity.class, intent).setup().get();
    }

    static void tap(Activity editor, int position) {
        GridView grid = (GridView) editor.findViewById(R.id.layoutautomanager_gridView);
        grid.performItemClick(null, position, position);
    }

    /** Done, then the settings dialog filled in and confirmed; returns the dialog. */
    static Dialog save(Activity editor, String time, int typeTime, boolean random, int typeChange) {
        shadowOf(editor).clickMenuItem(R.id.menu_auto_done);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.layoutacs_edttime)).setText(time);
        ((Spinner) dialog.findViewById(R.id.layoutacs_spinnertype)).setSelection(typeTime);
        ((Spinner) dialog.findViewById(R.id.layoutacs_spinnertypechange)).setSelection(typeChange);
        ((SwitchCompat) dialog.findViewById(R.id.layoutacs_switchrandom)).setChecked(random);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.layoutacs_btnok).performClick();
        return dialog;
    }

    /** The stored set: time, typetime, random, typechange, count, path, play. */
    private List<String> storedSet(int id) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("wallpapers.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT time, typetime, random, typechange, count, path, play FROM autochange WHERE id = ?",
                new String[]{String.valueOf(id)});
        List<String> row = new ArrayList<>();
        if (c.moveToFirst()) for (int i = 0; i < 7; i++) row.add(c.getString(i));
        c.close();
        db.close();
        return row;
    }

    private static List<String> paths(int id) {
        List<String> list = new ArrayList<>();
        for (AutoChangeItem item : ThreeApp.dbHelper.getListPathAuto(id)) list.add(item.getPath());
        return list;
    }

    @Test
    public void aNewSetIsSavedWithItsPhotos() {
        AutoChangeAddActivity editor = open(new Intent().putExtra("add_new", true), true);
        GridView grid = (GridView) editor.findViewById(R.id.layoutautomanager_gridView);
        assertEquals(newest, ((ImageItem) grid.getAdapter().getItem(0)).getUrl());
        assertEquals(oldest, ((ImageItem) grid.getAdapter().getItem(2)).getUrl());
        tap(editor, 2);
        tap(editor, 0);
        assertEquals("2 selected", editor.getTitle().toString());

        Dialog dialog = save(editor, "", 0, false, 1);
        assertTrue(dialog.isShowing());
        dialog = save(editor, "0", 0, false, 1);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutacs_tvtimeincorrect).getVisibility());
        dialog = save(editor, "15", 0, false, 1);
        assertFalse(dialog.isShowing());

        assertEquals(Arrays.asList("15", "0", "0", "1", "2", newest, "0"), storedSet(1));
        assertEquals(Arrays.asList(oldest, newest), paths(1));
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertFalse(result.getBooleanExtra("status", true));
        assertEquals(0, result.getIntExtra("typetime", -1));
        assertEquals(15, result.getIntExtra("time", -1));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void fewerThanTwoPhotosAreRefused() {
        AutoChangeAddActivity editor = open(new Intent().putExtra("add_new", true), true);
        tap(editor, 1);
        shadowOf(editor).clickMenuItem(R.id.menu_auto_done);
        assertEquals("Please select at least 2 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void editingPreselectsTheStoredPhotosAndReplacesThem() {
        AutoChangeItem set = new AutoChangeItem();
        set.setTime(2);
        set.setTypeTimer(1);
        set.setPlayStatus(true);
        int id = ThreeApp.dbHelper.insertAuto(set);
        ThreeApp.dbHelper.insertPathAuto(oldest, id);
        ThreeApp.dbHelper.insertPathAuto(middle, id);
        Intent intent = new Intent().putExtra("add_new", false).putExtra("autoid", id).putExtra("time", 2)
                .putExtra("typetime", 1).putExtra("status_play", true).putExtra("randomorder", true);
        AutoChangeAddActivity editor = open(intent, true);
        assertEquals("2 selected", editor.getTitle().toString());

        tap(editor, 2); // unselects the oldest
        tap(editor, 0);
        Dialog dialog = save(editor, "3", 2, true, 2);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("3", "2", "1", "2", "2", newest, "1"), storedSet(id));
        assertEquals(Arrays.asList(middle, newest), paths(id));
    }

    @Test
    public void withoutPhotosTheEditorCloses() {
        emptyDownloadFolder();
        AutoChangeAddActivity editor = open(new Intent().putExtra("add_new", true), true);
        assertEquals("Didn't find the downloaded photo.", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aRefusedPermissionIsExplained() {
        AutoChangeAddActivity editor = open(new Intent().putExtra("add_new", true), false);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        editor.onRequestPermissionsResult(1111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(editor.getWindow().getDecorView(), "Enable Permissions from settings"));
        shadowOf(editor).clickMenuItem(R.id.menu_auto_done);
        assertEquals("Please select at least 2 photos", ShadowToast.getTextOfLatestToast());
    }
}
