/*
 * Builds a vertical list of rows in which each non-null VodView becomes a titled row holding its
 * own horizontal list, driven by the adapter that the VodView supplies. A null entry at position 0
 * instead shows a featured-content view built from the stored reseller, and null entries elsewhere
 * are hidden. For that featured view the adapter, just once, attaches a scroll listener that
 * reports the first visible item and its left edge through PositionCallback, then scrolls the view
 * to the fcPosition and currentX given to the constructor.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.interfaces.PositionCallback;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.vod.VodView;
import com.garrilin.streannott.util.FeatureContentHelper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class VodAdapter extends RecyclerView.Adapter<VodAdapter.ViewHolder> {

    private final List<VodView> data;
    private final Context context;
    /**
     * Set after the first call to setScroll, so the listener is attached and the start position
     * applied only once for this adapter, even when position 0 is rebound or bound to another
     * holder.
     */
    private boolean scrollSet;

    /**
     * currentX is the pixel offset and fcPosition the item index passed to
     * scrollToPositionWithOffset on the featured list. They match the pair the scroll listener
     * reports, so reported values passed back in return the list to that spot.
     */
    private int currentX;
    private int fcPosition;
    /**
     * Only ever set to true, when position 0 binds as the featured view.
     */
    private boolean featuredDrawn;

    private PositionCallback positionCallback;

    public VodAdapter(Context context, List<VodView> data, int currentX, int fcPosition, PositionCallback positionCallback) {
        this.context = context;
        this.data = data;
        this.currentX = currentX;
        this.fcPosition = fcPosition;
        this.positionCallback = positionCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_vod, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VodView current = data.get(position);

        // Even positions other than 0 get the dark stripe, so rows 2, 4 and 6 are shaded while 0,
        // 1, 3 and 5 are transparent. The color is set on every bind because holders are reused
        // across positions.
        if (position % 2 == 0 && position != 0) {
            holder.vod_item_wrapper.setBackgroundColor(context.getResources().getColor(R.color.black_background_alpha));
        } else {
            holder.vod_item_wrapper.setBackgroundColor(Color.TRANSPARENT);
        }
        if (current != null) {
            holder.vod_item_wrapper.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            // The featured wrapper is hidden for normal rows, since a holder that showed position
            // 0 may be reused here.
            holder.featured_content_wrapper.setVisibility(View.GONE);

            if(current.getTitle() != null)
                holder.title.setText(current.getTitle());

            // A fresh horizontal layout manager is made on each bind, and the row's inner adapter
            // comes from the VodView itself, so this adapter only hosts it.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerView.setLayoutManager(linearLayoutManager);
            holder.recyclerView.setAdapter(current.getAdapter());
        } else if (position != 0){
            holder.vod_item_wrapper.setVisibility(View.GONE);
        } else {
            // A null entry at position 0 is the slot for the featured content, built from the
            // reseller stored in shared preferences.
            ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
            holder.vod_item_wrapper.setVisibility(View.VISIBLE);
            holder.featured_content_wrapper.setVisibility(View.INVISIBLE);
            // The featured view is added once per holder; a rebind of position 0 keeps it, and
            // setScroll reads it as child 0.
            if (holder.featured_content_wrapper.getChildCount() == 0)
                holder.featured_content_wrapper.addView(FeatureContentHelper.createFeatureContent(context, resellerDTO, 0));
            featuredDrawn = true;
            if(!scrollSet) {
                setScroll(holder);
                scrollSet = true;
            }
            holder.featured_content_wrapper.setVisibility(View.VISIBLE);

            holder.recyclerView.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
        }
    }

    private void setScroll(ViewHolder holder) {
        // This is a no-op until the featured view has been added in onBindViewHolder.
        if(featuredDrawn) {

            final int currentPosition = currentX;
            try {
                // Assumes the featured view's root is a LinearLayout whose first child is the
                // RecyclerView. Any other shape throws and is caught below, leaving no listener
                // and no scroll.
                RecyclerView rv = (RecyclerView) ((LinearLayout) holder.featured_content_wrapper.getChildAt(0)).getChildAt(0);
                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager layoutManager = ((LinearLayoutManager) rv.getLayoutManager());
                        // Reports the first visible item and its left edge in pixels, which is
                        // negative when the item is partly scrolled off the left. For example,
                        // item 3 starting 40 px left of the list gives position(3) and
                        // offset(-40).
                        int position = layoutManager.findFirstVisibleItemPosition();
                        View view = layoutManager.findViewByPosition(position);
                        float offset = 0;
                        if (view != null)
                            offset = view.getLeft();

                        if (positionCallback != null) {
                            positionCallback.position(position);
                            positionCallback.offset((int) offset);
                        }
                    }
                });

                LinearLayoutManager layoutManager = ((LinearLayoutManager) rv.getLayoutManager());
                // Uses the currentX captured above as the pixel offset from the list's start. For
                // example, fcPosition 3 with currentX -40 places item 3 with its left edge 40 px
                // before the start.
                layoutManager.scrollToPositionWithOffset(fcPosition, currentPosition);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Focus is turned off for the row view, its wrapper, its title and its row list, so none of
     * these take D-pad focus themselves.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final RecyclerView recyclerView;
        public final TextView title;
        public final LinearLayout vod_item_wrapper;
        public final FrameLayout featured_content_wrapper;

        public ViewHolder(View itemView) {
            super(itemView);

            vod_item_wrapper = itemView.findViewById(R.id.vod_item_wrapper);

            title = (TextView) itemView.findViewById(R.id.title_vod);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycle_view_vod);
            featured_content_wrapper = itemView.findViewById(R.id.featured_content_wrapper);


            itemView.setFocusable(false);

            title.setFocusable(false);
            recyclerView.setFocusable(false);

            vod_item_wrapper.setFocusable(false);
        }
    }
}
