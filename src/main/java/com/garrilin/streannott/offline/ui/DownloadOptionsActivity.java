package com.garrilin.streannott.offline.ui;

import com.garrilin.streannott.activity.BaseActivity;

public class DownloadOptionsActivity extends BaseActivity {}
