/*
 * Checks the typed address locally, then sends one reset request and shows the outcome in an
 * alert. The button is disabled while the request runs, so a second tap cannot send a duplicate.
 * It is enabled again on any answer or failure.
 */
package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.CustomError;
import com.garrilin.streannott.util.Helper;

import java.lang.annotation.Annotation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Asks the server to send a password reset e-mail to the address entered. */
public class ForgotPasswordActivity extends BaseActivity {

    private EditText mEmail;
    private Button mResetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        mEmail = findViewById(R.id.forgot_password_email);
        mResetButton = findViewById(R.id.forgot_password_btn);
        mResetButton.setOnClickListener(v -> resetPassword());
    }

    private void resetPassword() {
        // Whitespace is trimmed before validation, so an address typed with surrounding spaces is
        // accepted and sent without them.
        String email = mEmail.getText().toString().trim();
        if (!Helper.isValidEmail(email)) {
            mEmail.setError(getString(R.string.invalid_value_for_email));
            // An invalid address only shows a field error; nothing is sent and the button stays
            // enabled.
            return;
        }
        mResetButton.setEnabled(false);
        AppController.getInstance().getApiInterface().resetPassword("YOUR_API_KEY", email).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                mResetButton.setEnabled(true);
                // This is the default message, and it stays when the error body cannot be read.
                String message = getString(R.string.server_error_try_again);
                if (response.isSuccessful()) {
                    message = getString(R.string.password_reset_sent);
                } else {
                    try {
                        // For a non-success answer, Retrofit's converter turns the error body into
                        // a CustomError and its message is shown. Any failure while parsing is
                        // swallowed, and the generic retry text remains.
                        message = ((CustomError) AppController.getInstance().getApiInterfaceRetrofit()
                                .responseBodyConverter(CustomError.class, new Annotation[0]).convert(response.errorBody())).getMessage();
                    } catch (Exception ignored) {
                    }
                }
                Helper.showAlert(ForgotPasswordActivity.this, getString(R.string.reset_password), message, getString(R.string.ok));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                mResetButton.setEnabled(true);
                Helper.showAlert(ForgotPasswordActivity.this, getString(R.string.server_error),
                        getString(R.string.server_error_try_again), getString(R.string.ok));
            }
        });
    }
}
