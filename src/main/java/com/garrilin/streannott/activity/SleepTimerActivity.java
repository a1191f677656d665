package com.garrilin.streannott.activity;

public class SleepTimerActivity extends BaseActivity {}
