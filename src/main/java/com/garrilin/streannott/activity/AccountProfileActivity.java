package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.user.AccountProfile;

/** An account profile: the one in the extra "accountProfileData" (the menu's edit button), none when adding one. */
public class AccountProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_profile);
        // Null when the screen is opened to add a profile; the name field then keeps what the
        // layout gives it.
        AccountProfile profile = (AccountProfile) getIntent().getSerializableExtra("accountProfileData");
        // Only the name is filled in from the profile.
        if (profile != null) {
            ((TextView) findViewById(R.id.account_profile_name)).setText(profile.getName());
        }
    }
}
