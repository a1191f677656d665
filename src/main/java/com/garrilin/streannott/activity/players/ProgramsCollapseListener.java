/*
 * Animator listener that completes a collapse: only at the end of the animation is the additional
 * view hidden and the title limited to a single line.
 */
package com.garrilin.streannott.activity.players;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

class ProgramsCollapseListener implements Animator.AnimatorListener {
    final LivePlayerWithAdsActivity activity;
    final View additionalView;
    final TextView programsTitle;

    ProgramsCollapseListener(LivePlayerWithAdsActivity activity, View additionalView, TextView programsTitle) {
        this.activity = activity;
        this.additionalView = additionalView;
        this.programsTitle = programsTitle;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Android also calls this after onAnimationCancel, so a cancelled collapse still ends hidden
     * and on one line. GONE also frees the view's layout space.
     */
    public void onAnimationEnd(Animator animation) {
        this.additionalView.setVisibility(View.GONE);
        this.programsTitle.setSingleLine(true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
