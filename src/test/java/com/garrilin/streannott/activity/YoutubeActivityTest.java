/*
 * Drives YoutubeActivity under Robolectric against the test backend after a sign-in. It opens the
 * activity three ways: from the home screen's menu tile, from an intent carrying a playlist or
 * category id, and before a set-top-box power key press. The videos helper is shared by the first
 * two tests. It waits on the main thread until the fragment wrapper holds a child with an adapter,
 * so item counts are read only after the list is bound.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** YouTube videos from the server. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest extends BackendTestBase {

    private static RecyclerView videos(YoutubeActivity youtube) throws Exception {
        ViewGroup wrapper = youtube.findViewById(R.id.youtube_fragment_wrapper);
        // The list is added to the wrapper and given its adapter after setup, so reading child 0
        // before this wait could find no child or a null adapter.
        awaitMain(() -> wrapper.getChildCount() > 0 && ((RecyclerView) wrapper.getChildAt(0)).getAdapter() != null);
        return (RecyclerView) wrapper.getChildAt(0);
    }

    @Test
    public void theMenuTileListsTheVideosAndOnePlaysInTheWebFallback() throws Exception {
        signIn("test@example.com", "secret123");
        MainLayoutActivity home = Robolectric.buildActivity(MainLayoutActivity.class).setup().get();
        // tapMenuTile from EventsActivityTest is reused with the tile key youtube and the expected
        // activity class, and returns the opened YoutubeActivity.
        RecyclerView videos = videos(EventsActivityTest.tapMenuTile(home, "youtube", YoutubeActivity.class));
        assertEquals(3, videos.getAdapter().getItemCount());

        // A holder for position 0 exists only once the first row is laid out, so the click waits
        // for it. The click should then start WebViewActivity with the first video's watch URL in
        // intentWebURL.
        awaitMain(() -> videos.findViewHolderForAdapterPosition(0) != null);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent player = awaitStarted();
        assertEquals(WebViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=ytKitchen01", player.getStringExtra("intentWebURL"));
    }

    @Test
    public void aPlaylistOrACategoryListsItsOwnVideos() throws Exception {
        signIn("test@example.com", "secret123");
        // The same from value is used with a playlistId, giving 2 videos, and then with a
        // categoryId, giving 3. Each intent builds a fresh activity.
        Intent playlist = new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class)
                .putExtra("from", "fromAppLayout").putExtra("playlistId", "PLkitchen");
        assertEquals(2, videos(Robolectric.buildActivity(YoutubeActivity.class, playlist).setup().get()).getAdapter().getItemCount());
        Intent category = new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class)
                .putExtra("from", "fromAppLayout").putExtra("categoryId", "cat-youtube");
        assertEquals(3, videos(Robolectric.buildActivity(YoutubeActivity.class, category).setup().get()).getAdapter().getItemCount());
    }

    @Test
    public void theStbPowerKeyOpensTheMainMenu() throws Exception {
        signIn("test@example.com", "secret123");
        YoutubeActivity youtube = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        // Only an ACTION_DOWN is dispatched, and the menu's visibility is read straight after with
        // no wait.
        youtube.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STB_POWER));
        assertEquals(View.VISIBLE, youtube.findViewById(R.id.main_menu_fragment).getVisibility());
    }
}
