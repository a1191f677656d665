package com.garrilin.streannott.activity;

public class ReminderActivity extends BaseActivity {}
