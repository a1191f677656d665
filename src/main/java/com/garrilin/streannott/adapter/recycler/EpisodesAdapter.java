/*
 * Shows one season's episodes as striped rows with a title, a season label and an optional
 * description and airing year. Tapping a row's arrow runs itemClick, which expands or collapses
 * that row's extra-info block with a short fade. When a 120 ms animator ends, itemClick grows or
 * shrinks the layout height of the enclosing episodes RecyclerView by one block height. The watch
 * button inside the extra block hands the episode to the listener set through
 * setOnItemClickListener.
 */
package com.garrilin.streannott.adapter.recycler;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.util.Logger;

import java.util.List;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.ViewHolder> {

    private List<VideoOnDemand> episodes;
    private Context context;
    /**
     * The list whose layout height itemClick changes; it needs a fixed pixel height for the added
     * or subtracted block height to give a real size.
     */
    private RecyclerView show_details_episodes_recycler_view;
    /**
     * Shown after the season string and a space on every row.
     */
    private String seasonNumber;

    /**
     * Static, so one listener is shared by all EpisodesAdapter instances and the last one set
     * wins. It must be set before any watch button is clicked.
     */
    private static ItemClickInterface mItemClickListener;

    public void setOnItemClickListener(ItemClickInterface itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public EpisodesAdapter(Context context, List<VideoOnDemand> episodes, String seasonNumber, RecyclerView show_details_episodes_recycler_view) {
        this.context = context;
        this.episodes = episodes;
        this.seasonNumber = seasonNumber;
        this.show_details_episodes_recycler_view = show_details_episodes_recycler_view;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // viewType is position % 2 from getItemViewType, and RecyclerView only reuses a holder for
        // the same type, so the stripe color can be fixed at creation. Positions 0, 2 and 4 get
        // the dark stripe, and positions 1, 3 and 5 the light one.
        if(viewType == 0)
            itemView.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        else
            itemView.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoOnDemand episode = episodes.get(position);
        holder.episode_season.setText(context.getString(R.string.season)+" "+seasonNumber);

        // Every bind starts collapsed, so a recycled holder that was expanded for another episode
        // does not show its extra block.
        holder.episode_additional_wrapper.setVisibility(View.GONE);
        if (episode.getVideoOnDemandInfo() != null){
            holder.episode_title.setText(episode.getVideoOnDemandInfo().getTitle());
            if (episode.getVideoOnDemandInfo().getDescription() != null) {
                holder.episode_description.setText(episode.getVideoOnDemandInfo().getDescription());
                holder.episode_description.setVisibility(View.VISIBLE);
            }else {

                // Description and airing views are hidden without a value and shown with one, as
                // holders are recycled between episodes.
                holder.episode_description.setVisibility(View.GONE);
            }
            // A year of 0 counts as unknown and hides the airing text.
            if (episode.getYear() != 0) {
                holder.episode_airing.setText(String.valueOf(episode.getYear()));
                holder.episode_airing.setVisibility(View.VISIBLE);
            }else {
                holder.episode_airing.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Toggles the extra block of the row in holder, choosing the direction by the block's current
     * visibility; position picks the episode whose watch button gets wired.
     */
    public void itemClick(final ViewHolder holder, int position) {
        final VideoOnDemand clickedEpisode = episodes.get(position);
        if (clickedEpisode != null) {

            Logger.log("clickedEpisode "+clickedEpisode.toString());
            int hideOfShow;
            ValueAnimator slideAnimator;
            // To collapse, the block fades out now but stays laid out until the animator ends.
            // Only then is it hidden, the title set back to one line and the arrow turned down.
            if (holder.episode_additional_wrapper.getVisibility() == View.VISIBLE) {
                Logger.log("clickedEpisode 1");
                holder.episode_additional_wrapper.setEnabled(false);

                slideAnimator = ValueAnimator.ofInt(holder.episode_additional_wrapper.getHeight(), 0);

                Animation additionalWrapperAnimation = new AlphaAnimation(1.0f, 0f);
                additionalWrapperAnimation.setDuration(120);
                holder.episode_additional_wrapper.startAnimation(additionalWrapperAnimation);
                slideAnimator.addListener(new ValueAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        holder.episode_additional_wrapper.setVisibility(View.GONE);
                        holder.episode_title.setSingleLine(true);
                        holder.episode_arrow_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_down));
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // hideOfShow is the sign applied to the block height when resizing the list: -1
                // here and 1 when expanding.
                hideOfShow = -1;

            } else {
                Logger.log("clickedEpisode 2");
                // To expand, the block is shown at once and fades in, the title may wrap and the
                // arrow points up.
                holder.episode_additional_wrapper.setVisibility(View.VISIBLE);
                holder.episode_additional_wrapper.setEnabled(true);
                holder.episode_title.setSingleLine(false);
                slideAnimator = ValueAnimator
                        .ofInt(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                Animation additionalWrapperAnimation = new AlphaAnimation(0f, 1.0f);
                additionalWrapperAnimation.setDuration(120);
                holder.episode_arrow_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_up));
                ViewGroup.LayoutParams rLayoutParams = show_details_episodes_recycler_view.getLayoutParams();
                hideOfShow = 1;
            }

            // The slide animator has no update listener, so its values reach no view; its
            // listeners run when the 120 ms have elapsed.
            slideAnimator.setDuration(120);
            slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            final int finalHideOfShow = hideOfShow;
            slideAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Grow or shrink the list by one additional-info block
                    ViewGroup.LayoutParams lp = show_details_episodes_recycler_view.getLayoutParams();
                    // For example, with a list height of 600 px and an episode_additional_height
                    // of 150 px, expanding makes the list 750 px and collapsing brings it back to
                    // 600 px.
                    lp.height = show_details_episodes_recycler_view.getLayoutParams().height + (context.getResources().getDimensionPixelSize(R.dimen.episode_additional_height) * finalHideOfShow);

                    show_details_episodes_recycler_view.setLayoutParams(lp);
                    show_details_episodes_recycler_view.requestLayout();
                    Logger.log("episode_additional_wrapper h2 " + show_details_episodes_recycler_view.getLayoutParams().height);
                    Logger.log("episode_additional_wrapper h3 " + holder.episode_wrapper.getLayoutParams().height);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // The watch button gets its listener only here, so a row's button does nothing until
            // that row's arrow has been clicked once. Each toggle rewires it to the current
            // episode.
            holder.episode_watch_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(clickedEpisode);

                }
            });

            slideAnimator.start();
        }
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Alternates 0 and 1 to pick the row stripes chosen in onCreateViewHolder.
        return position % 2;
    }

    /**
     * Only the arrow image listens for clicks. It passes this holder, so the animation acts on the
     * views of the row that was tapped, and its position picks the episode.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final RelativeLayout episode_wrapper;
        private final RelativeLayout episode_additional_wrapper;
        private final TextView episode_airing;
        private final ImageView episode_arrow_image;
        private final TextView episode_description;
        private final TextView episode_season;
        private final Button episode_watch_btn;
        private final TextView episode_title;

        public ViewHolder(View itemView) {
            super(itemView);

            episode_wrapper = itemView.findViewById(R.id.episode_wrapper);
            episode_additional_wrapper = itemView.findViewById(R.id.episode_additional_wrapper);
            episode_airing = itemView.findViewById(R.id.episode_airing);
            episode_arrow_image = itemView.findViewById(R.id.episode_arrow_image);
            episode_description = itemView.findViewById(R.id.episode_description);
            episode_season = itemView.findViewById(R.id.episode_season);
            episode_title = itemView.findViewById(R.id.episode_title);
            episode_watch_btn = itemView.findViewById(R.id.episode_watch_btn);

            episode_arrow_image.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            itemClick(this,getPosition());
        }
    }
}
