package com.garrilin.streannott.chromecast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/** Full-screen controls of the current cast session, opened from the cast notification. */
public class ExpandedControlsActivity extends ExpandedControllerActivity {}
