/*
 * Opens the SQLite file that caches archive video rows, creating a video_items table and a
 * creation_dates table that gets one seeded row; a version change makes onUpgrade drop both tables
 * and rebuild them empty.
 */
package org.bitbucket.talbebex.talbebex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class is used for database creation (in onCreate/onUpgrade) and other
 * operations common to inserting, updating, or querying the database.
*/

class DBHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "archive_video_items.db";

    DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE video_items (_id INTEGER PRIMARY KEY AUTOINCREMENT,id INTEGER,title TEXT,description TEXT,tstamp INTEGER,crdate INTEGER,duration INTEGER,uploadtimestamp TEXT,categories TEXT,tags TEXT,updatetimestamp TEXT )");
        db.execSQL("CREATE TABLE creation_dates (_id INTEGER PRIMARY KEY AUTOINCREMENT,creation_date INTEGER )");
        // The single creation_dates row exists from the moment the file is created, with
        // creation_date 0, before any video is saved.
        db.execSQL("INSERT INTO creation_dates (creation_date) VALUES (0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every cached row; onCreate then rebuilds both tables empty.
        db.execSQL("DROP TABLE IF EXISTS video_items");
        db.execSQL("DROP TABLE IF EXISTS creation_dates");
        onCreate(db);
    }
}
