/*
 * Reads and writes one BasicResellerDTO, kept as JSON under the key basicReseller in the app
 * database; inserting replaces the stored object.
 */
package com.garrilin.streannott.storage.app;

import com.garrilin.streannott.model.reseller.BasicResellerDTO;

/**
 * The basic reseller configuration, available before login.
 */
public class BasicResellerDataSource {

    private static final String KEY = "basicReseller";

    private final AppDatabase mDatabase;

    BasicResellerDataSource(AppDatabase database) {
        mDatabase = database;
    }

    public BasicResellerDTO getBasicReseller() {
        // Null until a reseller has been inserted.
        return mDatabase.get(KEY, BasicResellerDTO.class);
    }

    public void insertBasicReseller(BasicResellerDTO basicReseller) {
        mDatabase.put(KEY, basicReseller);
    }
}
