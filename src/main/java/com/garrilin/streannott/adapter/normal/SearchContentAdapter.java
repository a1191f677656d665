/*
 * Binds a list of FeaturedContentDTO items to item_search_content cards, loading each image with
 * Picasso and falling back to the default channel logo, and passes a tapped item to the Listener.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.util.List;

/**
 * Grid of content cards (image and name), e.g. search results or the wishlist. A tap is handed
 * to the listener.
 */
public class SearchContentAdapter extends RecyclerView.Adapter<SearchContentAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The list is read by position on each bind, and its size is the item count.
     */
    private final List<FeaturedContentDTO> mItems;
    /**
     * Called without a null check on every tap, so it must not be null.
     */
    private final Listener mListener;

    public SearchContentAdapter(Context context, List<FeaturedContentDTO> items, Listener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, as RecyclerView
        // requires.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FeaturedContentDTO item = mItems.get(position);
        holder.name.setText(item.getName());
        // A null or empty image URL shows the default logo directly; a failed load also ends on it
        // through error().
        if (TextUtils.isEmpty(item.getImage())) {
            holder.image.setImageResource(R.mipmap.default_channel_logo);
        } else {
            Picasso.get().load(item.getImage()).error(R.mipmap.default_channel_logo).into(holder.image);
        }
        // The listener is set again on every bind with the current item, so a recycled card
        // reports the item now bound to it.
        holder.itemView.setOnClickListener(v -> mListener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, not on every bind.
            image = itemView.findViewById(R.id.item_search_content_image);
            name = itemView.findViewById(R.id.item_search_content_name);
        }
    }

    /**
     * Implemented by the owner of the grid to act on a tapped card.
     */
    public interface Listener {
        void onItemClick(FeaturedContentDTO item);
    }
}
