package com.garrilin.streannott.alarms;

import com.garrilin.streannott.activity.BaseActivity;

public class AlarmActivity extends BaseActivity {}
