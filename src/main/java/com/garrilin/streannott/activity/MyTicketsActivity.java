package com.garrilin.streannott.activity;

public class MyTicketsActivity extends BaseActivity {}
