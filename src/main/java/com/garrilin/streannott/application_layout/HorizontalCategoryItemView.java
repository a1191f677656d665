/*
 * Builds the rows of a vertical list in which each row is a category title over a horizontal list
 * of that category's content tiles. inflateViewHolder creates a row holder, and populateViewHolder
 * fills it by setting the title and attaching a fresh horizontal LinearLayoutManager and
 * ContentAdapter. ContentAdapter makes its tiles with inflateTile and fills them with bindTile,
 * and ProfileCategoryAdapter uses those same two methods. Titles and tile captions take their text
 * colour from the AppLayout's main background.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.CategoryUtil;
import com.garrilin.streannott.util.ImageUtil;
import com.garrilin.streannott.util.TextUtils;
import com.garrilin.streannott.util.VodUitls;

import java.util.List;

/**
 * A category as a list row: its title over a horizontal list of its content tiles. A tile tap goes
 * to the OnItemClickListener with the category's English name. Also builds the image-and-title
 * tiles that ProfileCategoryAdapter uses.
 */
public class HorizontalCategoryItemView {

    /**
     * attachToRoot is false so the RecyclerView can add the row itself, while the parent still
     * supplies the layout params.
     */
    public static RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal_category, parent, false));
    }

    /**
     * Runs on every bind and sets a new layout manager and adapter each time. A recycled row
     * therefore shows the new category's content and never the old one.
     */
    public static void populateViewHolder(Context context, AppLayout appLayout, OnItemClickListener listener,
                                          ViewHolder holder, Category category) {
        holder.title.setText(CategoryUtil.getTitle(context, category));
        setTextColor(holder.title, appLayout);
        // The list scrolls horizontally and is not reversed, so the first content item sits at the
        // start edge.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        holder.recyclerView.setAdapter(new ContentAdapter(appLayout, listener, category));
    }

    /**
     * RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is made; bindTile looks
     * up the tile's views by id on each bind instead of caching them.
     */
    public static RecyclerView.ViewHolder inflateTile(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_layout_tile, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Shows the image (the default logo when there is none) and the title of a tile.
     */
    public static void bindTile(RecyclerView.ViewHolder tile, String image, String title, AppLayout appLayout) {
        ImageView imageView = tile.itemView.findViewById(R.id.item_tile_image);
        if (android.text.TextUtils.isEmpty(image)) {
            imageView.setImageResource(R.mipmap.default_channel_logo);
        } else {
            ImageUtil.setImage(imageView, image, 3);
        }
        TextView titleView = tile.itemView.findViewById(R.id.item_tile_title);
        titleView.setText(title);
        // The caption takes the same contrast colour as the row title, so both read on the layout
        // background.
        setTextColor(titleView, appLayout);
    }

    /**
     * Black or white, whichever reads on the layout's background; unchanged without a valid colour.
     */
    private static void setTextColor(TextView textView, AppLayout appLayout) {
        // Color.parseColor throws on a null or malformed string. Since the exception is swallowed,
        // a recycled view keeps the colour from its layout or from an earlier bind.
        try {
            textView.setTextColor(TextUtils.getContrastColor(Color.parseColor(appLayout.getMainBackgroundColor())));
        } catch (Exception e) {
            // no background colour set
        }
    }

    /**
     * Finds the title and nested list once per row, so each rebind does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final RecyclerView recyclerView;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.horizontal_category_title);
            recyclerView = itemView.findViewById(R.id.horizontal_category_recycler_view);
        }
    }

    /**
     * Each row gets its own instance, bound to one category's content list.
     */
    private static class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final AppLayout mAppLayout;
        private final OnItemClickListener mListener;
        private final Category mCategory;
        private final List<FeaturedContentDTO> mItems;

        ContentAdapter(AppLayout appLayout, OnItemClickListener listener, Category category) {
            mAppLayout = appLayout;
            mListener = listener;
            mCategory = category;
            // This same list is later passed to the listener with every tap, together with the
            // tapped item.
            mItems = category.getContent();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return inflateTile(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FeaturedContentDTO item = mItems.get(position);
            bindTile(holder, item.getImage(), item.getName(), mAppLayout);
            // The position is read when the tap happens, not at bind time, so it follows later
            // moves; it is -1 if the holder has already been removed. The category's English name
            // is passed as the category argument.
            holder.itemView.setOnClickListener(view -> mListener.onItemClick(item, holder.getAdapterPosition(), mItems,
                    mAppLayout, VodUitls.findCategoryNameEnglish(mCategory), false));
        }

        @Override
        public int getItemCount() {
            // The count is the size of the category's content list.
            return mItems.size();
        }
    }
}
