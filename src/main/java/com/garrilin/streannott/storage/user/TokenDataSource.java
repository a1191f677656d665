package com.garrilin.streannott.storage.user;

import com.garrilin.streannott.model.Token;

import io.reactivex.Maybe;

/**
 * The OAuth token of the logged-in user.
 */
public class TokenDataSource {

    /**
     * Stored in the user database, not the app one.
     */
    private static final String KEY = "token";

    private final UserDatabase mDatabase;

    TokenDataSource(UserDatabase database) {
        mDatabase = database;
    }

    /**
     * Emits the stored token on the subscribing thread; completes empty when none is stored.
     */
    public Maybe<Token> getToken() {
        // A null result from the callable completes the Maybe empty. The read runs at
        // subscription.
        return Maybe.fromCallable(() -> mDatabase.<Token>get(KEY, Token.class));
    }

    public void insertToken(Token token) {
        // Replaces any stored token, synchronously on the calling thread.
        mDatabase.put(KEY, token);
    }
}
