/*
 * Shows a layout's profile categories as horizontal tiles, reusing the tile inflation and binding
 * of HorizontalCategoryItemView. Each tile shows the category image and its title from
 * CategoryUtil. A tap sends the Category, its current position, the whole list and the AppLayout
 * to the listener.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.application_layout.HorizontalCategoryItemView;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.util.CategoryUtil;

import java.util.List;

/**
 * Horizontal tiles of a layout's profile categories; a tap hands the Category to the listener.
 */
public class ProfileCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<Category> mCategories;
    private final OnItemClickListener mListener;
    private final AppLayout mAppLayout;

    public ProfileCategoryAdapter(Context context, List<Category> categories, OnItemClickListener listener, AppLayout appLayout) {
        mContext = context;
        mCategories = categories;
        mListener = listener;
        mAppLayout = appLayout;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return HorizontalCategoryItemView.inflateTile(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Category category = mCategories.get(position);
        // The caption colour follows the AppLayout background, the same as content tiles in
        // category rows.
        HorizontalCategoryItemView.bindTile(holder, category.getImage(), CategoryUtil.getTitle(mContext, category), mAppLayout);
        // The position is taken at tap time. The category name argument is null because the tapped
        // item is the Category itself.
        holder.itemView.setOnClickListener(view ->
                mListener.onItemClick(category, holder.getAdapterPosition(), mCategories, mAppLayout, null, false));
    }

    @Override
    public int getItemCount() {
        // One tile per profile category in the list the adapter was given.
        return mCategories.size();
    }
}
