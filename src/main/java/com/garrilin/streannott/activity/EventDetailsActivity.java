/*
 * Reads the event last stored by the events list, titles the screen with its name and stacks three
 * fragments: campaign, share part and tickets. The campaign fragment reports through show() and
 * hide(), which toggle its container. The campaign area therefore takes space only while that
 * fragment asks for it.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.campaign.CampaignFragment;
import com.garrilin.streannott.fragment.EventShareFragment;
import com.garrilin.streannott.fragment.EventTicketsFragment;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Details of the stored actual event (SharedPreferencesHelper.getActualEvent()): the event's
 * campaign ({@link CampaignFragment}, shown while it plays), its share/QR part
 * ({@link EventShareFragment}) above its ticket list ({@link EventTicketsFragment}).
 */
public class EventDetailsActivity extends BaseActivity implements CampaignFragment.CampaignCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        Event event = SharedPreferencesHelper.getActualEvent();
        // When no event or no event info is stored, the title keeps whatever the layout gives it.
        if (event != null && event.getInfo() != null) {
            ((TextView) findViewById(R.id.event_details_title)).setText(event.getInfo().getName());
        }
        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores them, and requestCampaign is not called again.
        if (savedInstanceState == null) {
            CampaignFragment campaign = CampaignFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.event_campaign_container, campaign)
                    .replace(R.id.event_share_container, new EventShareFragment())
                    .replace(R.id.event_tickets_container, new EventTicketsFragment())
                    .commit();
            // The request goes to the fragment object created above, with the kind "event", a null
            // second argument and the stored event's id.
            campaign.requestCampaign("event", null, event.getId());
        }
    }

    /** Scan button of the share part: opens the scanner screen. */
    public void startScanIntent() {
        startActivity(new Intent(this, ScannerActivity.class));
    }

    @Override
    public void show() {
        findViewById(R.id.event_campaign_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE, so the share and ticket parts move up when no campaign is
        // shown.
        findViewById(R.id.event_campaign_container).setVisibility(View.GONE);
    }
}
