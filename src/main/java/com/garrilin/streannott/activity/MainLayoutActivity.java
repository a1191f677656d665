package com.garrilin.streannott.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen (tabs of the application layout).
 */
public class MainLayoutActivity extends AppCompatActivity {
}
