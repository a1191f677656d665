package com.garrilin.streannott.activity;

public class ScannerActivity extends BaseActivity {}
