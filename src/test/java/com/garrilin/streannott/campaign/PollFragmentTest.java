package com.garrilin.streannott.campaign;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.EventDetailsActivity;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garrilin.streannott.activity.EventsActivityTest.openEvent;
import static com.garrilin.streannott.campaign.CampaignFragmentTest.after;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PollFragmentTest extends BackendTestBase {

    private static TextView row(RecyclerView rows, int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text);
    }

    private static void tap(RecyclerView rows, int position) {
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void votesAreCountedAndEachResultShowsItsPercentage() throws Exception {
        signIn("test@example.com", "secret123");
        EventDetailsActivity details = openEvent();
        after(500, () -> details.findViewById(R.id.poll_rv) != null
                && ((RecyclerView) details.findViewById(R.id.poll_rv)).getChildCount() == 3);
        RecyclerView rows = details.findViewById(R.id.poll_rv);
        TextView voters = details.findViewById(R.id.poll_voters);
        assertEquals("4 votes", voters.getText().toString());

        // a guest's tap is not sent
        SharedPreferencesHelper.putLoggedWithSkip(true);
        tap(rows, 0);
        SharedPreferencesHelper.putLoggedWithSkip(false);

        tap(rows, 0);
        after(3000, () -> "60%  Anthem".equals(row(rows, 0).getText().toString()));
        assertEquals("5 votes", voters.getText().toString());
        assertEquals("20%  Ballad", row(rows, 1).getText().toString());

        // the poll takes more votes: the tap on the result row "20%  Ballad" counts for Ballad
        tap(rows, 1);
        after(3000, () -> "33%  Ballad".equals(row(rows, 1).getText().toString()));
        assertEquals("6 votes", voters.getText().toString());
        assertEquals("17%  Encore", row(rows, 2).getText().toString());
    }
}
