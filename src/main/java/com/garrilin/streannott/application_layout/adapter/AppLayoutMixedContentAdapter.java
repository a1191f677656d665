/*
 * Builds the rows of a mixed home-screen list from one list of unlike items, giving each position
 * one of four view types: a continue-watching view at position 0, a horizontal strip of profile
 * categories for an item that is a List, a horizontal category row for a Category, and a featured
 * tile or inline poll for anything else. getItemViewType picks the type from layout settings and
 * the item's runtime class, and onCreateViewHolder builds the matching holder. onBindViewHolder
 * checks the item again and hides the row when the item does not fit its type or is empty.
 * Clicking a category-like tile or a non-favorite profile category plays an explode transition on
 * the attached RecyclerView, clears its adapter and passes the item to
 * OnAdapterInteractionListener.populateCategory; other clicks go to OnItemClickListener.
 * onAttachedToRecyclerView must run before getItemViewType, because the type check and the click
 * transitions use the stored RecyclerView.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalvomex.gif.GifImageView;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.AppLayoutFragment;
import com.garrilin.streannott.application_layout.ContinueWatchingThumbviewSingleton;
import com.garrilin.streannott.application_layout.HorizontalCategoryItemView;
import com.garrilin.streannott.campaign.inside_poll.PollView;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.CategoryInfo;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.CategoryUtil;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.ImageUtil;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.TextUtils;
import com.garrilin.streannott.util.VodUitls;

import java.util.Calendar;
import java.util.List;

/**
 * Uses the base RecyclerView.ViewHolder as its holder type because the four view types are served
 * by three different holder classes.
 */
public class AppLayoutMixedContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType. Code 3 is also the fallback:
     * onCreateViewHolder's else branch and the default case in onBindViewHolder treat any other
     * value as featured content.
     */
    private static final int TYPE_CONTINUE_WATCHING = 0;
    private static final int TYPE_PROFILE_CATEGORIES = 1;
    private static final int TYPE_CATEGORY = 2;
    private static final int TYPE_FEATURED_CONTENT = 3;

    private Context mContext;
    private final OnItemClickListener onItemClickListener;
    private final AppLayout appLayout;
    private final OnAdapterInteractionListener mListener;
    /**
     * Items may be FeaturedContentDTO, Category or a List of Category, mixed in any order; when it
     * is null, getItemCount reports zero rows.
     */
    private List<?> data;
    /**
     * Set only in onAttachedToRecyclerView and null before that. getItemViewType calls
     * getLayoutManager on it when continue watching is enabled and position is 0, and the explode
     * transitions animate and clear it.
     */
    private RecyclerView mRecyclerView;
    /**
     * Public and set from outside. A value of 0 makes bound rows slide in from the bottom, and any
     * other value makes them slide in from the top.
     */
    public int scrollDirection;
    /**
     * Set only by the second constructor. A tile click uses it as the category name when the movie
     * view is not active and the name is not empty.
     */
    private String categoryName;

    /**
     * Leaves categoryName null, so tile clicks outside the movie view pass an empty category name.
     */
    public AppLayoutMixedContentAdapter(Context context, List<?> data, AppLayout appLayout,
                                        OnItemClickListener onItemClickListener, OnAdapterInteractionListener mListener) {
        this.onItemClickListener = onItemClickListener;
        this.mContext = context;
        this.data = data;
        this.appLayout = appLayout;
        this.mListener = mListener;
    }

    public AppLayoutMixedContentAdapter(Context context, List<?> data, AppLayout appLayout, String categoryName,
                                        OnItemClickListener onItemClickListener, OnAdapterInteractionListener mListener) {
        this.onItemClickListener = onItemClickListener;
        this.mContext = context;
        this.data = data;
        this.appLayout = appLayout;
        this.mListener = mListener;
        this.categoryName = categoryName;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_CONTINUE_WATCHING) {
            // The continue-watching view is taken from ContinueWatchingThumbviewSingleton instead
            // of being inflated here, and is wrapped in the featured-tile ViewHolder.
            // onBindViewHolder returns before binding this type, so none of the holder's fields
            // are filled for it.
            ContinueWatchingThumbviewSingleton continueWatchingThumbview = ContinueWatchingThumbviewSingleton.getInstance();

            View view = continueWatchingThumbview.getView(mContext);

            holder = new ViewHolder(view);
        } else if (viewType == TYPE_PROFILE_CATEGORIES) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_layout_profile_category_content, parent, false);

            holder = new ProfileCategoryViewHolder(view);
        } else if (viewType == TYPE_CATEGORY) {
            // HorizontalCategoryItemView both inflates this holder and binds it later in
            // onBindViewHolder.
            holder = HorizontalCategoryItemView.inflateViewHolder(parent);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_layout_mixed_content, parent, false);
            holder = new ViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 becomes continue watching only when the layout enables it, the list is not a
        // staggered grid, and a last played channel is stored for the last played type. Otherwise
        // position 0 falls through to the class checks. When it does apply, the row takes the
        // place of data.get(0): with data [A, B], row 0 is continue watching, row 1 shows B, and A
        // is not shown.
        if (appLayout != null && appLayout.getContinueWatching() && position == 0 &&
                !(this.mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            if (SharedPreferencesHelper.getLastPlayedChannel(SharedPreferencesHelper.getLastPlayedType()) != null) {
                return TYPE_CONTINUE_WATCHING;
            }
        }

        // Any List is typed as profile categories, whatever it holds; the bind step then checks
        // that the list is not empty and that its first element is a Category.
        if (data.get(position) instanceof List) {
            return TYPE_PROFILE_CATEGORIES;
        }

        if (data.get(position) instanceof Category) {
            return TYPE_CATEGORY;
        }

        return TYPE_FEATURED_CONTENT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Data lookups below use the holder's adapter position, while the view type is computed
        // from the position argument.
        int pos = holder.getAdapterPosition();

        int viewType = getItemViewType(position);

        // A holder hidden for an earlier item is shown again at the rows' size (full width, own
        // height) before it is bound or hidden anew.
        if (holder.itemView.getVisibility() == View.GONE) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        switch (viewType) {

            // default shares the featured branch, so an unknown type code is bound as featured
            // content, and the holder is cast to ViewHolder.
            default:
            case TYPE_FEATURED_CONTENT:
                if (data.get(pos) instanceof FeaturedContentDTO) {
                    populateFeaturedContentViewHolder((ViewHolder) holder, (FeaturedContentDTO) data.get(pos), pos);
                } else {
                    hideView(holder);
                }

                break;

            case TYPE_PROFILE_CATEGORIES:
                // Only the first element is checked before the unchecked cast to List<Category>.
                // An empty list hides the row.
                if (data.get(pos) instanceof List && ((List) data.get(pos)).size() > 0 && ((List) data.get(pos)).get(0) instanceof Category) {
                    populateProfileCategoryViewHolder((List<Category>) data.get(pos), (ProfileCategoryViewHolder) holder);
                } else {
                    hideView(holder);
                }

                break;

            case TYPE_CATEGORY:
                // A category whose content list is empty gets a hidden row instead of an empty
                // strip.
                if (data.get(pos) instanceof Category && !((Category) data.get(pos)).getContent().isEmpty()) {
                    HorizontalCategoryItemView.populateViewHolder(mContext, appLayout, onItemClickListener, (HorizontalCategoryItemView.ViewHolder) holder, (Category) data.get(pos));
                } else {
                    hideView(holder);
                }
                break;
            case TYPE_CONTINUE_WATCHING:
                // The continue watching view is not animated
                return;
        }

        // Every type except continue watching gets the slide-in animation, hidden rows included.
        setAnimation(holder.itemView);
    }

    /**
     * Setting GONE alone can leave margins or a fixed size reserved in some layout managers, so
     * the layout params are also shrunk to 0 by 0. onBindViewHolder restores both when the holder
     * is bound again.
     */
    private void hideView(RecyclerView.ViewHolder holder) {
        holder.itemView.setVisibility(View.GONE);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
    }

    /**
     * Each bind sets the localized strip title, replaces the strip's layout manager with a new
     * horizontal one, and attaches a new ProfileCategoryAdapter. That adapter's click listener
     * turns a clicked Category into a FeaturedContentDTO.
     */
    private void populateProfileCategoryViewHolder(List<Category> categoryList, ProfileCategoryViewHolder holder) {
        // Set Header Title
        if (appLayout.getHasFavoritesForProfileScreen() && appLayout.getProfileCategoryTitleText() != null &&
                !appLayout.getProfileCategoryTitleText().isEmpty()) {

            String selectedLanguage = SharedPreferencesHelper.getSelectedLanguage().toLowerCase();

            // The loop does not stop at the first match, so if several entries share the selected
            // language, the last one sets the title. When none match, the title view keeps
            // whatever visibility and text it already had.
            for (CategoryInfo categoryInfo : appLayout.getProfileCategoryTitleText()) {
                if (categoryInfo.getLanguageCode() != null &&
                        selectedLanguage.equals(categoryInfo.getLanguageCode().toLowerCase())) {
                    holder.profileCategoryTitle.setVisibility(View.VISIBLE);
                    holder.profileCategoryTitle.setText(categoryInfo.getName());
                    // The title color is the contrast color of the layout's main background, so
                    // the text stays readable on it.
                    holder.profileCategoryTitle.setTextColor(TextUtils.getContrastColor(Color.parseColor(appLayout.getMainBackgroundColor())));
                }
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        holder.recyclerView.setLayoutManager(layoutManager);

        holder.recyclerView.setAdapter(new ProfileCategoryAdapter(mContext, categoryList, new OnItemClickListener() {
            @Override
            public void profileChangedReloadContent() {
            }

            @Override
            public void onItemClick(Object object, int position, List<?> data, AppLayout appLayout, String categoryName, Boolean isTrial) {
                // Objects that are not a Category go to the outer listener unchanged, with a null
                // category name.
                if (object instanceof Category) {

                    // firebase analytics
                    FirebaseAnalyticsBundleBuilder firebaseAnalyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder();
                    firebaseAnalyticsBundleBuilder
                            .appendUserId(SharedPreferencesHelper.getUserId())
                            .appendCategoryId(((Category) object).getId())
                            .appendCategoryName(CategoryUtil.getTitle(mContext, ((Category) object)))
                            .buildAndSend("OpenCategory");


                    // A favorite category skips the transition. It sends a DTO carrying only the
                    // id and type, with the category's English name, to the outer click listener,
                    // and the list stays attached.
                    if (((Category) object).isFavorite()) {
                        FeaturedContentDTO dto = new FeaturedContentDTO();
                        dto.setId(((Category) object).getId());
                        dto.setType(((Category) object).getType());

                        onItemClickListener.onItemClick(dto, position, data, appLayout, VodUitls.findCategoryNameEnglish((Category) object), false);
                        return;
                    }

                    // A non-favorite category copies its id, localized title, image, type and
                    // detail-screen image into a DTO, which then replaces the list's content
                    // through populateCategory.
                    FeaturedContentDTO dto = new FeaturedContentDTO();

                    dto.setId(((Category) object).getId());
                    dto.setName(CategoryUtil.getTitle(mContext, ((Category) object)));
                    dto.setImage(((Category) object).getImage());
                    dto.setType(((Category) object).getType());
                    dto.setDetailScreenImage(((Category) object).getDetailScreenImage());

                    // The strip's on-screen rectangle is captured before the adapter is removed,
                    // so the explode spreads out from the strip.
                    Rect epicenter = new Rect();
                    holder.recyclerView.getGlobalVisibleRect(epicenter);

                    Transition explode = new Explode();
                    explode.setEpicenterCallback(new Transition.EpicenterCallback() {
                        @Override
                        public Rect onGetEpicenter(Transition transition) {
                            return epicenter;
                        }
                    });
                    explode.setDuration(mContext.getResources().getInteger(R.integer.explode_duration));

                    // beginDelayedTransition must be called before setAdapter(null): it records
                    // the current scene and then animates the rows' removal with the explode.
                    // Reversing the order would drop the rows with no animation.
                    TransitionManager.beginDelayedTransition(mRecyclerView, explode);
                    mRecyclerView.setAdapter(null);

                    mListener.populateCategory(dto);
                } else {
                    onItemClickListener.onItemClick(object, position, data, appLayout, null, false);
                }
            }

            @Override
            public void refresh() {
                // Refresh requests from the strip are forwarded to the outer listener.
                onItemClickListener.refresh();
            }
        }, appLayout));
    }

    /**
     * Binds one featured tile. An inline poll replaces the tile entirely; otherwise the image, the
     * counters, the title, the play icon, the coming-soon text and the watch progress are set in
     * turn.
     */
    private void populateFeaturedContentViewHolder(ViewHolder holder, FeaturedContentDTO featuredContentDTO, int pos) {
        // Type "inside_poll" shows the PollView and hides the tile wrapper; other types do the
        // reverse, so a recycled holder never shows both.
        if (featuredContentDTO != null && featuredContentDTO.getType() != null && featuredContentDTO.getType().equals("inside_poll")) {
            holder.pollView.setVisibility(View.VISIBLE);
            holder.itemWrapper.setVisibility(View.GONE);

            holder.pollView.loadPoll(featuredContentDTO.getPoll());
        } else {
            holder.pollView.setVisibility(View.GONE);
            holder.itemWrapper.setVisibility(View.VISIBLE);

            // Image selection: an empty image URL loads the default channel logo through Picasso,
            // a URL whose extension is gif is loaded and rendered by the GIF view, and anything
            // else stops GIF rendering before the static image is set. Stopping matters because a
            // recycled tile may still be rendering a GIF from its earlier item.
            if (featuredContentDTO != null && android.text.TextUtils.isEmpty(featuredContentDTO.getImage())) {
                Picasso.get().load(R.mipmap.default_channel_logo).into(holder.contentIv);
            } else if (MimeTypeMap.getFileExtensionFromUrl(featuredContentDTO.getImage()).equals("gif")) {
                holder.contentIv.continueRendering();
                holder.contentIv.load(featuredContentDTO.getImage());
            } else {
                holder.contentIv.stopRendering();

                // The third argument is 5 minus the item's weight: weight 2 gives 3, and weight 5
                // gives 0.
                ImageUtil.setImage(holder.contentIv, featuredContentDTO.getImage(), 5 - featuredContentDTO.getWeight().intValue());
            }

            // like, and number of views
            if ((appLayout.getShowInfoForActiveUsers() || appLayout.getShowInfoForLikes()) && featuredContentDTO.getType() != null &&
                    (featuredContentDTO.getType().equals("channel") || featuredContentDTO.getType().equals("radio") || featuredContentDTO.getType().equals("vod") || featuredContentDTO.getType().equals("show") || (featuredContentDTO.getType().equals("news")))
            ) {

                // Counters apply only to the types channel, radio, vod, show and news, and only
                // when at least one of the two flags is on. Each counter is shown when its flag is
                // on and its value is above 0; otherwise it is hidden, so a recycled tile does not
                // keep an earlier item's count.
                if (appLayout.getShowInfoForActiveUsers() && featuredContentDTO.getActiveUsers() > 0) {
                    holder.item_main_info_wrapper.setVisibility(View.VISIBLE);
                    long activeUsers = featuredContentDTO.getActiveUsers();
                    holder.item_main_views.setText(String.valueOf(activeUsers));
                } else {
                    holder.item_main_info_wrapper.setVisibility(View.GONE);
                }

                if (appLayout.getShowInfoForLikes() && featuredContentDTO.getLikes() > 0) {
                    holder.item_like_wrapper.setVisibility(View.VISIBLE);
                    int likes = featuredContentDTO.getLikes();
                    holder.item_main_likes.setText(String.valueOf(likes));

                    // A full heart marks items the user has liked, and an outline heart marks the
                    // rest.
                    if (featuredContentDTO.isLikedByUser()) {
                        holder.item_main_like_img.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.heart_full));
                    } else {
                        holder.item_main_like_img.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.heart));
                    }

                } else {
                    holder.item_like_wrapper.setVisibility(View.GONE);
                }
            } else {
                holder.item_like_wrapper.setVisibility(View.GONE);
                holder.item_main_info_wrapper.setVisibility(View.GONE);
            }

            // With the watermark on, the name is shown with no color changes. With titles on, the
            // name is shown and the configured background and text colors are applied. With
            // neither, the title is hidden.
            if (appLayout.getShowWatermark()) {
                holder.contentTv.setVisibility(View.VISIBLE);
                holder.contentTv.setText(featuredContentDTO.getName());
            } else if (appLayout.getShowTitles()) {
                holder.contentTv.setVisibility(View.VISIBLE);
                holder.contentTv.setText(featuredContentDTO.getName());

                if (!android.text.TextUtils.isEmpty(appLayout.getTitleBackgroundColor())) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // read. The exception is caught, so the view keeps its current color.
                    try {
                        holder.contentTv.setBackgroundColor(Color.parseColor(appLayout.getTitleBackgroundColor()));
                    } catch (Exception e) {}
                }
                if (!android.text.TextUtils.isEmpty(appLayout.getTitleColor())) {
                    try {
                        holder.contentTv.setTextColor(Color.parseColor(appLayout.getTitleColor()));
                    } catch (Exception e) {}
                }
            } else {
                holder.contentTv.setVisibility(View.GONE);
            }

            // The play icon is shown for items flagged with showPlayerIcon; the
            // unpublished-trailer check below can hide it again.
            if (featuredContentDTO.isShowPlayerIcon()) {
                holder.playIcon.setVisibility(View.VISIBLE);
            }

            // For a trailer that is not yet published, the play icon is hidden and the title text
            // is replaced by the coming-date string. The text is made visible even when titles are
            // switched off.
            if (!featuredContentDTO.isTrailerPublished()) {
                holder.playIcon.setVisibility(View.GONE);

                String publishDateText;
                // The year of the trailer's publish start date is compared as a string with the
                // current calendar year. In the same year, the date is formatted by
                // parseStartTimeMMMd without a year; otherwise parseStartTimeMMMdyyyy includes the
                // year.
                if (DateTimeParser.parseStartTimeyyyy(featuredContentDTO.getPublishStartDateTrailer()).equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))) {
                    publishDateText = DateTimeParser.parseStartTimeMMMd(featuredContentDTO.getPublishStartDateTrailer());
                } else {
                    publishDateText = DateTimeParser.parseStartTimeMMMdyyyy(featuredContentDTO.getPublishStartDateTrailer());
                }
                // The coming_date resource is used as a format string with the date text as its
                // only argument.
                String nextText = String.format(mContext.getString(R.string.coming_date), publishDateText);

                holder.contentTv.setText(nextText);
                holder.contentTv.setVisibility(View.VISIBLE);
            }

            // The progress bar is shown only for vod with a saved position above 0; its maximum is
            // the item's duration. A recycled tile hides the bar of its earlier item.
            holder.progressBar.setVisibility(View.GONE);
            if (featuredContentDTO.getType() != null && featuredContentDTO.getType().equals("vod") &&
                    featuredContentDTO.getLastWatchedIndex() != null &&
                    featuredContentDTO.getLastWatchedIndex() > 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
                // The bar fills to progress divided by max. For example, a duration of 3600 and a
                // last watched index of 900 fill a quarter of the bar.
                holder.progressBar.setMax(featuredContentDTO.getDuration());
                holder.progressBar.setProgress(featuredContentDTO.getLastWatchedIndex().intValue());
            }

        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        // A null data list gives zero rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The RecyclerView is stored so that getItemViewType can check its layout manager and the
        // click handlers can animate it and clear its adapter.
        this.mRecyclerView = recyclerView;
    }

    private void setAnimation(View viewToAnimate) {
        // A new animation is loaded on each bind. View.setAnimation attaches it so it plays when
        // the view is next drawn, instead of starting it at once.
        Animation animation = AnimationUtils.loadAnimation(mContext, scrollDirection == 0 ? R.anim.slide_in_from_bottom : R.anim.slide_in_from_top);
        viewToAnimate.setAnimation(animation);
    }

    /**
     * Holds the featured tile's views and is also used to wrap the continue-watching view. Its
     * click handler reads data at the holder's current adapter position and casts the item to
     * FeaturedContentDTO.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final GifImageView contentIv;
        private final TextView contentTv;
        private final PollView pollView;
        private final View itemWrapper;
        private final ImageView playIcon;
        public final ImageView item_main_like_img;
        public final TextView item_main_views, item_main_likes;
        public final LinearLayout item_like_wrapper;
        private final RelativeLayout item_main_info_wrapper;
        private final ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);

            pollView = itemView.findViewById(R.id.pollView);
            contentIv = itemView.findViewById(R.id.item_app_layout_mixed_content_iv);
            item_main_like_img = itemView.findViewById(R.id.item_main_like_img);
            contentTv = itemView.findViewById(R.id.item_app_layout_mixed_content_tv);
            item_main_views = itemView.findViewById(R.id.item_main_views);
            item_main_likes = itemView.findViewById(R.id.item_main_likes);
            item_like_wrapper = itemView.findViewById(R.id.item_like_wrapper);
            item_main_info_wrapper = itemView.findViewById(R.id.item_main_info_wrapper);
            itemWrapper = itemView.findViewById(R.id.item_wrapper);
            playIcon = itemView.findViewById(R.id.item_app_layout_mixed_content_play_icon);
            progressBar = itemView.findViewById(R.id.item_progress_bar);

            itemView.setOnClickListener(view -> {
                FeaturedContentDTO featuredContentDTO = (FeaturedContentDTO) data.get(getAdapterPosition());


                // The three category types open the category in place: an explode transition
                // starts from the tile image's on-screen rectangle, the adapter is cleared, and
                // populateCategory receives the tile's own DTO.
                if ("channel_category".equals(featuredContentDTO.getType()) || "youtube_category".equals(featuredContentDTO.getType()) ||
                        "category".equals(featuredContentDTO.getType())) {

                    Rect epicenter = new Rect();
                    contentIv.getGlobalVisibleRect(epicenter);

                    Transition explode = new Explode();
                    explode.setEpicenterCallback(new Transition.EpicenterCallback() {
                        @Override
                        public Rect onGetEpicenter(Transition transition) {
                            return epicenter;
                        }
                    });
                    explode.setDuration(mContext.getResources().getInteger(R.integer.explode_duration));

                    TransitionManager.beginDelayedTransition(mRecyclerView, explode);
                    mRecyclerView.setAdapter(null);
                    mListener.populateCategory(featuredContentDTO);
                } else {
                    // A vod click first sends a content-viewed analytics event. Its category name
                    // is the English entry of the season category, or empty when there is none.
                    if ("vod".equals(featuredContentDTO.getType())) {
                        VideoOnDemand vod = new VideoOnDemand(featuredContentDTO);
                        String categoryName = "";
                        if (vod.getSeasonCategory() != null && vod.getSeasonCategory().getCategoryInfos() != null
                                && !vod.getSeasonCategory().getCategoryInfos().isEmpty()) {
                            CategoryInfo categoryInfo = CategoryUtil.findCategoryInfoEnglish(vod.getSeasonCategory().getCategoryInfos());
                            if (categoryInfo != null) {
                                categoryName = categoryInfo.getName();
                            }
                        }
                        new FirebaseAnalyticsBundleBuilder().sendSegmentContentViewed(
                                vod.getId(),
                                appLayout.getNameEn(),
                                AppController.lastPlayedFromCategory,
                                VodUitls.findSerieNameInfo(vod.getSerieNames()).getName(),
                                vod.getSeriesId(),
                                categoryName,
                                null,
                                featuredContentDTO.getName(),
                                "vod",
                                0
                        );
                    }

                    // A click on a trailer that is not yet published does nothing.
                    if ("trailer".equals(featuredContentDTO.getType()) && !featuredContentDTO.isTrailerPublished()) {

                    } else {
                        // The category name is AppController.lastPlayedFromCategory in the movie
                        // view. Otherwise it is this adapter's categoryName when that is not
                        // empty, and an empty string in all other cases.
                        String categoryName = "";
                        if (AppLayoutFragment.isMovieView()) {
                            categoryName = AppController.lastPlayedFromCategory;
                        } else if (!android.text.TextUtils.isEmpty(AppLayoutMixedContentAdapter.this.categoryName)) {
                            categoryName = AppLayoutMixedContentAdapter.this.categoryName;
                        }

                        // The data list passed is null, so the listener receives only the clicked
                        // item, its position, the layout and the category name.
                        onItemClickListener.onItemClick(featuredContentDTO, getAdapterPosition(), null, appLayout, categoryName, false);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host to show a category's content in this list. It is called right after
     * the list's adapter has been cleared under the explode transition.
     */
    public interface OnAdapterInteractionListener {
        void populateCategory(FeaturedContentDTO featuredContentDTO);
    }
}
