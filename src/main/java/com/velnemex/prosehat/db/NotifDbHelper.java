/*
 * Keeps received push notifications in one SQLite table. insertNotif adds a row marked unread,
 * getAllNotif reads every row back into Notif objects with the highest id first, and updateNotif
 * sets one row's read flag by its local id. Each method opens the database through
 * SQLiteOpenHelper and closes it before returning, so no connection is held between calls. A
 * schema version bump drops the table and recreates it, which discards every stored notification.
 */
package com.velnemex.prosehat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnemex.prosehat.model.Notif;

import java.util.ArrayList;
import java.util.List;

/**
 * Database of the push notifications the app has received, for the notification list.
 */
public class NotifDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on existing installs, and that drops all stored
     * notifications.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Notif.db";

    public static final String TABLE_NAME = "notif";
    /**
     * Local autoincrement row key. updateNotif matches on this column, not on the notif_id that
     * arrives with the notification.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NOTIF_ID = "notif_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_LINK = "link";
    // "yyyy/MM/dd HH:mm:ss"
    public static final String COLUMN_DATE = "date";
    // 0 unread, 1 read
    public static final String COLUMN_ISREAD = "isread";

    /**
     * AUTOINCREMENT keeps ids increasing and never reused, so ordering by id DESC in getAllNotif
     * returns the most recently inserted rows first. isread is 0 when a row is inserted without
     * it.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NOTIF_ID + " TEXT," +
                    COLUMN_TITLE + " TEXT," +
                    COLUMN_MESSAGE + " TEXT," +
                    COLUMN_IMAGE + " TEXT," +
                    COLUMN_LINK + " TEXT," +
                    COLUMN_DATE + " TEXT," +
                    COLUMN_ISREAD + " INTEGER DEFAULT 0" +
                    " )";

    private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + TABLE_NAME;

    public NotifDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop, then recreate: the table is rebuilt empty at the new version instead of being
        // migrated.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Every stored notification, newest first.
     */
    public List<Notif> getAllNotif() {
        List<Notif> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The null arguments select every column of every row. The sort uses the row id, not the
        // date text column.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID + " DESC");
        while (cursor.moveToNext()) {
            Notif notif = new Notif();
            notif.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
            notif.notif_id = cursor.getString(cursor.getColumnIndex(COLUMN_NOTIF_ID));
            notif.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
            notif.message = cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE));
            notif.image = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE));
            notif.link = cursor.getString(cursor.getColumnIndex(COLUMN_LINK));
            notif.date = cursor.getString(cursor.getColumnIndex(COLUMN_DATE));
            notif.isread = cursor.getInt(cursor.getColumnIndex(COLUMN_ISREAD));
            list.add(notif);
        }
        // Cursor and database are both closed before returning, so the list holds plain copies of
        // the row values.
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Stores a received notification, unread; returns its row id.
     */
    public long insertNotif(String notifId, String title, String message, String image, String link, String date) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NOTIF_ID, notifId);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_MESSAGE, message);
        values.put(COLUMN_IMAGE, image);
        values.put(COLUMN_LINK, link);
        values.put(COLUMN_DATE, date);
        // Written as unread explicitly, which matches the column default of 0.
        values.put(COLUMN_ISREAD, 0);
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, and the caller gets
        // that value unchanged.
        long id = db.insert(TABLE_NAME, null, values);
        db.close();
        return id;
    }

    /**
     * Marks the notification read.
     */
    public void updateNotif(int id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ISREAD, 1);
        // The bound argument matches the row id. An id with no matching row updates nothing, and
        // the method does not report it.
        db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }
}
