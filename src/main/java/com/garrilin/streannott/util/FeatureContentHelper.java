/*
 * Builds a horizontal, scrollable strip of featured items from the tab layout content stored in
 * shared preferences. createFeatureContent reads that list, hands it to FeaturedAdapter, and nests
 * the RecyclerView in a LinearLayout. The adapter builds each item in code as a fixed-size image
 * over an optional title. It then binds each FeaturedContentDTO's image, through Picasso, and its
 * name into those views.
 */
package com.garrilin.streannott.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

/** Builds the featured-content strip shown above the VOD rows. */
public class FeatureContentHelper {

    /**
     * Item image size in dp, turned into pixels with the screen density in onCreateViewHolder; 280
     * by 158 is close to 16:9.
     */
    private static final int ITEM_WIDTH_DP = 280;
    private static final int ITEM_HEIGHT_DP = 158;

    /**
     * A LinearLayout whose first child is a horizontal RecyclerView of the featured content of the
     * stored tab layout, scrolled to the given position. Titles are shown when the reseller shows
     * VOD titles.
     */
    public static View createFeatureContent(Context context, ResellerDTO reseller, int position) {
        TabLayoutContent tabLayoutContent = SharedPreferencesHelper.getTabLayoutContent();
        // Missing layout content or a missing list gives an empty strip rather than a null list,
        // so getItemCount never sees null.
        List<FeaturedContentDTO> items = tabLayoutContent != null && tabLayoutContent.getFeaturedContent() != null
                ? tabLayoutContent.getFeaturedContent() : Collections.emptyList();

        RecyclerView strip = new RecyclerView(context);
        strip.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // A null reseller hides the titles.
        strip.setAdapter(new FeaturedAdapter(items, reseller != null && reseller.isShowVodTitle()));
        strip.scrollToPosition(position);

        LinearLayout wrapper = new LinearLayout(context);
        // The strip fills the wrapper's width and takes its height from the items it holds.
        wrapper.addView(strip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return wrapper;
    }

    private static class FeaturedAdapter extends RecyclerView.Adapter<FeaturedAdapter.ViewHolder> {

        private final List<FeaturedContentDTO> mItems;
        /**
         * Fixed when the adapter is built, so a change in the reseller's title setting needs a new
         * adapter.
         */
        private final boolean mShowTitles;

        FeaturedAdapter(List<FeaturedContentDTO> items, boolean showTitles) {
            mItems = items;
            mShowTitles = showTitles;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            float density = context.getResources().getDisplayMetrics().density;

            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // For example, on a screen with density 2.0 the image is 560 by 316 px; the int cast
            // drops any fraction.
            item.addView(image, (int) (ITEM_WIDTH_DP * density), (int) (ITEM_HEIGHT_DP * density));
            TextView title = new TextView(context);
            // GONE rather than INVISIBLE, so a hidden title takes no space and the item is only as
            // tall as the image.
            title.setVisibility(mShowTitles ? View.VISIBLE : View.GONE);
            item.addView(title);
            return new ViewHolder(item, image, title);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            FeaturedContentDTO content = mItems.get(position);
            // Clearing the drawable when there is no image stops a recycled holder from showing
            // the previous item's picture.
            if (!android.text.TextUtils.isEmpty(content.getImage())) {
                Picasso.get().load(content.getImage()).into(holder.image);
            } else {
                holder.image.setImageDrawable(null);
            }
            // The name is set whether or not the title is visible.
            holder.title.setText(content.getName());
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Keeps the views made in onCreateViewHolder, so binding needs no view lookups.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {

            final ImageView image;
            final TextView title;

            ViewHolder(View itemView, ImageView image, TextView title) {
                super(itemView);
                this.image = image;
                this.title = title;
            }
        }
    }
}
