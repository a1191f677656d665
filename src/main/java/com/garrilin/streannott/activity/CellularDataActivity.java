/*
 * Shows a single switch bound to the stored cellular-playback preference. The switch starts from
 * the saved value and writes each change straight back, so there is no separate save step.
 */
package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.garrilin.streannott.R;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/** Whether streams may play over cellular data (ConnectivityNetworkCallback reads it). */
public class CellularDataActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cellular_data);
        CompoundButton cellular = findViewById(R.id.cellular_data_switch);
        cellular.setChecked(SharedPreferencesHelper.getUseCellularDataForPlayback());
        // The listener is attached after setChecked, so loading the saved value into the switch
        // does not write it back again.
        cellular.setOnCheckedChangeListener((button, checked) -> SharedPreferencesHelper.putUseCellularDataForPlayback(checked));
    }
}
