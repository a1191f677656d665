/*
 * Shows the details of one video on demand and lets the user play, rent or subscribe to it, or
 * share it. onCreate reads the vod from the arguments. onCreateView inflates the layout once,
 * binds the views in init, and then fills the screen and requests related content when the vod has
 * info. onResume and onConfigurationChanged call checkAccessAndSetListeners, whose server answer
 * sets the main button's text and click action to play or to purchase. Both network subscriptions
 * go into one CompositeDisposable, which onDestroy disposes so that late results are dropped.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BuyActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.recycler.VodsAdapter;
import com.garrilin.streannott.analytics.FacebookAnalytics;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.elements.AspectRatioVideoView;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

import org.solovyev.android.views.llm.LinearLayoutManager;

/**
 * Detail screen for one video on demand. Each instance keeps its own vod, from its arguments, and
 * its own similar list.
 */
public class VodDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag used by the error and debug logs below.
     */
    private static final String TAG = VodDetailsFragment.class.getSimpleName();
    /**
     * Key under which both newInstance methods store the vod and onCreate reads it back.
     */
    private static final String ARG_VOD = "vod";
    /**
     * Set in onCreate from the arguments. If no arguments were given it stays null: onCreateView
     * then shows nothing, and onResume and onClick do nothing.
     */
    private VideoOnDemand selectedVod;


    /**
     * Kept across view recreations. onCreateView inflates only while this is null, so later calls
     * reuse and rebind the same view.
     */
    private View rootView;

    /**
     * Either passed in through the two-argument newInstance or replaced by a non-empty
     * related-content response. It is handed to VodsAdapter next to the deduplicated list.
     */
    private List<VideoOnDemand> similarVods;

    private View main_menu_fragment;
    private BackHandledFragment selectedFragment;

    private LinearLayout vod_details_details_wrapper;
    private Button vod_buy_btn;
    private RecyclerView vod_details_similar_recycler_view;
    private ImageView vod_details_player_image;
    private ImageView vod_details_player_play_image;
    private TextView vod_details_title;
    private TextView vod_description;
    private AspectRatioVideoView vod_details_player_video_view;
    private ImageView vod_imdb_rating_image;
    private TextView vod_imdb_rating;

    private TextView vod_content_rating;
    private ImageView vod_share_button;

    private Thread similarThread;
    /**
     * Read from preferences in onCreateView and onConfigurationChanged. When its description color
     * is set, it overrides the reseller and theme colors.
     */
    private TabLayoutContent applicationLayout;
    /**
     * Loaded in init. Supplies button colors, the purchase currency and the share links, and
     * onResume skips the access check while it is null.
     */
    private ResellerDTO resellerDTO;
    /**
     * Written as a side effect inside the access-check condition, and only when a response object
     * arrived.
     */
    private boolean hasAccessToPlay = false;
    /**
     * Holds the related-content and access-check subscriptions until onDestroy disposes them.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public VodDetailsFragment() {
        // Required empty public constructor

    }

    public static VodDetailsFragment newInstance(VideoOnDemand vod) {
        Logger.log("VodDetailsFragment newInstance 1");
        VodDetailsFragment fragment = new VodDetailsFragment();
        // The vod goes in the fragment's arguments, so a recreated fragment shows it again.
        Bundle args = new Bundle();
        // putSerializable takes a Serializable, so VideoOnDemand must implement it for this to
        // compile.
        args.putSerializable(ARG_VOD, vod);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like newInstance(vod), and the new fragment also keeps the given similar list.
     */
    public static VodDetailsFragment newInstance(VideoOnDemand vod, List<VideoOnDemand> similarVods) {
        Logger.log("VodDetailsFragment newInstance 2");
        VodDetailsFragment fragment = new VodDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VOD, vod);
        fragment.setArguments(args);
        // This list is a plain field, not an argument, so a fragment rebuilt from its arguments
        // alone will not have it. populateSimilar also overwrites it when a non-empty response
        // arrives.
        fragment.similarVods = similarVods;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the empty constructor is used directly.
        if (getArguments() != null) {
            selectedVod = (VideoOnDemand) getArguments().getSerializable(ARG_VOD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("VodDetailsFragment onCreateView: " + selectedVod);
        // Must be read before init, because init colors the views from it.
        applicationLayout = SharedPreferencesHelper.getTabLayoutContent();
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_vod_details, container, false);

        // Runs on every onCreateView, even when rootView was reused, so view fields and listeners
        // are rebound each time.
        init(rootView);

        if (selectedVod != null) {
            // The main image is preferred over the poster, and a value is loaded only if it
            // contains "http". For example, an image without "http" plus a poster with it loads
            // the poster; if neither has it, the image view is hidden.
            if (selectedVod.getImage() != null && selectedVod.getImage().contains("http")) {
                vod_details_player_image.setVisibility(View.VISIBLE);
                if (selectedVod.getImage() != null && !selectedVod.getImage().trim().equals("")) {
                    Picasso.get().load(selectedVod.getImage()).into(vod_details_player_image);
                }
            } else if (selectedVod.getPosterImage() != null && selectedVod.getPosterImage().contains("http")) {
                vod_details_player_image.setVisibility(View.VISIBLE);
                if (selectedVod.getPosterImage() != null && !selectedVod.getPosterImage().trim().equals("")) {
                    Picasso.get().load(selectedVod.getPosterImage()).into(vod_details_player_image);
                }
            } else {
                vod_details_player_image.setVisibility(View.GONE);
            }

            // Only the play overlay is hidden. Tapping the image still reaches onClick and starts
            // the player.
            if (!selectedVod.getHasTrailer()) {
                vod_details_player_play_image.setVisibility(View.GONE);
            }

            /*
             * Firebase Event (Item viewed)
             */

            if (selectedVod != null && selectedVod.getVideoOnDemandInfo() != null) {
                // The "VOD" view event is sent only when the vod has info, since the title comes
                // from it.
                new FirebaseAnalyticsBundleBuilder()
                        .appendUserId(SharedPreferencesHelper.getUserId())
                        .appendVodId(selectedVod.getId())
                        .appendVodName(selectedVod.getVideoOnDemandInfo().getTitle())
                        .buildAndSend("VOD");

                // Both run only with info present. Otherwise the texts keep their layout defaults
                // and the share button gets no listener.
                populateScreen();
                populateSimilar();
            }
        }

        return rootView;
    }

    /**
     * Will initialize all components and listeners
     *
     * @param rootView
     */
    private void init(View rootView) {
        resellerDTO = SharedPreferencesHelper.getFullReseller();
        vod_details_details_wrapper = rootView.findViewById(R.id.vod_details_details_wrapper);
        vod_buy_btn = (Button) rootView.findViewById(R.id.vod_buy_btn);

        // The default theme color, resolved from its resource.
        int color = ContextCompat.getColor(getContext(), this.getResources().getIdentifier("default_theme_color", "color", getContext().getPackageName()));
        // Color precedence is the layout description color, then the reseller button colors, then
        // the theme color. In this branch the wrapper takes the color, the button background takes
        // its contrast, and the text takes the color itself. Any parse exception is swallowed,
        // possibly after the wrapper has already been colored.
        if (applicationLayout != null && applicationLayout.getMoviesDescriptionColor() != null) {
            try {
                vod_details_details_wrapper.setBackgroundColor(Color.parseColor(applicationLayout.getMoviesDescriptionColor()));
                vod_buy_btn.setBackgroundColor(TextUtils.getContrastColor(Color.parseColor(applicationLayout.getMoviesDescriptionColor())));
                vod_buy_btn.setTextColor(Color.parseColor(applicationLayout.getMoviesDescriptionColor()));
            } catch (Exception e) {

            }
        } else if (resellerDTO != null && !android.text.TextUtils.isEmpty(resellerDTO.getAppButtonsColor()) && !android.text.TextUtils.isEmpty(resellerDTO.getAppButtonsTextColor())) {
            vod_buy_btn.setTextColor(Color.parseColor(resellerDTO.getAppButtonsTextColor()));
            vod_buy_btn.setBackgroundColor(Color.parseColor(resellerDTO.getAppButtonsColor()));
        } else {
            // Fallback: the button background is the theme color and the text is its contrast
            // color.
            vod_buy_btn.setTextColor(TextUtils.getContrastColor(color));
            vod_buy_btn.setBackgroundColor(color);
        }

        // Padding is set in raw pixels, not dp.
        vod_buy_btn.setPadding(10, 10, 10, 10);
        vod_details_similar_recycler_view = (RecyclerView) rootView.findViewById(R.id.vod_details_similar_recycler_view);
        // Horizontal and not reversed, so similar items scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        vod_details_similar_recycler_view.setHasFixedSize(true);
        vod_details_similar_recycler_view.setLayoutManager(layoutManager);

        // Any exception while parsing the related-content color is ignored, and the list keeps its
        // layout background.
        if (applicationLayout != null && applicationLayout.getMoviesDescriptionColor() != null) {
            try {
                vod_details_similar_recycler_view.setBackgroundColor(Color.parseColor(applicationLayout.getMoviesRelatedContentColor()));
            } catch (Exception e) {

            }
        }

        vod_details_title = (TextView) rootView.findViewById(R.id.vod_details_title);
        vod_description = (TextView) rootView.findViewById(R.id.vod_description);
        // Lets a long description scroll inside its own TextView.
        vod_description.setMovementMethod(new ScrollingMovementMethod());
        vod_imdb_rating_image = (ImageView) rootView.findViewById(R.id.vod_imdb_rating_image);
        vod_imdb_rating = (TextView) rootView.findViewById(R.id.vod_imdb_rating);
        vod_details_player_video_view = (AspectRatioVideoView) rootView.findViewById(R.id.vod_details_player_video_view);
        vod_details_player_image = (ImageView) rootView.findViewById(R.id.vod_details_player_image);
        vod_details_player_play_image = (ImageView) rootView.findViewById(R.id.vod_details_player_play_image);
        vod_content_rating = (TextView) rootView.findViewById(R.id.vod_content_rating);
        vod_share_button = (ImageView) rootView.findViewById(R.id.vod_share_button);


        // The buy button takes initial focus when the view is bound.
        vod_buy_btn.requestFocus();

        // All three player views share onClick, which opens the player for the selected vod.
        vod_details_player_video_view.setOnClickListener(this);
        vod_details_player_image.setOnClickListener(this);
        vod_details_player_play_image.setOnClickListener(this);
    }

    /***
     * This will populate all screen components
     * Will show selected vod data
     */
    private void populateScreen() {
        if (selectedVod.getVideoOnDemandInfo() != null) {
            vod_details_title.setText(selectedVod.getVideoOnDemandInfo().getTitle());
            vod_description.setText(selectedVod.getVideoOnDemandInfo().getDescription());
            Logger.log("populateScreen getImdbRating " + selectedVod.getImdbRating());
            // The rating is shown only when it is non-null, not "0" and not empty. For example,
            // "7.5" makes both views visible, while "0" leaves them at their layout visibility.
            if (selectedVod.getImdbRating() != null && !selectedVod.getImdbRating().equals("0") && !selectedVod.getImdbRating().equals("")) {
                vod_imdb_rating_image.setVisibility(View.VISIBLE);
                vod_imdb_rating.setVisibility(View.VISIBLE);
                vod_imdb_rating.setText(selectedVod.getImdbRating());
            }
            // With no content rating, the view keeps whatever text it already has.
            if (selectedVod.getContentRating() != null) {
                vod_content_rating.setText(selectedVod.getContentRating());
            }
        }

        // The share button gets a listener only through this method, so sharing works only once
        // populateScreen has run.
        setShareVodListener();
    }

    /**
     * Action will take under Rent button
     * Opens the purchase screen for the movie, or the shop if it is offered as a package plan
     */

    private void setBuyMovieListener() {
        // setOnClickListener replaces the previous listener, so this undoes any earlier watch
        // listener on the same button.
        vod_buy_btn.setOnClickListener(v -> {
            // Vods not sold as a package plan, and that have info, go to the one-time purchase
            // screen; all others open the shop.
            if (!selectedVod.isAvailableAsPackagePlan() && selectedVod.getVideoOnDemandInfo() != null) {
                try {
                    // The price is cast to int for the analytics event, and a failure is only
                    // logged so the purchase still starts.
                    FacebookAnalytics.logInitiateCheckoutEvent("vod", selectedVod.getId(), (int) selectedVod.getPrice());
                } catch (Exception e) {
                    Log.e("FacebookAnalytics", "logInitiateCheckoutEvent: ", e);
                }

                // resellerDTO is non-null on this path, because both callers of
                // checkAccessAndSetListeners return early when it is null. The price goes through
                // Helper.convertPrice, and the purchase type is "onetime".
                startActivity(BuyActivity.createIntent(getActivity(), "vod", selectedVod.getId(), selectedVod.getVideoOnDemandInfo().getTitle(), String.valueOf(Helper.convertPrice(Long.valueOf(selectedVod.getPrice()))), SharedPreferencesHelper.getAccessToken(), resellerDTO.getCurrency(), selectedVod.getGoogleInAppProductId(), "onetime"));
            } else {
                startActivity(new Intent(getActivity(), ShopActivity.class));
            }
        });
    }


    private void setShareVodListener() {
        vod_share_button.setOnClickListener(v -> {
            if (selectedVod != null) {
                // The suffix is built only when the reseller has no share message of its own, and
                // it is appended to the default text below.
                String messageForInapp = "";

                if (resellerDTO != null
                    && (resellerDTO.getShareMessage() == null || resellerDTO.getShareMessage().equals(""))) {

                    // A web URL adds " - " plus the URL right after the default text.
                    if (resellerDTO.getWebURL() != null && !resellerDTO.getWebURL().equals("")) {
                        messageForInapp = " - " + resellerDTO.getWebURL();
                    }

                    // The "get app on" block is added only when at least one store link is
                    // non-empty; each present link then gets its own line.
                    if ((resellerDTO.getPlayStoreLink() == null || resellerDTO.getPlayStoreLink().isEmpty()) &&
                            (resellerDTO.getAppStoreLink() == null || resellerDTO.getAppStoreLink().isEmpty())) {
                    } else {
                        messageForInapp += "\n\n";
                        messageForInapp += getString(R.string.get_app_on) + "\n";
                        if (resellerDTO.getPlayStoreLink() != null && !resellerDTO.getPlayStoreLink().isEmpty()) {
                            messageForInapp += getString(R.string.playstore) + " " + resellerDTO.getPlayStoreLink() + "\n";
                        }
                        if (resellerDTO.getAppStoreLink() != null && !resellerDTO.getAppStoreLink().isEmpty()) {
                            messageForInapp += (getString(R.string.appstore) + " " + resellerDTO.getAppStoreLink());
                        }
                    }
                }

                try {
                    if (selectedVod.getVideoOnDemandInfo() != null) {

                        // The share event is sent before the chooser opens, so it counts attempts,
                        // whether or not the user completes the share.
                        new FirebaseAnalyticsBundleBuilder()
                                .appendUserId(SharedPreferencesHelper.getUserId())
                                .appendContentType("VOD")
                                .appendContentID(selectedVod.getId())
                                .appendContentName(selectedVod.getVideoOnDemandInfo().getTitle())
                                .buildAndSend("ShareContent");

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The default text reads watch, title, on, app name, followed by any
                        // reseller suffix built above.
                        String vodToShare = getString(R.string.watch) + " " + selectedVod.getVideoOnDemandInfo().getTitle() + " " + getString(R.string.on) + " " + getString(R.string.app_name) + messageForInapp;

                        boolean languageAlreadyAdded = false;

                        // A reseller share message template replaces the default text
                        if (resellerDTO != null && !android.text.TextUtils.isEmpty(resellerDTO.getShareMessage())) {
                            vodToShare = resellerDTO.getShareMessage();
                            // Each placeholder is replaced at all its occurrences. For example,
                            // "[contentName] id [contentId]" for title "Up" and id "42" becomes
                            // "Up id 42".
                            if (vodToShare.contains("[contentName]")) {
                                vodToShare = vodToShare.replace("[contentName]", selectedVod.getVideoOnDemandInfo().getTitle());
                            }

                            if (vodToShare.contains("[contentId]")) {
                                vodToShare = vodToShare.replace("[contentId]", selectedVod.getId());
                            }

                            // Marks that the template already carries the language, so no query
                            // parameter is appended below.
                            if (vodToShare.contains("[languageCode]")) {
                                languageAlreadyAdded = true;
                                vodToShare = vodToShare.replace("[languageCode]", SharedPreferencesHelper.getSelectedLanguage().toLowerCase());
                            }

                        }

                        // Otherwise the language is appended as a query parameter, to the default
                        // text as well. For example, selected language "EN" appends
                        // "&languageCode=en".
                        if (!languageAlreadyAdded) {
                            vodToShare += "&languageCode=" + SharedPreferencesHelper.getSelectedLanguage().toLowerCase();
                        }


                        shareIntent.setType("text/plain");
                        // The title is sent as the subject, and the built message as the body.
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, selectedVod.getVideoOnDemandInfo().getTitle());
                        shareIntent.putExtra(Intent.EXTRA_TEXT, vodToShare);

                        // The chooser lets the user pick the target app each time.
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                    }
                } catch (Exception e) {
                    // Any failure while building or starting the share is only printed, and
                    // nothing is shown to the user.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Action will take under Watch button
     * Starts the player for the selected vod
     */
    private void setWatchMovieListener() {
        // This replaces the buy listener. Unlike onClick, it does not check the activity or the
        // vod first.
        vod_buy_btn.setOnClickListener(v -> {
            getActivity().startActivity(LivePlayerWithAdsActivity.getIntent(getActivity(), selectedVod));
        });
    }

    interface OnTaskComplete {
        void onComplete(List<VideoOnDemand> similarVods);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen language, so the getString calls in the access check resolve in
        // that locale.
        Helper.changeLocale(getContext(), SharedPreferencesHelper.getSelectedLanguage());
        applicationLayout = SharedPreferencesHelper.getTabLayoutContent();
        vod_buy_btn.setPadding(10, 10, 10, 10);
        if (resellerDTO == null || vod_buy_btn == null || selectedVod == null) {
            return;
        }
        int color = ContextCompat.getColor(getContext(), this.getResources().getIdentifier("default_theme_color", "color", getContext().getPackageName()));
        // Unlike init, there is no reseller branch here. Without a description color, the
        // background becomes the theme color's contrast and the text becomes the theme color.
        if (applicationLayout != null && applicationLayout.getMoviesDescriptionColor() != null) {
            try {
                vod_details_details_wrapper.setBackgroundColor(Color.parseColor(applicationLayout.getMoviesDescriptionColor()));

                vod_buy_btn.setBackgroundColor(TextUtils.getContrastColor(Color.parseColor(applicationLayout.getMoviesDescriptionColor())));
                vod_buy_btn.setTextColor(Color.parseColor(applicationLayout.getMoviesDescriptionColor()));
            } catch (Exception e) {

            }
        } else {
            vod_buy_btn.setBackgroundColor(TextUtils.getContrastColor(color));
            vod_buy_btn.setTextColor(color);
        }
        // Asks the server again, which resets the button text and listener for the current state.
        checkAccessAndSetListeners();
    }

    private void populateSimilar() {
        // The request runs on the IO scheduler, and its result is handled on the main thread,
        // where the views can be touched.
        mCompositeDisposable.add(AppController.getInstance().getApiInterface().getRelatedContent(SharedPreferencesHelper.getFullAccessToken(), selectedVod.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {

                    // On a null or empty response, no adapter is set and similarVods is left
                    // unchanged.
                    if (list != null && !list.isEmpty()) {
                        // Builds a copy without duplicates, keeping first occurrences by equals.
                        // For example, [A, B, A] gives [A, B]. The selected vod is then removed so
                        // it is not listed as similar to itself.
                        List<VideoOnDemand> realList = new LinkedList<>();
                        for (int i = 0; i < list.size(); i++) {
                            if (!realList.contains(list.get(i))) {
                                realList.add(list.get(i));
                            }
                        }
                        realList.remove(selectedVod);
                        // From here similarVods and list are the same object, so each remove and
                        // add below changes both.
                        similarVods = list;
                        list.remove(selectedVod);
                        similarVods.add(selectedVod);
                        list.add(selectedVod);


                        // The adapter shows the deduplicated list and also gets the full list,
                        // under the "movies" category.
                        VodsAdapter vodsAdapter = new VodsAdapter(getContext(), realList, "movies", similarVods);

                        vod_details_similar_recycler_view.setAdapter(vodsAdapter);
                    }
                }, e -> Log.e(TAG, "populateSimilar: ", e)));
    }

    @Override
    public void onDestroy() {
        // The thread is interrupted and cleared before the disposables are released.
        if (similarThread != null) {
            similarThread.interrupt();
            similarThread = null;
        }

        // After dispose, pending requests no longer deliver results, and anything added later is
        // disposed at once.
        mCompositeDisposable.dispose();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Guards against a detached fragment or a missing vod before starting the player.
        if (selectedVod != null && getActivity() != null) {
            getActivity().startActivity(LivePlayerWithAdsActivity.getIntent(getActivity(), selectedVod));
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from the buy or shop screen checks access again and
        // can switch the button to play.
        if (resellerDTO != null && vod_buy_btn != null && selectedVod != null) {
            checkAccessAndSetListeners();
        }
        super.onResume();
    }

    private void checkAccessAndSetListeners() {
        Log.d(TAG, "checkAccess: ");
        // Sends the token, vod id, type "vod", and the last profile's id, or null when no profile
        // is stored.
        mCompositeDisposable.add(AppController.getInstance().getApiInterface().checkAccess(SharedPreferencesHelper.getFullAccessToken(), selectedVod.getId(), "vod",
                SharedPreferencesHelper.getLastLoggedInAccountProfile() != null ? SharedPreferencesHelper.getLastLoggedInAccountProfile().getId() : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> {
                    // With access, the button plays the vod. Without it, a package plan shows
                    // subscribe and anything else shows rent, both using the buy listener.
                    if (jsonObject != null && (hasAccessToPlay = jsonObject.get("hasAccess").getAsBoolean())) {
                        vod_buy_btn.setText(getString(R.string.play_movie));
                        setWatchMovieListener();
                        return;
                    } else {
                        setBuyMovieListener();
                        if (selectedVod.isAvailableAsPackagePlan()) {
                            vod_buy_btn.setText(getString(R.string.subscribe));
                        } else {
                            vod_buy_btn.setText(getString(R.string.rent));
                        }
                    }
                }, e -> Toast.makeText(getContext(), R.string.server_error_try_again, Toast.LENGTH_SHORT).show()));
    }
}
