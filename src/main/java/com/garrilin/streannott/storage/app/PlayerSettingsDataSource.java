package com.garrilin.streannott.storage.app;

import com.garrilin.streannott.model.reseller.AppSetting;

import java.util.List;

/**
 * The reseller's player settings, identified by tag (e.g. "share").
 */
public class PlayerSettingsDataSource {

    private static final String KEY = "playerSettings";

    private final AppDatabase mDatabase;

    PlayerSettingsDataSource(AppDatabase database) {
        mDatabase = database;
    }

    /**
     * Returns the player setting with the given tag, or null when it is not enabled.
     */
    public AppSetting getFullPlayerSetting(String tag) {
        // Uses the same list type and tag lookup as the app settings, so a null tag fails and the
        // first match wins.
        List<AppSetting> settings = mDatabase.get(KEY, AppSettingsDataSource.LIST_TYPE);
        // Gives null when nothing is stored yet.
        return settings == null ? null : AppSettingsDataSource.findByTag(settings, tag);
    }

    /**
     * Replaces the stored player settings.
     */
    public void insertPlayerSettings(List<AppSetting> playerSettings) {
        mDatabase.put(KEY, playerSettings);
    }
}
