package com.garrilin.streannott.activity;

public class PaymentInformationActivity extends BaseActivity {}
