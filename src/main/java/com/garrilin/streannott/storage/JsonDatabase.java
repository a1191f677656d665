/*
 * Key-value store on SQLite: Gson turns each value into JSON, kept as one row whose key is the
 * primary key, so each key holds at most one value. Subclasses pick the file name; put overwrites,
 * get parses back into the caller's type, and delete and clear remove rows.
 */
package com.garrilin.streannott.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * SQLite database holding one table of (key, JSON) rows; values are (de)serialized with Gson.
 */
public class JsonDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "entries";

    private final Gson mGson = new Gson();

    protected JsonDatabase(Context context, String name) {
        // The application context is passed so the helper never holds on to an activity context.
        super(context.getApplicationContext(), name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores value under key, replacing any earlier value.
     */
    public void put(String key, Object value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("json", mGson.toJson(value));
        // CONFLICT_REPLACE removes the row with the same primary key before inserting, which is
        // how put overwrites an earlier value.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the value stored under key, or null when there is none.
     */
    public <T> T get(String key, Type type) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, "key = ?",
                new String[]{key}, null, null, null)) {
            // Since the key is the primary key, at most one row matches. Gson's result is cast
            // unchecked to T, so a type that does not match T fails only where the caller assigns
            // it.
            return cursor.moveToFirst() ? mGson.fromJson(cursor.getString(0), type) : null;
        }
    }

    public void delete(String key) {
        getWritableDatabase().delete(TABLE, "key = ?", new String[]{key});
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
