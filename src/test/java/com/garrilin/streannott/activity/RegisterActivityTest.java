package com.garrilin.streannott.activity;

import android.view.View;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends BackendTestBase {

    @Test
    public void aVisitorGetsTheRegistrationForm() throws Exception {
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        awaitMain(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        assertEquals(View.VISIBLE, register.findViewById(R.id.register_form_wrapper).getVisibility());
    }
}
