package com.garrilin.streannott.activity;

public class AccountProfileActivity extends BaseActivity {}
