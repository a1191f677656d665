/*
 * Click listener for a sign-in choice in a dialog: it forwards the tap to the activity's hidden
 * login button and closes the dialog, but only when that button exists.
 */
package com.garrilin.streannott.activity.players;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class TwitterSignInClickListener implements View.OnClickListener {
    final LivePlayerWithAdsActivity activity;
    final AlertDialog dialog;

    TwitterSignInClickListener(LivePlayerWithAdsActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // A null button leaves the dialog open and changes nothing.
        if(this.activity.player_twitter_login_invisible != null) {
            this.activity.keepActivity = true;
            this.activity.player_twitter_login_invisible.performClick();
            this.dialog.dismiss();
        }
    }
}
