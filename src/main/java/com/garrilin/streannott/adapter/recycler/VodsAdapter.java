/*
 * Binds VideoOnDemand posters with Picasso, along with their titles when the stored reseller
 * enables them. Clicking a poster runs itemClick, which asks the API for access to that item on an
 * IO thread. Back on the main thread it parses the response's content field into a VideoOnDemand
 * and opens that item's details. How it opens them depends on the hosting Context: a fragment in
 * VodActivityPager, a new VodDetailsActivity from MainLayoutActivity, or a fragment with the
 * similar list inside VodDetailsActivity. The attached RecyclerView also moves a selection index
 * with the left and right D-pad keys.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.VodDetailsFragment;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.VodUitls;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Horizontal poster list; a click opens the details of the poster's own title.
 */
public class VodsAdapter extends RecyclerView.Adapter<VodsAdapter.ViewHolder> {

    private List<VideoOnDemand> vods;
    private Context context;
    /**
     * Read once in each constructor from the stored reseller, which must exist; a later change to
     * the setting reaches only adapters built afterwards.
     */
    private boolean showTitles;
    /**
     * The value "tvnews" picks the news frame when the host is VodActivityPager, and any other
     * value uses the VOD frame. It must be non-null, since it is compared with tag.equals.
     */
    private String tag;
    /**
     * Fetched with Picasso.get() on the first bind and reused after that.
     */
    Picasso picasso;
    /**
     * Stays null with the three-argument constructor and is used only when the host is
     * VodDetailsActivity.
     */
    private List<VideoOnDemand> similarVods;
    /**
     * Index moved by the D-pad handler; it starts at 0 and clicks or focus changes never change
     * it.
     */
    private int selectedItem;

    public VodsAdapter(Context context, List<VideoOnDemand> vods, String tag) {
        this.context = context;
        this.vods = vods;
        this.tag = tag;
        this.showTitles = SharedPreferencesHelper.getFullReseller().isShowVodTitle();
        this.similarVods = null;
    }

    public VodsAdapter(Context context, List<VideoOnDemand> vods, String tag, List<VideoOnDemand> similarVods) {
        this.context = context;
        this.vods = vods;
        this.tag = tag;
        this.showTitles = SharedPreferencesHelper.getFullReseller().isShowVodTitle();
        this.similarVods = similarVods;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (picasso == null){
            picasso = Picasso.get();
        }

        VideoOnDemand vod = vods.get(position);
                // Blank or whitespace-only poster URLs skip the load. The color resource serves as
                // the placeholder while loading and as the image on error.
                if (vod.getPosterImage() != null && !vod.getPosterImage().trim().equals("")) {
                    picasso.load(vod.getPosterImage())
                            .error(R.color.transparent_black)
                            .placeholder(R.color.transparent_black)
                            .into(holder.item_vod_image);
                }

                if (vod.getVideoOnDemandInfo() != null) {
                    // Titles are only ever made visible here. When showTitles is false or the info
                    // is missing, the layout's own visibility applies.
                    if(showTitles) {
                        holder.item_vod_title.setText(vod.getVideoOnDemandInfo().getTitle());
                        holder.item_vod_title.setVisibility(View.VISIBLE);
                    }
                }

    }

    /**
     * The position only picks which id to check; the item that opens is the one the server
     * returns, not the list entry.
     */
    public void itemClick(int position) {

        final VideoOnDemand clickedVod = vods.get(position);

        // Passes the stored token, the item id, the content type "vod" and the last logged-in
        // profile's id, or null when there is no such profile.
        AppController.getInstance().getApiInterface().checkAccess(
                SharedPreferencesHelper.getFullAccessToken(),
                clickedVod.getId(),
                "vod",
                SharedPreferencesHelper.getLastLoggedInAccountProfile() != null ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            // A null response leaves the screen unchanged, and errors of the call
                            // itself are dropped by the empty error handler.
                            if (response != null) {
                                // The response's content field becomes the VideoOnDemand that is
                                // shown; a missing field gives null and opens nothing.
                                VideoOnDemand clickedVodGsonObject = new Gson().fromJson(response.get("content"), VideoOnDemand.class);
                                if (clickedVodGsonObject != null) {
                                    try {
                                        // The host checks run in this order, and a host of any
                                        // other type opens nothing.
                                        if (context instanceof VodActivityPager) {
                                            FragmentTransaction fragmentTransaction = ((VodActivityPager) context).getSupportFragmentManager().beginTransaction();
                                            if (tag.equals("tvnews"))
                                                fragmentTransaction.replace(R.id.news_root_frame, VodDetailsFragment.newInstance(clickedVodGsonObject));
                                            else
                                                fragmentTransaction.replace(R.id.vod_root_frame, VodDetailsFragment.newInstance(clickedVodGsonObject));

                                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                                            // Added to the back stack so Back returns to the list
                                            // in the same frame.
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.commit();
                                        } else if (context instanceof MainLayoutActivity) {
                                            Intent intent = new Intent(context, VodDetailsActivity.class);
                                            intent.putExtra("intentVod", clickedVodGsonObject);
                                            context.startActivity(intent);
                                        } else if (context instanceof VodDetailsActivity) {
                                            FragmentTransaction fragmentTransaction = ((VodDetailsActivity) context).getSupportFragmentManager().beginTransaction();
                                            // Duplicates are removed and the list is reordered
                                            // against the opened item before it goes to the new
                                            // details fragment. The result replaces similarVods
                                            // for later clicks.
                                            similarVods = VodUitls.uniqueList(similarVods);
                                            similarVods = VodUitls.sortVods(similarVods, clickedVodGsonObject);
                                            if (tag.equals("tvnews"))
                                                fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper, VodDetailsFragment.newInstance(clickedVodGsonObject, similarVods));
                                            else
                                                fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper, VodDetailsFragment.newInstance(clickedVodGsonObject, similarVods));

                                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.commit();
                                        }
                                    } catch (Exception e) {
                                        // Exceptions while opening the details are logged with an
                                        // empty message, and the screen stays as it was.
                                        Logger.logError("", e);
                                    }


                                }
                            }
                        }, throwable -> {

                        }
                );
    }

    @Override
    public int getItemCount() {
        return vods.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);


        // Replaces any key listener on the list. Only a key-down of left or right is handled, and
        // every other event returns false so default handling proceeds.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            return tryMoveSelection(lm, recyclerView, 1);

                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            return tryMoveSelection(lm, recyclerView, -1);

                    }
                }
                return false;
            }
        });

    }

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView recyclerView, int direction) {
        // For example, with 5 items and selectedItem 4, right gives 5, which is out of range, so
        // false is returned and the key goes on to default handling. Left from 0 gives -1 in the
        // same way.
        int nextSelectItem = selectedItem + direction;

        // If still within valid bounds, move the selection, notify to redraw, and scroll
        if (nextSelectItem >= 0 && nextSelectItem < getItemCount()) {
            selectedItem = nextSelectItem;
            // Only the newly selected item is rebound, and scrollToPosition then brings it on
            // screen.
            notifyItemChanged(selectedItem);
            lm.scrollToPosition(selectedItem);
            return true;
        }

        return false;
    }

    /**
     * Each holder makes its poster image focusable and clickable, so D-pad focus and clicks land
     * on the image rather than on the row view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView item_vod_image;
        private final TextView item_vod_title;

        public ViewHolder(View itemView) {
            super(itemView);

            item_vod_image = itemView.findViewById(R.id.item_vod_image);
            item_vod_title = itemView.findViewById(R.id.item_vod_title);

            item_vod_image.setFocusable(true);
            item_vod_image.setOnClickListener(this);

            // A focused poster gets 2 px of padding on each side as its highlight, and losing
            // focus removes it.
            item_vod_image.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        item_vod_image.setPadding(2, 2, 2, 2);
                    } else {
                        item_vod_image.setPadding(0, 0, 0, 0);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            itemClick(getPosition());
        }
    }
}
