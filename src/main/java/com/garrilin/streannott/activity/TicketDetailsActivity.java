package com.garrilin.streannott.activity;

public class TicketDetailsActivity extends BaseActivity {}
