package com.garrilin.streannott.activity;

public class NotificationActivity extends BaseActivity {}
