package com.garrilin.streannott.activity;

public class ForgotPasswordActivity extends BaseActivity {}
