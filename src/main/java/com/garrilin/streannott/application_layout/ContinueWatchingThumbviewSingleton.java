package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.ImageUtil;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The "continue watching" row: the last played channel, radio or triton station. A tap plays it
 * again; channels and radios only after the server grants access. The view is kept and handed out
 * again while it is not attached to a list.
 */
public class ContinueWatchingThumbviewSingleton {

    private static ContinueWatchingThumbviewSingleton sInstance;
    private View mView;
    private Disposable mAccessRequest;

    public static ContinueWatchingThumbviewSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new ContinueWatchingThumbviewSingleton();
        }
        return sInstance;
    }

    public View getView(Context context) {
        if (mView == null || mView.getContext() != context || mView.getParent() != null) {
            mView = LayoutInflater.from(context).inflate(R.layout.view_continue_watching, null);
            mView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        String type = SharedPreferencesHelper.getLastPlayedType();
        Object item = SharedPreferencesHelper.getLastPlayedChannel(type);
        String name = null;
        String image = null;
        if (item instanceof Channel) {
            name = ((Channel) item).getName();
        } else if (item instanceof Radio) {
            name = Helper.findRadioInfo(((Radio) item).getInfos()).getName();
            image = ((Radio) item).getImagePlayer();
        } else if (item instanceof Triton) {
            name = ((Triton) item).getName();
            image = ((Triton) item).getImage();
        }
        ((TextView) mView.findViewById(R.id.continue_watching_title)).setText(name);
        ImageView imageView = mView.findViewById(R.id.continue_watching_image);
        if (TextUtils.isEmpty(image)) {
            imageView.setImageResource(R.mipmap.default_channel_logo);
        } else {
            ImageUtil.setImage(imageView, image, 3);
        }
        // The click sits on the inner wrapper: list adapters set their own listener on the root.
        mView.findViewById(R.id.continue_watching_wrapper).setOnClickListener(view -> play(context, type, item));
        return mView;
    }

    private void play(Context context, String type, Object item) {
        if (item instanceof Triton) {
            context.startActivity(LivePlayerWithAdsActivity.getIntent(context, (Triton) item));
            return;
        }
        String id = item instanceof Channel ? ((Channel) item).getId() : item instanceof Radio ? ((Radio) item).getId() : null;
        if (id == null) {
            return;
        }
        if (mAccessRequest != null) {
            mAccessRequest.dispose();
        }
        mAccessRequest = AppController.getInstance().getApiInterface().checkAccess(
                SharedPreferencesHelper.getFullAccessToken(), id, type,
                SharedPreferencesHelper.getLastLoggedInAccountProfile() != null ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    if (!json.get("hasAccess").getAsBoolean()) {
                        Helper.showAlertNoAccess(context, context.getString(R.string.no_access_text), false, false);
                    } else if (item instanceof Channel) {
                        context.startActivity(LivePlayerWithAdsActivity.getIntent(context, new Gson().fromJson(json.get("content"), Channel.class),
                                "", AppController.lastPlayedFromCategory, new Gson().fromJson(json.get("preroll"), InsideAd.class)));
                    } else {
                        context.startActivity(LivePlayerWithAdsActivity.getIntent(context, new Gson().fromJson(json.get("content"), Radio.class),
                                "", AppController.lastPlayedFromCategory));
                    }
                }, error -> Logger.logError("continue watching: checkAccess", error));
    }
}
