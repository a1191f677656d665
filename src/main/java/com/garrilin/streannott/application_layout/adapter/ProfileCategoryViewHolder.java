/*
 * Caches the title and nested list of a profile category row by looking them up once when the
 * holder is built. The fields are package-private so that adapters in this package can fill them
 * directly.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;

/**
 * Row of profile categories (item_app_layout_profile_category_content): a title and a horizontal list.
 */
public class ProfileCategoryViewHolder extends RecyclerView.ViewHolder {
    final TextView profileCategoryTitle;
    final RecyclerView recyclerView;

    public ProfileCategoryViewHolder(View itemView) {
        super(itemView);
        profileCategoryTitle = itemView.findViewById(R.id.profile_category_title);
        recyclerView = itemView.findViewById(R.id.profile_category_recycler_view);
    }
}
