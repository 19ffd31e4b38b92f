/*
 * Stores VideoParseRecord rows. getInstance hands out a shared helper, onCreate builds the table
 * when version 1 is first opened, and the add, page and delete methods each open the database
 * through the helper when they run. Records go out and come back column by column (title, url,
 * source, path, size, timestamp), and id is read back as the generated key.
 */
package com.evralix.videodownload.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evralix.videodownload.api.bean.VideoParseRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the saved videos' records in one SQLite table.
 */
public class SQLHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "video_download.db";
    private static final String TABLE = "video_parse_record";
    private static final int PAGE_SIZE = 10;

    private static SQLHelper instance;
    private final Context context;

    private SQLHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * One helper per application context; a new application (as in each test) gets a new one.
     */
    public static synchronized SQLHelper getInstance(Context context) {
        // Compares application contexts rather than the caller's context, so every activity of one
        // app shares the one helper.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new SQLHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps a deleted id from being reused; size and timestamp are INTEGER
        // columns to hold the record's longs.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                + " source TEXT, path TEXT, size INTEGER, timestamp INTEGER)");
    }

    /**
     * Empty because the version stays 1, so SQLite never asks for an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addVideoParseRecord(VideoParseRecord record) {
        ContentValues values = new ContentValues();
        values.put("title", record.getTitle());
        values.put("url", record.getUrl());
        values.put("source", record.getSource());
        values.put("path", record.getPath());
        values.put("size", record.getSize());
        values.put("timestamp", record.getTimestamp());
        // No id is put, so SQLite assigns one; the record object keeps its own id (null for a new
        // record) and the row id returned by insert is not used.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * One page of 10 records, newest first, starting at offset; e.g. offset 10 gives the second page.
     */
    public List<VideoParseRecord> getVideoParseRecordFromIndex(int offset) {
        List<VideoParseRecord> records = new ArrayList<>();
        // id DESC breaks ties between equal timestamps so paging stays stable; for example, two
        // records saved in the same millisecond keep their order across pages.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, title, url, source, path, size, timestamp FROM "
                        + TABLE + " ORDER BY timestamp DESC, id DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(PAGE_SIZE), String.valueOf(offset)});
        try {
            // Column indexes follow the SELECT list, from 0 for id to 6 for timestamp.
            while (cursor.moveToNext()) {
                records.add(new VideoParseRecord(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getLong(6)));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return records;
    }

    public void deleteVideoParseRecord(VideoParseRecord record) {
        // Deletes by id only; a record without an id becomes the string "null" and deletes
        // nothing.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(record.getId())});
    }
}
