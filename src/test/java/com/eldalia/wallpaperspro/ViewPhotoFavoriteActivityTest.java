/*
 * Tests ViewPhotoFavoriteActivity's buttons for the first photo of the WALLPAPERS set: the
 * favourite icon, download, share, set and quick-set wallpaper, remove, the download limit and the
 * storage permission request. open() builds the viewer with or without write-storage permission.
 * setUp resets the download count and the screen-size statics before each test. Work off the main
 * thread is awaited with idleUntil, usually on the download count in Utils, which the tests expect
 * to rise by one for each new file saved. click drains the main looper so a button's direct
 * effects are visible at once.
 */
package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageButton;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import com.eldalia.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class ViewPhotoFavoriteActivityTest extends AppTest {
    /**
     * Reassigned in the removal test to the copy read back from the database.
     */
    private ImageItem item;
    /**
     * Where a download lands; downloaded() names the file after the item.
     */
    private File folder;

    @Before
    public void setUp() {
        FlickrHelper.PHOTOSETID_SELECT = WALLPAPERS;
        item = FlickrHelper.getLinkOfPage(1).get(0); // Blue Lagoon
        folder = emptyDownloadFolder();
        // Starts the count at 0 so the values of 1 and 2 that tests wait for come from their own
        // downloads.
        Utils.setCountdownload(app, 0);
        // as the splash sets them
        Utils.WIDTH_SCREEN = app.getResources().getDisplayMetrics().widthPixels;
        Utils.HEIGHT_SCREEN = app.getResources().getDisplayMetrics().heightPixels;
    }

    private ViewPhotoFavoriteActivity open(boolean storagePermission) {
        if (storagePermission) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, ViewPhotoFavoriteActivity.class).putExtra("imageItem", item);
        return Robolectric.buildActivity(ViewPhotoFavoriteActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File downloaded() {
        return new File(folder, item.getName());
    }

    /**
     * Consumes the next started activity, so calls must follow the order in which the viewer
     * started them; it asserts that activity is a chooser and returns the intent it wraps.
     */
    private Intent chosen(Activity activity, String action) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    @Test
    public void showsThePhotoAndTheStoredFavouriteIcon() throws Exception {
        // Stored before opening, so the button shows the favourite icon from the start.
        ThreeApp.dbHelper.insertLink(item);
        final ViewPhotoFavoriteActivity viewer = open(true);
        ImageButton like = (ImageButton) viewer.findViewById(R.id.layout_view_photo_favorite_btnlike);
        assertEquals(R.drawable.ic_favoritewall, shadowOf(like.getDrawable()).getCreatedFromResId());
        idleUntil(() -> ((ImageView) viewer.findViewById(R.id.layout_view_photo_favorite_imageView)).getDrawable() != null);

        // A database title that isn't stored makes the next viewer show the unfavourite icon, so
        // the lookup goes by that title.
        item.setTitleDatabase("not-stored.png");
        like = (ImageButton) open(true).findViewById(R.id.layout_view_photo_favorite_btnlike);
        assertEquals(R.drawable.ic_unfavoritewall, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadSavesTheServedPhotoOnce() throws Exception {
        ViewPhotoFavoriteActivity viewer = open(true);
        // Clicked without idling so the progress dialog can be read while the download is still
        // running.
        viewer.findViewById(R.id.layout_view_photo_favorite_fab_download).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(shows(progress.getWindow().getDecorView(), "Resolution: 90x160"));
        idleUntil(() -> Utils.getCountDownload(app) == 1);
        assertFalse(progress.isShowing());
        assertArrayEquals(Files.readAllBytes(new File("stubs/flickr/data/" + WALLPAPERS + "/Blue Lagoon.png").toPath()),
                Files.readAllBytes(downloaded().toPath()));
        String toast = ShadowToast.getTextOfLatestToast();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Completion may be reported either by a toast with the path or by a dialog, and either
        // one passes.
        assertTrue(toast != null && toast.startsWith("Download completed. Path: ")
                || "Download Completed".equals(shadowOf(dialog).getTitle().toString()));

        // A second press finds the file already there: it shows a shorter toast and adds no new
        // count.
        click(viewer, R.id.layout_view_photo_favorite_fab_download);
        assertEquals("Download completed.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Utils.getCountDownload(app));
    }

    @Test
    public void aDownloadCutOffMidwayLeavesNoFile() throws Exception {
        // A loopback server on a free port that promises 100000 bytes, sends 4096 and then resets
        // the connection, so the download fails partway through.
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                // Loops so that a repeated request gets the same cut-off answer; closing the
                // server makes accept throw, and the catch ends the thread.
                while (true) {
                    Socket socket = server.accept();
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads header lines until the blank line that ends the request head.
                    while (!request.readLine().isEmpty()) {
                    }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                    socket.getOutputStream().write(new byte[4096]);
                    Thread.sleep(300);
                    socket.setSoLinger(true, 0); // the connection drops: reset, not closed
                    socket.close();
                }
            } catch (Exception closed) {
            }
        }).start();
        item.setUrl("http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/photo.png");
        click(open(true), R.id.layout_view_photo_favorite_fab_download);
        // The download must report Error. and leave neither a partial file nor a count.
        idleUntil(() -> "Error.".equals(ShadowToast.getTextOfLatestToast()));
        server.close();
        assertFalse(downloaded().exists());
        assertEquals(0, Utils.getCountDownload(app));
    }

    @Test
    public void setWallpaperAndShareHandTheFileToAChooser() throws Exception {
        ViewPhotoFavoriteActivity viewer = open(true);
        // Sharing first downloads the file, hence the wait on the count, then offers the file
        // through a content URI under the app's provider authority.
        click(viewer, R.id.layout_view_photo_favorite_fab_share);
        idleUntil(() -> Utils.getCountDownload(app) == 1);
        Intent share = chosen(viewer, Intent.ACTION_SEND);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.eldalia.wallpaperspro.provider/external_files/ThreeTeSoftWallpapers4K/" + item.getName(),
                uri.toString());

        // Setting the wallpaper reuses the saved file: the URI is the same and the count stays at
        // 1.
        click(viewer, R.id.layout_view_photo_favorite_fab_setwallpaper);
        Intent attach = chosen(viewer, "android.intent.action.ATTACH_DATA");
        assertEquals(uri, attach.getData());
        assertEquals("image/*", attach.getStringExtra("mimeType"));
        assertEquals(1, Utils.getCountDownload(app));
    }

    @Test
    public void quickSetPutsThePhotoOnTheChosenScreens() throws Exception {
        ViewPhotoFavoriteActivity viewer = open(true);
        WallpaperManager manager = WallpaperManager.getInstance(app);
        // the context menu's lock screen, then home screen, then both: each replaces just those bitmaps
        String[] items = {"Lock screen", "Home screen", "Home and lock screens"};
        // Each row is {home changed, lock changed}, in the same order as the after array's
        // FLAG_SYSTEM then FLAG_LOCK; a different bitmap object counts as a change.
        boolean[][] changes = {{false, true}, {true, false}, {true, true}};
        Bitmap[] before = {null, null};
        for (int i = 0; i < items.length; i++) {
            // Cleared each round so the wait below sees this round's toast and not the previous
            // one.
            ShadowToast.reset();
            click(viewer, R.id.layout_view_photo_favorite_fab_quicksetwallpaper);
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Quick set wallpaper", shadowOf(menu).getTitle().toString());
            ListView choices = menu.getListView();
            // The item is found by its title, not by a fixed position in the menu.
            int position = 0;
            while (!items[i].equals(((MenuItem) choices.getAdapter().getItem(position)).getTitle().toString())) position++;
            shadowOf(menu).clickOnItem(position);
            idleUntil(() -> "Set wallpaper completed".equals(ShadowToast.getTextOfLatestToast()));
            Bitmap[] after = {shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM),
                    shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK)};
            for (int screen = 0; screen < 2; screen++) {
                assertEquals(changes[i][screen], after[screen] != before[screen]);
            }
            before = after;
        }
        assertTrue(downloaded().exists());
        assertEquals(1, Utils.getCountDownload(app));
        // A menu id the viewer doesn't handle returns false.
        assertFalse(viewer.onContextItemSelected(new RoboMenuItem(R.id.menu_auto_done)));
    }

    @Test
    public void removeDeletesAStoredFavouriteOnly() throws Exception {
        ViewPhotoFavoriteActivity viewer = open(true);
        click(viewer, R.id.layout_view_photo_favorite_btnlike);
        // The item isn't stored yet, so confirming only shows Cannot remove and the viewer stays
        // open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cannot remove", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isFinishing());

        ThreeApp.dbHelper.insertLink(item);
        // Read back so the item carries the stored row's values for the removal.
        item = ThreeApp.dbHelper.getLinkFavorite().get(0);
        viewer = open(true);
        click(viewer, R.id.layout_view_photo_favorite_btnlike);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ThreeApp.dbHelper.checkLink(item.getName()));
        // The viewer finishes with RESULT_OK once the row is gone.
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void atTheDownloadLimitTheRewardedFlowLetsTheDownloadGoOn() throws Exception {
        // Starting at the limit sends the download through the rewarded-ad flow.
        Utils.setCountdownload(app, Utils.MAX_DOWNLOAD);
        ViewPhotoFavoriteActivity viewer = open(true);
        click(viewer, R.id.layout_view_photo_favorite_fab_download);
        // the stand-in has no ad: the count is reset to 1, then the download adds one
        idleUntil(() -> Utils.getCountDownload(app) == 2);
        assertTrue(downloaded().exists());
    }

    @Test
    public void withoutStoragePermissionItIsRequestedThenExplained() {
        ViewPhotoFavoriteActivity viewer = open(false);
        click(viewer, R.id.layout_view_photo_favorite_fab_download);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric doesn't answer the permission request, so the denial is passed in by hand.
        viewer.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(viewer.getWindow().getDecorView(), "Enable Permissions from settings"));
        // No download ran, so no file exists.
        assertFalse(downloaded().exists());
    }
}
