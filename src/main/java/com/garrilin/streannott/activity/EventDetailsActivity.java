package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.fragment.EventShareFragment;
import com.garrilin.streannott.fragment.EventTicketsFragment;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Details of the stored actual event (SharedPreferencesHelper.getActualEvent()): its share/QR part
 * ({@link EventShareFragment}) above its ticket list ({@link EventTicketsFragment}).
 */
public class EventDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        Event event = SharedPreferencesHelper.getActualEvent();
        if (event != null && event.getInfo() != null) {
            ((TextView) findViewById(R.id.event_details_title)).setText(event.getInfo().getName());
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.event_share_container, new EventShareFragment())
                    .replace(R.id.event_tickets_container, new EventTicketsFragment())
                    .commit();
        }
    }

    /** Scan button of the share part: opens the scanner screen. */
    public void startScanIntent() {
        startActivity(new Intent(this, ScannerActivity.class));
    }
}
