package com.garrilin.streannott.storage.user;

import com.garrilin.streannott.model.user.UserDTO;

import io.reactivex.Maybe;

/**
 * The logged-in user as last fetched from the backend.
 */
public class UserDataSource {

    /**
     * One fixed key, so only one user is stored at a time and insertUser replaces the previous
     * one.
     */
    private static final String KEY = "user";

    private final UserDatabase mDatabase;

    /**
     * Package-private, so instances come from UserDatabaseProvider and share its database.
     */
    UserDataSource(UserDatabase database) {
        mDatabase = database;
    }

    /**
     * Reads on the calling thread.
     */
    public UserDTO getUser() {
        return mDatabase.get(KEY, UserDTO.class);
    }

    /**
     * Emits the stored user on the subscribing thread; completes empty when none is stored.
     */
    public Maybe<UserDTO> getUserAsync() {
        return Maybe.fromCallable(this::getUser);
    }

    public void insertUser(UserDTO user) {
        mDatabase.put(KEY, user);
    }
}
