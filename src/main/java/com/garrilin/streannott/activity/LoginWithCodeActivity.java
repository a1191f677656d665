package com.garrilin.streannott.activity;

import android.os.Bundle;

import com.garrilin.streannott.fragment.LoginWithCodeFragment;

/**
 * Shows the {@link LoginWithCodeFragment} dialog; the dialog finishes this screen when it is
 * cancelled, and a successful login moves on to the home screen.
 */
public class LoginWithCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation only: after a recreate the fragment manager restores the dialog. The
        // screen has no layout of its own.
        if (savedInstanceState == null) {
            new LoginWithCodeFragment().show(getFragmentManager(), LoginWithCodeFragment.class.getSimpleName());
        }
    }
}
