/*
 * Binds a list of featured content items to RecyclerView rows. A null first entry becomes a
 * continue-watching header, and a first item flagged featured gets a large layout. Tapping a row
 * with a play icon checks access through the API and opens the player; other rows go to the click
 * listener. Downloadable rows show a download icon or a progress bar, kept current by a Handler
 * loop that polls each id in progressMap every three seconds and by DownloadTracker callbacks. The
 * owner must call onDestroy to stop the loop, remove the tracker listener and dispose pending
 * requests.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.google.gson.Gson;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.activity.DownloadsActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.ContinueWatchingThumbviewSingleton;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.media.DownloadTracker;
import com.garrilin.streannott.media.MediaDownload;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryInfo;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Info;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.offline.util.DownloadedMediaUtil;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.CategoryUtil;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.ImageUtil;
import com.garrilin.streannott.util.LocaleHelper;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.VodUitls;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Rows use two view types: TYPE_HEADER (0) for the continue-watching slot and 1 for every content
 * row.
 */
public class AppLayoutNewsAdapter extends RecyclerView.Adapter<AppLayoutNewsAdapter.ViewHolder> implements DownloadTracker.Listener {
    private final static int TYPE_HEADER = 0;

    /**
     * Index of the D-pad selected row, starting at 0. tryMoveSelection keeps it within 0 to
     * getItemCount() - 1, and itemClick wraps it with a modulo.
     */
    private int selectedItem;
    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private List<FeaturedContentDTO> data;
    private final String textColor;
    private final AppLayout fromLayout;
    /**
     * Decoded once in the constructor and shared by every row, featured or normal, whose item has
     * no image URL.
     */
    private final Bitmap categoryPlaceholder;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
     * polling runnable runs there and can update views.
     */
    private final Handler mHandler = new Handler();
    /**
     * Maps a content id to the progress bar currently showing that download. setDownload and
     * attemptDownload add entries, and the reset and completed paths remove them. The watcher polls
     * every key.
     */
    private final HashMap<String, ProgressBar> progressMap = new LinkedHashMap<>();

    /**
     * Holds the checkAccess and getVodById subscriptions so onDestroy can cancel them together; by
     * RxJava's rules, anything added after dispose is disposed at once.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private final UserDTO mUser;
    private final ResellerDTO mReseller;
    /**
     * Reseller-level switch read once at construction; when false, setDownload hides the download
     * controls even for items that offer downloads.
     */
    private final boolean mHasDownload;
    /**
     * Set to true only when setDownload binds a downloading or restarting item; until then
     * onDownloadsChanged does nothing.
     */
    private boolean listHasDownload = false;

    public AppLayoutNewsAdapter(Context context, List<FeaturedContentDTO> data, OnItemClickListener onItemClickListener,
                                String textColor, AppLayout fromLayout, String nameEn) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.data = data;
        this.textColor = textColor;
        this.fromLayout = fromLayout;
        // Writes the English name into the shared AppLayout, which the analytics events and player
        // intents later read back through getNameEn.
        fromLayout.setNameEn(nameEn);
        categoryPlaceholder = BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_channel_logo);

        // Registers for download change callbacks, which arrive in onDownloadsChanged; onDestroy
        // removes this registration.
        AppController.getInstance().getDownloadTracker().addListener(this);

        // The reseller and user are read once here and later passed to getIsDownloadLinkedWithUser
        // to decide whether a stored download counts for this list.
        mReseller = SharedPreferencesHelper.getFullReseller();
        mUser = UserDatabaseProvider.provideUserDataSource().getUser();
        mHasDownload = mReseller != null && mReseller.isHasDownloadOption();
    }

    /**
     * Clears pending polls first so no runnable fires after the tracker listener and subscriptions
     * are gone.
     */
    public void onDestroy(){
            AppController.getInstance().getDownloadTracker().removeListener(this);
            mHandler.removeCallbacksAndMessages(null);
            mCompositeDisposable.dispose();
    }

    /**
     * Cancels any pending poll and schedules one in 3000 ms; each run schedules the next, so the
     * loop lasts until onDestroy. Each call restarts the wait, so calls at 0 s and 2 s give a
     * first poll at 5 s.
     */
    private void startProgressWatcher(){
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> {
            // For each tracked id, a missing download rebinds its row, a completed one rebinds all
            // rows, and any other state moves the bar.
            for(String key : progressMap.keySet()){
                Download download = DownloadedMediaUtil.getDownload(key);
                if(download!=null){
                    // A finished download rebinds every row, so the icon switches to its selected,
                    // downloaded look.
                    if(download.state == Download.STATE_COMPLETED){
                        notifyDataSetChanged();
                    }else{
                        // A hidden bar means the row currently shows other controls, so it is
                        // rebound and setDownload sets visibility from the live state.
                        if(progressMap.get(key).getVisibility() != View.VISIBLE){
                           findAndNotifyChange(key);
                        }
                        // The percent is a float from 0 to 100, rounded to the nearest int, so
                        // 42.6 becomes 43.
                        progressMap.get(key).setProgress(Math.round(download.getPercentDownloaded()));
                    }
                }else{
                    // With no download record left for the id, the row is rebound so its controls
                    // follow the current state.
                    findAndNotifyChange(key);
                }
            }
            startProgressWatcher();
        }, 3000);
    }

    /**
     * Linear scan that notifies every position whose item id equals id, skipping null entries such
     * as the header slot. notifyItemChanged throws IllegalStateException when called during a
     * layout or scroll pass; here that exception is printed and ignored.
     */
    private void findAndNotifyChange(String id){
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) != null && id.equals(data.get(i).getId())) {
                try {
                    notifyItemChanged(i);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header holder wraps either an empty View, when no last played channel is stored for
        // the last played type, or the shared continue-watching view. onBindViewHolder returns
        // before touching its fields.
        if(viewType == TYPE_HEADER){
            if(SharedPreferencesHelper.getLastPlayedChannel(SharedPreferencesHelper.getLastPlayedType()) == null){
                return new ViewHolder(new View(context));
            }else{
                return new ViewHolder(ContinueWatchingThumbviewSingleton.getInstance().getView(context));
            }
        }else{
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category_content, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Position 0 is a header only when the list is non-empty and its first entry is null. For
     * [null, a, b] the types are 0, 1, 1; for [a, b] they are 1, 1.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0 && (data != null && data.size() > 0 && data.get(0) == null)){
            return TYPE_HEADER;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Header rows get no binding and no click listeners.
        if(getItemViewType(position) == TYPE_HEADER){
            return;
        }
        // The lambdas below capture realPosition and dto, so a click acts on the item bound here.
        int realPosition = holder.getAdapterPosition();
        FeaturedContentDTO dto = data.get(realPosition);

        // Only a featured item at index 0 uses the large layout; at any other index the featured
        // flag is ignored.
        if(realPosition == 0 && dto.getFeatured()) {
            holder.wrapper.setVisibility(View.GONE);
            holder.featuredWrapper.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(dto.getImage())){
                ImageUtil.setImage(holder.featuredImage, dto.getImage(),  2.5f);
            } else {
                holder.featuredImage.setImageBitmap(categoryPlaceholder);
            }
            holder.featuredText.setText(dto.getName());
        } else {
            holder.wrapper.setVisibility(View.VISIBLE);
            holder.featuredWrapper.setVisibility(View.GONE);
            // inside_news items take name and description from the dto directly. Other types pick
            // an Info from getInfos through VodUitls and render its name and description as HTML.
            if("inside_news".equals(dto.getType())){
                holder.text.setText(dto.getName());
                holder.categoryDescription.setText(dto.getDescription());
            } else {
                Info info = VodUitls.findFeatureContentInfo(dto.getInfos());
                if(!TextUtils.isEmpty(info.getName())){
                    holder.text.setText(Html.fromHtml(info.getName()));
                }
                if(!TextUtils.isEmpty(info.getDescription())){
                    holder.categoryDescription.setText(Html.fromHtml(info.getDescription()));
                }
            }

            if(!TextUtils.isEmpty(dto.getImage())){
                ImageUtil.setImage(holder.image, dto.getImage(),  2.5f);
            } else {
                holder.image.setImageBitmap(categoryPlaceholder);
            }

            // The colour is parsed on every bind. An unparseable string makes Color.parseColor
            // throw IllegalArgumentException, which is printed, leaving the default colours.
            if (textColor != null) {
                try {
                    int finalColor = Color.parseColor(textColor);
                    holder.text.setTextColor(finalColor);
                    holder.categoryDescription.setTextColor(finalColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A VideoOnDemand is built from the dto so setDownload can read its id and season
            // data, and setDownload also applies the reseller-level switch.
            if (dto.isHasDownloadOption()) {
                setDownload(holder, new VideoOnDemand(dto));
            } else{
                holder.downloadIcon.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.GONE);
            }

            if(dto.isShowPlayerIcon()){
                holder.playIcon.setVisibility(View.VISIBLE);
            }
        }

        // Rows with a play icon clear the stored session id and go through the access check; the
        // rest are handed to the listener with AppController.lastPlayedFromCategory.
        holder.itemView.setOnClickListener(view -> {
            if(dto.isShowPlayerIcon()){
                SharedPreferencesHelper.putGeneratedSessionId("");
                checkAccessAndPlay(dto, realPosition);
            } else {
                onItemClickListener.onItemClick(dto, realPosition, null, fromLayout, AppController.lastPlayedFromCategory, false);
            }
        });

        holder.downloadIcon.setOnClickListener(view -> {
            // An unselected icon means the item is not downloaded. The icon is disabled against
            // repeat taps until an error or a later setDownload enables it again. A selected icon
            // opens the downloads screen instead.
            if(!holder.downloadIcon.isSelected()){
                holder.downloadIcon.setEnabled(false);
                download(holder, dto);
            }else{
                context.startActivity(new Intent(context, DownloadsActivity.class));
            }
        });

        // The watched-progress bar appears only for vod items with a positive last-watched index,
        // measured against the item duration; a recycled row hides the bar of its earlier item.
        holder.vodProgressBar.setVisibility(View.GONE);
        if(dto.getType() != null && dto.getType().equals("vod")) {
            // The bar max is the duration and the progress is the last-watched index cut to an
            // int, so duration 3600 with index 1800 fills half the bar.
            if (dto.getLastWatchedIndex() != null && dto.getLastWatchedIndex() > 0) {
                holder.vodProgressBar.setVisibility(View.VISIBLE);
                holder.vodProgressBar.setMax(dto.getDuration());
                holder.vodProgressBar.setProgress(dto.getLastWatchedIndex().intValue());
            }
        }
        // Tapping the in-progress bar removes that item's download by its dto id.
        holder.downloadProgress.setOnClickListener(view -> MediaDownload.removeDownload(dto.getId()));
    }

    private void checkAccessAndPlay(FeaturedContentDTO dto, int position){
        // Asks the API whether the stored token and current profile may play this item, on the io
        // scheduler with the result on the main thread. The response JSON carries hasAccess,
        // content and, for vod, preroll.
        mCompositeDisposable.add(AppController.getInstance().getApiInterface().checkAccess(
                SharedPreferencesHelper.getFullAccessToken(),
                dto.getId(),
                dto.getType(),
                SharedPreferencesHelper.getLastLoggedInAccountProfile() != null ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((object) -> {
                    // A null response or null type shows the voucher prompt; a type other than
                    // channel, radio or vod falls through the switch with no action.
                    if (object != null && dto.getType() != null) {
                        switch (dto.getType()) {
                            case "channel":
                                if (object.get("hasAccess").getAsBoolean()) {
                                    // The content element is deserialized into the model class
                                    // with a fresh Gson and passed to the live player intent.
                                    Channel channel = (new Gson().fromJson(object.get("content"), Channel.class));
                                    context.startActivity(LivePlayerWithAdsActivity.getIntent(context, channel, 0, fromLayout.getNameEn(),
                                            AppController.lastPlayedFromCategory));
                                } else {
                                    prepareVoucherCode();
                                }
                                break;
                            case "radio":
                                if (object.get("hasAccess").getAsBoolean()) {
                                    context.startActivity(LivePlayerWithAdsActivity.getIntent(context, new Gson().fromJson(object.get("content"), Radio.class),
                                            fromLayout.getNameEn(), AppController.lastPlayedFromCategory));
                                } else {
                                    prepareVoucherCode();
                                }
                                break;
                            case "vod":
                                VideoOnDemand vod = new Gson().fromJson(object.get("content"), VideoOnDemand.class);
                                // The season is the English season category name, or an empty
                                // string when the vod has no season category info.
                                String season = "";
                                if(vod.getSeasonCategory() != null && vod.getSeasonCategory().getCategoryInfos() != null && !vod.getSeasonCategory().getCategoryInfos().isEmpty()){
                                    CategoryInfo info = CategoryUtil.findCategoryInfoEnglish(vod.getSeasonCategory().getCategoryInfos());
                                    if(info != null){
                                        season = info.getName();
                                    }
                                }
                                boolean hasAccess = object.get("hasAccess").getAsBoolean();
                                // The preroll ad goes to the player when access is granted, or to
                                // onDirectVodClick otherwise.
                                InsideAd preroll = new Gson().fromJson(object.get("preroll"), InsideAd.class);

                                // With access, a content-viewed event is sent before the player
                                // starts. Without access, package-plan vods get the voucher
                                // prompt, and the rest go to onDirectVodClick with hasAccess
                                // false.
                                if (hasAccess) {
                                    new FirebaseAnalyticsBundleBuilder()
                                            .sendSegmentContentViewed(vod.getId(), fromLayout.getNameEn(), AppController.lastPlayedFromCategory,
                                                    VodUitls.findSerieNameInfo(vod.getSerieNames()).getName(),
                                                    vod.getSeriesId(), season, null,
                                                    VodUitls.findVideoOnDemandInfoEnglish(vod.getVideoOnDemandInfos()).getTitle(),
                                                    "vod", 0);
                                    context.startActivity(LivePlayerWithAdsActivity.getIntent(context, vod,
                                            0, fromLayout.getNameEn(), AppController.lastPlayedFromCategory, preroll));
                                } else if (vod.isAvailableAsPackagePlan()) {
                                    prepareVoucherCode();
                                } else {
                                    onItemClickListener.onDirectVodClick(vod, position, null, fromLayout, AppController.lastPlayedFromCategory, hasAccess, preroll);
                                }
                                break;
                        }
                    } else {
                        prepareVoucherCode();
                    }
                }, (error) -> {

                }));
    }

    /**
     * Shows the no-access alert only when a shop app setting exists, and otherwise returns
     * quietly. The message is localized to the selected language, and the voucher flag is false
     * when no reseller is stored.
     */
    private void prepareVoucherCode() {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        if (AppDatabaseProvider.provideAppSettingsDataSource().getAppSetting("shop") == null)
            return;
        Helper.showAlertNoAccess(context, LocaleHelper.getStringWithLocaleById(R.string.movie_subscription_message,
                SharedPreferencesHelper.getSelectedLanguage(), context),
                reseller != null && reseller.isShowMessageForVaucher(), true);
    }

    /**
     * Loads the full VideoOnDemand by id and hands it to attemptDownload; a failed request
     * re-enables the download icon.
     */
    private void download(ViewHolder holder, FeaturedContentDTO dto){
        mCompositeDisposable.add(AppController.getInstance().getApiInterface().getVodById(
                SharedPreferencesHelper.getFullAccessToken(),
                dto.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((vod) -> attemptDownload(holder, vod, dto), (e) -> {
                    holder.downloadIcon.setEnabled(true);
                }));
    }

    private void attemptDownload(ViewHolder holder, VideoOnDemand vod, FeaturedContentDTO dto){
        // An id that is already downloaded is refreshed through updateDownload, which then redraws
        // this holder via setDownload. Otherwise a new download starts from the stream URL that
        // ConnectionHelper builds for the vod id.
        if(DownloadedMediaUtil.isDownloaded(vod.getId())){
            DownloadedMediaUtil.updateDownload(vod, () -> setDownload(holder, vod));
        }else {
            MediaDownload.download(AppController.getInstance(), vod, ConnectionHelper.generateURL(Uri.parse(ConnectionHelper.getVodURL(vod.getId()).trim()), 0,
                    ConnectionHelper.getConnectionType(AppController.getInstance()), 0, 0, AppController.getInstance()), new MediaDownload.DownloadListener() {
                @Override
                public void downloadStarted() {
                    String season = "";
                    if(vod.getSeasonCategory() != null && vod.getSeasonCategory().getCategoryInfos() != null && !vod.getSeasonCategory().getCategoryInfos().isEmpty()){
                        CategoryInfo info = CategoryUtil.findCategoryInfoEnglish(vod.getSeasonCategory().getCategoryInfos());
                        if(info != null){
                            season = info.getName();
                        }
                    }

                    new FirebaseAnalyticsBundleBuilder()
                            .sendSegmentContentDownloadStarted(vod.getId(), fromLayout.getNameEn(), "",
                                    VodUitls.findSerieNameInfo(vod.getSerieNames()).getName(),
                                    vod.getSeriesId(), season, null,
                                    VodUitls.findVideoOnDemandInfoEnglish(vod.getVideoOnDemandInfos()).getTitle(),
                                    "vod");

                    // Once started, the bar replaces the icon and the id is tracked, so the poll
                    // loop updates this holder's bar.
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    progressMap.put(vod.getId(), holder.downloadProgress);
                    startProgressWatcher();
                }

                @Override
                public void downloadError(String error) {
                    // The generic failure text is replaced by the no-access title before it is
                    // shown.
                    if (error.equals(AppController.getInstance().getString(R.string.something_went_wrong)))
                        error = AppController.getInstance().getString(R.string.no_access_title);
                    holder.downloadIcon.setEnabled(true);
                    // Inside a BaseActivity the error goes to its snackbar; any other context gets
                    // a short toast.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showSnackbarMessage(error);
                    } else {
                        Toast.makeText(context,error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Maps the stored download for the vod id to the row controls. A download not linked with the
     * current user and reseller counts as state -1 and takes the default branch, as if nothing
     * were downloaded.
     */
    private void setDownload(ViewHolder holder, VideoOnDemand vod){
        // Without the reseller download option, the controls are hidden and the id is no longer
        // polled.
        if(!mHasDownload){
            holder.downloadIcon.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadIcon.setSelected(false);
            progressMap.remove(vod.getId());
            return;
        }
        Download download = DownloadedMediaUtil.getDownload(vod.getId());
        int state = DownloadedMediaUtil.getIsDownloadLinkedWithUser(download, mUser, mReseller) ? download.state : -1;
        switch (state){
            // In-progress downloads mark the list as having downloads, track this holder's bar and
            // start polling.
            case Download.STATE_DOWNLOADING:
            case Download.STATE_RESTARTING:
                listHasDownload = true;
                progressMap.put(vod.getId(), holder.downloadProgress);
                startProgressWatcher();
                holder.downloadIcon.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.setProgress(Math.round(download.getPercentDownloaded()));
                break;
            case Download.STATE_COMPLETED:
                String season = "";
                if(vod.getSeasonCategory() != null && vod.getSeasonCategory().getCategoryInfos() != null && !vod.getSeasonCategory().getCategoryInfos().isEmpty()){
                    CategoryInfo info = CategoryUtil.findCategoryInfoEnglish(vod.getSeasonCategory().getCategoryInfos());
                    if(info != null){
                        season = info.getName();
                    }
                }
                // The download-completed event is sent each time this branch runs, including on
                // every bind of a completed row.
                new FirebaseAnalyticsBundleBuilder()
                        .sendSegmentContentDownloadCompleted(vod.getId(), fromLayout.getNameEn(), "",
                                VodUitls.findSerieNameInfo(vod.getSerieNames()).getName(),
                                vod.getSeriesId(), season, null,
                                VodUitls.findVideoOnDemandInfoEnglish(vod.getVideoOnDemandInfos()).getTitle(),
                                "vod");
                // The selected state marks the item as downloaded, so the icon click opens
                // DownloadsActivity.
                holder.downloadIcon.setSelected(true);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.GONE);
                progressMap.remove(vod.getId());
                holder.downloadIcon.setEnabled(true);
                break;
            case Download.STATE_STOPPED:
            case Download.STATE_FAILED:
                // stopped and failed downloads are removed, then the item is reset
                MediaDownload.deleteItem(vod.getId());
            // With no break above, stopped and failed downloads fall through to here after
            // deleteItem, leaving an unselected, enabled icon.
            default:
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadIcon.setSelected(false);
                progressMap.remove(vod.getId());
                holder.downloadIcon.setEnabled(true);
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Wraps the position into range, so position 7 with 5 items selects 2.
     */
    private void itemClick(int position) {
        selectedItem = position % data.size();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Right and left D-pad presses on key down move the selection one item. The key
        // is consumed only when the move stays within bounds.
        recyclerView.setOnKeyListener((view, keyCode, event) -> {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            boolean move = false;

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    move = tryMoveSelection(layoutManager, 1);
                } else
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    move = tryMoveSelection(layoutManager, -1);
                }
            }

            return move;
        });
    }

    /**
     * With 5 items, selectedItem 3 and direction +1 give 4, and that row is rebound and scrolled
     * into view. From 0 with -1, the target -1 is out of range, so nothing changes and false is
     * returned.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        int tryFocusItem = selectedItem + direction;
        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            selectedItem = tryFocusItem;
            notifyItemChanged(tryFocusItem);
            lm.scrollToPosition(selectedItem);
            return true;
        }
        return false;
    }

    /**
     * Swaps the list reference and rebinds every row; a null first entry in the new list again
     * becomes the header.
     */
    public void changeData(List<FeaturedContentDTO> data){
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Once any row has shown an in-progress download, each listed item with a download record is
     * rebound. Restarting the watcher per item only resets the single 3-second timer.
     */
    @Override
    public void onDownloadsChanged() {
        if(listHasDownload) {
            for (int i = 0; i < data.size(); i++) {
                if(data.get(i) != null && DownloadedMediaUtil.getDownload(data.get(i).getId()) != null){
                    findAndNotifyChange(data.get(i).getId());
                    startProgressWatcher();
                }
            }
        }
    }

    /**
     * Views are looked up once per holder. Each holder is also made clickable and focusable and
     * given the default_selector background so D-pad selection shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView text;
        private final TextView categoryDescription;
        private final ImageView image;
        private final ImageView playIcon;
        private final ImageView downloadIcon;
        private final ProgressBar downloadProgress;
        private final TextView featuredText;
        private final ImageView featuredImage;
        private final LinearLayout featuredWrapper;
        private final LinearLayout wrapper;
        private final ProgressBar vodProgressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_category_image);
            text = itemView.findViewById(R.id.item_category_text);
            categoryDescription = itemView.findViewById(R.id.item_category_description);
            featuredText = itemView.findViewById(R.id.item_featured_text);
            featuredImage = itemView.findViewById(R.id.item_featured_iv);
            featuredWrapper = itemView.findViewById(R.id.item_featured);
            wrapper = itemView.findViewById(R.id.item_category_wrapper);
            playIcon = itemView.findViewById(R.id.vod_details_player_play_image);
            downloadIcon = itemView.findViewById(R.id.item_download);
            downloadProgress = itemView.findViewById(R.id.item_download_progress);
            vodProgressBar = itemView.findViewById(R.id.item_progress_bar);
            itemView.setClickable(true);
            itemView.setFocusable(true);
            itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.default_selector));
        }

        @Override
        public void onClick(View view) {
            itemClick(getLayoutPosition());
        }
    }
}
