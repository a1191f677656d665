package com.garrilin.streannott.activity;

import android.os.Bundle;

import com.garrilin.streannott.R;

/**
 * Shows only the shared plain layout; nothing is loaded or wired here.
 */
public class ScannerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
    }
}
