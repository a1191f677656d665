/*
 * Builds a new user or token data source per call, both over the one shared UserDatabase reached
 * through the application object, so they read and write the same file.
 */
package com.garrilin.streannott.storage.user;

import com.garrilin.streannott.application.AppController;

/**
 * Hands out the data sources of the user database.
 */
public class UserDatabaseProvider {

    private static UserDatabase database() {
        return UserDatabase.getInstance(AppController.getInstance());
    }

    public static UserDataSource provideUserDataSource() {
        return new UserDataSource(database());
    }

    public static TokenDataSource provideTokenDataSource() {
        return new TokenDataSource(database());
    }
}
