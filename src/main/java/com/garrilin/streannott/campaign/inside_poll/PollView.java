/*
 * loadPoll stores the poll and shows it at once only when the view is already attached; otherwise
 * onAttachedToWindow shows it later. showPoll and onDetachedFromWindow share mFragment, the
 * fragment currently added, so a new poll replaces the old fragment in one transaction and
 * detaching removes it. findActivity unwraps ContextWrappers to reach the activity whose fragment
 * manager runs both transactions.
 */
package com.garrilin.streannott.campaign.inside_poll;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.garrilin.streannott.campaign.PollFragment;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.util.Logger;

/**
 * Shows an inside poll by hosting a PollFragment of its activity (which must be a
 * FragmentActivity) in this view while the view is attached to the window; detaching removes the
 * fragment.
 */
public class PollView extends FrameLayout {

    /**
     * Kept across detach, so re-attaching the same view adds a fresh fragment for the same poll.
     */
    private Poll mPoll;
    /**
     * Null whenever no fragment is added, which is both before the first show and after detach.
     */
    private PollFragment mFragment;

    public PollView(@NonNull Context context) {
        super(context);
    }

    public PollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadPoll(Poll poll) {
        mPoll = poll;
        if (isAttachedToWindow()) {
            showPoll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showPoll();
    }

    @Override
    protected void onDetachedFromWindow() {
        FragmentActivity activity = findActivity();
        if (mFragment != null && activity != null) {
            // Detach can happen after the activity saved its state, where a plain commit would
            // throw.
            activity.getSupportFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
        }
        mFragment = null;
        super.onDetachedFromWindow();
    }

    private void showPoll() {
        if (mPoll == null) {
            return;
        }
        FragmentActivity activity = findActivity();
        if (activity == null) {
            Logger.log("PollView: poll " + mPoll.getId() + " not shown, the context is no FragmentActivity");
            return;
        }
        // The fragment's container needs an id of its own: list items share R.id.pollView.
        setId(View.generateViewId());
        PollFragment fragment = PollFragment.newInstance(mPoll);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Removing the old fragment in the same transaction as the add means the container never
        // holds two polls.
        if (mFragment != null) {
            transaction.remove(mFragment);
        }
        transaction.add(getId(), fragment).commitAllowingStateLoss();
        mFragment = fragment;
    }

    private FragmentActivity findActivity() {
        Context context = getContext();
        // Walks base contexts, for example a theme wrapper around the activity, and stops at the
        // first FragmentActivity or at a context that wraps nothing.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof FragmentActivity ? (FragmentActivity) context : null;
    }
}
