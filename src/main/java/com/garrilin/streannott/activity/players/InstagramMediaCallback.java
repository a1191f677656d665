/*
 * Retrofit callback for a media request made by the activity; only a failure produces visible
 * output.
 */
package com.garrilin.streannott.activity.players;

import android.os.Build;
import android.widget.Toast;

import com.garrilin.streannott.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class InstagramMediaCallback implements Callback<Object> {
    final LivePlayerWithAdsActivity activity;

    InstagramMediaCallback(LivePlayerWithAdsActivity activity) {
        this.activity = activity;
    }

    public void onResponse(Call<Object> call, Response<Object> response) {
    }

    public void onFailure(Call<Object> call, Throwable t) {
        // The toast appears only up to API level 23 (VERSION_CODES.M); on newer devices a failure
        // passes without any message.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Toast.makeText(this.activity, this.activity.getString(R.string.cannot_see_resources), Toast.LENGTH_SHORT).show();
        }
    }
}
