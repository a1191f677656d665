/*
 * Tests registration in both of its forms: the classic form with its password check, terms step
 * and duplicate refusal, and the newer form that the reseller setting switches on. The classic
 * test also checks that the ad page's stop call from the bridge thread changes the ad area only on
 * the main thread, and that the new account can log in.
 */
package com.garrilin.streannott.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;

import com.garrilin.streannott.BackendTestBase;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.storage.user.UserDatabaseProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends BackendTestBase {

    /**
     * Arguments come in pairs of view id name and text; names are looked up in the app's package,
     * so an odd count runs past the array's end.
     */
    private static void type(RegisterActivity register, String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            int id = register.getResources().getIdentifier(idsAndTexts[i], "id", register.getPackageName());
            ((EditText) register.findViewById(id)).setText(idsAndTexts[i + 1]);
        }
    }

    /**
     * Builds a fresh form, fills it with fixed data and the given confirmation, picks a birth date
     * and presses register once.
     */
    private static RegisterActivity submitClassicForm(String confirmPassword) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, "register_firstname", "Nora", "register_lastname", "Quinn", "register_email", "nora@example.com",
                "register_email_retype", "nora@example.com", "register_password", "pass1234", "confirm_password", confirmPassword);
        register.findViewById(R.id.date_pick_btn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.register_birth_date_picker)).updateDate(1990, 0, 1);
        picker.dismiss();
        // Idling lets the dismissed picker hand its date to the form before the form is sent.
        ShadowLooper.idleMainLooper();
        register.findViewById(R.id.register_button).performClick();
        return register;
    }

    @Test
    public void theClassicFormCreatesTheUserOnceAndTheLoginTakesIt() throws Exception {
        launchApp();
        RegisterActivity register = submitClassicForm("pass9999");
        // A confirmation that differs from the password is refused with a dialog, not sent.
        assertEquals("Passwords do not match.", awaitDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // the ad page ends its ad from the web view's bridge thread: the ad area gives its room back to the form
        ViewGroup campaign = register.findViewById(R.id.campaignView);
        awaitMain(() -> campaign.getChildAt(0) instanceof WebView && shadowOf((WebView) campaign.getChildAt(0)).getJavascriptInterface("Android") != null);
        // stopAd runs on its own thread, as a page bridge call does; join makes sure it has
        // returned.
        Thread bridge = new Thread(((RegisterActivity.WebAppInterface) shadowOf((WebView) campaign.getChildAt(0)).getJavascriptInterface("Android"))::stopAd);
        bridge.start();
        bridge.join();
        View ads = register.findViewById(R.id.register_ads_wrapper);
        // views change on the main thread only (Android throws on another; Robolectric doesn't check)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ads.getLayoutParams().height);
        awaitMain(() -> ads.getLayoutParams().height == 0);

        type(register, "confirm_password", "pass1234");
        // Pressing register now opens the terms step instead of sending the form.
        register.findViewById(R.id.register_button).performClick();
        // the terms are cancelled once: the form can be sent again
        register.findViewById(R.id.terms_cancel).performClick();
        assertTrue(register.findViewById(R.id.register_button).isEnabled());
        register.findViewById(R.id.register_button).performClick();
        // Agreeing to the terms sends the form and opens the login screen.
        register.findViewById(R.id.terms_agree).performClick();
        Intent next = awaitStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // the login screen holds the new account's e-mail and password
        Robolectric.buildActivity(LoginActivity.class, next).setup().get().findViewById(R.id.login_login_btn).performClick();
        assertEquals(MainLayoutActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The new account's username is its e-mail address.
        assertEquals("nora@example.com", UserDatabaseProvider.provideUserDataSource().getUser().getUsername());

        // The same e-mail is sent again, straight through the terms, and the server refuses it as
        // a duplicate.
        submitClassicForm("pass1234").findViewById(R.id.terms_agree).performClick();
        assertEquals("This username or e-mail already exists.", awaitDialogMessage());
    }

    @Test
    public void theNewFormRegistersWhereTheResellerAsksForIt() throws Exception {
        launchApp();
        // The stored reseller is copied through JSON, the restriction flag set to false and stored
        // back, so the screen built next shows the new form.
        JsonObject basic = new Gson().toJsonTree(AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller()).getAsJsonObject();
        basic.addProperty("restrictUserRegistrationFromAppNew", false);
        AppDatabaseProvider.provideBasicResellerDataSource().insertBasicReseller(new Gson().fromJson(basic, BasicResellerDTO.class));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        register.findViewById(R.id.registerEuropaBtn).performClick();
        // Sending the empty new form marks the first name as required.
        assertEquals("This field is required", ((EditText) register.findViewById(R.id.registerEuropaFirstName)).getError().toString());

        type(register, "registerEuropaFirstName", "Omar", "registerEuropaSurname", "Reyes", "registerEuropaEmail", "omar@example.com",
                "registerNewConfirmEmail", "omar@example.com", "registerEuropaPassword", "pass1234", "registerEuropaConfirmPassword", "pass1234");
        ((CompoundButton) register.findViewById(R.id.registerEuropaAcceptTerms)).setChecked(true);
        register.findViewById(R.id.registerEuropaBtn).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
