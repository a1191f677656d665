package com.garrilin.streannott.activity;

public class LinkAccountActivity extends BaseActivity {}
