/*
 * Activity that runs BaseActivity's creation first and then only shows the plain layout.
 */
package com.garrilin.streannott.inside_game.view;

import android.os.Bundle;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;

public class InsideGamePlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
    }
}
