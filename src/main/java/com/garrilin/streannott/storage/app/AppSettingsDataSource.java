package com.garrilin.streannott.storage.app;

import com.garrilin.streannott.model.reseller.AppSetting;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

/**
 * The reseller's app settings (menu and screen entries identified by tag).
 */
public class AppSettingsDataSource {

    /**
     * This key must differ from every other data source's key in the shared table.
     */
    private static final String KEY = "appSettings";

    /**
     * Shared with PlayerSettingsDataSource. The TypeToken keeps the element type, so Gson builds
     * AppSetting objects.
     */
    static final Type LIST_TYPE = new TypeToken<List<AppSetting>>() {}.getType();

    private final AppDatabase mDatabase;

    AppSettingsDataSource(AppDatabase database) {
        mDatabase = database;
    }

    /**
     * Returns the setting with the given tag, or null when the reseller has none.
     */
    public AppSetting getAppSetting(String tag) {
        return findByTag(getAppSettings(), tag);
    }

    /**
     * Emits the stored settings (an empty list when none are stored) on the subscribing thread.
     */
    public Single<List<AppSetting>> getAppSettingsAsync() {
        // The read happens at subscription, not here, so subscribeOn decides the thread.
        return Single.fromCallable(this::getAppSettings);
    }

    /**
     * Replaces the stored settings.
     */
    public void insertAppSettings(List<AppSetting> appSettings) {
        // The whole list is replaced. Storing null reads back as an empty list.
        mDatabase.put(KEY, appSettings);
    }

    private List<AppSetting> getAppSettings() {
        List<AppSetting> appSettings = mDatabase.get(KEY, LIST_TYPE);
        return appSettings != null ? appSettings : new ArrayList<>();
    }

    static AppSetting findByTag(List<AppSetting> settings, String tag) {
        for (AppSetting setting : settings) {
            // tag must be non-null. A setting with a null tag never matches, and with duplicate
            // tags the first one wins.
            if (tag.equals(setting.getTag())) {
                return setting;
            }
        }
        return null;
    }
}
