/*
 * Checks that a reseller banner ad unit on a base-shell screen produces an ad view which fails to
 * load and leaves its wrapper hidden, and that resuming replaces the ad view instead of stacking
 * another. It signs in, rewrites the stored full reseller through its JSON tree to add the ad unit
 * id, and then builds the screen.
 */
package com.garrilin.streannott.activity;

import android.view.View;
import android.widget.FrameLayout;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityBannerAdTest extends BackendTestBase {

    @Test
    public void theBannerAdDoesNotFillAndTheWrapperOfAPlainScreenStaysHidden() throws Exception {
        signIn("test@example.com", "secret123");
        Gson gson = new Gson();
        // Editing the JSON tree adds the one property and keeps every other stored field of the
        // reseller.
        JsonObject reseller = gson.toJsonTree(SharedPreferencesHelper.getFullReseller()).getAsJsonObject();
        reseller.addProperty("bannerAdUnitId", "YOUR_BANNER_AD_UNIT_ID");
        AppDatabaseProvider.provideFullResellerDataSource().insertFullReseller(gson.fromJson(reseller, ResellerDTO.class));

        ActivityController<InsideLiveActivity> controller = Robolectric.buildActivity(InsideLiveActivity.class).setup();

        // The load fails asynchronously, so the test waits for the log line BaseActivity writes
        // when it fails.
        awaitMain(() -> ShadowLog.getLogsForTag("BaseActivity").stream().anyMatch(log -> log.msg.contains("onAdFailedToLoad")));
        FrameLayout wrapper = controller.get().findViewById(R.id.banner_ad_wrapper);
        // The wrapper's first child is the AdView built from the stored ad unit id.
        assertEquals("YOUR_BANNER_AD_UNIT_ID", ((AdView) wrapper.getChildAt(0)).getAdUnitId());
        assertEquals(View.GONE, wrapper.getVisibility());

        // the screen comes back twice: each resume's ad view takes the place of the last one
        controller.pause().resume().pause().resume();
        assertEquals(1, wrapper.getChildCount());
    }
}
