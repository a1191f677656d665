package com.garrilin.streannott.activity;

public class SegmentFileReadActivity extends BaseActivity {}
