package com.garrilin.streannott.activity;

public class WatchHistoryActivity extends BaseActivity {}
