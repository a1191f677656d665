/*
 * One shared JsonDatabase in the file app.db, created on first request; the synchronized getter
 * keeps concurrent first calls from building two helpers.
 */
package com.garrilin.streannott.storage.app;

import android.content.Context;

import com.garrilin.streannott.storage.JsonDatabase;

/**
 * App-level database: reseller data, layout, settings and download bookkeeping.
 */
public class AppDatabase extends JsonDatabase {

    private static AppDatabase sInstance;

    private AppDatabase(Context context) {
        super(context, "app.db");
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppDatabase(context);
        }
        return sInstance;
    }
}
