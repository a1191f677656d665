/*
 * Builds a two-button AlertDialog inside a DialogFragment, so the fragment manager recreates the
 * prompt after configuration changes.
 */
package com.garrilin.streannott.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.ShopActivity;

/**
 * "Subscribe to watch" prompt for content sold in a package plan; the positive button opens the shop.
 */
public class SubscriptionDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button starts the shop with false as its second argument; requireContext
        // throws if the fragment is detached by then. A null negative listener only dismisses.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.subscribe)
                .setMessage(R.string.movie_subscription_message)
                .setPositiveButton(R.string.shop, (dialog, which) ->
                        startActivity(ShopActivity.createIntent(requireContext(), false)))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
