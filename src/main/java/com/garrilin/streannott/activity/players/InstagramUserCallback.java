/*
 * Retrofit callback for a request whose body is the user response type; responses get no handling
 * here, while failures from the network or from body conversion go with their throwable to
 * Logger.logError.
 */
package com.garrilin.streannott.activity.players;

import com.garrilin.streannott.model.instagram.InstagramUserResponse;
import com.garrilin.streannott.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class InstagramUserCallback implements Callback<InstagramUserResponse> {
    final LivePlayerWithAdsActivity activity;

    InstagramUserCallback(LivePlayerWithAdsActivity activity) {
        this.activity = activity;
    }

    public void onResponse(Call<InstagramUserResponse> call, Response<InstagramUserResponse> response) {

    }

    public void onFailure(Call<InstagramUserResponse> call, Throwable t) {
        Logger.logError("getApplicationLayout  erroe ", t);
    }
}
