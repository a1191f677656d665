package com.garrilin.streannott.activity;

public class EventsActivity extends BaseActivity {}
