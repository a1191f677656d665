package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.LanguageAdapter;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.LanguageDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * The reseller's app languages; the saved one is checked. Choosing another one saves it and starts
 * the app again from the splash screen, so every screen is rebuilt in the new language.
 */
public class LanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        // Tinted with the layout's selector colour once a tab layout is stored (after login).
        TabLayoutContent tabLayout = SharedPreferencesHelper.getTabLayoutContent();
        LanguageAdapter adapter = tabLayout != null
                ? new LanguageAdapter(this, tabLayout.getTopBarColor(), tabLayout.getMainSelectorColor())
                : new LanguageAdapter(this, null, null);
        // The basic reseller is stored before login too (the login and register screens open this one).
        BasicResellerDTO reseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        if (reseller != null && reseller.getLanguages() != null) {
            adapter.addAll(reseller.getLanguages());
        }

        ListView listView = findViewById(R.id.language_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            LanguageDTO language = (LanguageDTO) parent.getItemAtPosition(position);
            // An entry without a code, or the language already selected (compared ignoring case),
            // just closes the screen with no restart.
            if (language.getLanguageCode() == null
                    || language.getLanguageCode().equalsIgnoreCase(SharedPreferencesHelper.getSelectedLanguage())) {
                finish();
                return;
            }
            // Saved before the restart so the splash screen already starts with the new code.
            SharedPreferencesHelper.putSelectedLanguage(language.getLanguageCode());
            // NEW_TASK with CLEAR_TASK drops the whole back stack, so no screen built in the old
            // language stays behind.
            startActivity(new Intent(this, SplashscreenActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
    }
}
