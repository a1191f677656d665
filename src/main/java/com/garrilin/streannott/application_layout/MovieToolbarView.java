/*
 * Renders the detail header for one video-on-demand item inside a FrameLayout: title, series name,
 * a description with a more/less toggle, year, rating and duration, cast and language lines,
 * artwork, watch progress, like and dislike counts, a wish-list toggle, a share action, a download
 * control and a play button whose label depends on access. showView inflates the layout, caches
 * the item, the reseller settings and the caller's layout and category strings, then fills the
 * parts and wires the clicks, so it must run before the other methods that read the views. Clicks
 * go through onClick, or a share listener, to handlers that first update the cached item and the
 * views and then call server or download helpers. Server replies arrive on the main thread and are
 * tracked in a shared CompositeDisposable. A main-thread Handler polls the download state every
 * three seconds while a download runs, and detaching from the window clears both the handler and
 * the disposables.
 */
package com.garrilin.streannott.application_layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.offline.Download;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.activity.DownloadsActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.dialogs.SubscriptionDialog;
import com.garrilin.streannott.fragment.BuyVodDialogFragment;
import com.garrilin.streannott.media.MediaDownload;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.CategoryInfo;
import com.garrilin.streannott.model.content.Name;
import com.garrilin.streannott.model.content.SerieName;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.offline.util.DownloadedMediaUtil;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.garrilin.streannott.util.CategoryUtil;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LikesManager;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.ViewBackgroundHelper;
import com.garrilin.streannott.util.VodUitls;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * One instance is reused across showView calls: each call removes the previous children and
 * inflates the layout again, so every view field points at the newest inflation and the animators
 * are rebuilt for the new wish-list icon.
 */
public class MovieToolbarView extends FrameLayout implements View.OnClickListener {

    private static final int ACTION_MANAGE_CHOOSER = 2467;
    private static final String TAG = MovieToolbarView.class.getSimpleName();
    /**
     * Id of the last logged-in account profile, read in showView; it stays null when no profile is
     * stored and is sent as-is with the wish-list requests.
     */
    private String mAccountProfileId = null;
    /**
     * The constructor's context, kept for starting activities and reading strings; getContext() is
     * used elsewhere and returns the same object.
     */
    private Context mContext;
    /**
     * The item being shown; set by showView and replaced by updateAccess when the server reply
     * carries a "content" object. Every handler reads it, so handlers must not run before
     * showView.
     */
    private VideoOnDemand mVod;
    private TextView mTitleView;
    private TextView mSerieNameView;
    private TextView mDescView;
    private ImageView mUpView;
    private ImageView mDownView;
    private ImageView mShareView;
    private ImageView mArtworkView;
    private FrameLayout mMoviePlayWrapper;
    /**
     * Whether the user may play the item; it picks the play label, enables the like buttons, gates
     * the download control and routes playMovie to the player or to a purchase flow.
     */
    private boolean mHasAccess;
    /**
     * Reseller settings from shared preferences, read once per showView; null disables the like
     * wrappers, the download control, the custom button colours and the voucher flow.
     */
    private ResellerDTO mFullReseller;
    /**
     * Holds the wish-list and access-check subscriptions so onDetachedFromWindow can dispose them
     * together.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private ImageView mWishList;
    private FragmentManager mFragmentManager;
    private View mPlayBtn;
    private ObjectAnimator mWishListShrinkAnimator;
    private ObjectAnimator mWishListGrowAnimator;
    private View mDownloadBtn;
    private ProgressBar mDownloadProgress;
    private ProgressBar mMovieProgressBar;
    /**
     * Created on the thread that builds the view, so the download poll posted to it runs on the
     * main thread and may touch views.
     */
    private Handler mHandler = new Handler();
    private LinearLayout mMovieLikesWrapper;
    private LinearLayout mMovieDislikesWrapper;
    private TextView mMovieLikesInfo;
    private TextView movieYearRatingDurationView;
    private TextView mMovieDislikesInfo;
    private ImageView mMovieShare;
    private ImageView movieHasAccess;
    private TextView mMovieReleasePending;
    private TextView movieInfoAudioView;
    private TextView movieInfoSubtitlesView;
    private TextView movieInfoDirectorView;
    private TextView movieInfoStarringView;
    private TextView movieInfoGenreView;
    private TextView playTextView;
    /**
     * English name of the season category, filled in showView and sent with like, wish-list and
     * download analytics; it stays empty when the item has no season category or no English info.
     */
    private String seasonName = "";
    /**
     * Caller-supplied labels of the screen and category the user came from, passed on to analytics
     * and to the player intent.
     */
    private String fromLayout;
    private String fromCategory;
    /**
     * Ad handed through to the player intent in playMovie; it may be null, as this class only
     * forwards it.
     */
    private InsideAd prerollAd;

    public MovieToolbarView(Context context) {
        super(context);
        mContext = context;
    }

    public MovieToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MovieToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Reapplies the chosen language to the context, then re-renders the parts whose text comes
     * from string resources; the guard skips this when showView has not set an item yet.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Helper.changeLocale(getContext(), SharedPreferencesHelper.getSelectedLanguage());
        if(mVod != null){
            setTitle(mVod);
            setDescription(mVod);
            setInfo(mVod);
            setPlayButtonText();
        }
    }

    /**
     * Shortens a TextView to a line limit and appends a clickable expand label, or shows the full
     * text with a clickable collapse label. The untouched text is stored once in the view's tag,
     * so later calls rebuild from it. The work waits for the next global layout, because line ends
     * are only known once the text is laid out. A maxLine of 0 cuts after the first line, a
     * positive value cuts after that many lines, and any other value, such as the -1 used by the
     * expand click, shows the whole text followed by the collapse label.
     */
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final String simplifyText, final boolean isFirstDraw) {

        // Only the first call stores the text; later calls made from the span clicks keep the
        // original, so toggling never truncates an already shortened string.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself on its first callback, so each call reacts to
                // exactly one layout pass; the span clicks register a fresh one.
                obs.removeGlobalOnLayoutListener(this);

                // On the first draw the shortening is applied only when the laid-out text has more
                // than three lines, so short descriptions are left as plain text with no label.
                if (isFirstDraw){
                    if( !isFirstDraw || (tv != null && tv.getLayout() != null && tv.getLayout().getLineCount() > 3)){
                        String text;
                        int lineEndIndex;
                        if (maxLine == 0) {
                            lineEndIndex = tv.getLayout().getLineEnd(0);
                            // Cuts so the first line plus the label roughly fits: the label length
                            // is subtracted from the line end and one character is added back
                            // before the space and label.
                            text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                            // Newlines become HTML breaks because the text is parsed with
                            // Html.fromHtml below, which would otherwise collapse them into
                            // spaces.
                            text = text.replaceAll("(\r\n|\n)", "<br />");

                            tv.setText(text);

                            tv.setMovementMethod(LinkMovementMethod.getInstance());

                            // Reads back the text just set and converts it again, so the spanned
                            // version keeps the line breaks after HTML parsing.
                            String oldText = tv.getText().toString().replaceAll("(\r\n|\n)", "<br />");

                            SpannableStringBuilder builder = null;
                            builder = addClickablePartTextViewResizable(Html.fromHtml(oldText), tv, maxLine, expandText, simplifyText);
                            tv.setText(builder, TextView.BufferType.SPANNABLE);
                        } else if (maxLine > 0 && tv.getLineCount() > maxLine) {
                            try {
                                // Worked example: with maxLine 3, a third line ending at index 150
                                // and the label "...more" of length 7, the cut keeps characters 0
                                // to 141, then adds a space and the label.
                                lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                                text = tv.getText().subSequence(0, lineEndIndex - expandText.length() - 1) + " " + expandText;
                                text = text.replaceAll("(\r\n|\n)", "<br />");

                                tv.setText(text);

                                tv.setMovementMethod(LinkMovementMethod.getInstance());

                                String oldText = tv.getText().toString().replaceAll("(\r\n|\n)", "<br />");

                                SpannableStringBuilder builder = null;
                                builder = addClickablePartTextViewResizable(Html.fromHtml(oldText), tv, maxLine, expandText, simplifyText);
                                tv.setText(builder, TextView.BufferType.SPANNABLE);
                            } catch (Exception e) {
                            }

                        } else {
                            // Expanded case: the cut ends at the last line, so the whole text is
                            // kept and the collapse label is attached directly after it with no
                            // space.
                            lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                            text = tv.getText().subSequence(0, lineEndIndex) + simplifyText;

                            text = text.replaceAll("(\r\n|\n)", "<br />");
                            tv.setText(text);

                            tv.setMovementMethod(LinkMovementMethod.getInstance());

                            String oldText = tv.getText().toString().replaceAll("(\r\n|\n)", "<br />");

                            SpannableStringBuilder builder = null;
                            // This path passes the end index in the maxLine slot;
                            // addClickablePartTextViewResizable does not read that argument.
                            builder = addClickablePartTextViewResizable(Html.fromHtml(oldText), tv, lineEndIndex, expandText, simplifyText);
                            tv.setText(builder, TextView.BufferType.SPANNABLE);
                        }
                    }
                }
                else {
                    // Non-first-draw path from the span clicks: the same three branches run with
                    // no three-line check, so a collapse always shortens and an expand always
                    // shows all text.
                    String text;
                    int lineEndIndex;
                    if (maxLine == 0) {
                        lineEndIndex = tv.getLayout().getLineEnd(0);
                        text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                        text = text.replaceAll("(\r\n|\n)", "<br />");

                        tv.setText(text);

                        tv.setMovementMethod(LinkMovementMethod.getInstance());

                        String oldText = tv.getText().toString().replaceAll("(\r\n|\n)", "<br />");

                        SpannableStringBuilder builder = null;
                        builder = addClickablePartTextViewResizable(Html.fromHtml(oldText), tv, maxLine, expandText, simplifyText);
                        tv.setText(builder, TextView.BufferType.SPANNABLE);
                    } else if (maxLine > 0 && tv.getLineCount() > maxLine) {
                        try {
                            lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                            text = tv.getText().subSequence(0, lineEndIndex - expandText.length() - 1) + " " + expandText;
                            text = text.replaceAll("(\r\n|\n)", "<br />");

                            tv.setText(text);

                            tv.setMovementMethod(LinkMovementMethod.getInstance());

                            String oldText = tv.getText().toString().replaceAll("(\r\n|\n)", "<br />");

                            SpannableStringBuilder builder = null;
                            builder = addClickablePartTextViewResizable(Html.fromHtml(oldText), tv, maxLine, expandText, simplifyText);
                            tv.setText(builder, TextView.BufferType.SPANNABLE);
                        } catch (Exception e) {
                        }

                    } else {
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        text = tv.getText().subSequence(0, lineEndIndex) + simplifyText;

                        text = text.replaceAll("(\r\n|\n)", "<br />");
                        tv.setText(text);

                        tv.setMovementMethod(LinkMovementMethod.getInstance());

                        String oldText = tv.getText().toString().replaceAll("(\r\n|\n)", "<br />");

                        SpannableStringBuilder builder = null;
                        builder = addClickablePartTextViewResizable(Html.fromHtml(oldText), tv, lineEndIndex, expandText, simplifyText);
                        tv.setText(builder, TextView.BufferType.SPANNABLE);
                    }
                }
            }
        });

    }

    /**
     * Wraps the parsed text in a SpannableStringBuilder and makes the first occurrence of the
     * expand label clickable; if that label is absent it does the same for the collapse label. The
     * expand label is checked first, so text holding both gets only the expand span. Each click
     * restores the stored full text and calls makeTextViewResizable again with the opposite mode.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableMoreText, final String spanableLessText) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableMoreText)) {


            ssb.setSpan(new MySpannable(false) {
                @Override
                public void onClick(View widget) {
                    // Setting the same layout params requests a new layout, which fires the global
                    // layout listener that the following makeTextViewResizable call registers.
                    tv.setLayoutParams(tv.getLayoutParams());
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    // A maxLine of -1 falls into the full-text branch, so the text is shown whole
                    // with the collapse label.
                    makeTextViewResizable(tv, -1, spanableMoreText, spanableLessText, false);
                }
            }, str.indexOf(spanableMoreText), str.indexOf(spanableMoreText) + spanableMoreText.length(), 0);

        } else if (str.contains(spanableLessText)) {

            ssb.setSpan(new MySpannable(false) {
                @Override
                public void onClick(View widget) {
                    tv.setLayoutParams(tv.getLayoutParams());
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    // Collapsing goes back to a three-line limit, the same limit setDescription
                    // uses.
                    makeTextViewResizable(tv, 3, spanableMoreText,spanableLessText, false);
                }
            }, str.indexOf(spanableLessText), str.indexOf(spanableLessText) + spanableLessText.length(), 0);

        }
        return ssb;
    }

    /**
     * Entry point: records caller context, builds all child views for the given item and applies
     * access, wish-list state and reseller options. Calling it again discards the old children and
     * rebinds from scratch.
     */
    public void showView(VideoOnDemand vod, FragmentManager fragmentManager, boolean hasAccess, String fromLayout, String fromCategory, boolean isInWishList, InsideAd prerollAd) {
        this.fromLayout = fromLayout;
        this.fromCategory= fromCategory;
        this.prerollAd= prerollAd;

        // Looks up the English info among the season category's infos; seasonName keeps its
        // previous value when none is found.
        if(vod.getSeasonCategory() != null){
            if(vod.getSeasonCategory().getCategoryInfos() != null && !vod.getSeasonCategory().getCategoryInfos().isEmpty()){
                CategoryInfo categoryInfo= CategoryUtil.findCategoryInfoEnglish(vod.getSeasonCategory().getCategoryInfos());
                if(categoryInfo != null){
                    seasonName= categoryInfo.getName();
                }
            }
        }

        new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("VOD Details");

        if (SharedPreferencesHelper.getLastLoggedInAccountProfile() != null){
            mAccountProfileId = SharedPreferencesHelper.getLastLoggedInAccountProfile().getId();
        }
        mFullReseller = SharedPreferencesHelper.getFullReseller();
        mFragmentManager = fragmentManager;
        // Clears the previous inflation so repeated calls do not stack several toolbars inside
        // this frame.
        removeAllViews();

        LayoutInflater.from(getContext()).inflate(R.layout.part_movie_toolbar, this);
        // Applies the layout direction of the current configuration so right-to-left locales
        // mirror the toolbar.
        setLayoutDirection(getContext().getResources().getConfiguration().getLayoutDirection());
        mSerieNameView = findViewById(R.id.serieName);
        mTitleView = findViewById(R.id.movieTitle);
        movieYearRatingDurationView = findViewById(R.id.movieYearRatingDurationInfo);
        mDescView = findViewById(R.id.movieDesc);
        movieInfoAudioView = findViewById(R.id.movieInfoAudio);
        movieInfoSubtitlesView = findViewById(R.id.movieInfoSubtitles);
        movieInfoDirectorView = findViewById(R.id.movieInfoDirector);
        movieInfoStarringView = findViewById(R.id.movieInfoStarring);
        movieInfoGenreView = findViewById(R.id.movieInfoGenre);
        mUpView = findViewById(R.id.movieUp);
        mDownView = findViewById(R.id.movieDown);
        mShareView = findViewById(R.id.movieShare);
        mArtworkView = findViewById(R.id.movieArtwork);
        mMoviePlayWrapper = findViewById(R.id.moviePlay);
        mPlayBtn = findViewById(R.id.playButton);
        movieHasAccess = (ImageView) findViewById(R.id.movieHasAccess);
        // Resolves the same view id as mShareView, so both fields point at one view.
        mMovieShare = findViewById(R.id.movieShare);
        playTextView= findViewById(R.id.playTextView);

        mWishList = findViewById(R.id.movieWishList);
        // The shrink animator takes the wish-list icon to zero width and the grow animator brings it
        // back. The icon swap happens between them in animateWishListImage.
        mWishListShrinkAnimator = ObjectAnimator.ofFloat(mWishList, "scaleX", 1f, 0f);
        mWishListGrowAnimator = ObjectAnimator.ofFloat(mWishList, "scaleX", 0f, 1f);

        mDownloadBtn = findViewById(R.id.downloadMovie);
        mDownloadProgress = findViewById(R.id.downloadProgress);
        mMovieLikesInfo = findViewById(R.id.movieLikes);
        mMovieProgressBar = findViewById(R.id.movie_progress);
        mMovieDislikesInfo = findViewById(R.id.movieDislikes);
        mMovieLikesWrapper = findViewById(R.id.movie_likes_wrapper);
        mMovieDislikesWrapper = findViewById(R.id.movie_dislikes_wrapper);
        mMovieReleasePending = findViewById(R.id.movieReleasePendingInfo);

        // The share view starts hidden; setMovieShare at the end of this method makes it visible
        // again when the share player setting exists.
        mShareView.setVisibility(GONE);
        movieHasAccess.setVisibility(View.GONE);
        mHasAccess = hasAccess;
        mVod = vod;
        setTitle(mVod);
        setDescription(mVod);
        setInfo(mVod);
        setArtwork(mVod);
        // Shows the progress bar only when the last watched index is above zero; setMovieProgress
        // leaves it alone otherwise.
        setMovieProgress(mVod.getLastWatchedIndex(), mVod.getDuration());
        setSerieName();

        // The wish-list icon starts in its layout default and is switched to the "on" image and
        // selected state only when the caller says the item is listed; the selected flag is what
        // playlistClicked reads.
        if (isInWishList) {
            mWishList.setSelected(true);
            mWishList.setImageDrawable(getResources().getDrawable(R.drawable.my_list_on));
        }

        mWishList.setVisibility(VISIBLE);

        // setMovieHasAccess below calls setLikes again with the same arguments, so the like state
        // ends the same either way.
        setLikes(mVod, hasAccess);

        setDownload();

        setClickListeners();

        setPlayButton();

        setMovieHasAccess(hasAccess);

        setPlayButtonText();

        // Runs after setClickListeners, so its listener replaces the one set there on the shared
        // share view id.
        setMovieShare();
    }

    /**
     * Shows the share icon only when the player settings contain a "share" entry, and builds the
     * share text when tapped. Without a reseller share message, the text is built from string
     * resources plus the reseller web link and store links when present. With a share message, the
     * message replaces that text and its placeholders for name, id and language are filled in.
     */
    private void setMovieShare() {
        if (AppDatabaseProvider.providePlayerSettingsDataSource().getFullPlayerSetting("share") != null){
            mMovieShare.setVisibility(VISIBLE);
            mMovieShare.setOnClickListener(view -> {
                String playStoreAppstoreLinks = "";
                String watchLink = "";

                // The web and store links are gathered only when no reseller share message is set,
                // because a set message replaces the built text anyway.
                if (mFullReseller == null || mFullReseller.getShareMessage() == null || mFullReseller.getShareMessage().equals("")){
                    if (mFullReseller != null){
                        if (mFullReseller.getWebURL() != null && !mFullReseller.getWebURL().equals("")){
                            watchLink += " - " + mFullReseller.getWebURL();
                        }
                        // The heading for the store links is added once when either link exists;
                        // each link then adds its own line.
                        if ((mFullReseller.getPlayStoreLink() != null && !mFullReseller.getPlayStoreLink().isEmpty()) || (mFullReseller.getAppStoreLink() != null && !mFullReseller.getAppStoreLink().isEmpty())){
                            playStoreAppstoreLinks += "\n\n" + getResources().getString(R.string.get_app_on) + "\n";
                        }
                        if (mFullReseller.getPlayStoreLink() != null && !mFullReseller.getPlayStoreLink().isEmpty()){
                            playStoreAppstoreLinks += getResources().getString(R.string.playstore) + " " + mFullReseller.getPlayStoreLink() + "\n";
                        }
                        if (mFullReseller.getAppStoreLink() != null && !mFullReseller.getAppStoreLink().isEmpty()){
                            playStoreAppstoreLinks += getResources().getString(R.string.appstore) + " " + mFullReseller.getAppStoreLink();
                        }
                    }
                }

                // Falls back to an empty name when the item has no info object, so the message and
                // subject still build.
                String name = "";
                if (mVod.getVideoOnDemandInfo() != null){
                    name = mVod.getVideoOnDemandInfo().getTitle();
                }

                // Analytics failures are caught and printed so they cannot stop the share chooser
                // from opening.
                try {
                    new FirebaseAnalyticsBundleBuilder()
                            .appendUserId(SharedPreferencesHelper.getUserId())
                            .appendContentType("VOD")
                            .appendContentID(mVod.getId())
                            .appendContentName(name)
                            .buildAndSend("ShareContent");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Intent intent = new Intent(Intent.ACTION_SEND);

                String message = getResources().getString(R.string.watch) + " " + name + " " +
                        getResources().getString(R.string.on) + " " + getResources().getString(R.string.app_name) + watchLink + playStoreAppstoreLinks;

                boolean isLangParamValid = false;

                // Worked example: the template "See [contentName] ([contentId])" with name "Alpha"
                // and id "42" becomes "See Alpha (42)"; with no language placeholder,
                // "&languageCode=" and the lower-cased selected language are added after it.
                if (mFullReseller != null && !TextUtils.isEmpty(mFullReseller.getShareMessage())) {
                    message = mFullReseller.getShareMessage();
                    if (message.contains("[contentName]")) {
                        message = message.replace("[contentName]", name);
                    }
                    if (message.contains("[contentId]")) {
                        message = message.replace("[contentId]", mVod.getId());
                    }

                    if (message.contains("[languageCode]")) {
                        isLangParamValid = true;
                        message = message.replace("[languageCode]", SharedPreferencesHelper.getSelectedLanguage().toLowerCase());
                    }
                }

                // The language fragment is added to any message that did not contain the
                // placeholder, including the one built from resources.
                if (!isLangParamValid) {
                    message += "&languageCode=" + SharedPreferencesHelper.getSelectedLanguage().toLowerCase();
                }

                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, name);
                intent.putExtra(Intent.EXTRA_TEXT, message);

                // Wrapping the intent in a chooser shows the share picker each time with the
                // localised title.
                mContext.startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_via)));
            });
        }
    }

    /**
     * Shows the series name only when the item has series names; the view keeps its layout default
     * otherwise.
     */
    private void setSerieName() {
        if(mVod.getSerieNames() != null && !mVod.getSerieNames().isEmpty()){
            mSerieNameView.setVisibility(VISIBLE);
            SerieName serieName= VodUitls.findSerieNameInfo(mVod.getSerieNames());
            mSerieNameView.setText(serieName.getName());
        }
    }

    /**
     * Duration is used as the bar maximum and the last watched index as progress, so both must be
     * in the same unit; a zero or negative index leaves the bar in its layout state.
     */
    private void setMovieProgress(int lastWatchedDuration, int duration){
        if(lastWatchedDuration > 0){
            mMovieProgressBar.setVisibility(View.VISIBLE);
            mMovieProgressBar.setMax(duration);
            mMovieProgressBar.setProgress(lastWatchedDuration);
        }
    }

    /**
     * Published items show the play wrapper only when the item allows a play button; unpublished
     * ones hide it and show the release-date notice instead.
     */
    private void setPlayButton(){
        if(mVod.isVodPublished()) {
            if(mVod.isShowPlayButton())
                mMoviePlayWrapper.setVisibility(VISIBLE);
        }else {
            mMoviePlayWrapper.setVisibility(GONE);
            mMovieReleasePending.setVisibility(VISIBLE);
            setReleasePendingInfo();
        }
    }

    /**
     * Compares the year of the publish start date with the current calendar year to choose the
     * date format, then inserts the result into the localised "coming" string.
     */
    private void setReleasePendingInfo(){
        String releaseTime;
        if (DateTimeParser.parseStartTimeyyyy(mVod.getPublishStartDate()).equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))){
            //same year-> display only month and day
            releaseTime = DateTimeParser.parseStartTimeMMMd(mVod.getPublishStartDate());
        }else {
            //different year-> display month, day and year
            releaseTime = DateTimeParser.parseStartTimeMMMdyyyy(mVod.getPublishStartDate());

        }
        String text = String.format(mContext.getString(R.string.coming_date), releaseTime);
        mMovieReleasePending.setText(text);
    }

    /**
     * Applies reseller switches for the like and dislike wrappers, shows both counts in short
     * form, and either locks the thumbs with a grey filter or unlocks them and shows the user's
     * vote. Wrappers are only ever made visible here, never hidden.
     */
    private void setLikes(VideoOnDemand vod, boolean hasAccess) {
        if (mFullReseller != null) {
            if (mFullReseller.isShowLikeButton()) {
                mMovieLikesWrapper.setVisibility(VISIBLE);
            }

            if (mFullReseller.isShowDislikeButton()) {
                mMovieDislikesWrapper.setVisibility(VISIBLE);
            }
        }

        mMovieLikesInfo.setText(roundNum(vod.getLikes()));
        mMovieDislikesInfo.setText(roundNum(vod.getDislikes()));

        // Without access both buttons are disabled and tinted, and their selected state is left as
        // it was.
        if(!hasAccess) {
            mUpView.setEnabled(false);//to disable the like func when it has no access
            mUpView.setColorFilter(Color.parseColor("#808080"), PorterDuff.Mode.SRC_ATOP);
            mDownView.setEnabled(false);
            mDownView.setColorFilter(Color.parseColor("#808080"), PorterDuff.Mode.SRC_ATOP);
        } else {
                mUpView.setEnabled(true);
                mDownView.setEnabled(true);
                mUpView.setColorFilter(null);
                mDownView.setColorFilter(null);
                // Invalidating redraws the icons now that the colour filter has been removed.
                mUpView.invalidate();
                mDownView.invalidate();
            // The icons and selected flags set here are the vote state that rateClicked later
            // reads.
            if (vod.isLikedByUser()) {
                upVote();
            } else if (vod.isDislikedByUser()) {
                downVote();
            } else {
                removeVote();
            }
        }
    }

    /**
     * Formats a count in short form. Values below 1000, including negatives, are returned
     * unchanged. Larger values are divided by 1000 and shown with a "K" suffix: below one million
     * with at most one decimal, rounded down, otherwise as a whole number with grouping. Examples:
     * 999 gives "999", 1234 gives "1.2K", 1,500,000 gives "1,500K". Separators follow the default
     * locale of DecimalFormat.
     */
    private String roundNum(int like){
        String likeString;
        double absoluteLike = Math.abs((double) like);
        if(like < 1000){
            return String.valueOf(like);
        }
        absoluteLike = absoluteLike/1000;
        if(absoluteLike < 1000){
            DecimalFormat df = new DecimalFormat("###.#");
            // Rounding down keeps the shown number from ever exceeding the real count, so 1999
            // shows "1.9K" rather than "2K".
            df.setRoundingMode(RoundingMode.DOWN);
            likeString = df.format(absoluteLike) + "K";
            return likeString;
        }else {
            DecimalFormat df = new DecimalFormat("#,###");
            df.setRoundingMode(RoundingMode.DOWN);
            likeString = df.format(absoluteLike) + "K";
            return likeString;

        }
    }

    /**
     * Loads the main image, falls back to the poster image, and hides the artwork view when both
     * URLs are empty.
     */
    private void setArtwork(VideoOnDemand vod) {
        if (!TextUtils.isEmpty(vod.getImage())) {
            Picasso.get().load(vod.getImage()).into(mArtworkView);
        } else  if (!TextUtils.isEmpty(vod.getPosterImage())){
            Picasso.get().load(vod.getPosterImage()).into(mArtworkView);
        }else {
            mArtworkView.setVisibility(GONE);
        }
    }

    /**
     * The lock badge shows only for a published item that offers a play button but is not
     * accessible; the like buttons are then refreshed for the same access value.
     */
    private void setMovieHasAccess(boolean hasAccess){
        movieHasAccess.setVisibility(mVod != null && !hasAccess && mVod.isShowPlayButton()&& mVod.isVodPublished() ? VISIBLE : GONE);
        setLikes(mVod, hasAccess);
    }

    /**
     * All these views share onClick, which tells them apart by view id.
     */
    private void setClickListeners() {
        mWishList.setOnClickListener(this);
        mUpView.setOnClickListener(this);
        mDownView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mArtworkView.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mMoviePlayWrapper.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
        mDownloadProgress.setOnClickListener(this);
    }

    /**
     * Uses the info picked by VodUitls.findVideoOnDemandInfo and renders the title as HTML. An
     * unpublished item that belongs to a series has its title hidden.
     */
    private void setTitle(VideoOnDemand vod) {
        if(vod.getVideoOnDemandInfos() != null) {
            mTitleView.setText(Html.fromHtml(VodUitls.findVideoOnDemandInfo(vod.getVideoOnDemandInfos()).getTitle()));
        }
        if(!vod.isVodPublished() && !TextUtils.isEmpty(mVod.getSeriesId())){
            mTitleView.setVisibility(GONE);
        }
    }

    /**
     * Picks the label: play with access, subscribe when a package plan covers the item, rent
     * otherwise. Reseller colours are applied only when both the button and text colours are
     * non-empty; Color.parseColor throws on a string it cannot parse, so both must be valid colour
     * strings.
     */
    private void setPlayButtonText(){
        if(mHasAccess){
            playTextView.setText(getContext().getString(R.string.play));
        }else if(mVod.isAvailableAsPackagePlan()){
            playTextView.setText(getContext().getString(R.string.subscribe));
        }else {
            playTextView.setText(getContext().getString(R.string.rent));
        }

        if (mFullReseller != null
                && !TextUtils.isEmpty(mFullReseller.getAppButtonsColor())
                && !TextUtils.isEmpty(mFullReseller.getAppButtonsTextColor())) {
            ViewBackgroundHelper.setRoundedBackground(findViewById(R.id.moviePlay), Color.parseColor(mFullReseller.getAppButtonsColor()), getContext());

            ImageView playImageView = findViewById(R.id.playImageView);
            // MULTIPLY blends the reseller text colour with the play icon instead of replacing its
            // pixels.
            playImageView.setColorFilter(Color.parseColor(mFullReseller.getAppButtonsTextColor()), PorterDuff.Mode.MULTIPLY);

            playTextView.setTextColor(Color.parseColor(mFullReseller.getAppButtonsTextColor()));
        }
    }
    /**
     * Sends the like or dislike analytics event with the series, season and English title of the
     * item; it runs only when a vote is turned on.
     */
    private void sendSegmentLikeEvent(boolean isLiked){
        new FirebaseAnalyticsBundleBuilder().
                sendSegmentContentLiked(mVod.getId(), fromLayout, fromCategory,
                        VodUitls.findSerieNameInfo(mVod.getSerieNames()).getName(),
                        mVod.getSeriesId(), seasonName, null,
                        VodUitls.findVideoOnDemandInfoEnglish(mVod.getVideoOnDemandInfos()).getTitle(), "vod", isLiked);
    }

    /**
     * Updates counts locally at once and sends the toggle through LikesManager; the selected flags
     * of the two thumbs hold the current vote. Turning a like on also removes an existing dislike,
     * and the reverse. Worked example: 10 likes and 3 dislikes with the dislike selected, tapping
     * up gives 11 likes, 2 dislikes and the up thumb selected. Decrements in the like paths stop
     * at zero.
     */
    private void rateClicked(boolean positive) {
        if (positive) {
            if (!mUpView.isSelected()) {//toggle onLike
                sendSegmentLikeEvent(true);
                LikesManager.toggleLike(mVod.getId(), true);
                mVod.setLikes(mVod.getLikes() + 1);
                mMovieLikesInfo.setText(roundNum(mVod.getLikes()));
                // Switching from dislike to like: the dislike count drops by one, but only if it
                // is above zero.
                if (mDownView.isSelected()) {
                    if (mVod.getDislikes() > 0) {
                        mVod.setDislikes(mVod.getDislikes() - 1);
                    }
                    mMovieDislikesInfo.setText(roundNum(mVod.getDislikes()));
                }
                upVote();
            } else {//toggle offLike
                LikesManager.toggleLike(mVod.getId(), false);
                if (mVod.getLikes() > 0) {
                    mVod.setLikes(mVod.getLikes() - 1);
                }
                mMovieLikesInfo.setText(roundNum(mVod.getLikes()));
                // Clearing a like while the down thumb is selected also lowers the dislike count;
                // with removeVote afterwards both thumbs end unselected.
                if (mDownView.isSelected()) {
                    if (mVod.getDislikes() > 0) {
                        mVod.setDislikes(mVod.getDislikes() - 1);
                    }
                    mMovieDislikesInfo.setText(roundNum(mVod.getDislikes()));
                }
                removeVote();
            }
        } else {
            if (!mDownView.isSelected()) {//toggle onDislike
                sendSegmentLikeEvent(false);
                LikesManager.toggleDislike(mVod.getId(), true);
                mVod.setDislikes(mVod.getDislikes() + 1);
                mMovieDislikesInfo.setText(roundNum(mVod.getDislikes()));
                if (mUpView.isSelected()) {
                    if (mVod.getLikes() > 0) {
                        mVod.setLikes(mVod.getLikes() - 1);
                    }
                    mMovieLikesInfo.setText(roundNum(mVod.getLikes()));
                }
                downVote();
            } else {//toggle offDislike
                removeVote();
                LikesManager.toggleDislike(mVod.getId(), false);
                mVod.setDislikes(mVod.getDislikes() - 1);
                mMovieDislikesInfo.setText(roundNum(mVod.getDislikes()));
                if (mUpView.isSelected()) {
                    if (mVod.getLikes() > 0) {
                        mVod.setLikes(mVod.getLikes() - 1);
                    }
                    mMovieLikesInfo.setText(roundNum(mVod.getLikes()));
                }
                removeVote();
            }
        }
    }

    /**
     * Clears both votes: outlined icons and unselected flags on both thumbs.
     */
    private void removeVote() {
        mDownView.setSelected(false);
        mDownView.setImageResource(R.drawable.ic_outline_thumb_down_36dp);
        mUpView.setImageResource(R.drawable.ic_outline_thumb_up_36dp);
        mUpView.setSelected(false);
    }

    /**
     * Marks a dislike: the down thumb gets the filled icon and the selected flag, and the up thumb
     * is reset.
     */
    private void downVote() {
        mDownView.setSelected(true);
        mDownView.setImageResource(R.drawable.ic_thumb_down_white_36dp);
        mUpView.setImageResource(R.drawable.ic_outline_thumb_up_36dp);
        mUpView.setSelected(false);
    }

    /**
     * Marks a like: the up thumb gets the filled icon and the selected flag, and the down thumb is
     * reset.
     */
    private void upVote() {
        mUpView.setSelected(true);
        mUpView.setImageResource(R.drawable.ic_thumb_up_white_36dp);
        mDownView.setImageResource(R.drawable.ic_outline_thumb_down_36dp);
        mDownView.setSelected(false);
    }

    /**
     * Toggles the item on the wish list. The icon is disabled until the request finishes, so
     * repeated taps cannot send overlapping requests. The selected flag shows the current state,
     * and the pulse animation runs while the request is pending.
     */
    private void playlistClicked() {
        mWishList.setEnabled(false);
        if (mWishList.isSelected()) {
            // Removing: the target image is the "off" drawable, which the grow animator sets once
            // the success handler cancels the pulse.
            animateWishListImage(getResources().getDrawable(R.drawable.my_list_off));

            new FirebaseAnalyticsBundleBuilder().sendSegmentContentAddedToWishlist(mVod.getId(), fromLayout, fromCategory,
                    VodUitls.findSerieNameInfo(mVod.getSerieNames()).getName(), mVod.getSeriesId(), seasonName, null,
                    VodUitls.findVideoOnDemandInfoEnglish(mVod.getVideoOnDemandInfos()).getTitle(), "vod", false);

            mCompositeDisposable.add(
                    AppController.getInstance()
                            .getApiInterface()
                            .removeFromWishList(SharedPreferencesHelper.getFullAccessToken(),
                                    mVod.getId(), mAccountProfileId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> {
                                // The selected flag changes only after the server confirms, so a
                                // failed request leaves the item marked as listed.
                                mWishList.setSelected(false);
                                // Cancelling the repeating shrink animation fires the grow animator through
                                // the cancel listener, which grows the icon back and swaps in the new drawable.
                                mWishListShrinkAnimator.cancel();
                                mWishList.setEnabled(true);
                            }, e -> mWishList.setEnabled(true))
            );
        } else {
            // Request body for adding: the content type "vod" and the item id.
            JsonObject data = new JsonObject();
            try {
                data.addProperty("type", "vod");
                data.addProperty("contentId", mVod.getId());
            } catch (JsonIOException e1) {
                e1.printStackTrace();
            }


            new FirebaseAnalyticsBundleBuilder()
                    .sendSegmentContentAddedToWishlist(mVod.getId(), fromLayout,fromCategory,
                            VodUitls.findSerieNameInfo(mVod.getSerieNames()).getName(),
                            mVod.getSeriesId(), seasonName, null,
                            VodUitls.findVideoOnDemandInfoEnglish(mVod.getVideoOnDemandInfos()).getTitle(), "vod", true);

            animateWishListImage(getResources().getDrawable(R.drawable.my_list_on));


            mCompositeDisposable.add(
                    AppController.getInstance()
                            .getApiInterface()
                            .addToWishList(SharedPreferencesHelper.getFullAccessToken(), data, mAccountProfileId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> {
                                // Confirms the add locally, then stops the pulse, which leads to
                                // the "on" image being set.
                                mWishList.setSelected(true);
                                mWishListShrinkAnimator.cancel();
                                mWishList.setEnabled(true);
                            }, e -> {
                                // On failure only the icon is re-enabled; the selected flag is
                                // unchanged, so the next tap tries the add again.
                                mWishList.setEnabled(true);
                            }));

        }

    }

    /**
     * The shrink animator repeats forever (shrink and grow), so it stops only through cancel when
     * the request succeeds. A listener is added on every call, so repeated toggles stack several
     * listeners on the same animators.
     */
    private void animateWishListImage(Drawable animImg) {

        // Infinite repeat in REVERSE mode makes the icon shrink and grow back in a loop until it
        // is cancelled.
        mWishListShrinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mWishListShrinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mWishListShrinkAnimator.setDuration(500);
        mWishListShrinkAnimator.setInterpolator(new DecelerateInterpolator());
        mWishListGrowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mWishListGrowAnimator.setDuration(500);
        mWishListShrinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Cancelling can stop the icon at any width, so the grow animator is started to
                // bring it back to full size from zero.
                mWishListGrowAnimator.start();
            }
        });
        mWishListGrowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The new drawable is set when the grow animation ends, so the icon changes only
                // after a successful reply has cancelled the pulse.
                mWishList.setImageDrawable(animImg);
            }
        });

        mWishListShrinkAnimator.start();
    }

    /**
     * Stops the download poll and disposes pending requests so their callbacks do not touch views
     * after detaching. A disposed CompositeDisposable disposes anything added to it later at once,
     * so requests started after this call deliver no results.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
        mCompositeDisposable.dispose();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; the play button and its wrapper lead to the same action.
        switch (view.getId()) {
            case R.id.movieWishList:
                playlistClicked();
                break;
            case R.id.movieUp:
                rateClicked(true);
                break;
            case R.id.movieDown:
                rateClicked(false);
                break;
            case R.id.movieShare:
                shareClicked();
                break;
            case R.id.playButton:
            case R.id.moviePlay:
                playMovie();
                break;
            case R.id.downloadMovie:
                // The download button is selected only when setDownload found a completed
                // download, so a tap then opens the downloads screen instead of starting another
                // download.
                if (view.isSelected()) {
                    getContext().startActivity(new Intent(getContext(), DownloadsActivity.class));
                } else {
                    download();
                }
                break;
            case R.id.downloadProgress:
                // Tapping the progress indicator removes the running download by item id.
                MediaDownload.removeDownload(mVod.getId());
                break;
        }
    }

    /**
     * Starts, refreshes or resumes an offline copy. The button is disabled first so a second tap
     * cannot start a parallel request. A finished download is refreshed and the toolbar redrawn. A
     * running one is refreshed and the progress poll is started. Otherwise a new download starts;
     * the listener swaps the button for the progress bar and starts the poll, or re-enables the
     * button and shows the error.
     */
    private void download() {
        mDownloadBtn.setEnabled(false);

        if (DownloadedMediaUtil.isDownloaded(mVod.getId())) {
            // setDownload re-enables the button in its completed and default branches after the
            // refresh.
            DownloadedMediaUtil.updateDownload(mVod, () -> setDownload());
        } else if (DownloadedMediaUtil.isDownloading(mVod.getId())) {
            DownloadedMediaUtil.updateDownload(mVod, () -> {
                mDownloadBtn.setEnabled(true);
                mDownloadBtn.setVisibility(GONE);
                mDownloadProgress.setVisibility(VISIBLE);
                startProgressWatcher();
            });
        } else {

            MediaDownload.download(AppController.getInstance(), mVod, MediaDownload.getStreamUri(mVod.getId()), new MediaDownload.DownloadListener() {
                @Override
                public void downloadStarted() {
                    mDownloadBtn.setEnabled(true);
                    mDownloadBtn.setVisibility(GONE);
                    mDownloadProgress.setVisibility(VISIBLE);
                    startProgressWatcher();

                    new FirebaseAnalyticsBundleBuilder().sendSegmentContentDownloadStarted(mVod.getId(), fromLayout, fromCategory,
                            VodUitls.findSerieNameInfo(mVod.getSerieNames()).getName(),
                            mVod.getSeriesId(), seasonName, null,
                            VodUitls.findVideoOnDemandInfoEnglish(mVod.getVideoOnDemandInfos()).getTitle(), "vod");
                }

                @Override
                public void downloadError(String msg) {
                    mDownloadBtn.setEnabled(true);

                    // Errors go to the activity snackbar when the view is hosted in a
                    // BaseActivity, otherwise to a Toast.
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).showSnackbarMessage(msg);
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * With access, opens the player with the item, the caller context strings and the preroll ad.
     * Without access, a package-plan item goes to the voucher or subscription flow and any other
     * item to the buy dialog.
     */
    private void playMovie() {
        if (mHasAccess) {

            // If the floating player is running with stored content, a stream-end request is sent
            // first, before a new stream starts.
            if(AppController.isFloatingPlaying){
                if(SharedPreferencesHelper.getFloatingPlayerContent() != null && SharedPreferencesHelper.getFloatingPlayerContentType() != null){
                    RetrofitTasks.sendStreamEndRequest();
                }
            }
            getContext().startActivity(LivePlayerWithAdsActivity.getIntent(getContext(), mVod, fromLayout, fromCategory, prerollAd));
        } else {
            if (mVod.isAvailableAsPackagePlan()) {
                prepareVoucherCode();
            } else {
                showBuyVodDialog(mVod);
            }
        }
    }

    /**
     * Asks the server again whether the user can watch the item, for example after a purchase. The
     * reply must contain "hasAccess". When it also has "content", that object replaces the cached
     * item before access, download, label and progress are redrawn. Failures show a retry message
     * and leave the current state as it is.
     */
    void updateAccess() {
        if (mVod != null) {
            mCompositeDisposable.add(
                    AppController.getInstance()
                            .getApiInterface()
                            .checkAccess(SharedPreferencesHelper.getFullAccessToken(), mVod.getId(), "vod",
                                    SharedPreferencesHelper.getLastLoggedInAccountProfile() != null ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : null)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(jsonObject -> {
                                mHasAccess = jsonObject.get("hasAccess").getAsBoolean();
                                if (jsonObject.has("content")) {
                                    // The replacement item is parsed with a new Gson using the
                                    // default field mapping of VideoOnDemand.
                                    mVod = new Gson().fromJson(jsonObject.get("content"), VideoOnDemand.class);
                                }
                                setMovieHasAccess(mHasAccess);
                                setDownload();
                                setPlayButtonText();

                                if(mVod != null){
                                    setMovieProgress(mVod.getLastWatchedIndex(), mVod.getDuration());
                                }

                            }, e -> {
                                if (getContext() instanceof BaseActivity) {
                                    ((BaseActivity) getContext()).showSnackbarMessage(R.string.server_error_try_again);
                                } else {
                                    Toast.makeText(getContext(), R.string.server_error_try_again, Toast.LENGTH_SHORT).show();
                                }
                            }));
        }
    }

    /**
     * Updates the download control only when the user has access, the reseller and the item both
     * allow downloads and the item is published; otherwise the control is left in its current
     * state. It is called from showView, after access checks and by the progress poll.
     */
    private void setDownload() {
        if (mHasAccess &&
                mFullReseller != null &&
                mFullReseller.isHasDownloadOption() &&
                mVod != null &&
                mVod.isHasDownloadOption() && mVod.isVodPublished()) {


            UserDTO userDTO= UserDatabaseProvider.provideUserDataSource().getUser();
            Download download = DownloadedMediaUtil.getDownload(mVod.getId());

            // A download stored on the device counts only when DownloadedMediaUtil links it to the
            // current user and reseller; otherwise the state stays -1 and the default branch shows
            // a fresh download button.
            boolean isDownloadLinkedWithUser = DownloadedMediaUtil.getIsDownloadLinkedWithUser(download, userDTO, mFullReseller);

            int downloadState = -1;

            if (download != null && isDownloadLinkedWithUser) {
                downloadState = download.state;
            }

            // Uses ExoPlayer download state constants: active states show the progress bar, a
            // completed one shows the selected button, and stopped or failed ones are deleted
            // before falling through to the default reset.
            switch (downloadState) {
                case Download.STATE_QUEUED:
                case Download.STATE_DOWNLOADING:
                case Download.STATE_RESTARTING:
                    // Starting the poll here keeps progress updating when the screen opens on a
                    // download already in progress.
                    startProgressWatcher();
                    mDownloadBtn.setVisibility(GONE);
                    mDownloadProgress.setVisibility(VISIBLE);
                    // The percentage from ExoPlayer is rounded to a whole number, so the progress
                    // bar is assumed to run from 0 to 100.
                    mDownloadProgress.setProgress(Math.round(download.getPercentDownloaded()));
                    break;
                case Download.STATE_COMPLETED:
                    mDownloadProgress.setVisibility(GONE);
                    mDownloadBtn.setSelected(true);
                    mDownloadBtn.setVisibility(VISIBLE);
                    mDownloadBtn.setEnabled(true);

                    // The completed event is sent each time this branch runs, including on every
                    // later showView for a finished download.
                    new FirebaseAnalyticsBundleBuilder().sendSegmentContentDownloadCompleted(mVod.getId(), fromLayout, fromCategory,
                            VodUitls.findSerieNameInfo(mVod.getSerieNames()).getName(),
                            mVod.getSeriesId(), seasonName, null,
                            VodUitls.findVideoOnDemandInfoEnglish(mVod.getVideoOnDemandInfos()).getTitle(), "vod");

                    mHandler.removeCallbacksAndMessages(null);
                    break;
                case Download.STATE_STOPPED:
                case Download.STATE_FAILED:
                    // No break: after deleting the stopped or failed item, control continues into
                    // the default branch to show a fresh download button.
                    MediaDownload.deleteItem(mVod.getId());
                default:
                    mDownloadBtn.setVisibility(VISIBLE);
                    mDownloadProgress.setVisibility(GONE);
                    mDownloadBtn.setSelected(false);
                    mDownloadBtn.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * A start date of 0 counts as always published; otherwise the item is published once its start
     * time in epoch milliseconds is not later than now.
     */
    public boolean isVodPublished(){
        return mVod.getPublishStartDate() == 0 || mVod.getPublishStartDate() <= Calendar.getInstance().getTime().getTime();
    }
    
    /**
     * Schedules setDownload every 3000 ms. Removing earlier callbacks first keeps at most one
     * pending poll, even when setDownload itself calls this method. The runnable posts the next
     * run after each refresh, so the poll goes on until the handler is cleared, which
     * onDetachedFromWindow does.
     */
    private void startProgressWatcher() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> {
            setDownload();
            startProgressWatcher();
        }, 3000);
    }

    /**
     * Needs the reseller, the "shop" app setting and the basic reseller record; if any is missing,
     * it returns without showing anything. Resellers with a login intro open the shop activity;
     * others get the subscription dialog.
     */
    private void prepareVoucherCode() {
        AppSetting appSetting = AppDatabaseProvider.provideAppSettingsDataSource().getAppSetting("shop");
        BasicResellerDTO basicResellerDTO = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        if (mFullReseller == null || appSetting == null || basicResellerDTO == null) {
            return;
        }

        if (basicResellerDTO.isHasLoginIntro()) {
            mContext.startActivity(ShopActivity.createIntent(getContext(), true));
        } else {
            new SubscriptionDialog().show(mFragmentManager, SubscriptionDialog.class.getSimpleName());
        }
    }

    private void shareClicked() {
    }

    /**
     * Wraps the item in a FeaturedContentDTO for the buy dialog, shown on the fragment manager
     * passed to showView.
     */
    private void showBuyVodDialog(VideoOnDemand vod) {
        BuyVodDialogFragment.newInstance(new FeaturedContentDTO(vod)).show(mFragmentManager, BuyVodDialogFragment.class.getSimpleName());
    }

    /**
     * Renders the chosen description as HTML with line breaks kept, then applies the three-line
     * collapse with lower-cased "...more" and "...less" labels. The collapse runs even when the
     * description is empty, which leaves a short text untouched on first draw.
     */
    private void setDescription(VideoOnDemand vod) {
        if(vod.getVideoOnDemandInfos() != null) {
            String desc = VodUitls.findVideoOnDemandInfo(vod.getVideoOnDemandInfos()).getDescription();
            if (!TextUtils.isEmpty(desc)) {
                mDescView.setText(Html.fromHtml(desc.replaceAll("(\r\n|\n)", "<br />")));
            }
            makeTextViewResizable(mDescView, 3, "..." +  getResources().getString(R.string.more).toLowerCase(), "..." + getResources().getString(R.string.less).toLowerCase(), true);
        }
    }

    /**
     * Resets each info line to its localised label followed by " : " and hides it, then appends
     * values. A line whose text still ends with ": " received no values, so that ending serves as
     * the empty check that decides visibility.
     */
    private void setInfo(VideoOnDemand vod) {
        movieInfoAudioView.setTextColor(Color.parseColor("#a8a8a8"));
        movieInfoAudioView.setText(String.format("%s : ", getResources().getString(R.string.audio)));
        movieInfoAudioView.setVisibility(GONE);

        movieInfoSubtitlesView.setTextColor(Color.parseColor("#a8a8a8"));
        movieInfoSubtitlesView.setText(String.format("%s : ", getResources().getString(R.string.subtitles)));
        movieInfoSubtitlesView.setVisibility(GONE);

        movieInfoDirectorView.setTextColor(Color.parseColor("#a8a8a8"));
        movieInfoDirectorView.setText(String.format("%s : ", getResources().getString(R.string.director)));
        movieInfoDirectorView.setVisibility(GONE);

        movieInfoStarringView.setTextColor(Color.parseColor("#a8a8a8"));
        movieInfoStarringView.setText(String.format("%s : ", getResources().getString(R.string.starring)));
        movieInfoStarringView.setVisibility(GONE);

        movieInfoGenreView.setTextColor(Color.parseColor("#a8a8a8"));
        movieInfoGenreView.setText(String.format("%s : ", getResources().getString(R.string.genre)));
        movieInfoGenreView.setVisibility(GONE);

        long year = vod.getYear();
        if (year != 0) {
            // Builds the line step by step, for example year 2019, rating "PG" and a duration give
            // "2019 | PG | " followed by the converted duration.
            movieYearRatingDurationView.setText(year + " | ");
        }

        String rating = vod.getContentRating();
        if (!TextUtils.isEmpty(rating)) {
            movieYearRatingDurationView.setText(movieYearRatingDurationView.getText() + rating + " | ");
        }

        int duration = vod.getDuration();
        if (duration != 0) {
            // The duration is multiplied by 1000 before conversion; the int product overflows only
            // for values above about 2.1 million.
            String convertDuration = Helper.convertTimeForMovie((vod.getDuration())*1000);
            movieYearRatingDurationView.setText(movieYearRatingDurationView.getText() + convertDuration);
        }

        movieYearRatingDurationView.setGravity(Gravity.START);

        if(vod.getCategories() != null) {
            for (Category category : vod.getCategories()) {
                if (category.getCategoryInfos() != null && category.getCategoryInfos().size() > 0) {
                    // The first genre follows the label directly; later ones are prefixed with ",
                    // ", giving for example "Genre : Drama, Comedy".
                    movieInfoGenreView.append(movieInfoGenreView.getText().toString().endsWith(": ") ? category.getCategoryInfo().getName() : String.format(", %s", category.getCategoryInfo().getName()));
                }
            }
            // Genre visibility is decided only when the category list is not null; with a null
            // list the line stays hidden from the reset above.
            movieInfoGenreView.setVisibility(movieInfoGenreView.getText().toString().endsWith(": ") ? GONE : VISIBLE);
        }

        if(vod.getNames() != null) {
            for (Name name : vod.getNames()) {
                // Names with an empty full name or no role are skipped; roles other than the four
                // handled below are ignored.
                if(!name.getFullName().isEmpty() && name.getRole() != null){
                    if(name.getRole().equals("cast")){
                        movieInfoStarringView.append(movieInfoStarringView.getText().toString().endsWith(": ") ? name.getFullName() : String.format(", %s", name.getFullName()));
                    }else if(name.getRole().equals("director")){
                        movieInfoDirectorView.append(movieInfoDirectorView.getText().toString().endsWith(": ") ? name.getFullName() : String.format(", %s", name.getFullName()));
                    } else if(name.getRole().equals("audio")){
                        // Audio and subtitle names are passed through translateAudioSubtitles so
                        // known language names appear in the app language.
                        movieInfoAudioView.append(movieInfoAudioView.getText().toString().endsWith(": ") ? translateAudioSubtitles(name.getFullName()) : String.format(", %s", translateAudioSubtitles(name.getFullName())));
                    } else if(name.getRole().equals("subtitles")){
                        movieInfoSubtitlesView.append(movieInfoSubtitlesView.getText().toString().endsWith(": ") ? translateAudioSubtitles(name.getFullName()) : String.format(", %s", translateAudioSubtitles(name.getFullName())));
                    }
                }
            }


            // Subtitles with no entries show "N/A", so that line is visible whenever the name list
            // exists, while audio, cast and director lines are hidden when empty.
            if(movieInfoSubtitlesView.getText().toString().endsWith(": ")){
                movieInfoSubtitlesView.append("N/A");
            }
            movieInfoAudioView.setVisibility(movieInfoAudioView.getText().toString().endsWith(": ") ? GONE : VISIBLE);
            movieInfoSubtitlesView.setVisibility(movieInfoSubtitlesView.getText().toString().endsWith(": ") ? GONE : VISIBLE);
            movieInfoStarringView.setVisibility(movieInfoStarringView.getText().toString().endsWith(": ") ? GONE : VISIBLE);
            movieInfoDirectorView.setVisibility(movieInfoDirectorView.getText().toString().endsWith(": ") ? GONE : VISIBLE);
        }
        movieInfoGenreView.setGravity(Gravity.START);
    }

    /**
     * Maps eleven English language names, compared after trimming, to localised strings; any other
     * name is returned unchanged, with its original whitespace.
     */
    private String translateAudioSubtitles(String name) {
        switch (name.trim()){
            case "English":
                name = getResources().getString(R.string.english);
                break;
            case "Spanish":
                name = getResources().getString(R.string.spanish);
                break;
            case "Italian":
                name = getResources().getString(R.string.italian);
                break;
            case "German":
                name = getResources().getString(R.string.german);
                break;
            case "French":
                name = getResources().getString(R.string.french);
                break;
            case "Portuguese":
                name = getResources().getString(R.string.portuguese);
                break;
            case "Danish":
                name = getResources().getString(R.string.danish);
                break;
            case "Dutch":
                name = getResources().getString(R.string.dutch);
                break;
            case "Norwegian":
                name = getResources().getString(R.string.norwegian);
                break;
            case "Swedish":
                name = getResources().getString(R.string.swedish);
                break;
            case "Welsh":
                name = getResources().getString(R.string.welsh);
                break;
        }
        return name;
    }

    /**
     * Clickable span for the more/less labels. It draws in a fixed colour, with an underline only
     * when asked. Its own click does nothing, so callers override onClick.
     */
    @SuppressLint("NewApi")
    public static class MySpannable extends ClickableSpan {

        private boolean isUnderline = true;

        public MySpannable(boolean isUnderline) {
            this.isUnderline = isUnderline;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The constructor value decides underlining; the span clicks above pass false, so the
            // labels appear without an underline.
            ds.setUnderlineText(isUnderline);
            ds.setColor(Color.parseColor("#eda128"));
        }

        @Override
        public void onClick(View widget) {

        }
    }
}
