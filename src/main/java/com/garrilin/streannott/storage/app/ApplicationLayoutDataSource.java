/*
 * Reads and writes one ApplicationLayoutDTO, kept as JSON under the key applicationLayout in the
 * app database; inserting replaces the stored object.
 */
package com.garrilin.streannott.storage.app;

import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;

/**
 * The reseller's application layout flags.
 */
public class ApplicationLayoutDataSource {

    private static final String KEY = "applicationLayout";

    private final AppDatabase mDatabase;

    ApplicationLayoutDataSource(AppDatabase database) {
        mDatabase = database;
    }

    public ApplicationLayoutDTO getApplicationLayout() {
        // Null until a layout has been inserted.
        return mDatabase.get(KEY, ApplicationLayoutDTO.class);
    }

    public void insertApplicationLayout(ApplicationLayoutDTO applicationLayout) {
        mDatabase.put(KEY, applicationLayout);
    }
}
