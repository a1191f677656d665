package com.garrilin.streannott.activity;

public class InstructionActivity extends BaseActivity {}
