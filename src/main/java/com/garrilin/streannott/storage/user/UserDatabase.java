package com.garrilin.streannott.storage.user;

import android.content.Context;

import com.garrilin.streannott.storage.JsonDatabase;

/**
 * Database of the logged-in user's data (user profile and OAuth token); cleared on logout.
 */
public class UserDatabase extends JsonDatabase {

    private static UserDatabase sInstance;

    /**
     * Private so that getInstance is the only way in and every caller shares one "user.db".
     */
    private UserDatabase(Context context) {
        super(context, "user.db");
    }

    /**
     * Synchronized so concurrent first calls create a single instance; later contexts are ignored.
     */
    public static synchronized UserDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserDatabase(context);
        }
        return sInstance;
    }
}
