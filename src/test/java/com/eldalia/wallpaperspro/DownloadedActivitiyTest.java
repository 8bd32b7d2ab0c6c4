/*
 * Builds DownloadedActivitiy over a download folder holding three photos with distinct timestamps
 * plus an empty subfolder, and sets the "offline" extra per test. In offline mode the grid is
 * expected to list only the three files, ordered by descending timestamp, with an empty banner
 * container. In online mode the banner container is expected to hold three children.
 */
package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class DownloadedActivitiyTest extends AppTest {

    private DownloadedActivitiy start(boolean offline) throws Exception {
        File folder = emptyDownloadFolder();
        copyWallpaper("Blue Lagoon.png", folder, 1000000000000L);
        copyWallpaper("Green Hills.png", folder, 1300000000000L);
        copyWallpaper("Red Dunes.png", folder, 1200000000000L);
        // The count of 3 asserted later shows that directories are not listed.
        new File(folder, "subfolder").mkdir();
        Intent intent = new Intent(app, DownloadedActivitiy.class).putExtra("offline", offline);
        return Robolectric.buildActivity(DownloadedActivitiy.class, intent).setup().get();
    }

    @Test
    public void offlineListsTheDownloadedFilesNewestFirstWithoutAds() throws Exception {
        DownloadedActivitiy downloaded = start(true);
        GridView grid = (GridView) downloaded.findViewById(R.id.layoutautomanager_gridView);
        assertEquals(3, grid.getAdapter().getCount());
        // Expected order follows the third arguments passed to copyWallpaper: 1300000000000, then
        // 1200000000000, then 1000000000000.
        String[] names = {"Green Hills.png", "Red Dunes.png", "Blue Lagoon.png"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], new File(((ImageItem) grid.getAdapter().getItem(i)).getUrl()).getName());
        }
        assertEquals(0, ((RelativeLayout) downloaded.findViewById(R.id.layoutautomanager_banner)).getChildCount());
    }

    @Test
    public void onlineRequestsTheBanner() throws Exception {
        DownloadedActivitiy downloaded = start(false);
        assertEquals(3, ((RelativeLayout) downloaded.findViewById(R.id.layoutautomanager_banner)).getChildCount());
    }
}
