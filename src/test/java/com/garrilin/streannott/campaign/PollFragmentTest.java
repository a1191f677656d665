/*
 * Exercises the poll in two hosts: inside an event's campaign, where taps send votes and rows turn
 * into percentage results, and as an overlay added to the live player, whose saved state must
 * survive being written to a parcel. Small helpers find a row by adapter position and return its
 * text view, read its answer background colour or click it. Timing goes through
 * CampaignFragmentTest.after so vote responses and rebinding can run.
 */
package com.garrilin.streannott.campaign;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.EventDetailsActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.garrilin.streannott.activity.EventsActivityTest.openEvent;
import static com.garrilin.streannott.campaign.CampaignFragmentTest.after;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PollFragmentTest extends BackendTestBase {

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers first wait for all three rows to be bound.
     */
    private static TextView row(RecyclerView rows, int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text);
    }

    /**
     * Reads the solid colour of the answer wrapper's GradientDrawable; the cast fails for any
     * other kind of background, and 0 is fully transparent.
     */
    private static int color(RecyclerView rows, int position) {
        return ((GradientDrawable) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.answer_wrapper)
                .getBackground()).getColor().getDefaultColor();
    }

    private static void tap(RecyclerView rows, int position) {
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void votesAreCountedAndEachResultShowsItsPercentage() throws Exception {
        signIn("test@example.com", "secret123");
        EventDetailsActivity details = openEvent();
        // Waits for the poll list with its three answers bound before any row is read.
        after(500, () -> details.findViewById(R.id.poll_rv) != null
                && ((RecyclerView) details.findViewById(R.id.poll_rv)).getChildCount() == 3);
        RecyclerView rows = details.findViewById(R.id.poll_rv);
        TextView voters = details.findViewById(R.id.poll_voters);
        // Initial split from the backend: Anthem 2, Ballad 1, Encore 1, which the percentages
        // below bear out.
        assertEquals("4 votes", voters.getText().toString());

        // a guest's tap is not sent
        SharedPreferencesHelper.putLoggedWithSkip(true);
        tap(rows, 0);
        // The flag is cleared at once so the next tap counts as a signed-in vote; had the guest
        // tap been sent, every count below would be one higher.
        SharedPreferencesHelper.putLoggedWithSkip(false);

        tap(rows, 0);
        // Three seconds cover the vote request and the rebind; Anthem goes from 2 of 4 to 3 of 5
        // votes, 3/5 = 60%, shown with two spaces before the answer.
        after(3000, () -> "60%  Anthem".equals(row(rows, 0).getText().toString()));
        assertEquals("5 votes", voters.getText().toString());
        // Ballad stays at 1 of 5 votes, 1/5 = 20%.
        assertEquals("20%  Ballad", row(rows, 1).getText().toString());
        // the chosen answer takes the poll's colour, the others none
        assertEquals(Color.parseColor("#CC141414"), color(rows, 0));
        assertEquals(0, color(rows, 1));

        // the poll takes more votes: the tap on the result row "20%  Ballad" counts for Ballad
        tap(rows, 1);
        // Ballad goes to 2 of 6 votes, 33.3%, shown as 33%.
        after(3000, () -> "33%  Ballad".equals(row(rows, 1).getText().toString()));
        assertEquals("6 votes", voters.getText().toString());
        // Encore's 1 of 6 is 16.7%, shown as 17%, so percentages are rounded to the nearest whole
        // number rather than cut off.
        assertEquals("17%  Encore", row(rows, 2).getText().toString());
    }

    /** An overlay poll in the player shows one row of three tiles; the player's state is still written when it goes to the background. */
    @Test
    public void anOverlayPollInThePlayerKeepsItsStateWritable() throws Exception {
        signIn("test@example.com", "secret123");
        Gson gson = new Gson();
        // The channel is parsed by Gson, which reads this JSON with unquoted keys and single
        // quotes leniently.
        ActivityController<LivePlayerWithAdsActivity> player = Robolectric.buildActivity(LivePlayerWithAdsActivity.class,
                LivePlayerWithAdsActivity.getIntent(RuntimeEnvironment.getApplication(),
                        gson.fromJson("{id: 'ch-news', name: 'News 24'}", Channel.class), 0, "Live", "cat-live")).setup();
        // The campaign view is created and attached by hand, without a campaign fetch, so only the
        // overlay poll path is exercised.
        CampaignView campaign = new CampaignView(player.get());
        ((ViewGroup) player.get().findViewById(R.id.player_container)).addView(campaign);
        // overlay: true selects the in-player layout; its answers carry the same 2, 1, 1 split as
        // the event poll.
        campaign.showPoll(gson.fromJson("{id: 'poll-2', question: 'Which song should open the show?', questionFontSize: 18,"
                + " questionFontColor: '#FFFFFF', pollBackgroundColor: '#CC141414', activeButtonBackgroundColor: '#E50914',"
                + " activeButtonFontColor: '#FFFFFF', activeButtonFontSize: 14, inactiveButtonBackgroundColor: '#333333',"
                + " inactiveButtonFontColor: '#FFFFFF', inactiveButtonFontSize: 14, acceptingVotes: true, showResultsAfterVote: true,"
                + " showVoters: true, overlay: true, pollAnswer: [{id: 'answer-4', answer: 'Anthem', voters: 2},"
                + " {id: 'answer-5', answer: 'Ballad', voters: 1}, {id: 'answer-6', answer: 'Encore', voters: 1}]}", Poll.class));
        after(500, () -> player.get().findViewById(R.id.poll_rv) != null
                && ((RecyclerView) player.get().findViewById(R.id.poll_rv)).getChildCount() == 3);

        // Android writes the stopped activity's saved state into a parcel
        Bundle state = new Bundle();
        // Pause and stop come before saveInstanceState, the order in which the framework saves a
        // stopped activity.
        player.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle throws if any stored value cannot be parcelled; no assert is needed,
        // since an exception fails the test.
        state.writeToParcel(parcel, 0);
        // The parcel is recycled to return it to the pool it was obtained from.
        parcel.recycle();
    }
}
