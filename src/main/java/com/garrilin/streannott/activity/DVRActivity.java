package com.garrilin.streannott.activity;

public class DVRActivity extends BaseActivity {}
