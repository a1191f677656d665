package com.garrilin.streannott.activity;

public class InsideLiveActivity extends BaseActivity {}
