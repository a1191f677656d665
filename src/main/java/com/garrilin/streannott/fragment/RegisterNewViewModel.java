package com.garrilin.streannott.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garrilin.streannott.model.post.RegisterUser;
import com.garrilin.streannott.util.Helper;

import java.util.Collections;

/**
 * Registration form of RegisterNewFragment: which fields it shows and requires, their validation
 * and, for a valid form, the RegisterUser to send. Every field is shown; the name, password and
 * e-mail fields (with their confirmations) are mandatory.
 */
public class RegisterNewViewModel extends ViewModel {

    /**
     * A password needs at least 6 characters, checked only once a password is entered: "abcde"
     * fails, "abcdef" passes.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final RegisterField MANDATORY = new RegisterField(true);
    private static final RegisterField OPTIONAL = new RegisterField(false);

    private final MutableLiveData<RegisterState> mRegisterState = new MutableLiveData<>();
    /**
     * Read-only view for observers. Only registerValidate posts to it, through setValue, so it
     * must be called on the main thread.
     */
    public LiveData<RegisterState> registerState = mRegisterState;

    public RegisterField getFirstNameFieldState() {
        return MANDATORY;
    }

    public RegisterField getLastNameFieldState() {
        return MANDATORY;
    }

    public RegisterField getPhoneFieldState() {
        return OPTIONAL;
    }

    public RegisterField getPasswordFieldState() {
        return MANDATORY;
    }

    public RegisterField getConfirmPasswordFieldState() {
        return MANDATORY;
    }

    public RegisterField getEmailFieldState() {
        return MANDATORY;
    }

    public RegisterField getConfirmEmailFieldState() {
        return MANDATORY;
    }

    public RegisterField getBirthdayFieldState() {
        return OPTIONAL;
    }

    public RegisterField getGenderFieldState() {
        return OPTIONAL;
    }

    public RegisterField getCountryFieldState() {
        return OPTIONAL;
    }

    /**
     * Validates the form and posts the result to registerState. A mandatory field must be filled
     * in; a filled-in password needs at least 6 characters and a filled-in e-mail must be valid,
     * and each confirmation must equal its field. genderId is the checked button's index (-1 for
     * none) and birthDate 0 for no date. The terms must be accepted when checkTerms is set.
     */
    public void registerValidate(boolean termsChecked, boolean checkTerms,
                                 String firstName, boolean firstNameMandatory,
                                 String surname, boolean surnameMandatory,
                                 String password, boolean passwordMandatory,
                                 String confirmPassword, boolean confirmPasswordMandatory,
                                 String email, boolean emailMandatory,
                                 String confirmEmail, boolean confirmEmailMandatory,
                                 String phone, boolean phoneMandatory,
                                 String country, boolean countryMandatory,
                                 int genderId, boolean genderMandatory,
                                 long birthDate, boolean birthdayMandatory) {
        RegisterState state = new RegisterState();
        // Every string argument must be non-null, since each is trimmed or compared. E-mails are
        // trimmed before checking and sending; passwords are not, so spaces count toward length
        // and matching.
        email = email.trim();
        confirmEmail = confirmEmail.trim();

        state.fName = filled(firstName, firstNameMandatory);
        state.surname = filled(surname, surnameMandatory);
        // An empty password goes to the mandatory check. A short password fails even when the
        // field is optional.
        state.password = TextUtils.isEmpty(password)
                ? filled(password, passwordMandatory)
                : valid(password.length() >= MIN_PASSWORD_LENGTH);
        // An empty optional confirmation is still compared, so it passes only when the password is
        // empty too.
        state.confirmPassword = TextUtils.isEmpty(confirmPassword) && confirmPasswordMandatory
                ? FormState.INVALID
                : valid(confirmPassword.equals(password));
        // Same rule as the password: an empty e-mail is checked against mandatory, a filled-in one
        // must be a valid address.
        state.email = email.isEmpty() ? filled(email, emailMandatory) : valid(Helper.isValidEmail(email));
        state.confirmEmail = confirmEmail.isEmpty() && confirmEmailMandatory
                ? FormState.INVALID
                : valid(confirmEmail.equalsIgnoreCase(email));
        state.phone = filled(phone, phoneMandatory);
        // -1 means no gender button is checked; any other index passes.
        state.gender = valid(genderId != -1 || !genderMandatory);
        // 0 means no date was picked.
        state.birthday = valid(birthDate != 0 || !birthdayMandatory);
        state.terms = valid(termsChecked || !checkTerms);

        // Country has no state of its own in RegisterState, so it affects only finalState.
        boolean valid = filled(country, countryMandatory) == FormState.VALID;
        for (FormState fieldState : new FormState[]{state.fName, state.surname, state.password, state.confirmPassword,
                state.email, state.confirmEmail, state.phone, state.gender, state.birthday, state.terms}) {
            // The form is valid only if all ten field states and the country are VALID. Each
            // field's state is still kept so the form can mark it.
            valid &= fieldState == FormState.VALID;
        }
        state.finalState = valid(valid);
        // For an invalid form, user stays null.
        if (valid) {
            // Built as RegisterActivity builds it: the e-mail is also the only entry of emails.
            state.user = new RegisterUser(email, password, firstName.trim(), surname.trim(), birthDate, "", "", "",
                    genderId, "", phone.trim(), Collections.singletonList(email), "YOUR_RESELLER_ID", 0, country,
                    Collections.emptyList(), Collections.emptyMap());
        }
        // A new state is posted even for an invalid form, so observers always see every field's
        // result.
        mRegisterState.setValue(state);
    }

    private static FormState filled(String value, boolean mandatory) {
        // Whitespace-only input counts as empty. An optional field always passes.
        return valid(!mandatory || !TextUtils.isEmpty(value.trim()));
    }

    private static FormState valid(boolean valid) {
        return valid ? FormState.VALID : FormState.INVALID;
    }

    /** Whether a field of the form is shown and must be filled in. */
    public static class RegisterField {
        private final boolean mMandatory;

        RegisterField(boolean mandatory) {
            mMandatory = mandatory;
        }

        /**
         * Every field is shown; fields differ only in whether they are mandatory.
         */
        public int getVisibility() {
            return View.VISIBLE;
        }

        public boolean isMandatory() {
            return mMandatory;
        }
    }

    public enum FormState {
        VALID, INVALID
    }

    /** Result of a validation: each field's state, the whole form's and, when valid, the user. */
    public static class RegisterState {
        public FormState finalState;
        public FormState fName;
        public FormState surname;
        public FormState password;
        public FormState confirmPassword;
        public FormState email;
        public FormState confirmEmail;
        public FormState gender;
        public FormState phone;
        public FormState birthday;
        public FormState terms;
        public RegisterUser user;
    }
}
