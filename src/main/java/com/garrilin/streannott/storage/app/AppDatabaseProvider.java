/*
 * Each call builds a fresh data source over the same AppDatabase instance, so all sources share
 * one SQLite file and differ only in the keys they read and write. The database is reached through
 * the application object, so these calls need that instance to exist.
 */
package com.garrilin.streannott.storage.app;

import com.garrilin.streannott.application.AppController;

/**
 * Hands out the data sources of the app database.
 */
public class AppDatabaseProvider {

    /**
     * Takes the context from the application instance so no caller has to pass one.
     */
    private static AppDatabase database() {
        return AppDatabase.getInstance(AppController.getInstance());
    }

    public static AppSettingsDataSource provideAppSettingsDataSource() {
        return new AppSettingsDataSource(database());
    }

    public static ApplicationLayoutDataSource provideApplicationLayoutDataSource() {
        return new ApplicationLayoutDataSource(database());
    }

    public static BasicResellerDataSource provideBasicResellerDataSource() {
        return new BasicResellerDataSource(database());
    }

    public static FullResellerDataSource provideFullResellerDataSource() {
        return new FullResellerDataSource(database());
    }

    public static PlayerSettingsDataSource providePlayerSettingsDataSource() {
        return new PlayerSettingsDataSource(database());
    }

    public static DownloadDataSource provideDownloadDataSource() {
        return new DownloadDataSource(database());
    }
}
