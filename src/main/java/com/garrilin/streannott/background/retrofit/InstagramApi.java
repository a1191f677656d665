package com.garrilin.streannott.background.retrofit;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.instagram.InstagramUserResponse;

import java.io.IOException;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Instagram API of the signed-in Instagram user. Instagram sign-in is not rebuilt here, so the
 * client is a stand-in: every request answers "not signed in" without leaving the device.
 */
public interface InstagramApi {

    @GET("me")
    Call<InstagramUserResponse> getUser(@Query("access_token") String accessToken);

    @GET("me/media")
    Call<Object> getUserMedia(@Query("access_token") String accessToken);

    static InstagramApi create() {
        // newBuilder keeps the app Retrofit's converters but swaps in the Instagram base URL and
        // its own client.
        return AppController.getInstance().getApiInterfaceRetrofit().newBuilder()
                .baseUrl("https://graph.instagram.com/")
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    // Every call fails here with this IOException, before any connection is made.
                    throw new IOException("not signed in");
                }).build())
                .build().create(InstagramApi.class);
    }
}
