/*
 * Reads and writes one ResellerDTO, kept as JSON under the key fullReseller in the app database;
 * inserting replaces the stored object.
 */
package com.garrilin.streannott.storage.app;

import com.garrilin.streannott.model.reseller.ResellerDTO;

/**
 * The full reseller configuration fetched after login.
 */
public class FullResellerDataSource {

    private static final String KEY = "fullReseller";

    private final AppDatabase mDatabase;

    FullResellerDataSource(AppDatabase database) {
        mDatabase = database;
    }

    public ResellerDTO getFullReseller() {
        // Null until a reseller has been inserted.
        return mDatabase.get(KEY, ResellerDTO.class);
    }

    public void insertFullReseller(ResellerDTO fullReseller) {
        mDatabase.put(KEY, fullReseller);
    }
}
