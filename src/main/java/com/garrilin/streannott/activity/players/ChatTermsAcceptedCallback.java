/*
 * Relays the outcome of the chat terms prompt: acceptance taps the activity's chat control from
 * code so that its own click handler runs, and refusal does nothing.
 */
package com.garrilin.streannott.activity.players;

import com.garrilin.streannott.interfaces.IsAcceptedCallback;

class ChatTermsAcceptedCallback implements IsAcceptedCallback {
    final LivePlayerWithAdsActivity activity;

    @Override
    public void onClick() {

    }

    ChatTermsAcceptedCallback(LivePlayerWithAdsActivity activity) {
        this.activity = activity;
    }

    public void isAccepted(boolean accepted) {
        if(accepted) {
            this.activity.part_controller_chat.performClick();
        }

    }

}
