/*
 * Implements the analytics cache as an SQLite table in dorvofen_alerts.db. Each method takes
 * mLock, opens the database, does one insert, query, count or delete, and closes it again, so no
 * connection stays open between calls. Rows are turned back into AnalyticEvent objects through
 * convertCursorToEventArrayList.
 */
package com.dorvofen.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

class AnalyticsProvider implements AnalyticsCache {

    private static final String DATABASE_NAME = "dorvofen_alerts.db";
    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase mDb;

    private DatabaseHelper mDbHelper;

    /**
     * Lock for synchronization. Needs to be declared final
     */
    private final Boolean mLock = true;

    /**
     * Reuses the helper and database if already open; every caller pairs it with closeDatabase
     * inside the same synchronized block.
     */
    private void openDatabase(Context context) {
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(context);
        }

        if (mDb == null) {
            mDb = mDbHelper.getWritableDatabase();
        }
    }

    private void closeDatabase() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }

        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    @Override
    public boolean addEvent(Context context, AnalyticEvent event) {
        if (event == null) {
            return false;
        }

        long rowId = -1;
        synchronized (mLock) {
            openDatabase(context);

            rowId = mDb.insert(Contracts.AnalyticEventsEntry.TABLE_NAME, null, event.toAnalyticContentValues());

            closeDatabase();
        }

        // insert returns -1 on failure, so only a real row id counts as success.
        return rowId >= 0;
    }

    @Override
    public ArrayList<AnalyticEvent> getAllEvents(Context context) {
        ArrayList<AnalyticEvent> events;

        synchronized (mLock) {
            openDatabase(context);

            // Uses PROJECTION so column positions match the I_ indices that the AnalyticEvent
            // cursor constructor reads.
            Cursor cursor = mDb.query(Contracts.AnalyticEventsEntry.TABLE_NAME, Contracts.AnalyticEventsEntry.PROJECTION,
                    null,
                    null,
                    null,
                    null,
                    null);

            events = convertCursorToEventArrayList(cursor);
            // Closed here because convertCursorToEventArrayList and the AnalyticEvent constructor
            // leave the cursor open.
            cursor.close();

            closeDatabase();
        }

        return events;
    }

    @Override
    public long getCacheSize(Context context) {
        long count = 0;
        synchronized (mLock) {
            openDatabase(context);
            String sql = "SELECT COUNT(*) FROM " + Contracts.AnalyticEventsEntry.TABLE_NAME;
            SQLiteStatement statement = mDb.compileStatement(sql);
            count = statement.simpleQueryForLong();

            closeDatabase();
        }
        return count;
    }

    @Override
    public boolean removeAllEvents(Context context) {
        long rowsAffected = -1;
        // The count is taken before the delete, under the same lock, so the result says whether
        // every counted row was removed.
        long rows;

        synchronized (mLock) {
            // getCacheSize takes mLock again, which Java allows for the same thread, and closes
            // the database, so it is reopened before the delete. With 30 counted rows the result
            // is true only if delete reports 30.
            rows = getCacheSize(context);
            openDatabase(context);

            rowsAffected = mDb.delete(Contracts.AnalyticEventsEntry.TABLE_NAME, null, null);

            closeDatabase();
        }

        return rowsAffected == rows;
    }

    /**
     * Returns null for a null cursor and an empty list for one with no rows; moveToFirst on an
     * empty cursor leaves isAfterLast true, so the loop does not run.
     */
    public static ArrayList<AnalyticEvent> convertCursorToEventArrayList(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        ArrayList<AnalyticEvent> events = new ArrayList<AnalyticEvent>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AnalyticEvent event = new AnalyticEvent(cursor);
            events.add(event);
            cursor.moveToNext();
        }

        return events;
    }

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(Contracts.AnalyticEventsEntry.SQL_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it, discarding events not yet
            // flushed; onDowngrade does the same.
            db.execSQL("DROP TABLE IF EXISTS " + Contracts.AnalyticEventsEntry.TABLE_NAME);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
