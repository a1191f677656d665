package com.garrilin.streannott.activity;

public class ProfileActivity extends BaseActivity {}
