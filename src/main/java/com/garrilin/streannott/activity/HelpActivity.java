package com.garrilin.streannott.activity;

public class HelpActivity extends BaseActivity {}
