package com.quatator.batterysoundapp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper is an abstract class helping to manage database creation and version management.
 */

public class DBHelper extends SQLiteOpenHelper {
    public static final String COLUMN_TEMPLATE_ID = "_id";
    public static final String COLUMN_TEMPLATE_NAME = "name";
    public static final String COLUMN_TEMPLATE_DESCRIPTION = "description";
    public static final String COLUMN_TEMPLATE_MODE = "mode";
    public static final String COLUMN_TEMPLATE_STATUS = "status";
    public static final String COLUMN_TEMPLATE_MEDIA = "media";
    public static final String COLUMN_TEMPLATE_LEVEL = "level";
    public static final String COLUMN_TEMPLATE_FIRED = "fired";
    public static final String COLUMN_TEMPLATE_TEXT = "text";
    public static final String COLUMN_TEMPLATE_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_TEMPLATE_EMAIL = "email";
    public static final String COLUMN_TEMPLATE_TYPE = "type";
    public static final String TAG = "DBHelper";
    public static final String TABLE_TEMPLATES = "templates";
    private static final String DATABASE_NAME = "battery.templates";
    /**
     * Raising this makes existing installs go through onUpgrade, so each new value needs its own
     * oldVersion branch there.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Must stay in step with upgradeVersion2: a new install gets this schema directly, an upgraded
     * one gets it through the ALTERs, and both must end with the same columns.
     */
    private static final String SQL_CREATE_TABLE_TEMPLATES = "CREATE TABLE " + TABLE_TEMPLATES + "(" +
            COLUMN_TEMPLATE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            // Column 1 => name
            COLUMN_TEMPLATE_NAME + " TEXT , " +
            // Column 2 => description
            COLUMN_TEMPLATE_DESCRIPTION + " TEXT, " +
            // Column 3 => mode
            COLUMN_TEMPLATE_MODE + " TEXT , " +
            // Column 4 => status
            COLUMN_TEMPLATE_STATUS + " INTEGER, " +
            // Column 5 => media
            COLUMN_TEMPLATE_MEDIA + " TEXT, " +
            // Column 6 => level
            COLUMN_TEMPLATE_LEVEL + " INTEGER, " +
            // Column 7 => fired
            COLUMN_TEMPLATE_FIRED + " INTEGER, " +
            // Column 8 => text
            COLUMN_TEMPLATE_TEXT + " TEXT , " +
            // Column 9 => phoneNumber
            COLUMN_TEMPLATE_PHONE_NUMBER + " TEXT , " +
            // Column 10 => email
            COLUMN_TEMPLATE_EMAIL + " TEXT , " +
            // Column 11 => type
            COLUMN_TEMPLATE_TYPE + " TEXT);";


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The passed name and version are ignored; the fixed database name and version are used.
     * @param context activity context from which the method is getting called.
     * @param name name of the database (ignored).
     * @param factory cursor factory.
     * @param version version of the database (ignored).
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(SQL_CREATE_TABLE_TEMPLATES);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // onConfigure runs before onCreate and onUpgrade, so the journal mode is fixed before any
        // schema work.
        super.onConfigure(db);
        // Disable WAL - Write Ahead Log.
        // WAL is a transaction implementation which enables multiple readers to operate well with a
        // single writer in concurrency.
        db.disableWriteAheadLogging();
    }

    /**
     * Called when the stored database version is older than the version passed to the constructor.
     * @param database current database.
     * @param oldVersion version of the opened database.
     * @param newVersion version of the database passed to this constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion);
        // Each version step is guarded by oldVersion alone, so a database several versions behind
        // runs every missing step in order. A fresh install goes through onCreate, which already
        // has every column, so onUpgrade never runs for it.
        if (oldVersion < 2) {
            upgradeVersion2(database);
        }
    }

    /**
     * Adds the four version-2 columns; rows already stored get NULL in them. Running it on a table
     * that already has these columns fails with a duplicate-column error, so it must only run when
     * oldVersion is below 2.
     */
    public void upgradeVersion2(SQLiteDatabase db) {
        // Adding the columns introduced in version 2
        db.execSQL("ALTER TABLE " + TABLE_TEMPLATES + " ADD COLUMN " + COLUMN_TEMPLATE_TEXT + " TEXT;");
        db.execSQL("ALTER TABLE " + TABLE_TEMPLATES + " ADD COLUMN " + COLUMN_TEMPLATE_PHONE_NUMBER + " TEXT;");
        db.execSQL("ALTER TABLE " + TABLE_TEMPLATES + " ADD COLUMN " + COLUMN_TEMPLATE_EMAIL + " TEXT;");
        db.execSQL("ALTER TABLE " + TABLE_TEMPLATES + " ADD COLUMN " + COLUMN_TEMPLATE_TYPE + " TEXT;");
    }
}
