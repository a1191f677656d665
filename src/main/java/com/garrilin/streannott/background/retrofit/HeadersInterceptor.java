/*
 * Rewrites every outgoing OkHttp request with app name, platform, app version, OS version and
 * device id headers, then sends the copy down the chain.
 */
package com.garrilin.streannott.background.retrofit;

import android.os.Build;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Helper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadersInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        String macAddress = Helper.getMacAdress(AppController.getInstance());

        // header() replaces any value the request already carried under the same name instead of
        // adding a second one.
        Request request = originalRequest.newBuilder()
                .header("x-app-name", AppController.getInstance().getString(R.string.app_header_name))
                .header("x-app-platform", "android")
                .header("x-app-version", Helper.getApplicationVersion(AppController.getInstance()))
                .header("x-os-version", Build.VERSION.RELEASE)

                .header("x-device-id", macAddress)
                .method(originalRequest.method(), originalRequest.body())
                .build();

        return chain.proceed(request);
    }
}
