package com.garrilin.streannott.activity;

public class RadioActivity extends BaseActivity {}
