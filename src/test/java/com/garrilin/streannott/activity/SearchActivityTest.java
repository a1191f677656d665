package com.garrilin.streannott.activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J18: the action bar's search opens SearchActivity with the server's matches. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends BackendTestBase {

    private static SearchActivity search(String text) throws Exception {
        MainLayoutActivity home = Robolectric.buildActivity(MainLayoutActivity.class).setup().get();
        home.findViewById(R.id.action_search).performClick();
        ((SearchView) home.findViewById(androidx.appcompat.R.id.search_bar).getParent()).setQuery(text, true);
        return Robolectric.buildActivity(SearchActivity.class, awaitStarted()).setup().get();
    }

    @Test
    public void matchesOpenByTypeAndNoMatchSaysNothingFound() throws Exception {
        signIn("test@example.com", "secret123");
        RecyclerView grid = search("city lights").findViewById(R.id.search_gridview);
        awaitMain(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent movie = awaitStarted();
        assertEquals(MainLayoutActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("vod-4", movie.getStringExtra("intentVodId"));

        SearchActivity none = search("zzz");
        awaitMain(() -> none.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(none.getString(R.string.nothing_found),
                ((TextView) none.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }
}
