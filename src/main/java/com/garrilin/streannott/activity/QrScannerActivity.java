package com.garrilin.streannott.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrilin.streannott.R;

/** Stand-in for the QR code scanner: there is no camera scanner here, and the screen says so. */
public class QrScannerActivity extends BaseActivity {

    /** @param mode 0 = QR login, 1 = QR buy */
    public static Intent getIntent(Context context, int mode) {
        return new Intent(context, QrScannerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout alone makes up the screen. No result is set, so a caller gets RESULT_CANCELED
        // back.
        setContentView(R.layout.activity_qr_scanner);
    }
}
