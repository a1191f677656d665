/*
 * Binds each AccountProfile to a one-line TextView whose weight is worked out again on every bind,
 * by comparing the profile's id with the one stored as last logged in. A tap on a profile that has
 * an id stores it, rebinds all rows with notifyDataSetChanged so the bold moves, and then calls
 * the listener. An entry with a null id only opens AccountProfileActivity.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.activity.AccountProfileActivity;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.user.AccountProfile;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

/**
 * Profile picker of the main menu; the active profile is shown in bold. Tapping a profile makes it
 * the last logged-in profile and asks the callback (may be null) to reload the content; the
 * id-less "add profile" entry opens the profile screen to create one.
 */
public class AccountProfileMenuAdapter extends RecyclerView.Adapter<AccountProfileMenuAdapter.ViewHolder> {

    /**
     * May be null; a profile switch then only updates the stored profile and the bold row.
     */
    private final OnItemClickListener mCallback;
    private final List<AccountProfile> mProfiles;

    public AccountProfileMenuAdapter(OnItemClickListener callback, List<AccountProfile> profiles) {
        mCallback = callback;
        mProfiles = profiles;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        // The width is set to wrap content after inflation so a row is only as wide as its name;
        // the layout params exist because inflate was given the parent.
        view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AccountProfile profile = mProfiles.get(position);
        // Read on every bind, so the bold row follows the stored profile after
        // notifyDataSetChanged.
        AccountProfile active = SharedPreferencesHelper.getLastLoggedInAccountProfile();
        // An entry without an id is never bold, and with no stored profile no row is bold.
        boolean isActive = active != null && profile.getId() != null && profile.getId().equals(active.getId());
        holder.name.setText(profile.getName());
        holder.name.setTypeface(null, isActive ? Typeface.BOLD : Typeface.NORMAL);
        holder.name.setOnClickListener(v -> {
            Context context = v.getContext();
            // Returns before storing, so the add entry never becomes the active profile.
            if (profile.getId() == null) {
                context.startActivity(new Intent(context, AccountProfileActivity.class));
                return;
            }
            SharedPreferencesHelper.putLastLoggedInAccountProfile(profile);
            // Rebinds all rows so the old active profile loses its bold and the new one gains it.
            notifyDataSetChanged();
            if (mCallback != null) {
                mCallback.profileChangedReloadContent();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mProfiles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;

        ViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
