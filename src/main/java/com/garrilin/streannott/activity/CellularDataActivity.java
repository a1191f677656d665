package com.garrilin.streannott.activity;

public class CellularDataActivity extends BaseActivity {}
