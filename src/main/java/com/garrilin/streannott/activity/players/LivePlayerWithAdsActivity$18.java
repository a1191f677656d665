package com.garrilin.streannott.activity.players;

import com.garrilin.streannott.interfaces.IsAcceptedCallback;

class LivePlayerWithAdsActivity$18 implements IsAcceptedCallback {
    final /* synthetic */ LivePlayerWithAdsActivity activity;

    @Override
    public void onClick() {

    }

    LivePlayerWithAdsActivity$18(LivePlayerWithAdsActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the chat panel by simulating a tap on its control, and only when the user accepted.
     */
    public void isAccepted(boolean accepted) {
        if(accepted) {
            this.activity.part_controller_chat.performClick();
        }

    }

}
