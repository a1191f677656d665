package com.garrilin.streannott.selfie_ads;

import com.garrilin.streannott.activity.BaseActivity;

public class SelfieAdCreateActivity extends BaseActivity {}
