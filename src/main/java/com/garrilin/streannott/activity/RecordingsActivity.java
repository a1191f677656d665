package com.garrilin.streannott.activity;

public class RecordingsActivity extends BaseActivity {}
