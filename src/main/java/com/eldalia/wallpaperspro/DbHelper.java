package com.eldalia.wallpaperspro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The app's database file: favourites, auto change sets and the photo paths of each set.
 */
public class DbHelper {
    private static final String DB_NAME = "wallpapers.db";
    private static final String TABLE_FAVORITE = "favorite";
    private static final String TABLE_AUTO = "autochange";
    private static final String TABLE_PATH = "pathauto";
    private static final String SELECT_AUTO = "SELECT id, title, time, typetime, random, typechange, count, path, play FROM "
            + TABLE_AUTO;

    private final File mFile;
    private SQLiteDatabase mDataBase;

    public DbHelper(Context context) {
        mFile = context.getDatabasePath(DB_NAME);
    }

    public boolean checkDataBase() {
        return mFile.exists();
    }

    public void CreateDataBase() throws IOException {
        mFile.getParentFile().mkdirs();
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mFile, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " name TEXT, url TEXT, thumb TEXT, detail TEXT, width INTEGER, height INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_AUTO + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " title TEXT, time INTEGER, typetime INTEGER, random INTEGER, typechange INTEGER,"
                    + " count INTEGER, path TEXT, play INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PATH + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " path TEXT, autoid INTEGER)");
            db.close();
        } catch (SQLiteException e) {
            throw new IOException(e);
        }
    }

    public void openDataBase() throws IOException {
        try {
            mDataBase = SQLiteDatabase.openDatabase(mFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            throw new IOException(e);
        }
    }

    public void close() {
        if (mDataBase != null) mDataBase.close();
    }

    public void deleteDatabase() {
        SQLiteDatabase.deleteDatabase(mFile);
    }

    // Favourites

    public ArrayList<ImageItem> getLinkFavorite() {
        ArrayList<ImageItem> list = new ArrayList<>();
        Cursor c = mDataBase.rawQuery("SELECT id, name, url, thumb, detail, width, height FROM " + TABLE_FAVORITE, null);
        while (c.moveToNext()) {
            ImageItem item = new ImageItem();
            item.setId(c.getInt(0));
            item.setTitleDatabase(c.getString(1));
            item.setUrl(c.getString(2));
            item.setUrlThumb(c.getString(3));
            item.setUrlDetail(c.getString(4));
            item.setWidth(c.getInt(5));
            item.setHeight(c.getInt(6));
            list.add(item);
        }
        c.close();
        return list;
    }

    public long insertLink(ImageItem item) {
        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("url", item.getUrl());
        values.put("thumb", item.getUrlThumb());
        values.put("detail", item.getUrlDetail());
        values.put("width", item.getWidth());
        values.put("height", item.getHeight());
        return mDataBase.insert(TABLE_FAVORITE, null, values);
    }

    /** How many favourites are stored under this name. */
    public int checkLink(String name) {
        return (int) DatabaseUtils.queryNumEntries(mDataBase, TABLE_FAVORITE, "name = ?", new String[]{name});
    }

    public void deleteLink(int id) {
        mDataBase.delete(TABLE_FAVORITE, "id = ?", new String[]{String.valueOf(id)});
    }

    // Auto change sets

    private ContentValues autoValues(AutoChangeItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.getTitle());
        values.put("time", item.getTime());
        values.put("typetime", item.getTypeTimer());
        values.put("random", item.getRandomOrder() ? 1 : 0);
        values.put("typechange", item.getTypeChange());
        values.put("count", item.getCount());
        values.put("path", item.getPath());
        values.put("play", item.getPlayStatus() ? 1 : 0);
        return values;
    }

    /** Returns the new set's id. */
    public int insertAuto(AutoChangeItem item) {
        return (int) mDataBase.insert(TABLE_AUTO, null, autoValues(item));
    }

    /** Writes every field but the title, which stays as it was created. */
    public void updateAuto(AutoChangeItem item) {
        ContentValues values = autoValues(item);
        values.remove("title");
        mDataBase.update(TABLE_AUTO, values, "id = ?", new String[]{String.valueOf(item.getId())});
    }

    private static AutoChangeItem readAuto(Cursor c) {
        AutoChangeItem item = new AutoChangeItem();
        item.setId(c.getInt(0));
        item.setTitle(c.getString(1));
        item.setTime(c.getInt(2));
        item.setTypeTimer(c.getInt(3));
        item.setRandomOrder(c.getInt(4) == 1);
        item.setTypeChange(c.getInt(5));
        item.setCount(c.getInt(6));
        item.setPath(c.getString(7));
        item.setPlayStatus(c.getInt(8) == 1);
        return item;
    }

    /** The set that is playing, or null when none is. */
    public AutoChangeItem getDataToAutoChange() {
        Cursor c = mDataBase.rawQuery(SELECT_AUTO + " WHERE play = ? LIMIT 1", new String[]{"1"});
        AutoChangeItem item = c.moveToFirst() ? readAuto(c) : null;
        c.close();
        return item;
    }

    /** Every set, in id order. */
    public ArrayList<AutoChangeItem> getListAuto() {
        ArrayList<AutoChangeItem> list = new ArrayList<>();
        Cursor c = mDataBase.rawQuery(SELECT_AUTO + " ORDER BY id", null);
        while (c.moveToNext()) list.add(readAuto(c));
        c.close();
        return list;
    }

    /** The photo paths of the playing set. */
    public ArrayList<String> getPathFile() {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = mDataBase.rawQuery("SELECT p.path FROM " + TABLE_PATH + " p JOIN " + TABLE_AUTO
                + " a ON p.autoid = a.id WHERE a.play = ? ORDER BY p.id", new String[]{"1"});
        while (c.moveToNext()) list.add(c.getString(0));
        c.close();
        return list;
    }

    public ArrayList<AutoChangeItem> getListPathAuto(int autoId) {
        ArrayList<AutoChangeItem> list = new ArrayList<>();
        Cursor c = mDataBase.rawQuery("SELECT path FROM " + TABLE_PATH + " WHERE autoid = ? ORDER BY id",
                new String[]{String.valueOf(autoId)});
        while (c.moveToNext()) {
            AutoChangeItem item = new AutoChangeItem();
            item.setPath(c.getString(0));
            list.add(item);
        }
        c.close();
        return list;
    }

    public void insertPathAuto(String path, int autoId) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("autoid", autoId);
        mDataBase.insert(TABLE_PATH, null, values);
    }

    public void removePathAuto(int autoId) {
        mDataBase.delete(TABLE_PATH, "autoid = ?", new String[]{String.valueOf(autoId)});
    }
}
