/*
 * Shows three download settings and writes each change straight to SharedPreferencesHelper: a
 * Wi-Fi-only switch, a radio group for the download size, and an external-storage switch. Each
 * control is set from its stored value before its listener is attached. That way the initial
 * setChecked or check does not write the value back.
 */
package com.garrilin.streannott.offline.ui;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/** Download settings: Wi-Fi only, the quality (size) and external storage (MediaDownload and the network checks read them). */
public class DownloadOptionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_options);
        CompoundButton wifiOnly = findViewById(R.id.download_wifi_only_switch);
        wifiOnly.setChecked(SharedPreferencesHelper.getDownloadOverWifiOnly());
        wifiOnly.setOnCheckedChangeListener((button, checked) -> {
            SharedPreferencesHelper.putDownloadOverWifiOnly(checked);
            // Wi-Fi-only is stored first and then applied through AppController. The other two
            // settings are only stored.
            AppController.getInstance().applyDownloadOverWifiOnly();
        });

        RadioGroup size = findViewById(R.id.download_size_group);
        // The stored size is a child index in the radio group. For example, 0 checks the first
        // button and 2 the third. It must be below the group's child count, or getChildAt returns
        // null.
        size.check(size.getChildAt(SharedPreferencesHelper.getDownloadSize()).getId());
        // Turns the checked view id back into its position, so the stored value stays an index
        // rather than a view id.
        size.setOnCheckedChangeListener((group, id) -> SharedPreferencesHelper.putDownloadSize(group.indexOfChild(group.findViewById(id))));

        CompoundButton external = findViewById(R.id.download_external_switch);
        external.setChecked(SharedPreferencesHelper.getDownloadOnExternal());
        external.setOnCheckedChangeListener((button, checked) -> SharedPreferencesHelper.putDownloadOnExternal(checked));
    }
}
