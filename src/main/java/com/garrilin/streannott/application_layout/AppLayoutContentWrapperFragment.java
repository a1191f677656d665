/*
 * Hosts a tab strip over a pager with one page per dropdown category of a layout. The layout
 * travels as JSON in the arguments: onCreate parses it, and the pager adapter parses the same JSON
 * again for each page. The current sub-tab is held both in a static field, shared by every
 * instance and read through getSubTabPosition, and in an instance field that positions the pager
 * when the view is built. setSubTabPosition and page changes update both fields. Each page change
 * also sends an OpenScreen analytics event.
 */
package com.garrilin.streannott.application_layout;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.util.CategoryUtil;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.TextUtils;

/**
 * Page of a layout with dropdown categories: one sub-tab per category, each an
 * AppLayoutDropdownFragment (the first one with the continue-watching slot when the layout has
 * it). The selected sub-tab is also kept statically so a reload can restore it.
 */
public class AppLayoutContentWrapperFragment extends Fragment {

    private static final String ARG_APP_LAYOUT = "appLayout";
    private static final String ARG_SCREEN_NAME = "screenName";

    /**
     * Static, so it is shared by all instances for the life of the process; resetSubTabPosition
     * puts it back to the first tab.
     */
    private static int sSubTabPosition;

    private String mAppLayoutJson;
    private AppLayout mAppLayout;
    private String mScreenName;
    private ViewPager mPager;
    /**
     * Starts at 0 rather than at sSubTabPosition, so a new instance opens the first tab unless
     * setSubTabPosition is called before its view is made.
     */
    private int mSubTabPosition;

    public static AppLayoutContentWrapperFragment newInstance(AppLayout appLayout, String screenName) {
        AppLayoutContentWrapperFragment fragment = new AppLayoutContentWrapperFragment();
        Bundle args = new Bundle();
        args.putString(ARG_APP_LAYOUT, new Gson().toJson(appLayout));
        args.putString(ARG_SCREEN_NAME, screenName);
        fragment.setArguments(args);
        return fragment;
    }

    public static void resetSubTabPosition() {
        sSubTabPosition = 0;
    }

    public static int getSubTabPosition() {
        return sSubTabPosition;
    }

    public void setSubTabPosition(int position) {
        sSubTabPosition = position;
        mSubTabPosition = position;
        // Before the view exists, or after it is destroyed, only the fields change; onCreateView
        // applies mSubTabPosition later.
        if (mPager != null) {
            mPager.setCurrentItem(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The JSON string is kept for SubTabAdapter.getItem, which parses it again for every page.
        mAppLayoutJson = requireArguments().getString(ARG_APP_LAYOUT);
        mAppLayout = new Gson().fromJson(mAppLayoutJson, AppLayout.class);
        mScreenName = requireArguments().getString(ARG_SCREEN_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_layout_content_wrapper, container, false);
        TabLayout tabs = view.findViewById(R.id.content_wrapper_tabs);
        mPager = view.findViewById(R.id.content_wrapper_pager);
        // Any exception, such as a colour string Color.parseColor cannot read, keeps the default
        // background and tab colours.
        try {
            int background = Color.parseColor(mAppLayout.getMainBackgroundColor());
            view.setBackgroundColor(background);
            tabs.setBackgroundColor(background);
            // Unselected tabs are gray and the selected tab uses a colour that contrasts with the
            // background.
            tabs.setTabTextColors(Color.GRAY, TextUtils.getContrastColor(background));
        } catch (Exception e) {
            // no background colour set
        }
        mPager.setAdapter(new SubTabAdapter());
        tabs.setupWithViewPager(mPager);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sSubTabPosition = position;
                mSubTabPosition = position;
                new FirebaseAnalyticsBundleBuilder()
                        .appendUserId(SharedPreferencesHelper.getUserId())
                        .appendScreen("MainLayout", mScreenName + " - " + mAppLayout.getNameEn() + " - "
                                + mPager.getAdapter().getPageTitle(position))
                        .buildAndSend("OpenScreen");
            }
        });
        // This comes after the listener is added, so moving to a tab other than the current one
        // here runs onPageSelected and records it.
        mPager.setCurrentItem(mSubTabPosition);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pager belongs to the destroyed view; nulling it makes setSubTabPosition skip it
        // until the next onCreateView.
        mPager = null;
    }

    private class SubTabAdapter extends FragmentStatePagerAdapter {

        SubTabAdapter() {
            // The child fragment manager ties the pages to this fragment, and only the visible
            // page is moved to resumed.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * Each page gets its own copy of the layout, since AppLayoutNewsAdapter writes the
         * category name into it.
         */
        @NonNull
        @Override
        public Fragment getItem(int position) {
            return AppLayoutDropdownFragment.newInstance(new Gson().fromJson(mAppLayoutJson, AppLayout.class),
                    mAppLayout.getDropdownCategories().get(position), position == 0 && mAppLayout.getContinueWatching());
        }

        @Override
        public int getCount() {
            return mAppLayout.getDropdownCategories().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and pages index the same dropdown category list, so position N is category N
            // in both.
            Category category = mAppLayout.getDropdownCategories().get(position);
            return CategoryUtil.getTitle(getContext(), category);
        }
    }
}
