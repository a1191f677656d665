package com.garrilin.streannott.util;

import android.graphics.Color;

/** Colour helpers for text on coloured backgrounds. */
public class TextUtils {

    /** Black for light backgrounds, white for dark ones (perceived brightness, YIQ). */
    public static int getContrastColor(int color) {
        // The weights sum to 1000, so brightness is 0 to 255. Pure red gives 76, so it gets white
        // text.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
