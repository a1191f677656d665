/*
 * Hosts the main tabbed layout screen and, nested inside it, a movie detail instance of the same
 * class. The newInstance factories serialize arguments with Gson, onCreate decodes them once and
 * clears them, and onCreateView calls init, which wires views, tabs, the drawer menu, colors and
 * carousels from the TabLayoutContent. Selecting a tab drives toolbar and carousel visibility,
 * orientation, swipe-to-refresh and the shop button, and a Timer advances the featured carousels
 * on the main thread. The static mMovie is shared by every instance: while it is non-null, layout
 * choices take the movie path. loadMovie adds a child instance, fetches the movie's tab layout
 * from the API and passes it to that child's reload, and closeMovie undoes this.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.gigamole.infinitecycleviewpager.VerticalInfiniteCycleViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.adapter.NavExpandableAdapter;
import com.garrilin.streannott.application_layout.adapter.carousel.CarouselAdapter;
import com.garrilin.streannott.application_layout.adapter.carousel.CarouselInfoAdapter;
import com.garrilin.streannott.application_layout.tab_layout.AppLayoutTabLayout;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.elements.NonSwipeViewPager;
import com.garrilin.streannott.interfaces.OnFragmentLoadedListener;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.thumbview.ShopThumbView;
import com.garrilin.streannott.util.CategoryUtil;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host context must implement OnItemClickListener and OnFragmentLoadedListener, because
 * onAttach casts it to both.
 */
public class AppLayoutFragment extends Fragment {
    private static final String TAG = "AppLayoutFragment";
    /**
     * Bundle keys: param1 holds the Gson JSON of the TabLayoutContent and param2 the JSON of the
     * featured content to open.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so a movie set by one instance is seen by all of them. While it is non-null, init
     * picks the bottom tab strip, setToolbar shows the movie toolbar and canShowToolbar returns
     * true.
     */
    public static VideoOnDemand mMovie;
    /**
     * Text of the last selected tab, written in onTabSelected and returned by getLayoutName; being
     * static, it is shared by all instances.
     */
    public static String selectedTabName = "";
    private OnFragmentLoadedListener mOnFragmentLoadedListener;
    private OnItemClickListener mOnItemClickListener;
    private NonSwipeViewPager mViewPager;
    /**
     * Child instance that loadMovie places in mAppLayoutContainer to show a movie; closeMovie
     * removes it and sets this back to null.
     */
    private AppLayoutFragment mMovieFragment;
    private ResellerDTO mResellerDTO;
    private TabLayoutContent mTabLayoutContent;
    private FeaturedContentDTO mVod;
    private HorizontalInfiniteCycleViewPager mCarousel;
    private VerticalInfiniteCycleViewPager mCarousel2;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Milliseconds between automatic carousel steps. setCarousel and setCarousel2 derive it from
     * the reseller's banner time in seconds, so 5 becomes 5000.
     */
    private long switchDuration = SWITCH_DURATION_DEFAULT;
    /**
     * Stays true from a touch on either carousel until ACTION_UP arrives; CarouselTimer skips its
     * ticks while it is true.
     */
    private boolean mCarouselSwiping;
    private TabLayoutToolbar mTabLayoutToolbar;
    private AppLayoutTabLayout mTabLayout;
    private OnSwipeListener mSwipeListener;
    private View mPagerProgress;
    /**
     * A value of -1 means no remembered tab. reload sets it from
     * AppController.lastSelectedTabPosition, and setTabLayoutContent falls back to the pager's
     * current item when it is -1.
     */
    private int lastSelectedTabPosition = -1;
    private Toolbar mAppLayoutToolbar;
    private MovieToolbarView mMovieToolbarView;
    private View mAppLayoutContainer;
    private AppBarLayout mAppBar;
    private Timer mTimer;
    private DrawerLayout mDrawer;
    private NavigationView mNavigationView;
    private NavExpandableAdapter mExpandableAdapter;
    private ExpandableListView mExpandableLv;
    /**
     * One-based counter of drawer groups. addInNavigationView inserts at menuPositionIndex - 1 and
     * then increments it, and setTabLayoutContent resets it to 1 before each rebuild.
     */
    private int menuPositionIndex;
    private FrameLayout mPartToolbarWrapper;
    private TextView mPartToolbarTitle;
    private ImageButton mPartToolbarMenuBtn;
    private boolean openProfileCategory;
    private String mCategoryId;
    /**
     * Counts failed tab loads and is never reset. Failures 1 to 9 retry, and the tenth shows a
     * toast and finishes the activity.
     */
    private int loadTabLayoutExceptionCounter = 0;
    /**
     * Time in ms of the last carousel step. CarouselTimer steps only once switchDuration has
     * passed since then, so a manual D-pad step delays the next automatic one.
     */
    private long mLastChange;
    // Skips the access update on the first resume after onCreate.
    private boolean mFromCreate;
    private ViewGroup mViewPagerWrapper;
    /**
     * Holds the API subscriptions. onDestroy and closeMovie dispose it, and loadMovie replaces it
     * if it is already disposed, because a disposed CompositeDisposable disposes anything added to
     * it at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Passed on to MovieToolbarView.showView; it stays true when the argument is absent.
     */
    private boolean hasAccess = true;
    private String loadMovieFromLayout;
    private String loadMovieFromCategory;
    private InsideAd prerollAd;
    private boolean hasInWishlist = false;

    /**
     * Scroll duration of the horizontal carousel in ms. It is also how long a single step lets
     * auto scroll run before stopAutoScroll is posted.
     */
    private static final int SCROLL_TIME = 600;
    private static final int SCROLL2_TIME = 80;
    /**
     * Used whenever there is no reseller or its banner scroll time is 0.
     */
    private static final long SWITCH_DURATION_DEFAULT = 3500;

    public AppLayoutFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param tabLayoutContent Tab layout content to show.
     * @param vod              Featured content to open, may be null.
     * @param categoryName     Id of the category to open, may be null.
     * @return A new instance of fragment AppLayoutFragment.
     */
    public static AppLayoutFragment newInstance(TabLayoutContent tabLayoutContent, FeaturedContentDTO vod, String categoryName) {
        AppLayoutFragment fragment = new AppLayoutFragment();
        Bundle args = new Bundle();
        // The content travels as JSON and onCreate decodes it. A null vod or categoryName leaves
        // its key out, so onCreate leaves that field null.
        args.putString(ARG_PARAM1, new Gson().toJson(tabLayoutContent));
        if (vod != null) {
            args.putString(ARG_PARAM2, new Gson().toJson(vod));
        }
        if (categoryName != null) {
            args.putString(ARG_PARAM3, categoryName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment that opens a profile category.
     *
     * @param tabLayoutContent      Tab layout content to show.
     * @param categoryName          Id of the category to open, may be null.
     * @param openProfileCategories Not used; the profile category flag is always set.
     * @return A new instance of fragment AppLayoutFragment.
     */
    public static AppLayoutFragment newInstance(TabLayoutContent tabLayoutContent, String categoryName, boolean openProfileCategories) {
        AppLayoutFragment fragment = new AppLayoutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, new Gson().toJson(tabLayoutContent));
        if (categoryName != null) {
            args.putString(ARG_PARAM3, categoryName);
        }
        // onCreate checks only that this key is present, so the flag is always set. It makes
        // setCategory fill the matching profile category instead of opening a VOD.
        args.putBoolean(ARG_PARAM9, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * More keys: param4 holds the movie JSON, param5 the access flag, param7 the album flag,
     * param8 the wishlist flag and param9 the profile-category marker. param10 and param11 hold
     * the layout and category the movie came from, and param12 the preroll ad JSON.
     */
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";
    private static final String ARG_PARAM7 = "param7";
    private static final String ARG_PARAM8 = "param8";
    private static final String ARG_PARAM9 = "param9";
    private static final String ARG_PARAM10 = "param10";
    private static final String ARG_PARAM11 = "param11";
    private static final String ARG_PARAM12 = "param12";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param tabLayoutContent Tab layout content to show.
     * @param movie            Instance of movie to set.
     * @param hasAccess        If user has access to see movie.
     * @return A new instance of fragment AppLayoutFragment.
     */
    public static AppLayoutFragment newInstance(TabLayoutContent tabLayoutContent, VideoOnDemand movie, boolean hasAccess, String loadMovieFromLayout, String loadMovieFromCategory, boolean hasAlbum, boolean hasInWishlist, InsideAd preroll) {
        AppLayoutFragment fragment = new AppLayoutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, new Gson().toJson(tabLayoutContent));
        if (movie != null) {
            args.putString(ARG_PARAM4, new Gson().toJson(movie));
        }
        args.putBoolean(ARG_PARAM5, hasAccess);
        args.putString(ARG_PARAM10, loadMovieFromLayout);
        args.putString(ARG_PARAM11, loadMovieFromCategory);
        // A null preroll is still written: Gson turns it into the JSON literal null, which
        // onCreate decodes back to null.
        args.putString(ARG_PARAM12, new Gson().toJson(preroll));
        args.putBoolean(ARG_PARAM7, hasAlbum);
        args.putBoolean(ARG_PARAM8, hasInWishlist);
        fragment.setArguments(args);
        return fragment;
    }

    public static boolean isMovieView() {
        // Reads the static mMovie, so it reports whether any instance currently holds a movie.
        return mMovie != null;
    }

    /**
     * @return Dummy AppLayout with no attributes.
     */
    public static AppLayout emptyAppLayout() {
        return new AppLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending API work, such as loadMovie's tab layout request, so its callbacks do
        // not run against destroyed views.
        mCompositeDisposable.dispose();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The vertical side carousel shows only on a set-top box in landscape. The horizontal
        // carousel is rebuilt because setCarousel picks portrait or landscape content by the
        // current orientation.
        if (mCarousel2 != null) {
            mCarousel2.setVisibility(Helper.checkIfSTB(getContext()) && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
        }
        if (mCarousel != null) {
            setCarousel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onResume skip the access refresh once, right after creation.
        mFromCreate = true;
        if (getArguments() != null) {
            // Each argument is decoded once here, and the bundle is cleared at the end of this
            // block. A later pass over the same arguments therefore finds nothing and keeps the
            // field defaults.
            mTabLayoutContent = new Gson().fromJson(getArguments().getString(ARG_PARAM1),
                    new TypeToken<TabLayoutContent>() {
                    }.getType());
            if (getArguments().containsKey(ARG_PARAM2)) {
                mVod = new Gson().fromJson(getArguments().getString(ARG_PARAM2), FeaturedContentDTO.class);
            }
            if (getArguments().containsKey(ARG_PARAM3)) {
                mCategoryId = getArguments().getString(ARG_PARAM3);
            }

            // Only the key's presence is tested; the stored boolean is not read.
            if (getArguments().containsKey(ARG_PARAM9)) {
                openProfileCategory = true;
            }

            if (getArguments().containsKey(ARG_PARAM4)) {
                // Writing the static mMovie here makes every instance treat the screen as a movie
                // view until closeMovie clears it.
                mMovie = new Gson().fromJson(getArguments().getString(ARG_PARAM4), VideoOnDemand.class);
            }
            if (getArguments().containsKey(ARG_PARAM5)) {
                hasAccess = getArguments().getBoolean(ARG_PARAM5);
            }
            if (getArguments().containsKey(ARG_PARAM10)) {
                loadMovieFromLayout = getArguments().getString(ARG_PARAM10);
            }
            if (getArguments().containsKey(ARG_PARAM11)) {
                loadMovieFromCategory = getArguments().getString(ARG_PARAM11);
            }
            if (getArguments().containsKey(ARG_PARAM12)) {
                prerollAd = new Gson().fromJson(getArguments().getString(ARG_PARAM12), InsideAd.class);
            }
            if (getArguments().containsKey(ARG_PARAM8)) {
                hasInWishlist = getArguments().getBoolean(ARG_PARAM8);
            }
            getArguments().containsKey(ARG_PARAM6);
            getArguments().clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_application_layout,
                container, false);
        // Mirrors the configuration's RTL or LTR direction on the root view.
        view.setLayoutDirection(getResources().getConfiguration().getLayoutDirection());
        // init relies on the fields decoded in onCreate, because it reads mTabLayoutContent and
        // mMovie to choose views.
        init(view);
        return view;
    }

    /**
     * Pull-to-refresh calls the activity listener's refresh. The app bar offset listener turns
     * refresh off while the bar is fully collapsed and asks to turn it back on one second after
     * the bar leaves that state.
     */
    private void optimizeSwipes() {
        mSwipeRefresh.setColorSchemeColors(
                getResources().getColor(R.color.default_theme_color),
                getResources().getColor(R.color.default_theme_dark_color)
        );
        mSwipeRefresh.setOnRefreshListener(() -> mOnItemClickListener.refresh());

        if (mAppBar == null) {
            return;
        }

        mAppBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // The bar counts as collapsed when |offset| equals the total scroll range; for
            // example, an offset of -300 with a range of 300 gives 0.
            boolean collapsed = Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0;
            if (collapsed) {
                setSwipeRefreshEnabled(false);
            } else {
                // The re-enable still passes through setSwipeRefreshEnabled, which can keep
                // refresh off for wrapper pages or an open category.
                mAppBar.postDelayed(() -> {
                    setSwipeRefreshEnabled(true);
                }, 1000);
            }
        });
    }

    /**
     * Rebuilds the tabs and the drawer menu from mTabLayoutContent. It destroys the old tab
     * fragments, recreates the drawer adapter, adds one drawer group per layout, loads the pager,
     * and then opens either a pending category or the remembered tab.
     */
    private void setTabLayoutContent() {
        if (mTabLayoutContent != null && !mTabLayoutContent.getHasLeftNavigationDrawer()) {
            // Without a left drawer, the drawer is locked closed so it cannot be swiped open.
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        mTabLayout.destroyFragments();
        expandableLvSetAdapter();
        menuPositionIndex = 1;
        if (mTabLayoutContent != null) {
            if (mTabLayoutContent.getHasLeftNavigationDrawer()) {
                // With a drawer, the part toolbar (title and menu button) replaces the tab strip.
                mTabLayout.setVisibility(View.GONE);
                mPartToolbarWrapper.setVisibility(View.VISIBLE);
            } else {
                mTabLayout.setVisibility(View.VISIBLE);
                mPartToolbarWrapper.setVisibility(View.GONE);
            }

            if (mTabLayoutContent.getLayouts() != null) {
                for (int i = 0; i < this.mTabLayoutContent.getLayouts().size(); i++) {
                    addInNavigationView(mTabLayoutContent.getLayouts().get(i));
                }
                loadTabLayout(mTabLayoutContent.getLayouts());
                if (mTabLayoutContent.getLayouts().size() > 0) {

                    // Prefers the tab remembered by reload; when that is -1, it keeps the pager's
                    // current item.
                    int selectedPosition = this.lastSelectedTabPosition;
                    if (selectedPosition == -1) {
                        selectedPosition = mViewPager.getCurrentItem();
                    }


                    // A pending VOD or category id takes priority over restoring a tab.
                    if (mVod != null || mCategoryId != null) {
                        findCategory();
                    } else {
                        int tabPosition = selectedPosition;
                        // The switch is posted 200 ms later without smooth scrolling. tabPosition
                        // is an effectively final copy, because the lambda cannot capture the
                        // reassigned selectedPosition.
                        mViewPager.postDelayed(
                                () -> mViewPager.setCurrentItem(tabPosition, false), 200);
                    }
                }
            }
        }
    }

    /**
     * Creates a new empty drawer adapter and attaches the click, expand and collapse listeners;
     * addInNavigationView fills the adapter afterwards.
     */
    private void expandableLvSetAdapter() {
        int fontColor;
        // Any parse failure, including a missing font color, falls back to white.
        try {
            fontColor = Color.parseColor(mTabLayoutContent.getFontTabColor());
        } catch (Exception e) {
            fontColor = Color.WHITE;
        }
        mExpandableAdapter = new NavExpandableAdapter(getContext(), new ArrayList<>(), new SparseArray<>(), fontColor);
        mExpandableLv.setAdapter(mExpandableAdapter);
        // A child row selects its group's tab and sets the title. If that tab is a wrapper
        // fragment, the child index becomes its sub-tab; the drawer then closes.
        mExpandableLv.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) -> {
            mViewPager.setCurrentItem(groupPosition);
            mPartToolbarTitle.setText((String) mExpandableAdapter.getGroup(groupPosition));
            if (mTabLayout.getFragmentAtPosition(groupPosition) instanceof AppLayoutContentWrapperFragment) {
                ((AppLayoutContentWrapperFragment) mTabLayout.getFragmentAtPosition(groupPosition)).setSubTabPosition(childPosition);
            }
            // If closing the END drawer throws, the START drawer is closed instead.
            try {
                mDrawer.closeDrawer(GravityCompat.END);
            } catch (Exception e) {
                mDrawer.closeDrawer(GravityCompat.START);
            }
            return false;
        });
        // A group without children works as a direct tab link. A group with children only updates
        // the title, and returning false lets the list expand it.
        mExpandableLv.setOnGroupClickListener((expandableListView, view, groupPosition, id) -> {
            mPartToolbarTitle.setText((String) mExpandableAdapter.getGroup(groupPosition));
            if (mExpandableAdapter.getChildrenCount(groupPosition) == 0) {
                mViewPager.setCurrentItem(groupPosition);
                mDrawer.closeDrawer(GravityCompat.START);
            }
            return false;
        });
        // Only one group stays expanded: expanding another first collapses the last expanded one.
        // The adapter's expand and collapse run 100 ms later on the list's child view at that
        // index.
        mExpandableLv.setOnGroupCollapseListener(position -> {
            mExpandableLv.postDelayed(() -> {
                mExpandableAdapter.collapse(position, mExpandableLv.getChildAt(position));
            }, 100);
        });
        mExpandableLv.setOnGroupExpandListener(position -> {
            if (mExpandableAdapter.getLastExpandedPosition() != -1 && position != mExpandableAdapter.getLastExpandedPosition()) {
                mExpandableLv.collapseGroup(mExpandableAdapter.getLastExpandedPosition());
            }
            mExpandableAdapter.setLastExpandedPosition(position);
            mExpandableLv.postDelayed(() -> {
                mExpandableAdapter.expand(position, mExpandableLv.getChildAt(position));
            }, 100);
        });
    }

    /**
     * Each group is titled with the layout's English name. Every dropdown category adds a child
     * named by its first category info, and a layout without dropdown categories passes null
     * children. A null layout adds nothing and does not advance the index.
     */
    private void addInNavigationView(AppLayout appLayout) {
        List<String> childItems = new LinkedList<>();
        if (appLayout != null) {
            String title = null;
            if (appLayout.getDropdownCategories() != null && appLayout.getDropdownCategories().size() > 0) {
                title = appLayout.getNameEn();
                for (Category category : appLayout.getDropdownCategories()) {
                    // Expects each dropdown category to have at least one category info; get(0)
                    // throws on an empty list.
                    childItems.add(category.getCategoryInfos().get(0).getName());
                }
            } else {
                title = appLayout.getNameEn();
                childItems = null;
            }
            mExpandableAdapter.addItem(title, childItems, menuPositionIndex - 1);
            menuPositionIndex++;
        }
    }


    /**
     * Loading uses the child fragment manager, so it needs the fragment attached; until then the
     * call re-posts itself every 250 ms. If the pager is null, nothing happens.
     */
    private void loadTabLayout(List<AppLayout> layouts) {
        if (this.mViewPager != null) {
            if (!this.isAdded()) {
                mViewPager.postDelayed(() -> loadTabLayout(layouts), 250);
            } else {
                try {
                    mTabLayout.load(getChildFragmentManager(), layouts, mViewPager, mTabLayoutContent.getName());
                } catch (Exception ex) {
                    Log.e(TAG, "loadTabLayout: ", ex);

                    // After a failure, it waits 250 ms on this fragment's monitor, which blocks
                    // the calling thread, and then calls itself again. Ten failures in total end
                    // in an error toast and finishing the activity.
                    if (++loadTabLayoutExceptionCounter < 10) {
                        // Retry after a short wait.
                        synchronized (this) {
                            try {
                                this.wait(250);
                            } catch (InterruptedException e) {

                            } finally {
                                loadTabLayout(layouts);
                            }
                        }
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
                // The part toolbar title starts as the first page's title, whichever tab is
                // selected later.
                if (mViewPager.getAdapter() != null) {
                    mPartToolbarTitle.setText(mViewPager.getAdapter().getPageTitle(0));
                }
            }
        }
    }

    /**
     * Finds the views and wires the listeners. It expects mTabLayoutContent and mMovie to be set
     * already, and setTabLayoutContent near the end relies on the drawer, list and part-toolbar
     * fields found first.
     */
    private void init(View v) {
        this.mResellerDTO = SharedPreferencesHelper.getFullReseller();
        this.mCarousel = v.findViewById(R.id.carousel);
        this.mViewPager = ((NonSwipeViewPager) v.findViewById(R.id.app_layout_pager));
        this.mCarousel2 = v.findViewById(R.id.vertical_carousel);
        this.mSwipeRefresh = v.findViewById(R.id.swipeRefresh);
        this.mTabLayoutToolbar = (TabLayoutToolbar) v.findViewById(R.id.tab_layout_toolbar);
        this.mPagerProgress = v.findViewById(R.id.pagerProgress);
        this.mAppLayoutToolbar = (Toolbar) v.findViewById(R.id.app_layout_toolbar);
        //this actually main tab layout
        if (mMovie == null) {
            // Tabs go in the bottom strip when the menu bar position is "below" or a movie is
            // shown, and in the top strip otherwise.
            if (mTabLayoutContent == null || !mTabLayoutContent.getMenuBarPosition().equals("below")) {
                this.mTabLayout = (AppLayoutTabLayout) v.findViewById(R.id.app_layout_tab);
            } else {
                this.mTabLayout = (AppLayoutTabLayout) v.findViewById(R.id.app_layout_tab_bottom);
            }
        } else {
            this.mTabLayout = (AppLayoutTabLayout) v.findViewById(R.id.app_layout_tab_bottom);
        }
        if (mMovie != null) {
            mPagerProgress.setVisibility(View.VISIBLE);
            // For a movie, the toolbar only scrolls away, with no other scroll flags. The progress
            // view stays visible until the parent's loadMovie response hides it.
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mAppLayoutToolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        }
        this.mMovieToolbarView = (MovieToolbarView) v.findViewById(R.id.movieToolbarView);
        this.mTabLayout.setVisibility(View.VISIBLE);

        DisplayMetrics display = new DisplayMetrics();
        // Needs an attached activity; requireNonNull throws otherwise.
        Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(display);


        this.mAppBar = v.findViewById(R.id.appbar);
        mAppBar.setLayoutDirection(getResources().getConfiguration().getLayoutDirection());
        mPartToolbarWrapper = v.findViewById(R.id.part_toolbar_wrapper);
        mPartToolbarTitle = v.findViewById(R.id.part_toolbar_title);
        mPartToolbarMenuBtn = v.findViewById(R.id.part_toolbar_menu);
        mDrawer = v.findViewById(R.id.drawer_layout);
        mNavigationView = v.findViewById(R.id.nav_view);
        mExpandableLv = mNavigationView.findViewById(R.id.nav_expandable_lv);
        mViewPagerWrapper = v.findViewById(R.id.view_pager_wrapper);
        mAppLayoutContainer = v.findViewById(R.id.appLayoutContainer);
        mSwipeListener = new OnSwipeListener();
        // The carousel and the featured toolbar are half the shorter screen side tall; for
        // example, 1080x1920 gives 540 px.
        int height = display.widthPixels > display.heightPixels ?
                display.heightPixels / 2 :
                display.widthPixels / 2;
        mCarousel.getLayoutParams().height = height;
        mTabLayoutToolbar.getLayoutParams().height = height;
        optimizeSwipes();
        ShopThumbView shopThumbView = v.findViewById(R.id.shop_thumbView);
        shopThumbView.init(getContext());

        // Each tab selection updates analytics, the toolbar and carousel, the pager page, the
        // remembered position, swipe-to-refresh and the shop button.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Analytics are sent only for tabs with text. The screen is named as the group
                // name plus the tab text.
                if (tab.getText() != null) {
                    selectedTabName = tab.getText().toString();
                    String groupName = mTabLayoutContent != null ? mTabLayoutContent.getName() : "";
                    new FirebaseAnalyticsBundleBuilder()
                            .appendUserId(SharedPreferencesHelper.getUserId())
                            .appendScreen("MainLayout", groupName + " - " + tab.getText().toString())
                            .buildAndSend("OpenScreen");
                    new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("Main");
                }

                // Without layouts nothing more happens. Otherwise there are three cases. A movie
                // keeps the movie toolbar and carousel. If featured content is off for the content
                // or for this tab, both toolbars are hidden. Otherwise the featured toolbar is
                // shown and the new tab's orientation is applied.
                if (mTabLayoutContent.getLayouts() == null) {
                    return;
                }
                //if there is a selected movie then show a movieToolbarView
                if (mMovie != null) {
                    setToolbar();
                    setCarousel();
                } else if (!mTabLayoutContent.getHasFeaturedContent() || !mTabLayoutContent.getLayouts().get(tab.getPosition()).isHasFeaturedContent()) {
                    if (mTabLayoutToolbar != null) {
                        mTabLayoutToolbar.setVisibility(View.GONE);
                    }
                    if (mAppLayoutToolbar != null) {
                        mAppLayoutToolbar.setVisibility(View.GONE);
                    }
                } else {
                    setToolbar();
                    setOrientation();
                }
                mViewPager.setCurrentItem(tab.getPosition());
                // Stored globally so that reload can select this tab again later.
                AppController.lastSelectedTabPosition = tab.getPosition();
                //Disable swipe to refresh for layouts with dropdown categories
                if (mTabLayoutContent.getLayouts().get(tab.getPosition()).getDropdownCategories() != null && mTabLayoutContent.getLayouts().get(tab.getPosition()).getDropdownCategories().size() > 0) {
                    // Dropdown layouts turn refresh off. Other layouts ask setSwipeRefreshEnabled,
                    // which may still keep it off.
                    setSwipeRefreshEnabled(false);
                } else {
                    setSwipeRefreshEnabled(true);
                }
                // The shop button follows the layout flag and changes only when its visibility
                // differs.
                if (mTabLayoutContent.getLayouts().get(tab.getPosition()).getShowShopButton() && shopThumbView.getVisibility() != View.VISIBLE) {
                    shopThumbView.setVisibility(View.VISIBLE);
                } else if (!mTabLayoutContent.getLayouts().get(tab.getPosition()).getShowShopButton() && shopThumbView.getVisibility() != View.GONE) {
                    shopThumbView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //check if device is stb then show side carousel only on landscape
        if (getContext() != null && (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || !Helper.getDeviceKind(getContext()).equals("stb"))) {
            // Reached in portrait or on any device whose kind is not "stb", where the side
            // carousel stays hidden.
            if (mCarousel2 != null) {
                mCarousel2.setVisibility(View.GONE);
            }
        }

        // Builds the tabs before setOrientation, which reads the selected tab's layout
        // orientation.
        setTabLayoutContent();
        setOrientation();

        setTabLayoutColors();
        if (mTabLayoutContent != null && mTabLayoutContent.getHasLeftNavigationDrawer()) {
            //Navigation drawer
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    getActivity(), mDrawer, null/*toolbar*/, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // No toolbar is passed, so the toggle only tracks the drawer state; the part toolbar's
            // menu button does the actual opening and closing.
            mDrawer.addDrawerListener(toggle);
            toggle.syncState();
        }

        // Menu item ids and group ids are treated as one-based. A grouped item selects tab groupId
        // - 1 and passes its item id as the sub-tab. An ungrouped item selects tab itemId - 1, so
        // item id 3 opens tab 2.
        mNavigationView.setNavigationItemSelectedListener(item -> {
            int clickedMenuItem = item.getItemId() - 1;
            if (item.getGroupId() > 0) {
                mViewPager.setCurrentItem(item.getGroupId() - 1);
                if (mTabLayout.getFragmentAtPosition(item.getGroupId() - 1) instanceof AppLayoutContentWrapperFragment) {
                    ((AppLayoutContentWrapperFragment) mTabLayout.getFragmentAtPosition(item.getGroupId() - 1)).setSubTabPosition(item.getItemId());
                }
            } else {
                mViewPager.setCurrentItem(clickedMenuItem);
            }
            mDrawer.closeDrawer(GravityCompat.END);
            return false;
        });

        mPartToolbarMenuBtn.setOnClickListener(view -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);

            } else {
                mDrawer.openDrawer(GravityCompat.START);
            }
        });
        // Expands the app bar only when the current tab can show a featured toolbar.
        setTooblarScrollType(canShowToolbar());

        // Pull-to-refresh starts enabled on the main layout and disabled for a movie.
        if (mMovie == null) {
            mSwipeRefresh.setEnabled(true);
        } else {
            mSwipeRefresh.setEnabled(false);
        }
    }

    /**
     * Util gives the index of the tab holding mCategoryId, or null. On null nothing opens, and
     * mVod and mCategoryId stay set.
     */
    private void findCategory() {
        Integer tabNumber = Util.findCategoryTabNumber(mTabLayoutContent, mCategoryId);
        if (tabNumber != null) {
            setCategory(tabNumber);
        }
    }

    /**
     * After 200 ms it switches to the tab. On a mixed content page it either fills each profile
     * category whose id matches, built as a FeaturedContentDTO, or opens mVod inside the category.
     */
    private void setCategory(int tabNumber) {
        mViewPager.postDelayed(() -> {
            mViewPager.setCurrentItem(tabNumber);
            Fragment fragment = mTabLayout.getFragmentAtPosition(tabNumber);
            if (fragment instanceof AppLayoutMixedContentFragment) {
                if (openProfileCategory) {
                    AppLayout appLayout = mTabLayoutContent.getLayouts().get(tabNumber);
                    for (Category category : appLayout.getProfileCategories()) {
                        if (category.getId().equals(mCategoryId)) {
                            FeaturedContentDTO featuredContentDTO = new FeaturedContentDTO();
                            featuredContentDTO.setId(category.getId());
                            featuredContentDTO.setName(CategoryUtil.getTitle(getContext(), category));
                            featuredContentDTO.setImage(category.getImage());
                            featuredContentDTO.setType(category.getType());
                            featuredContentDTO.setDetailScreenImage(category.getDetailScreenImage());
                            ((AppLayoutMixedContentFragment) fragment).populateCategory(featuredContentDTO);
                        }
                    }
                } else {
                    ((AppLayoutMixedContentFragment) fragment).openVodInCategory(mCategoryId, mVod);
                }
            }
            // Clearing both values means a later setTabLayoutContent restores the remembered tab
            // instead of reopening this category.
            mCategoryId = null;
            mVod = null;
        }, 200);
    }

    private void setTabLayoutColors() {
        if (mTabLayoutContent == null) {
            return;
        }
        try {
            Log.d(TAG, "setTabLayoutColors: " + mTabLayoutContent.getMainSelectorColor());
            // An empty selector color keeps the current indicator. An invalid one throws, and the
            // default theme selector color is used instead.
            if (!TextUtils.isEmpty(mTabLayoutContent.getMainSelectorColor())) {
                mTabLayout.setSelectedTabIndicatorColor(Color.parseColor(mTabLayoutContent.getMainSelectorColor()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (getContext() != null) {
                mTabLayout.setSelectedTabIndicatorColor(getContext().getResources().getColor(R.color.default_theme_selector_color));
            }
        }
        // The four font-color settings share one try block, so a bad font or inactive color skips
        // the remaining settings and resets the tab text to gray and white.
        try {
            mPartToolbarTitle.setTextColor(Color.parseColor(mTabLayoutContent.getFontTabColor()));
            ((TextView) mNavigationView.findViewById(R.id.nav_header_title)).setTextColor(Color.parseColor(mTabLayoutContent.getFontTabColor()));
            mTabLayout.setTabTextColors(Color.parseColor(mTabLayoutContent.getInactiveTabFontColor()), Color.parseColor(mTabLayoutContent.getFontTabColor()));
            mPartToolbarMenuBtn.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mTabLayoutContent.getFontTabColor()), PorterDuff.Mode.SRC_IN));
        } catch (Exception e) {
            mTabLayout.setTabTextColors(Color.GRAY, Color.WHITE);
        }

        try {
            // When the app layout toolbar exists, only it is colored; otherwise the featured
            // toolbar and the carousel are.
            if (mAppLayoutToolbar != null) {
                mAppLayoutToolbar.setBackgroundColor(Color.parseColor(mTabLayoutContent.getFeaturedContentColor()));
            } else {
                mTabLayoutToolbar.setBackgroundColor(Color.parseColor(mTabLayoutContent.getFeaturedContentColor()));
                mCarousel.setBackgroundColor(Color.parseColor(mTabLayoutContent.getFeaturedContentColor()));
            }
        } catch (Exception e) {

        }
        try {
            mTabLayout.setBackgroundColor(Color.parseColor(mTabLayoutContent.getTabBackgroundColor()));
            mPartToolbarWrapper.setBackgroundColor(Color.parseColor(mTabLayoutContent.getTabBackgroundColor()));
        } catch (Exception e) {

        }

        // The drawer background is a diagonal gradient from the featured color, through
        // Util.interpolateColor of both colors, to the tab background color. Gray and dark gray
        // stand in for whichever color fails to parse.
        int startColor = Color.GRAY;
        int endColor = Color.DKGRAY;
        try {
            startColor = Color.parseColor(mTabLayoutContent.getFeaturedContentColor());
        } catch (Exception e) {

        }
        try {
            endColor = Color.parseColor(mTabLayoutContent.getTabBackgroundColor());
        } catch (Exception e) {

        }

        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{startColor, Util.interpolateColor(startColor, endColor), endColor});
        mNavigationView.setBackground(gradientDrawable);
    }

    /**
     * Layout orientation 0 locks portrait, 1 locks landscape, and any other value except -1
     * unlocks. -1, no selected tab or missing layouts also unlock.
     */
    public void setOrientation() {
        int orientation;
        if (mTabLayoutContent != null && mTabLayoutContent.getLayouts() != null && mTabLayout.getSelectedTabPosition() >= 0 && mTabLayoutContent.getLayouts().get(mTabLayout.getSelectedTabPosition()) != null && mTabLayoutContent.getLayouts().get(mTabLayout.getSelectedTabPosition()).getOrientation() != -1) {
            orientation = mTabLayoutContent.getLayouts().get(mTabLayout.getSelectedTabPosition()).getOrientation();
            orientation = orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                    orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    /**
     * Chooses one of four presentations: movie toolbar, "3d" horizontal carousel, flat featured
     * toolbar, or none. The movie case returns at once; the others go on to set up the side
     * carousel and restart the timer.
     */
    private void setToolbar() {
        if (mMovie != null) {
            if (mTabLayoutToolbar != null) {
                mTabLayoutToolbar.setVisibility(View.GONE);
            }
            if (mAppLayoutToolbar != null) {
                mAppLayoutToolbar.setVisibility(View.VISIBLE);
            }
            if (mCarousel != null) {
                mCarousel.setVisibility(View.GONE);
            }
            if (mMovieToolbarView != null) {
                mMovieToolbarView.setVisibility(View.VISIBLE);
                // The movie toolbar receives the access, source, wishlist and preroll values
                // decoded in onCreate or set by loadMovie.
                mMovieToolbarView.showView(mMovie, getFragmentManager(), hasAccess, loadMovieFromLayout, loadMovieFromCategory, hasInWishlist, prerollAd);
            }
            return;
        } else if (mTabLayoutContent != null && mTabLayoutContent.getFeaturedContentType() != null && mTabLayoutContent.getHasFeaturedContent() && (mTabLayoutContent.getFeaturedContentType().toLowerCase().equals("3d"))) {
            setCarousel();
            if (mMovieToolbarView != null) {
                mMovieToolbarView.setVisibility(View.INVISIBLE);
            }
            if (mTabLayoutToolbar != null) {
                mTabLayoutToolbar.setVisibility(View.INVISIBLE);
            }
            if (mAppLayoutToolbar != null) {
                mAppLayoutToolbar.setVisibility(View.VISIBLE);
            }
            if (mCarousel != null) {
                mCarousel.setVisibility(View.VISIBLE);
            }
        } else if (mTabLayoutContent != null && mTabLayoutContent.getFeaturedContentType() != null && mTabLayoutContent.getHasFeaturedContent()) {
            mCarousel.setVisibility(View.GONE);
            if (mAppLayoutToolbar != null) {
                mAppLayoutToolbar.setVisibility(View.VISIBLE);
                mAppLayoutToolbar.requestLayout();
            }
            if (mTabLayoutToolbar != null) {
                mTabLayoutToolbar.setVisibility(View.VISIBLE);
                mTabLayoutToolbar.setFeaturedContent(mTabLayoutContent, mOnItemClickListener);
                mTabLayoutToolbar.requestLayout();
            }
            if (mMovieToolbarView != null) {
                mMovieToolbarView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mCarousel != null) {
                mCarousel.setVisibility(View.GONE);
            }
            if (mTabLayoutToolbar != null) {
                mTabLayoutToolbar.setVisibility(View.GONE);
            }
            if (mAppLayoutToolbar != null) {
                mAppLayoutToolbar.setVisibility(View.GONE);
            }
            if (mMovieToolbarView != null) {
                mMovieToolbarView.setVisibility(View.GONE);
            }
        }


        // The side carousel is built only on a set-top box with side featured content enabled and
        // not empty.
        if (Helper.checkIfSTB(getContext()) && mTabLayoutContent != null && mTabLayoutContent.getHasSideFeaturedContent() && mTabLayoutContent.getSideFeaturedContent() != null && mTabLayoutContent.getSideFeaturedContent().size() > 0) {
            setCarousel2();
        } else {
            if (mCarousel2 != null) {
                mCarousel2.setVisibility(View.GONE);
            }
        }

        if (mTabLayoutContent == null) {
            return;
        }
        // The old Timer is cancelled before a new one starts, so this instance runs one ticker.
        // The first tick comes after 1 s and then one every switchDuration ms, read at this point
        // after setCarousel or setCarousel2 may have updated it.
        if (mTabLayoutContent.getHasSideFeaturedContent() || mTabLayoutContent.getHasFeaturedContent()) {
            if (mTimer != null) {
                try {
                    mTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TimerTask carouselTimer = new CarouselTimer();
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(carouselTimer, 1000, switchDuration);
        }
    }

    private void setCarousel2() {
        mCarousel2.setOnTouchListener(mSwipeListener);
        CarouselInfoAdapter sliderAdapter = new CarouselInfoAdapter(getContext(), mTabLayoutContent.getSideFeaturedContent(), mOnItemClickListener);
        // If an adapter was already set, notifyDataSetChanged refreshes the pager after the swap.
        boolean reload = mCarousel2.getAdapter() != null;
        mCarousel2.setAdapter(sliderAdapter);
        if (reload) {
            mCarousel2.notifyDataSetChanged();
        }
        // Short steps with pages scaling between 0.75 and full size.
        mCarousel2.setScrollDuration(SCROLL2_TIME);
        mCarousel2.setMaxPageScale(1f);
        mCarousel2.setMinPageScale(.75f);
        mCarousel2.setCenterPageScaleOffset(60);
        mCarousel2.setMinPageScaleOffset(20);
        mCarousel2.setMediumScaled(false);

        // The banner time is in seconds; 0 or a missing reseller keeps 3500 ms.
        if (mResellerDTO == null || mResellerDTO.getBannerScrollTimeBetweenItems() == 0) {
            switchDuration = SWITCH_DURATION_DEFAULT;
        } else {
            switchDuration = mResellerDTO.getBannerScrollTimeBetweenItems() * 1000;
        }
    }

    private void setCarousel() {
        if (mTabLayoutContent != null) {
            List<FeaturedContentDTO> featuredContentDTOs = null;

            // Portrait prefers the portrait featured content and falls back to the landscape list,
            // and landscape does the reverse. With neither list, the carousel is left unchanged.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                featuredContentDTOs = mTabLayoutContent.getFeaturedContent();
                if (featuredContentDTOs == null || featuredContentDTOs.size() == 0) {
                    featuredContentDTOs = mTabLayoutContent.getLandscapeFeaturedContent();
                }
            } else {
                featuredContentDTOs = mTabLayoutContent.getLandscapeFeaturedContent();
                if (featuredContentDTOs == null || featuredContentDTOs.size() == 0) {
                    featuredContentDTOs = mTabLayoutContent.getFeaturedContent();
                }
            }

            if (featuredContentDTOs == null || featuredContentDTOs.size() == 0)
                return;

            // The swipe listener lets the timer pause while the user touches the carousel.
            mCarousel.setOnTouchListener(mSwipeListener);
            CarouselAdapter sliderAdapter = new CarouselAdapter(getContext(), featuredContentDTOs, mOnItemClickListener);
            boolean reload = mCarousel.getAdapter() != null;
            mCarousel.setAdapter(sliderAdapter);
            if (reload) {
                mCarousel.notifyDataSetChanged();
            }
            mCarousel.setScrollDuration(SCROLL_TIME);
            mCarousel.setMaxPageScale(.9f);
            mCarousel.setMinPageScale(.7f);
            mCarousel.setCenterPageScaleOffset(60);
            mCarousel.setMinPageScaleOffset(20);
            mCarousel.setMediumScaled(false);

            if (mResellerDTO == null || mResellerDTO.getBannerScrollTimeBetweenItems() == 0) {
                switchDuration = SWITCH_DURATION_DEFAULT;
            } else {
                switchDuration = mResellerDTO.getBannerScrollTimeBetweenItems() * 1000;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // The context passed to super is wrapped with the saved language. The casts below throw
        // ClassCastException if the host does not implement both listeners.
        super.onAttach(Helper.changeLocale(context, SharedPreferencesHelper.getSelectedLanguage(context)));
        mOnItemClickListener = (OnItemClickListener) getContext();
        mOnFragmentLoadedListener = (OnFragmentLoadedListener) getContext();
    }

    @Override
    public void onDetach() {
        // Cancels the carousel timer so its tasks stop posting carousel steps after detach.
        super.onDetach();
        if (mTimer != null) {
            try {
                mTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the key was used. Left and right step the horizontal carousel back or
     * forward while a view tagged "PagerAdapter" has focus. Up and down both call
     * carousel2SetScroll(false) while a view tagged "CarouselInfoAdapter" has focus.
     */
    public boolean keyPressed(int keyCode) {
        if (getActivity() == null) {
            return false;
        }
        View activeView = getActivity().getCurrentFocus();
        boolean requiredKey = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (activeView != null && activeView.getTag() != null && activeView.getTag().equals("PagerAdapter")) {
                    carouselSetScroll(false);
                } else {
                    requiredKey = false;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (activeView != null && activeView.getTag() != null && activeView.getTag().equals("PagerAdapter")) {
                    carouselSetScroll(true);
                } else {
                    requiredKey = false;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (activeView != null && activeView.getTag() != null && activeView.getTag().equals("CarouselInfoAdapter")) {
                    carousel2SetScroll(false);
                } else {
                    requiredKey = false;
                }
                break;
            default:
                requiredKey = false;
                break;
        }

        return requiredKey;
    }

    /**
     * One step: auto scroll starts and stops SCROLL2_TIME ms later. Updating mLastChange makes the
     * timer wait a full switchDuration before its next step.
     */
    private void carousel2SetScroll(boolean next) {
        if (mCarousel2 == null) {
            return;
        }
        mLastChange = System.currentTimeMillis();
        mCarousel2.startAutoScroll(next);
        mCarousel2.postDelayed(() -> mCarousel2.stopAutoScroll(), SCROLL2_TIME);
    }

    /**
     * Same single step for the horizontal carousel, stopped after SCROLL_TIME ms.
     */
    private void carouselSetScroll(boolean direction) {
        mLastChange = System.currentTimeMillis();
        mCarousel.startAutoScroll(direction);
        mCarousel.postDelayed(() -> mCarousel.stopAutoScroll(), SCROLL_TIME);
    }

    /**
     * @param item Instance of movie to set.
     */
    public void loadMovie(TabLayoutContent tabLayoutContent, VideoOnDemand item, boolean hasAccess, String loadMovieFromLayout, String loadMovieFromCategory, boolean hasAlbum, boolean hasInWishlist, InsideAd preroll) {
        // Sets the static movie first; the child created below also receives it through its
        // arguments.
        mMovie = item;
        this.loadMovieFromLayout = loadMovieFromLayout;
        this.loadMovieFromCategory = loadMovieFromCategory;
        this.prerollAd = preroll;
        try {
            // The action bar changes are best effort: a missing or non-AppCompat activity throws,
            // which is logged and skipped.
            ActionBar supportActionBar = ((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayShowTitleEnabled(false);
                supportActionBar.setDisplayShowCustomEnabled(true);
                supportActionBar.setCustomView(Helper.createActionBarCustomView(getActivity(), true, true));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mAppLayoutContainer.setVisibility(View.VISIBLE);
        mMovieFragment = newInstance(tabLayoutContent, mMovie, hasAccess, this.loadMovieFromLayout, this.loadMovieFromCategory, hasAlbum, hasInWishlist, preroll);
        if (!mMovieFragment.isAdded()) {
            // commitAllowingStateLoss lets the replace run even after state was saved; the cost is
            // that it can be lost on restore.
            getChildFragmentManager().beginTransaction()
                    .replace(mAppLayoutContainer.getId(), mMovieFragment)
                    .setTransition(FragmentTransaction.TRANSIT_NONE)
                    .commitAllowingStateLoss();
        }


        // Load the movie's tab layout.
        String profileId = null;
        if (SharedPreferencesHelper.getLastLoggedInAccountProfile() != null) {
            profileId = SharedPreferencesHelper.getLastLoggedInAccountProfile().getId();
        }
        Device device = SharedPreferencesHelper.getDevice();

        // A CompositeDisposable disposed by closeMovie or onDestroy would drop new subscriptions
        // at once, so a fresh one is created.
        if (mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        // The request runs on the io scheduler and delivers on the main thread, where the views
        // are changed.
        mCompositeDisposable.add(AppController.getInstance().getApiInterface().getMovieTabLayout(
                SharedPreferencesHelper.getFullAccessToken(),
                AppLayoutFragment.mMovie.getId(),
                device.getKind(),
                device.getId(),
                profileId,
                true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(movieTabLayout -> {
                    // On success, the child's toolbar gets scroll-only flags, its progress view is
                    // hidden, and its reload fills it with the movie's tab layout. A null child or
                    // response, or any error, closes the movie.
                    if (mMovieFragment != null && movieTabLayout != null) {

                        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mMovieFragment.mAppLayoutToolbar.getLayoutParams();
                        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);

                        mMovieFragment.mPagerProgress.setVisibility(View.GONE);
                        mMovieFragment.reload(movieTabLayout.getVodInTabLayout());
                    } else {
                        closeMovie();
                    }
                }, error -> {
                    closeMovie();
                    Log.e(TAG, "loadMovieView:  error", error);
                }));
    }

    /**
     * Resets the sub-tab and the global tab to 0, clears the static movie and pending requests,
     * and restores the custom action bar. It then removes the child and hides its container and
     * the progress view.
     */
    public void closeMovie() {
        AppLayoutContentWrapperFragment.resetSubTabPosition();
        AppController.lastSelectedTabPosition = 0;
        mMovie = null;
        mCompositeDisposable.dispose();

        try {
            ActionBar supportActionBar = ((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayShowTitleEnabled(false);
                supportActionBar.setDisplayShowCustomEnabled(true);
                supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                supportActionBar.setDisplayShowCustomEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A failed removal is ignored, and the state is still reset below.
            getChildFragmentManager().beginTransaction().remove(mMovieFragment).commitAllowingStateLoss();
        } catch (Exception e) {

        }

        mMovieFragment = null;
        mAppLayoutContainer.setVisibility(View.GONE);
        mPagerProgress.setVisibility(View.GONE);
    }

    /**
     * Replaces the content while keeping the user's place. It reads the global tab index and the
     * wrapper's static sub-tab index, then rebuilds the tabs, toolbar, orientation and colors and
     * stops the refresh spinner. Finally it selects the tab again, and the sub-tab 500 ms later.
     */
    public void reload(TabLayoutContent tabLayoutContent) {
        if (getArguments() != null) {
            getArguments().remove(ARG_PARAM1);
            getArguments().remove(ARG_PARAM2);
            getArguments().remove(ARG_PARAM3);
        }

        // With the category cleared, setTabLayoutContent restores the remembered tab rather than
        // opening a category, unless mVod is still set.
        mCategoryId = null;
        int tabLay = 0;
        int subTab = 0;
        try {
            if (mViewPager != null) {
                tabLay = AppController.lastSelectedTabPosition;
                lastSelectedTabPosition = tabLay;
                Fragment fragment = mTabLayout.getFragmentAtPosition(tabLay);
                if (mTabLayout != null) {
                    subTab = AppLayoutContentWrapperFragment.getSubTabPosition();
                }
            }
        } catch (Exception e) {
        }
        // A null content keeps the old tabs and only refreshes the toolbar, orientation and
        // colors.
        if (tabLayoutContent != null) {
            this.mTabLayoutContent = tabLayoutContent;
            setTabLayoutContent();
        }
        setToolbar();
        setOrientation();
        setTabLayoutColors();
        // Ends any pull-to-refresh spinner started through the activity's refresh.
        mSwipeRefresh.setRefreshing(false);

        if (mViewPager != null && mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() >= tabLay) {
            mViewPager.setCurrentItem(tabLay);
            mViewPager.canScrollHorizontally(1);
            int finalTabLay = tabLay;
            int finalSubTab = subTab;
            // The sub-tab is set 500 ms later, and any failure there is ignored.
            mViewPager.postDelayed(() -> {
                try {
                    Fragment fragment = mTabLayout.getFragmentAtPosition(finalTabLay);
                    if (mTabLayout != null && fragment instanceof AppLayoutContentWrapperFragment) {
                        ((AppLayoutContentWrapperFragment) fragment).setSubTabPosition(finalSubTab);
                    }
                } catch (Exception e) {

                }
            }, 500);
        }
    }

    /**
     * Forwards a playback position and its formatted text to every mixed content child fragment.
     */
    public void onPositionReturned(int position, String timeFormated) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof AppLayoutMixedContentFragment) {
                ((AppLayoutMixedContentFragment) fragments.get(i)).setPosition(position, timeFormated);
            }
        }
    }

    /**
     * Only the first mixed content child in the manager's list gets the key, and its result is
     * returned; without one, or when detached, it returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof AppLayoutMixedContentFragment) {
                    return ((AppLayoutMixedContentFragment) fragments.get(i)).onKeyDown(keyCode, msg);
                }
            }
        }
        return false;
    }

    /**
     * Overrides the requested state for the current page. An open category on a mixed content page
     * passes false with fromCategory, and a wrapper page passes false; otherwise the request goes
     * through.
     */
    private void setSwipeRefreshEnabled(boolean enabled) {
        if (mSwipeRefresh != null) {
            Fragment fragment = mTabLayout.getFragmentAtPosition(mViewPager.getCurrentItem());
            if (fragment != null) {
                if (fragment instanceof AppLayoutMixedContentFragment && AppLayoutMixedContentFragment.isCategoryOpen()) {
                    enableSwipeRefresh(false, true);
                    return;
                }

                if (fragment instanceof AppLayoutContentWrapperFragment) {
                    enableSwipeRefresh(false, false);
                    return;
                }
            }
            enableSwipeRefresh(enabled, false);
        }
    }

    /**
     * Changes the refresh state only when a movie is shown or the call comes from a category;
     * other calls leave it as it is.
     */
    public void enableSwipeRefresh(boolean enabled, boolean fromCategory) {
        if (mMovie != null || fromCategory)
            mSwipeRefresh.setEnabled(enabled);
    }

    /**
     * Removes the player child found by its tag, if there is one.
     */
    public void closePlayer() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(PartAppLayoutPlayerFragment.TAG);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Expands or collapses the app bar with animation, then sets the toolbar's visibility and the
     * pager wrapper's scrolling behavior. Showing is applied after 1 ms; hiding waits 251 ms after
     * the collapse starts.
     */
    public void setTooblarScrollType(boolean on) {
        if (mAppBar == null) {
            return;
        }
        mAppBar.setExpanded(on && canShowToolbar(), true);

        // canShowToolbar is checked again when the posted action runs, so a page change in between
        // changes the outcome.
        mAppBar.postDelayed(() -> {
            mAppLayoutToolbar.setVisibility(on && canShowToolbar() ? View.VISIBLE : View.GONE);

            CoordinatorLayout.LayoutParams clp = (CoordinatorLayout.LayoutParams) mViewPagerWrapper.getLayoutParams();
            clp.setBehavior(on && canShowToolbar() ? new AppBarLayout.ScrollingViewBehavior(mAppBar.getContext(), null) : null);
            mViewPagerWrapper.setLayoutParams(clp);
        }, on && canShowToolbar() ? 1 : 251);
    }

    /**
     * A movie always allows the toolbar. Otherwise the content needs featured items and layouts,
     * the current page's layout must be flagged for featured content, and a mixed content page
     * must have no open category.
     */
    private boolean canShowToolbar() {
        boolean canShowToolbar = false;
        if (mTabLayoutContent != null) {
            if (mMovie != null) {
                return true;
            }
            canShowToolbar = mTabLayoutContent.getFeaturedContent() != null
                    && mTabLayoutContent.getFeaturedContent().size() > 0
                    && mTabLayoutContent.getLayouts() != null
                    && mTabLayoutContent.getLayouts().size() > 0
                    && mTabLayoutContent.getLayouts().get(mViewPager.getCurrentItem()).isHasFeaturedContent();
            if (canShowToolbar && mTabLayout.getFragmentAtPosition(mViewPager.getCurrentItem()) != null && (mTabLayout.getFragmentAtPosition(mViewPager.getCurrentItem()) instanceof AppLayoutMixedContentFragment)) {
                canShowToolbar = !AppLayoutMixedContentFragment.isCategoryOpen();
            }
        }
        return canShowToolbar;
    }

    /**
     * Throws NullPointerException when no movie is set.
     */
    public String getMovieId() {
        return mMovie.getId();
    }

    /**
     * Returns the static tab text shared by all instances.
     */
    public String getLayoutName() {
        return selectedTabName;
    }

    /**
     * Tells the host it is loaded, then refreshes the movie toolbar's access on every resume
     * except the first one after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        mOnFragmentLoadedListener.loaded();
        if (mMovieToolbarView != null && !mFromCreate) {
            mMovieToolbarView.updateAccess();
        } else if (mFromCreate) {
            mFromCreate = false;
        }
    }

    /**
     * Returns false so the carousel still handles the touch itself.
     */
    class OnSwipeListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mCarouselSwiping = event.getAction() != MotionEvent.ACTION_UP;
            return false;
        }
    }

    /**
     * Ticks on the Timer thread and posts its work to the main thread, where the carousels and
     * mLastChange are used. It advances both carousels when the user is not swiping and
     * switchDuration has passed since the last change.
     */
    class CarouselTimer extends TimerTask {
        /**
         * Bound to the main looper, because TimerTask.run executes on the Timer's own thread.
         */
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void run() {
            mMainHandler.post(() -> {
                if (mCarouselSwiping) {
                    return;
                }
                try {
                    // For example, with the last change at t=10000 and switchDuration 3500, ticks
                    // before t=13500 do nothing and the first later tick steps. Exceptions are
                    // caught on each tick so later ticks still run.
                    if ((mLastChange + switchDuration) < System.currentTimeMillis()) {
                        carouselSetScroll(true);
                        if (mCarousel2 != null) {
                            carousel2SetScroll(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
