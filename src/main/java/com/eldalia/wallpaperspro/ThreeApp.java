/*
 * Runs once at process start: calls Utils.getkey, then prepares the shared static dbHelper. When
 * the stored version is 2 it opens the existing database or creates it; otherwise it copies the
 * favourites from an existing database into a freshly created one, or just creates a new one, and
 * then stores version 2. An IOException is printed and startup continues.
 */
package com.eldalia.wallpaperspro;

import android.app.Application;

import com.eldalia.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class ThreeApp extends Application {
    public static DbHelper dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.getkey();

        // Version 2 marks a database already in the current layout, so it is only opened or
        // created.
        if (Utils.getVersion(this) == 2) {

            dbHelper = new DbHelper(this);
            // An existing database is opened as is; only a missing one is created first.
            if (dbHelper.checkDataBase()) {
                try {
                    dbHelper.openDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    dbHelper.CreateDataBase();
                    dbHelper.openDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            dbHelper = new DbHelper(this);

            if (dbHelper.checkDataBase()) {

                // migrate favorites from the old database into a freshly created one
                try {
                    dbHelper.openDataBase();
                    // Favourites are read into memory before the close and delete, because
                    // deleting the file removes them.
                    ArrayList<ImageItem> favorites = dbHelper.getLinkFavorite();
                    dbHelper.close();
                    dbHelper.deleteDatabase();
                    dbHelper.CreateDataBase();
                    dbHelper.openDataBase();
                    for (int i = 0; i < favorites.size(); i++) {
                        dbHelper.insertLink(favorites.get(i));
                    }
                    // Version 2 is stored only once the new database holds the favourites, so a
                    // failed migration is tried again on the next launch.
                    Utils.setVersion(this, 2);

                } catch (IOException e) {
                    e.printStackTrace();
                }


            } else {
                try {
                    dbHelper.CreateDataBase();
                    dbHelper.openDataBase();
                    // With no old database there is nothing to migrate, so version 2 is stored
                    // right after creation.
                    Utils.setVersion(this, 2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
