/*
 * Shows one on-demand video's details by placing a details fragment, built from the video passed
 * in the intent, into the screen's wrapper container. Callers supply the video through
 * createIntent. onCreate finishes at once if the video is missing; otherwise it places the
 * fragment and sets up the action bar. A configuration change delivered to this activity rebuilds
 * the fragment from the same video.
 */
package com.garrilin.streannott.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.VodDetailsFragment;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class VodDetailsActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate; it is non-null whenever onCreate returns normally, and it
     * is reused on configuration changes.
     */
    private VideoOnDemand selectedVod;

    public static Intent createIntent(Context context, VideoOnDemand vod) {
        Intent intent = new Intent(context, VodDetailsActivity.class);
        // Stored as a Serializable extra under intentVod, the key that onCreate reads back.
        intent.putExtra("intentVod", vod);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vod_details);

        new FirebaseAnalyticsBundleBuilder()
                .appendUserId(SharedPreferencesHelper.getUserId())
                .appendScreen("Movie")
                .buildAndSend("OpenScreen");

        Intent intent = getIntent();
        selectedVod = (VideoOnDemand) intent.getSerializableExtra("intentVod");

        if (selectedVod == null) {
            finish();
            return;
        }

        populateVodDetails(selectedVod, null);

        // Action bar setup errors are printed and ignored, so the details still show.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);

                View v = Helper.createActionBarCustomView(this, true, true);
                actionBar.setCustomView(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateVodDetails(VideoOnDemand vod, List<VideoOnDemand> series) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        VodDetailsFragment vodDetailsFragment = VodDetailsFragment.newInstance(vod, series);
        fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper, vodDetailsFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Each call pushes a back stack entry and commits even after state has been saved, so a
        // late call does not throw.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.selectedVod != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Uses the one-argument factory, so no series list is passed here; the first build
            // passes null explicitly.
            VodDetailsFragment vodDetailsFragment = VodDetailsFragment.newInstance(selectedVod);
            fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper, vodDetailsFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly instead of popping the fragment back stack entries first.
        this.finish();
    }
}
