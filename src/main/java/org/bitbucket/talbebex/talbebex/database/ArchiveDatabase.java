/*
 * Stores the video archive in two SQLite tables opened through DBHelper: one row per VideoItem,
 * and a table whose single row holds the creation time of the stored list. saveVideoItems replaces
 * all items and then that time, on a background thread. checkCreationDate reads the time on
 * another background thread and tells its callback whether the stored copy is still fresh.
 * loadVideoItems reads all items on the calling thread, reports them to the callback and also
 * returns them. Each method opens its own database and closes it when done.
 */
package org.bitbucket.talbebex.talbebex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;
import org.bitbucket.talbebex.talbebex.fragments.archive.model.VideoItem;
import org.bitbucket.talbebex.talbebex.utils.TimeConverter;

class ArchiveDatabase {
    public static final String TAG = ArchiveDatabase.class.getName();

    private Context mContext;

    ArchiveDatabase(Context context) {
        mContext = context;
    }

    /**
     * The leading spaces let these be appended straight after a column name in the CREATE
     * statements.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";

    /**
     * Column names for the item table. _ID from BaseColumns is the autoincrement key and is
     * separate from the item's own id column.
     */
    private class TableArchiveVideoItem implements BaseColumns {
        static final String TABLE_NAME = "video_items";

        static final String COLUMN_ID = "id";
        static final String COLUMN_TITLE = "title";
        static final String COLUMN_DESCRIPTION = "description";
        static final String COLUMN_TIME_STAMP = "tstamp";
        static final String COLUMN_CR_DATE = "crdate";
        static final String COLUMN_DURATION = "duration";
        static final String COLUMN_UPLOAD_TIMESTAMP = "uploadtimestamp";
        static final String COLUMN_CATEGORIES = "categories";
        static final String COLUMN_TAGS = "tags";
        static final String COLUMN_UPDATE_TIMESTAMP = "updatetimestamp";
    }

    /**
     * Its creation_date is a long that checkCreationDate compares with
     * TimeConverter.currentDate().getTime().
     */
    private class TableArchiveCreationDate implements BaseColumns {
        static final String TABLE_NAME = "creation_dates";

        static final String COLUMN_CREATION_DATE = "creation_date";
    }

    /**
     * Integer columns other than the key are read back with getString in loadVideoItems, and
     * SQLite converts them to text.
     */
    static final String CREATE_TABLE_ARCHIVE_VIDEO_ITEMS =
            "CREATE TABLE " + TableArchiveVideoItem.TABLE_NAME + " (" +
                    TableArchiveVideoItem._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    TableArchiveVideoItem.COLUMN_ID + INTEGER_TYPE + "," +
                    TableArchiveVideoItem.COLUMN_TITLE + TEXT_TYPE + "," +
                    TableArchiveVideoItem.COLUMN_DESCRIPTION + TEXT_TYPE + "," +
                    TableArchiveVideoItem.COLUMN_TIME_STAMP + INTEGER_TYPE + "," +
                    TableArchiveVideoItem.COLUMN_CR_DATE + INTEGER_TYPE + "," +
                    TableArchiveVideoItem.COLUMN_DURATION + INTEGER_TYPE + "," +
                    TableArchiveVideoItem.COLUMN_UPLOAD_TIMESTAMP + TEXT_TYPE + "," +
                    TableArchiveVideoItem.COLUMN_CATEGORIES + TEXT_TYPE + "," +
                    TableArchiveVideoItem.COLUMN_TAGS + TEXT_TYPE + "," +
                    TableArchiveVideoItem.COLUMN_UPDATE_TIMESTAMP + TEXT_TYPE + " )";

    static final String DELETE_TABLE_ARCHIVE_VIDEO_ITEMS =
            "DROP TABLE IF EXISTS " + TableArchiveVideoItem.TABLE_NAME;

    static final String CREATE_TABLE_ARCHIVE_CREATION_DATE =
            "CREATE TABLE " + TableArchiveCreationDate.TABLE_NAME + " (" +
                    TableArchiveCreationDate._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    TableArchiveCreationDate.COLUMN_CREATION_DATE + INTEGER_TYPE + " )";

    static final String DELETE_TABLE_ARCHIVE_CREATION_DATE =
            "DROP TABLE IF EXISTS " + TableArchiveCreationDate.TABLE_NAME;

    /**
     * Seeds the row with 0. The save path only updates, and an update on an empty table changes no
     * rows, so without this row the date would not be stored.
     */
    static final String INIT_TABLE_ARCHIVE_CREATION_DATE = "INSERT INTO " +
            TableArchiveCreationDate.TABLE_NAME + " (" +
            TableArchiveCreationDate.COLUMN_CREATION_DATE + ") VALUES (0)";

    /**
     * Runs on a new thread and returns before the write ends; the caller gets no result or error
     * back.
     */
    void saveVideoItems(final List<VideoItem> videoItemsList, final long creationDate) {

        new Thread() {
            @Override
            public void run() {
                SQLiteDatabase writableDB = new DBHelper(mContext).getWritableDatabase();
                // One transaction: if an insert fails, the old rows and date are kept whole.
                writableDB.beginTransaction();

                //Delete old data
                int deletedRows = writableDB.delete(TableArchiveVideoItem.TABLE_NAME, null, null);
                // Removes this table's counter from SQLite's autoincrement bookkeeping table, so
                // _ID numbering restarts at 1 for the new rows.
                writableDB.delete("sqlite_sequence", "name='" + TableArchiveVideoItem.TABLE_NAME + "'", null);

                Log.d("tv", "deleted rows " + deletedRows);

                // A single ContentValues is reused: each iteration puts all ten keys, overwriting
                // the previous item's values before the insert.
                ContentValues newValues = new ContentValues();
                // Copied so that the loop iterates its own list even if the caller's list changes
                // while this thread runs.
                List<VideoItem> videoItems = new ArrayList<>(videoItemsList);
                try {
                    for (int i = 0; i < videoItems.size(); i++) {
                        //setting values to store
                        newValues.put(TableArchiveVideoItem.COLUMN_ID, videoItems.get(i).getId());
                        newValues.put(TableArchiveVideoItem.COLUMN_TITLE, videoItems.get(i).getTitle());
                        newValues.put(TableArchiveVideoItem.COLUMN_DESCRIPTION, videoItems.get(i).getDescription());
                        newValues.put(TableArchiveVideoItem.COLUMN_TIME_STAMP, videoItems.get(i).getTstamp());
                        newValues.put(TableArchiveVideoItem.COLUMN_CR_DATE, videoItems.get(i).getCrdate());
                        newValues.put(TableArchiveVideoItem.COLUMN_DURATION, videoItems.get(i).getDuration());
                        newValues.put(TableArchiveVideoItem.COLUMN_UPLOAD_TIMESTAMP, videoItems.get(i).getUploadTimestamp());
                        newValues.put(TableArchiveVideoItem.COLUMN_CATEGORIES, videoItems.get(i).getCategories());
                        newValues.put(TableArchiveVideoItem.COLUMN_TAGS, videoItems.get(i).getTags());
                        newValues.put(TableArchiveVideoItem.COLUMN_UPDATE_TIMESTAMP, videoItems.get(i).getUpdateTimestamp());

                        // _ID is not put and is the only key, so each item becomes a new row.
                        writableDB.insertWithOnConflict(TableArchiveVideoItem.TABLE_NAME,
                                null,
                                newValues,
                                SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    // The date is written only after every item is inserted. If an insert throws,
                    // the transaction is rolled back, the old rows and date included.
                    newValues.clear();
                    // The clear just above leaves only creation_date in the values, so the update
                    // does not carry the last item's columns, which the date table lacks.
                    newValues.put(TableArchiveCreationDate.COLUMN_CREATION_DATE, creationDate);
                    // With no where clause, this updates every row of the date table.
                    writableDB.update(TableArchiveCreationDate.TABLE_NAME, newValues, null, null);
                    // Without this mark, endTransaction rolls back, as it does after the catch.
                    writableDB.setTransactionSuccessful();
                    Log.d("tv", "Added from server to DB videoItems " + videoItems.size());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("tv", "ERROR add videoItems " + e.getLocalizedMessage());
                } finally {
                    // Runs on both paths: endTransaction commits or rolls back, and then the
                    // connection is closed.
                    writableDB.endTransaction();
                    writableDB.close();
                }
            }
        }.start();
    }

    /**
     * Runs synchronously on the caller's thread, and the callback fires before the method returns.
     * It calls onSuccess with the filled list, or onFailure(null) when the table is empty or
     * reading throws. Either way the list is returned, holding whatever rows were read before any
     * error.
     */
    List<VideoItem> loadVideoItems(RequestStateCallback<List<VideoItem>> requestStateCallback) {
        List<VideoItem> videoItemList = new LinkedList<>();

        SQLiteDatabase readableDB = new DBHelper(mContext).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = readableDB.rawQuery("SELECT * FROM  " + TableArchiveVideoItem.TABLE_NAME, null);

            // moveToFirst is false on an empty result, which is reported as a failure rather than
            // as success with an empty list.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    // Columns are found by name, so their order in the table does not matter.
                    // Every value, the integer columns included, is read as a string for
                    // VideoItem's constructor.
                    videoItemList.add(new VideoItem(
                            cursor.getString(cursor.getColumnIndex(TableArchiveVideoItem.COLUMN_ID)),
                            cursor.getString(cursor.getColumnIndex(TableArchiveVideoItem.COLUMN_TITLE)),
                            cursor.getString(cursor.getColumnIndex(TableArchiveVideoItem.COLUMN_DESCRIPTION)),
                            cursor.getString(cursor.getColumnIndex(TableArchiveVideoItem.COLUMN_TIME_STAMP)),
                            cursor.getString(cursor.getColumnIndex(TableArchiveVideoItem.COLUMN_CR_DATE)),
                            cursor.getString(cursor.getColumnIndex(TableArchiveVideoItem.COLUMN_DURATION)),
                            cursor.getString(cursor.getColumnIndex(TableArchiveVideoItem.COLUMN_UPLOAD_TIMESTAMP)),
                            cursor.getString(cursor.getColumnIndex(TableArchiveVideoItem.COLUMN_CATEGORIES)),
                            cursor.getString(cursor.getColumnIndex(TableArchiveVideoItem.COLUMN_TAGS)),
                            cursor.getString(cursor.getColumnIndex(TableArchiveVideoItem.COLUMN_UPDATE_TIMESTAMP))));
                    cursor.moveToNext();
                }
                Log.d("tv", "In db videoItems with category Alle Videos: " + videoItemList.size());
                requestStateCallback.onSuccess(videoItemList);
            } else {
                Log.d("tv", "Error  selectVideoItems() ");
                requestStateCallback.onFailure(null);
            }

        } catch (Exception e) {
            Log.d("tv", "Error  selectVideoItems() " + e.getLocalizedMessage());
            e.printStackTrace();
            requestStateCallback.onFailure(null);
        } finally {
            // The cursor stays null if rawQuery throws, hence the check.
            if (cursor != null)
                cursor.close();

            readableDB.close();
        }
        return videoItemList;
    }

    /**
     * Asynchronous: the callback fires on the new thread, not on the caller's. onSuccess(null)
     * means the stored date is fresh. onFailure gets a text when the date is stale, when the table
     * has no row, or when reading fails.
     */
    void checkCreationDate(final RequestStateCallback requestStateCallback) {
        new Thread() {
            @Override
            public void run() {
                SQLiteDatabase readableDB = new DBHelper(mContext).getReadableDatabase();
                Cursor cursor = null;

                try {
                    cursor = readableDB.rawQuery(
                            "SELECT * FROM " + TableArchiveCreationDate.TABLE_NAME, null);
                    // Only the first row is read.
                    if (cursor.moveToFirst()) {
                        long creationDate = cursor.getLong(cursor.getColumnIndex(
                                TableArchiveCreationDate.COLUMN_CREATION_DATE));
                        long currentDate = TimeConverter.currentDate().getTime();

                        Log.d("tv", "creationDate " + creationDate + " currentDate " + currentDate);

                        // Freshness is whatever TimeConverter.isOlderThanDay decides for the
                        // stored and current times; a stored 0 from the seed is compared the same
                        // way.
                        if (TimeConverter.isOlderThanDay(creationDate, currentDate)) {
                            Log.d("tv", "Date is overdue ");
                            requestStateCallback.onFailure("Date is overdue");
                        } else {
                            Log.d("tv", "Date is actual ");
                            requestStateCallback.onSuccess(null);
                        }
                    } else {
                        Log.d("tv", "result.moveToFirst() false");
                        // A missing row gets the same message as a stale date, so callers cannot
                        // tell the two apart.
                        requestStateCallback.onFailure("Date is overdue");
                    }
                } catch (Exception e) {
                    Log.d("tv", "Error  read from creation_date" + e.getLocalizedMessage());
                    e.printStackTrace();
                    requestStateCallback.onFailure("Error  read from creation_date");
                } finally {

                    if (cursor != null)
                        cursor.close();

                    readableDB.close();
                }
            }
        }.start();
    }
}
