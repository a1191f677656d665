/*
 * Runs a sign-up form whose visible fields are chosen by a RegisterNewViewModel, gathers the typed
 * values when the register button is tapped, and hands them to that view model for validation. The
 * validation result comes back through the observed registerState: a valid form goes to the host
 * activity's RegisterEuropaCallback, while an invalid one marks each failing field with an error.
 * Setup is split across the lifecycle. onAttach stores the callback, onViewCreated binds views and
 * installs listeners, and onActivityCreated creates the view model, applies field visibility and
 * fills the country spinner. Taps on the button rely on that last step having run. The fragment
 * also holds shared state: the field states, the chosen birth date and the last dial prefix
 * written into the phone field.
 */
package com.garrilin.streannott.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.model.post.RegisterUser;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.ViewBackgroundHelper;
import com.garrilin.streannott.util.views.CustomTextInputLayout;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Reseller styling, field visibility and the country dial prefix are all applied at runtime, so
 * the same layout serves different form setups.
 */
public class RegisterNewFragment extends Fragment {

    /**
     * Used as the log tag when opening a terms or privacy page throws.
     */
    private static final String TAG = RegisterNewFragment.class.getSimpleName();
    private MaterialCheckBox termsCheckbox;
    private EditText fName;
    private EditText surname;
    private EditText password;
    private EditText confirmPassword;
    private EditText email;
    private EditText confirmEmail;
    private EditText phone;
    private AppCompatSpinner country;
    private TextView termsTv;
    private RadioGroup genderRadioGroup;
    private EditText birthday;
    private Button registerBtn;
    private RegisterNewViewModel mViewModel;
    private RegisterEuropaCallback mCallback;
    /**
     * Dial prefix that the country spinner last wrote into the phone field, such as "+12"; it is
     * null until the first selection, and is used to swap the old prefix for the new one.
     */
    private String mLastNumber;
    /**
     * Set only when the birthday dialog is dismissed; until then it stays 0, the default for a
     * long, and that 0 is what registerValidate receives.
     */
    private long birthDate;
    private CustomTextInputLayout passwordInput;
    private CustomTextInputLayout confirmPasswordInput;
    private LinearLayout fNameWrapper, emailWrapper, confirmEmailWrapper, surnameWrapper, passWrapper, confirmPassWrapper;
    private LinearLayout phoneWrapper, countryWrapper, termsWrapper, genderWrapper, birthdayWrapper;
    /**
     * Filled by setRegistrationForm; the register click listener reads isMandatory from each of
     * them.
     */
    private RegisterNewViewModel.RegisterField fNameField, surnameField, passwordField, confirmPasswordField;
    private RegisterNewViewModel.RegisterField countryField, birthdayField, phoneField, genderField, emailField, confirmEmailField;

    public static RegisterNewFragment newInstance() {

        return new RegisterNewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_europa_fragment, container, false);
    }

    /**
     * Every view must be bound before the setup calls below, because each of them reads these
     * fields.
     */
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        termsCheckbox = view.findViewById(R.id.registerEuropaAcceptTerms);
        fName = view.findViewById(R.id.registerEuropaFirstName);
        surname = view.findViewById(R.id.registerEuropaSurname);
        password = view.findViewById(R.id.registerEuropaPassword);
        passwordInput = view.findViewById(R.id.registerEuropaPasswordInput);
        confirmPassword = view.findViewById(R.id.registerEuropaConfirmPassword);
        confirmPasswordInput = view.findViewById(R.id.registerEuropaConfirmPasswordInput);
        email = view.findViewById(R.id.registerEuropaEmail);
        confirmEmail = view.findViewById(R.id.registerNewConfirmEmail);
        phone = view.findViewById(R.id.registerEuropaPhone);
        country = view.findViewById(R.id.registerEuropaCountry);
        termsTv = view.findViewById(R.id.registerEuropaAcceptTermsText);
        genderRadioGroup = view.findViewById(R.id.registerNewGenderGroup);
        birthday = view.findViewById(R.id.registerNewBirthday);
        registerBtn = view.findViewById(R.id.registerEuropaBtn);
        fNameWrapper = view.findViewById(R.id.registerNewFirstNameWrapper);
        emailWrapper = view.findViewById(R.id.registerNewEmailWrapper);
        confirmEmailWrapper = view.findViewById(R.id.registerNewConfirmEmailWrapper);
        surnameWrapper = view.findViewById(R.id.registerNewSurnameWrapper);
        passWrapper = view.findViewById(R.id.registerNewPasswordWrapper);
        confirmPassWrapper = view.findViewById(R.id.registerNewConfirmPasswordWrapper);
        phoneWrapper = view.findViewById(R.id.registerNewPhoneWrapper);
        countryWrapper = view.findViewById(R.id.registerNewCountryWrapper);
        termsWrapper = view.findViewById(R.id.registerNewTermsWrapper);
        genderWrapper = view.findViewById(R.id.registerNewGenderWrapper);
        birthdayWrapper = view.findViewById(R.id.registerNewBirthdayWrapper);

        /** setting the terms text view**/
        setTermsTv();

        /** clearing password errors while typing **/
        setPasswordField();

        /** setting gender radio checkbox**/
        setGenderRadio();

        /** setting birthday field**/
        setBirthdayField();

        /** setting up the register btn **/
        setRegisterBtn();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the terms wrapper goes through this check; once setTermsTv has hidden it, the terms
     * checkbox is not required.
     */
    private boolean shouldCheckFieldValidity(View wrapper) {
        return wrapper.getVisibility() == View.VISIBLE;
    }

    /**
     * Copies each field's visibility from the view model onto its wrapper. It needs mViewModel,
     * and it must run before setCountryAdapter, which reads countryWrapper's visibility. The terms
     * wrapper is not set here; setTermsTv handles it.
     */
    private void setRegistrationForm() {
        fNameField = mViewModel.getFirstNameFieldState();
        fNameWrapper.setVisibility(fNameField.getVisibility());

        surnameField = mViewModel.getLastNameFieldState();
        surnameWrapper.setVisibility(surnameField.getVisibility());

        phoneField = mViewModel.getPhoneFieldState();
        phoneWrapper.setVisibility(phoneField.getVisibility());

        passwordField = mViewModel.getPasswordFieldState();
        passWrapper.setVisibility(passwordField.getVisibility());

        confirmPasswordField = mViewModel.getConfirmPasswordFieldState();
        confirmPassWrapper.setVisibility(confirmPasswordField.getVisibility());

        emailField = mViewModel.getEmailFieldState();
        emailWrapper.setVisibility(emailField.getVisibility());

        confirmEmailField = mViewModel.getConfirmEmailFieldState();
        confirmEmailWrapper.setVisibility(confirmEmailField.getVisibility());

        birthdayField = mViewModel.getBirthdayFieldState();
        birthdayWrapper.setVisibility(birthdayField.getVisibility());

        genderField = mViewModel.getGenderFieldState();
        genderWrapper.setVisibility(genderField.getVisibility());

        countryField = mViewModel.getCountryFieldState();
        countryWrapper.setVisibility(countryField.getVisibility());

    }

    /**
     * Reseller colours are applied only when both colour strings are non-empty. Color.parseColor
     * throws IllegalArgumentException on a string it cannot parse.
     */
    private void setRegisterBtn() {
        BasicResellerDTO basicResellerDTO = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        if (basicResellerDTO != null && !TextUtils.isEmpty(basicResellerDTO.getAppButtonsColor()) && !TextUtils.isEmpty(basicResellerDTO.getAppButtonsTextColor())) {
            ViewBackgroundHelper.setRoundedBackground(registerBtn, Color.parseColor(basicResellerDTO.getAppButtonsColor()), requireContext());
            registerBtn.setTextColor(Color.parseColor(basicResellerDTO.getAppButtonsTextColor()));
        }
        // Values are read when the button is tapped, not at setup time, and the result arrives
        // through the registerState observer rather than as a return value.
        registerBtn.setOnClickListener(v -> mViewModel.registerValidate(termsCheckbox.isChecked(),
                shouldCheckFieldValidity(termsWrapper),
                fName.getText().toString(),
                fNameField.isMandatory(),
                surname.getText().toString(),
                surnameField.isMandatory(),
                password.getText().toString(),
                passwordField.isMandatory(),
                confirmPassword.getText().toString(),
                confirmPasswordField.isMandatory(),
                email.getText().toString(),
                emailField.isMandatory(),
                confirmEmail.getText().toString(),
                confirmEmailField.isMandatory(),
                phone.getText().toString(),
                phoneField.isMandatory(),
                country.getSelectedItem().toString(),
                countryField.isMandatory(),
                getSelectedGender(),
                genderField.isMandatory(),
                birthDate,
                birthdayField.isMandatory()
        ));
    }

    //Set the date picker dialog for the birthday field
    private void setBirthdayField() {
        // Each tap builds a new dialog. The date is read in the dismiss listener, so any way of
        // closing the dialog stores whatever the picker shows.
        birthday.setOnClickListener(v -> {
            AlertDialog alert = Helper.showDateOfBirthDialog(requireContext());
            alert.setOnDismissListener(dialog -> {
                if (birthday != null) {
                    birthday.setError(null);
                    DatePicker datePicker = alert.findViewById(R.id.register_birth_date_picker);
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.YEAR, 0);
                    calendar.add(Calendar.DATE, -1);
                    // The picker value becomes the long kept in birthDate; the text field shows it
                    // formatted by DateTimeParser.
                    long selectedDate = Helper.getDateFromDatePicker(datePicker);
                    birthDate = selectedDate;
                    birthday.setText(DateTimeParser.parseStartTimeyyyyMMdd(selectedDate));
                }
            });
        });
    }

    //Setting error to null when a gender is chosen from the gender radio group
    private void setGenderRadio() {
        // The gender error is always drawn on the last radio button (see the observer), so
        // checking any button clears it there.
        genderRadioGroup.setOnCheckedChangeListener((group, checkedId) -> ((RadioButton) genderRadioGroup.getChildAt(genderRadioGroup.getChildCount() - 1)).setError(null));
    }

    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    private void setTermsTv() {
        // The terms row is shown only when both the terms-of-use and the privacy URLs are present.
        // Otherwise the wrapper is hidden and the checkbox is not validated.
        BasicResellerDTO basicResellerDTO = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        if (basicResellerDTO != null && !TextUtils.isEmpty(basicResellerDTO.getTermsOfUseURL()) && !TextUtils.isEmpty(basicResellerDTO.getPrivacyURL())) {
            String text = getString(R.string.accept_terms_and_conditions, getString(R.string.app_name));
            Spannable spannable = new SpannableString(text);
            // Both phrases and the full text are lowercased, so the match ignores case. The
            // formatted accept text must contain each phrase, or indexOf returns -1 and setSpan
            // rejects the negative start.
            String terms = getString(R.string.terms_of_use).toLowerCase();
            String privacyPolicy = getString(R.string.privacy_policy).toLowerCase();
            // Without LinkMovementMethod, taps on the TextView are not dispatched to the
            // ClickableSpans.
            termsTv.setMovementMethod(LinkMovementMethod.getInstance());
            ClickableSpan termsSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (basicResellerDTO != null && !TextUtils.isEmpty(basicResellerDTO.getTermsOfUseURL())) {
                        try {
                            // Any exception from building or starting the intent is logged and
                            // swallowed, so the user stays on the form.
                            startActivity(WebViewActivity.createIntent(getActivity(), basicResellerDTO.getTermsOfUseURL(), true));
                        } catch (Exception e) {
                            Log.e(TAG, "setTermsTv terms: ", e);
                        }
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the link in a fixed blue with no underline, in place of the default
                    // link style.
                    ds.setColor(requireContext().getResources().getColor(android.R.color.holo_blue_dark));
                    ds.setUnderlineText(false);
                }
            };
            ClickableSpan privacyPolicySpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (basicResellerDTO != null && !TextUtils.isEmpty(basicResellerDTO.getPrivacyURL())) {

                        try {
                            startActivity(WebViewActivity.createIntent(getActivity(), basicResellerDTO.getPrivacyURL(), true));
                        } catch (Exception e) {
                            Log.e(TAG, "setTermsTv privacy: ", e);
                        }

                    }

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(requireContext().getResources().getColor(android.R.color.holo_blue_dark));
                    ds.setUnderlineText(false);
                }
            };
            // Span bounds are the match start and start plus phrase length. A phrase of length 12
            // found at index 13 covers 13 to 25; EXCLUSIVE_EXCLUSIVE stops the span from growing
            // at either edge.
            spannable.setSpan(termsSpan, text.toLowerCase().indexOf(terms), text.toLowerCase().indexOf(terms) + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(privacyPolicySpan, text.toLowerCase().indexOf(privacyPolicy), text.toLowerCase().indexOf(privacyPolicy) + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsTv.setText(spannable);

            // Checking the box clears its error; unchecking it sets none, and any error is left to
            // the validation result.
            termsCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    termsCheckbox.setError(null);
                }
            });
        } else {
            //hide terms field when there is no terms of use or privacy URL
            termsWrapper.setVisibility(View.GONE);
        }

    }

    //Setting countries and countries zip code spinner; selecting a country puts its zip code into the phone field
    private void setCountryAdapter() {
        // Country names are display names in the default locale, sorted alphabetically, so a
        // spinner position does not match the ISO array order. getCountryZipCode maps the name
        // back to its ISO code.
        final String[] isoCountries = Locale.getISOCountries();
        final List<String> countries = new LinkedList<>();
        for (String iso : isoCountries) {
            Locale locale = new Locale("", iso);
            countries.add(locale.getDisplayCountry());
        }
        Collections.sort(countries);

        @SuppressLint("ResourceType") ArrayAdapter<String> countriesAdapter = new ArrayAdapter(requireContext(), R.layout.item_country, countries);

        country.setAdapter(countriesAdapter);

        // The prefix-handling listener is attached only when the country field is visible, which
        // depends on setRegistrationForm having run; otherwise the phone field just starts with
        // "+".
        if (countryWrapper.getVisibility() == View.VISIBLE) {
            country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // String.replace swaps every occurrence of the old prefix. With mLastNumber
                    // "+12" and phone "+12 555", picking a country whose prefix is "+345" gives
                    // "+345 555".
                    if (mLastNumber != null) {
                        try {
                            phone.setText(phone.getText().toString().replace(mLastNumber, getCountryZipCode(countries, position)));
                        } catch (Exception e) {
                            phone.setText(getCountryZipCode(countries, position));
                        }
                    } else {
                        phone.setText(getCountryZipCode(countries, position));
                    }
                    // Remembered so the next selection can replace this prefix and not append to
                    // it.
                    mLastNumber = getCountryZipCode(countries, position);
                    // Puts the cursor after the prefix so typing continues the number.
                    phone.setSelection(phone.getText().length());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            this.phone.setText("+");
        }
        // Selects the first name in the sorted list.
        country.setSelection(0);

    }

    //clears the password and confirm password errors while typing
    private void setPasswordField() {

        // Clearing happens in beforeTextChanged, so the error vanishes on the first keystroke of
        // any edit.
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                passwordInput.setError(null);
                passwordInput.setErrorEnabled(false);
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Resets the confirm field's background to the europa_et drawable while clearing
                // its error.
                confirmPassword.setBackgroundResource(R.drawable.europa_et);
                confirmPasswordInput.setError(null);
                confirmPasswordInput.setErrorEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //getting country zip code; R.array.CountryCodes holds "zip code,country iso" entries
    private String getCountryZipCode(List<String> countryNames, int position) {
        // If no entry matches, countryCode stays empty and the method returns "+" alone.
        String countryCode = "";
        String[] isoCountries = Locale.getISOCountries();
        String iso = null;
        // There is no break in this loop, so if two ISO codes share a display name, the last one
        // wins.
        for (String countryIso : isoCountries) {
            Locale locale = new Locale("", countryIso);
            String countryName = locale.getDisplayCountry();
            if (countryName.equals(countryNames.get(position))) {
                iso = countryIso;
            }
        }
        // Only the ISO part of each entry is trimmed; the code part is returned exactly as stored.
        String[] countryCodes = this.getResources().getStringArray(R.array.CountryCodes);
        for (String code : countryCodes) {
            // Each entry must contain a comma. An entry without one has no codeAndIso[1], and
            // indexing it throws.
            String[] codeAndIso = code.split(",");
            // An entry "12, XY" splits into "12" and " XY"; the trimmed "XY" is compared with iso
            // and, on a match, the method returns "+12".
            if (codeAndIso[1].trim().equals(iso)) {
                countryCode = codeAndIso[0];
                break;
            }
        }
        return "+" + countryCode;
    }

    /**
     * Returns the checked button's child index in the group, or View.NO_ID (-1) when none is
     * checked. The index counts every child, so any non-button child before a button shifts it.
     */
    private int getSelectedGender() {
        int selectedId = genderRadioGroup.getCheckedRadioButtonId();
        if (selectedId == View.NO_ID) {
            return selectedId;
        }
        View radioButton = genderRadioGroup.findViewById(selectedId);
        return genderRadioGroup.indexOfChild(radioButton);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the view model and its field states survive configuration
        // changes.
        mViewModel = new ViewModelProvider(this).get(RegisterNewViewModel.class);

        // Bound to the view lifecycle, so updates stop when the view is destroyed.
        mViewModel.registerState.observe(getViewLifecycleOwner(), state -> {
            Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_baseline_error_24);
            // TextView.setError with a drawable uses the drawable's current bounds, so they are
            // set first; both sides use the intrinsic width.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicWidth());
            // A valid form goes to the host with isNewUser true. Otherwise only fields marked
            // INVALID get an error, and errors already shown on other fields stay until their
            // listeners clear them.
            if (state.finalState == RegisterNewViewModel.FormState.VALID) {
                mCallback.registerUser(requireContext(), state.user, true);
            } else {
                if (state.fName == RegisterNewViewModel.FormState.INVALID) {
                    fName.setError(getString(R.string.required_field), icon);
                }
                if (state.surname == RegisterNewViewModel.FormState.INVALID) {
                    surname.setError(getString(R.string.required_field), icon);
                }
                if (state.password == RegisterNewViewModel.FormState.INVALID) {
                    // Re-enables the error slot that the password TextWatcher turned off before
                    // setting the message.
                    passwordInput.setErrorEnabled(true);
                    passwordInput.setError(getString(R.string.new_password_validation));

                }
                if (state.confirmPassword == RegisterNewViewModel.FormState.INVALID) {
                    confirmPasswordInput.setErrorEnabled(true);
                    confirmPasswordInput.setError(getString(R.string.invalid_value_for_confirm_password));

                }
                if (state.email == RegisterNewViewModel.FormState.INVALID) {
                    email.setError(getString(R.string.invalid_value_for_email), icon);
                }
                if (state.confirmEmail == RegisterNewViewModel.FormState.INVALID) {
                    confirmEmail.setError(getString(R.string.invalid_value_email_confirmation), icon);
                }
                // The gender error goes on the last radio button with an empty message, so only
                // the icon shows; setGenderRadio clears it from that same button.
                if (state.gender == RegisterNewViewModel.FormState.INVALID) {
                    ((RadioButton) genderRadioGroup.getChildAt(genderRadioGroup.getChildCount() - 1)).setError("", icon);
                }
                if (state.phone == RegisterNewViewModel.FormState.INVALID) {
                    phone.setError(getString(R.string.required_field), icon);

                }
                if (state.birthday == RegisterNewViewModel.FormState.INVALID) {
                    birthday.setError(getString(R.string.required_field), icon);
                }
                if (state.terms == RegisterNewViewModel.FormState.INVALID) {
                    termsCheckbox.setError(getString(R.string.required_field), icon);
                }

                // Re-enabled after an invalid result so the user can correct the fields and submit
                // again.
                registerBtn.setEnabled(true);
            }

        });
        //dynamically hide or show the registration fields
        setRegistrationForm();

        /** setting up the country and country zip code spinner selected values, once the country field's visibility is set**/
        setCountryAdapter();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement RegisterEuropaCallback; otherwise this cast throws
        // ClassCastException when the fragment is attached.
        mCallback = (RegisterEuropaCallback) context;
    }

    /**
     * Receives the validated user from the observer, with isNewUser always passed as true from
     * this fragment.
     */
    public interface RegisterEuropaCallback {
        void registerUser(Context context, RegisterUser model, boolean isNewUser);
    }
}
