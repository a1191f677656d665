package com.garrilin.streannott.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Reads string resources in an explicitly chosen language, whatever the context's own locale.
 */
public class LocaleHelper {

    public static String getStringWithLocaleById(int resId, String language, Context context) {
        // Work on a copy so the context's own configuration stays as it is; only the derived
        // context uses the chosen language.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
