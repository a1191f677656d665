/*
 * Drives two campaign surfaces against the test backend: the login screen's web ad player and the
 * event details campaign, which runs a poll and then an image ad. The shared helper after first
 * moves the main looper's clock on by a given span, then repeatedly idles a little and checks a
 * condition, so timed transitions are reached without real waiting. PollFragmentTest reuses the
 * same helper.
 */
package com.garrilin.streannott.campaign;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.EventDetailsActivity;
import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.garrilin.streannott.activity.EventsActivityTest.openEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampaignFragmentTest extends BackendTestBase {

    /** Lets the app's clock run on by the given time, then waits for the condition. */
    static void after(long millis, java.util.function.BooleanSupplier condition) throws Exception {
        // Runs every main-thread task due within the span at once; the 20000 ms step below fires
        // the poll's end timer here.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        awaitMain(() -> {
            // Each check idles another 10 ms first, so work posted by the previous step, such as a
            // view swap, runs before the condition is read.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void theLoginScreenPlaysItsCampaignAdAndTheServerCountsTheImpression() throws Exception {
        // The splash screen must get as far as starting its next activity before the login screen
        // is built by hand.
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        awaitMain(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewGroup campaignView = login.findViewById(R.id.campaignView);

        // No extra time is needed: the ad player is added and given its URL as soon as pending
        // main-thread work runs.
        after(0, () -> campaignView.getChildAt(0) instanceof WebView
                && shadowOf((WebView) campaignView.getChildAt(0)).getLastLoadedUrl() != null);
        WebView adPlayer = (WebView) campaignView.getChildAt(0);
        assertTrue(shadowOf(adPlayer).getLastLoadedUrl().contains("adplayer?id=ad-welcome&type=local_image"));

        // it shows once its page has loaded
        assertFalse(adPlayer.isShown());
        // The shadow web view loads no page, so the client's page-finished callback is called by
        // hand with the loaded URL to trigger the reveal.
        shadowOf(adPlayer).getWebViewClient().onPageFinished(adPlayer, shadowOf(adPlayer).getLastLoadedUrl());
        assertTrue(adPlayer.isShown());
        ((LoginActivity.WebAppInterface) shadowOf(adPlayer).getJavascriptInterface("Android")).startAd();

        // startAd is the call the page's script makes through the bridge registered as Android;
        // the server's count for ad-welcome must then reach exactly one.
        awaitMain(() -> server.impressions("ad-welcome") == 1);
    }

    @Test
    public void theEventsCampaignShowsItsPollThenItsImageAd() throws Exception {
        signIn("test@example.com", "secret123");
        EventDetailsActivity details = openEvent();
        View campaign = details.findViewById(R.id.event_campaign_container);

        // the poll weighs more than the ad, so it goes first
        after(500, () -> details.findViewById(R.id.poll_question) != null);
        assertTrue(campaign.isShown());
        assertEquals("Which song should open the show?", ((TextView) details.findViewById(R.id.poll_question)).getText().toString());

        // the poll ends after 20 s, then the ad's image shows for its 5 s
        ViewGroup container = details.findViewById(R.id.campaignContainer);
        // Moving 20000 ms on ends the poll; the wait needs the container's first child to be an
        // ImageView holding a drawable, so the image has loaded and not just been added.
        after(20000, () -> container.getChildAt(0) instanceof ImageView
                && ((ImageView) container.getChildAt(0)).getDrawable() != null);
        // The poll's views leave the hierarchy once the ad takes its place.
        assertEquals(null, details.findViewById(R.id.poll_question));

        // After the ad's 5000 ms the whole campaign block is hidden and its container emptied,
        // leaving no child behind.
        after(5000, () -> campaign.getVisibility() == View.GONE);
        assertEquals(0, container.getChildCount());
    }
}
