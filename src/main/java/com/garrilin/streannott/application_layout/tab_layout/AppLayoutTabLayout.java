/*
 * Turns a list of AppLayout entries into tabs bound to a ViewPager, with one fragment per page
 * made by the inner PagerAdapter. load() clears every fragment the given FragmentManager holds,
 * installs a fresh adapter, links the tabs to the pager and then checks whether titles fit; with a
 * null manager it restarts the app from SplashscreenActivity instead. The adapter picks each
 * page's fragment class from the entry's dropdown categories and type, and caches it by position
 * so getFragmentAtPosition and destroyFragments can reach it later. Tab titles follow the device
 * locale, falling back to the English name and then to the position number.
 */
package com.garrilin.streannott.application_layout.tab_layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.AppLayoutContentFragment;
import com.garrilin.streannott.application_layout.AppLayoutContentWrapperFragment;
import com.garrilin.streannott.application_layout.AppLayoutExternalUrlFragment;
import com.garrilin.streannott.application_layout.AppLayoutMixedContentFragment;
import com.garrilin.streannott.model.content.AppLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class AppLayoutTabLayout extends TabLayout {
    /**
     * These constants are compared with the lowercased layout type in getItem, so they only match
     * while they stay lowercase.
     */
    public static final String TYPE_EXTERNAL = "external_url";
    public static final String TYPE_SCROLL = "scroll";
    public static final String TYPE_SPAN = "span";
    /**
     * Kept for reading the device locale when building tab titles.
     */
    private final Context context;
    /**
     * Null until load() runs with a non-null FragmentManager; until then destroyFragments does
     * nothing and getFragmentAtPosition returns null.
     */
    private PagerAdapter pagerAdapter;
    /**
     * Screen name from the last load(), passed to the wrapper fragment made for entries with
     * dropdown categories.
     */
    private String name;

    public AppLayoutTabLayout(Context context) {
        super(context);
        this.context = context;
    }

    public AppLayoutTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AppLayoutTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void destroyFragments(){
        if(pagerAdapter != null){
            pagerAdapter.destroyFragments();
        }
    }

    /**
     * The order matters: old fragments go first, setupWithViewPager must follow setAdapter so the
     * tabs take the new adapter's titles, and setStyle runs last because it reads the tab views
     * just built.
     */
    public void load(FragmentManager fm, List<AppLayout> appLayouts, ViewPager viewPager, String screenName) {
        this.name = screenName;
        // Each load starts in fixed mode; setStyle may switch it to scrollable afterwards.
        setTabMode(MODE_FIXED);
        if( fm != null) {
            // Every fragment the manager holds is removed, each in its own commit, so no page from
            // an earlier load is left attached.
            for(Fragment fragment : fm.getFragments()){
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            pagerAdapter = new PagerAdapter(fm, appLayouts);
            viewPager.setAdapter(pagerAdapter);
            setupWithViewPager(viewPager);
            setStyle();
        } else {
            // Starting an activity from the application context rather than an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(AppController.getInstance(), SplashscreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().startActivity(intent);
        }
    }

    /**
     * Returns the cached page fragment, or null when there is no adapter, the position has not
     * been built yet, or the lookup throws.
     */
    public Fragment getFragmentAtPosition(int position){
        if(pagerAdapter != null){
            try {
                return pagerAdapter.getItemAtPosition(position);
            } catch (Exception e){}
        }

        return null;
    }

    // Switches to scrollable tabs when any tab title would wrap onto a second line
    private void setStyle(){
        for(int i = 0; i < getTabCount(); i++){
            // Assumes TabLayout's inner layout: child 0 is the tab strip, each tab is a
            // LinearLayout and its child 1 is the title TextView; any other hierarchy makes these
            // casts throw.
            TextView textView = (TextView) ((LinearLayout) ((LinearLayout) getChildAt(0)).getChildAt(i)).getChildAt(1);
            // Posted so the line count is read after the text has been laid out; before layout it
            // is still 0.
            textView.post(() -> {
                // One wrapping title, for example a 2-line one, is enough to make the whole bar
                // scrollable; nothing here switches back to fixed until the next load().
                if(textView.getLineCount() > 1){
                    textView.setMaxLines(1);
                    setTabMode(MODE_SCROLLABLE);
                }
            });
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change such as rotation alters tab widths, so titles are checked again.
        setStyle();
    }

    class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page fragments keyed by position; insertion order is kept, so destroyFragments walks
         * them in the order they were created.
         */
        private HashMap<Integer, Fragment> map = new LinkedHashMap<>();
        private List<AppLayout> appLayouts;
        /**
         * Stays null until the pager first calls destroyItem.
         */
        private ViewGroup mContainer;

        PagerAdapter(FragmentManager fm, List<AppLayout> appLayouts) {
            super(fm);
            this.appLayouts = appLayouts;
        }

        public Fragment getItemAtPosition(int position){
            return map.containsKey(position) ? map.get(position) : null;
        }

        /**
         * Calls the base class destroyItem directly, bypassing the override below; a failure on
         * one page is swallowed and the cache is cleared regardless.
         */
        public void destroyFragments(){
            for(Integer position : map.keySet()){
                try {
                    super.destroyItem(mContainer, position, map.get(position));
                } catch (Exception e){}
            }
            map.clear();
        }

        // Fragments are kept alive; only the container is remembered for destroyFragments()
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if( mContainer == null){
                mContainer = container;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returning the cached instance keeps exactly one fragment per position across
            // repeated calls.
            if(map.containsKey(position)){
                return map.get(position);
            }
            AppLayout appLayout = appLayouts.get(position);

            // Dropdown categories take precedence over the type field.
            if(appLayout.getDropdownCategories() != null && appLayout.getDropdownCategories().size() > 0){
                    AppLayoutContentWrapperFragment appLayoutContentWrapperFragment = AppLayoutContentWrapperFragment.newInstance(appLayout, name);
                    map.put(position, appLayoutContentWrapperFragment);
                    return appLayoutContentWrapperFragment;
            }

            if(appLayout.getType() == null){
                // The empty string is written back onto the shared AppLayout itself, and it falls
                // through to the default branch below.
                appLayout.setType("");
            }

            // Lowercasing lets "Scroll" or "SPAN" match the constants.
            switch (appLayout.getType().toLowerCase()){
                case TYPE_EXTERNAL:
                    AppLayoutExternalUrlFragment appLayoutExternalUrlFragment = AppLayoutExternalUrlFragment.newInstance(appLayout);
                    map.put(position, appLayoutExternalUrlFragment);
                    return appLayoutExternalUrlFragment;
                case TYPE_SCROLL:
                    AppLayoutContentFragment appLayoutContentFragment = AppLayoutContentFragment.newInstance(appLayout);
                    map.put(position, appLayoutContentFragment);
                    return appLayoutContentFragment;
                case TYPE_SPAN:
                    // The boolean is the only difference between span pages (true) and the default
                    // pages made below (false).
                    AppLayoutMixedContentFragment appLayoutMixedContentFragment = AppLayoutMixedContentFragment.newInstance(appLayout, true);
                    map.put(position, appLayoutMixedContentFragment);
                    return appLayoutMixedContentFragment;
            }
            // Any other type, for example "grid" or the empty string, ends here.
            AppLayoutMixedContentFragment appLayoutMixedContentFragment = AppLayoutMixedContentFragment.newInstance(appLayout, false);
            map.put(position, appLayoutMixedContentFragment);
            return appLayoutMixedContentFragment;
        }

        @Override
        public int getCount() {
            return appLayouts.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale locale;
            // Older platforms expose only the single locale field; from API 24 the first entry of
            // the locale list is used.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                locale = context.getResources().getConfiguration().locale;
            } else {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            }

            // An out-of-range position yields an empty title instead of an exception.
            if(appLayouts == null || appLayouts.size() <= position){
                return "";
            }

            AppLayout appLayout = appLayouts.get(position);
            // Fallback title: position 2 without an English name shows "2".
            String tabName = position + "";
            if(!TextUtils.isEmpty(appLayout.getNameEn())){
                tabName = appLayout.getNameEn();
            }

            // Only a bare language code matches: Locale "it_IT" lowercases to "it_it" and takes
            // the default branch.
            switch (locale.toString().toLowerCase()) {
                case "it":
                    return !TextUtils.isEmpty(appLayout.getNameIt()) ? appLayout.getNameIt() : tabName;
                case "es":
                    return !TextUtils.isEmpty(appLayout.getNameEs()) ? appLayout.getNameEs() : tabName;
                case "pt":
                    return !TextUtils.isEmpty(appLayout.getNamePt()) ? appLayout.getNamePt() : tabName;
                case "ar":
                    return !TextUtils.isEmpty(appLayout.getNameAr()) ? appLayout.getNameAr() : tabName;
                default:
                    return tabName;
            }
        }
    }
}
