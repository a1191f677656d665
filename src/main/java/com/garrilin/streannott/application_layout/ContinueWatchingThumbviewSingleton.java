package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.ImageUtil;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * The "continue watching" row: the last played channel, radio or triton station; a tap plays it
 * again. The view is kept and handed out again while it is not attached to a list.
 */
public class ContinueWatchingThumbviewSingleton {

    private static ContinueWatchingThumbviewSingleton sInstance;
    private View mView;

    /**
     * Created on first use. It holds a view, so call it from the main thread.
     */
    public static ContinueWatchingThumbviewSingleton getInstance() {
        if (sInstance == null) {
            sInstance = new ContinueWatchingThumbviewSingleton();
        }
        return sInstance;
    }

    public View getView(Context context) {
        // A new view is inflated when none exists, when it belongs to another context, or when it
        // is still attached to a list, since a view can have only one parent. Otherwise the same
        // view is rebound.
        if (mView == null || mView.getContext() != context || mView.getParent() != null) {
            mView = LayoutInflater.from(context).inflate(R.layout.view_continue_watching, null);
            // Inflated without a parent, so RecyclerView layout params are set by hand.
            mView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        String type = SharedPreferencesHelper.getLastPlayedType();
        Object item = SharedPreferencesHelper.getLastPlayedChannel(type);
        String name = null;
        String image = null;
        // A channel gives only a name; its image stays null and shows the default logo.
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

    /** The channel, radio or triton station goes to the host screen like its tile, which checks access. */
    private void play(Context context, String type, Object item) {
        if (item != null) {
            // The context given to getView must implement OnItemClickListener for the tap to work.
            // The type and item are the ones read at bind time.
            FeaturedContentDTO featured = new FeaturedContentDTO();
            // Any item that is not a Channel or a Radio is taken as a Triton.
            featured.setId(item instanceof Channel ? ((Channel) item).getId()
                    : item instanceof Radio ? ((Radio) item).getId() : ((Triton) item).getId());
            featured.setType(type);
            ((OnItemClickListener) context).onItemClick(featured, 0, null, null, AppController.lastPlayedFromCategory, false);
        }
    }
}
