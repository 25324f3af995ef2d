package com.velnemex.prosehat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database with the tables of ProsehatContract: the drug catalogue with its
 * categories and tags, the offline tracking events and the settings.
 */
public class ProsehatDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Prosehat.db";

    private static final String[] SQL_CREATE_ENTRIES = {
            ProsehatContract.Drugs.SQL_CREATE_ENTRIES,
            ProsehatContract.Categories.SQL_CREATE_ENTRIES,
            ProsehatContract.DrugToCategories.SQL_CREATE_ENTRIES,
            ProsehatContract.Tags.SQL_CREATE_ENTRIES,
            ProsehatContract.DrugToTags.SQL_CREATE_ENTRIES,
            ProsehatContract.TrackingOffline.SQL_CREATE_ENTRIES,
            ProsehatContract.Setting.SQL_CREATE_ENTRIES
    };

    private static final String[] SQL_DELETE_ENTRIES = {
            ProsehatContract.Drugs.SQL_DELETE_ENTRIES,
            ProsehatContract.Categories.SQL_DELETE_ENTRIES,
            ProsehatContract.DrugToCategories.SQL_DELETE_ENTRIES,
            ProsehatContract.Tags.SQL_DELETE_ENTRIES,
            ProsehatContract.DrugToTags.SQL_DELETE_ENTRIES,
            ProsehatContract.TrackingOffline.SQL_DELETE_ENTRIES,
            ProsehatContract.Setting.SQL_DELETE_ENTRIES
    };

    public ProsehatDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SQL_CREATE_ENTRIES) {
            db.execSQL(sql);
        }
    }

    /**
     * The tables hold a copy of server data and the pending events, so a new schema starts
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String sql : SQL_DELETE_ENTRIES) {
            db.execSQL(sql);
        }
        onCreate(db);
    }
}
