/*
 * Hosts a YoutubeVideosFragment and chooses its arguments from the launch intent. When "from" is
 * "fromAppLayout", the requested orientation is applied and a playlist id takes precedence over a
 * category id; any other launch opens the fragment with neither. The options menu offers a search
 * box unless the reseller hides it, and a submitted query opens SearchActivity; the right menu
 * icon and the notification icon also depend on the reseller. Back closes the whole activity.
 */
package com.garrilin.streannott.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.YoutubeVideosFragment;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class YoutubeActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        // Two analytics events are sent: "OpenScreen" with the user id and screen name, then a
        // screen-visited event.
        new FirebaseAnalyticsBundleBuilder()
                .appendUserId(SharedPreferencesHelper.getUserId())
                .appendScreen("YoutubeTV").buildAndSend("OpenScreen");

        new FirebaseAnalyticsBundleBuilder().sendSegmentScreenVisitedEvent("Youtube");

        //youtube fragment
        YoutubeVideosFragment nextFragment;

        String from = getIntent().getStringExtra("from");
        Logger.log("YoutubeActivity: from: " + from);

        // Checking for null first keeps the equals call from failing when the extra is absent.
        if (from != null && from.equals("fromAppLayout")) {
            String playlistId = getIntent().getStringExtra("playlistId");
            String categoryId = getIntent().getStringExtra("categoryId");

            // With no "orientation" extra, SCREEN_ORIENTATION_SENSOR is used.
            int orientation = getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            setRequestedOrientation(orientation);

            Logger.log("YoutubeActivity: playlistId: " + playlistId + ", categoryId: " + categoryId);

            // With both ids present, only the playlist is used; if both are null here, no fragment
            // is added and the wrapper stays empty.
            if (playlistId != null) {
                nextFragment = YoutubeVideosFragment.newInstance(true, null, playlistId);
                // This uses the framework fragment manager from android.app, not the support
                // library one.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.youtube_fragment_wrapper, nextFragment);
                // The transaction is put on the back stack, but onBackPressed finishes the
                // activity instead of popping it.
                transaction.addToBackStack(null);
                transaction.commit();
            } else if (categoryId != null) {
                nextFragment = YoutubeVideosFragment.newInstance(true, categoryId, null);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.youtube_fragment_wrapper, nextFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } else {
            nextFragment = YoutubeVideosFragment.newInstance(true, null, null);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.youtube_fragment_wrapper, nextFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, menu);
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();

        // The menu item's action view, when present, toggles the main menu on click.
        MenuItem mainMenu = menu.findItem(R.id.action_menu);
        if (mainMenu != null) {
            if (mainMenu.getActionView() != null) {
                mainMenu.getActionView().setOnClickListener(view -> showOrHideMainMenu());
            }
        }

        // Once the search item is removed, the item passed to checkNotificationIcon is index 0;
        // when search stays, it is index 1.
        if (reseller != null && reseller.getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            if (menu.size() > 0) {
                Helper.checkNotificationIcon(YoutubeActivity.this, menu.getItem(0));
            }
        } else {
            SearchView searchView =
                    (SearchView) menu.findItem(R.id.action_search).getActionView();
            // The search view starts collapsed to an icon.
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Null or empty queries are ignored; returning true marks the submit as
                    // handled in both cases.
                    if (query != null && !query.equals("")) {
                        Intent intent = new Intent(YoutubeActivity.this, SearchActivity.class);
                        intent.putExtra("searchQuery", query);
                        startActivity(intent);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Text changes are consumed without any action, so no live search runs.
                    return true;
                }
            });

            if (menu.size() > 1) {
                Helper.checkNotificationIcon(YoutubeActivity.this, menu.getItem(1));
            }
        }

        // The right menu icon is removed only when a reseller is stored and its flag is off;
        // without a reseller it stays.
        if (reseller != null) {
            if (!reseller.isShowRightMenuIcon()) {
                menu.removeItem(R.id.action_menu);
            }
        }

        return true;
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public void onBackPressed() {
        // finish is called instead of super, so back never pops the fragment back stack and always
        // leaves the screen.
        finish();
    }
}
