package com.garrilin.streannott.activity;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.AppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends BackendTestBase {

    private static List<String> tags(ListView list) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            tags.add(((AppSetting) list.getItemAtPosition(i)).getTag());
        }
        return tags;
    }

    @Test
    public void settingsOpenInTheBaseShellWithTheStoredReseller() throws Exception {
        signIn("test@example.com", "secret123");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ListView list = settings.findViewById(R.id.settings_listview);
        ViewGroup container = settings.findViewById(R.id.container);
        // the screen's layout is wrapped in activity_base's container
        ViewParent parent = list.getParent();
        while (parent != null && parent != container) {
            parent = parent.getParent();
        }
        assertSame(container, parent);
        assertTrue(tags(list).contains("logout"));
        assertTrue(tags(list).contains("language"));
    }

    @Test
    public void guestsGetNoLogout() throws Exception {
        signIn("test@example.com", "secret123");
        com.garrilin.streannott.util.SharedPreferencesHelper.putLoggedWithSkip(true);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertFalse(tags(settings.findViewById(R.id.settings_listview)).contains("logout"));
    }
}
