/*
 * Checks the language screen: the first of two languages starts checked, tapping the second stores
 * "es" and restarts the app through the splash screen, and any screen built afterwards uses
 * Spanish resources.
 */
package com.garrilin.streannott.activity;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Changing the app language from Settings. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest extends BackendTestBase {

    @Test
    public void theChosenLanguageIsStoredAndTheScreensOpenedAfterItUseIt() throws Exception {
        signIn("test@example.com", "secret123");
        LanguageActivity languages = EventsActivityTest.started(tapSetting("language"), LanguageActivity.class);
        ListView list = languages.findViewById(R.id.language_listview);
        awaitMain(() -> list.getChildCount() == 2);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.selected_language)).isChecked());

        // Clicking position 1 is the only selection step; the stored code and the restart intent
        // are read straight after, with no wait.
        list.performItemClick(null, 1, 1);
        assertEquals("es", SharedPreferencesHelper.getSelectedLanguage());
        assertEquals(SplashscreenActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A fresh Settings screen is built after the change, so its configuration and strings show
        // whether the stored language is applied when a screen is created.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("es", settings.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Ajustes", ((TextView) settings.findViewById(R.id.settings_title_text_view)).getText().toString());
    }
}
