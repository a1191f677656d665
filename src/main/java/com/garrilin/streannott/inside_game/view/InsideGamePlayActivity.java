package com.garrilin.streannott.inside_game.view;

import com.garrilin.streannott.activity.BaseActivity;

public class InsideGamePlayActivity extends BaseActivity {}
