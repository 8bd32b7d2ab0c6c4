/*
 * Checks ThreeApp's database on a first start and after a version change: a stored version of 1
 * makes app.onCreate() rebuild the database at version 2, carrying the favourites over and
 * dropping the auto-change row.
 */
package com.eldalia.wallpaperspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalia.util.Utils;

import org.junit.Test;

import java.util.ArrayList;

public class ThreeAppTest extends AppTest {

    @Test
    public void firstStartCreatesTheDatabase() {
        assertTrue(ThreeApp.dbHelper.checkDataBase());
        assertEquals(2, Utils.getVersion(app));
        assertEquals(0, ThreeApp.dbHelper.getLinkFavorite().size());
    }

    @Test
    public void anOlderDatabaseIsRemadeKeepingItsFavourites() {
        FlickrHelper.PHOTOSETID_SELECT = WALLPAPERS;
        ArrayList<ImageItem> page = FlickrHelper.getLinkOfPage(1);
        ThreeApp.dbHelper.insertLink(page.get(0));
        ThreeApp.dbHelper.insertLink(page.get(2));
        AutoChangeItem set = new AutoChangeItem();
        set.setPlayStatus(true);
        ThreeApp.dbHelper.insertAuto(set);
        // Closed and marked as version 1 before onCreate runs again, which must then find the
        // older version.
        ThreeApp.dbHelper.close();
        Utils.setVersion(app, 1);

        app.onCreate();

        assertEquals(2, Utils.getVersion(app));
        ArrayList<ImageItem> favourites = ThreeApp.dbHelper.getLinkFavorite();
        assertEquals(2, favourites.size());
        // Favourites come back in insertion order, so index 1 holds page item 2.
        assertEquals(page.get(2).getName(), favourites.get(1).getName());
        assertEquals(page.get(2).getUrlDetail(), favourites.get(1).getUrlDetail());
        assertEquals(1, ThreeApp.dbHelper.checkLink(page.get(0).getName()));
        assertNull(ThreeApp.dbHelper.getDataToAutoChange());
    }
}
