/*
 * Puts the downloads fragment into its container when the screen is first created.
 */
package com.garrilin.streannott.activity;

import android.os.Bundle;

import com.garrilin.streannott.R;
import com.garrilin.streannott.offline.ui.downloads.DownloadsFragment;

/**
 * Offline downloads screen; hosts {@link DownloadsFragment}. It stays usable without a connection.
 */
public class DownloadsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        // On recreation, such as rotation or a process restore, the fragment manager brings the
        // fragment back itself. Adding it only on a fresh start keeps a single instance in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.downloads_container, DownloadsFragment.newInstance())
                    .commit();
        }
    }
}
