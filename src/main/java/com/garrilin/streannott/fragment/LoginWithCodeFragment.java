/*
 * Dialog that logs in with a one-time code: the code is sent to the server, which answers with a
 * username and password, and those are then used for a token login through Login. On a token, the
 * credentials and token are stored and the user, services and reseller data are fetched; on a
 * token error, the server is asked for a provided password and, if that call succeeds, the login
 * is tried again. Each asynchronous callback first checks isAdded so nothing touches the activity
 * after the dialog is gone, and cancelling the dialog finishes the host activity.
 */
package com.garrilin.streannott.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.Token;
import com.garrilin.streannott.oauth.Login;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LocaleHelper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginWithCodeFragment extends DialogFragment {

    public LoginWithCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return init(inflater.inflate(R.layout.fragment_login_with_code, container, false));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Backing out of the dialog finishes the host activity rather than leaving it open without
        // a login.
        getActivity().finish();
    }

    private View init(View view) {
        final Button loginWithCode = view.findViewById(R.id.login_btn);
        final EditText code = view.findViewById(R.id.login_code);
        TextView loginwithTV = view.findViewById(R.id.login_with_tv);
        loginwithTV.setText(getString(R.string.generate_code_via, getString(R.string.app_name)));
        loginWithCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code marks the field with an error and sends nothing.
                if (TextUtils.isEmpty(code.getText())){
                    code.setError(getString(R.string.required_field));
                } else {
                    // Disabled to block duplicate requests; it is re-enabled on an error response,
                    // a network failure or a token error.
                    loginWithCode.setEnabled(false);
                    String keyForPlatform = "YOUR_PLATFORM_KEY";
                    AppController.getInstance().getApiInterface()
                            .loginWithCode(keyForPlatform, code.getText().toString()).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // A cancelled dialog has closed its screen: the answer is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            if (response.isSuccessful() && response.body() != null){
                                // Missing keys become empty strings, which are still passed on to
                                // the token login.
                                String username = response.body().has("usr") ? response.body().get("usr").getAsString() : "";
                                String password = response.body().has("code") ? response.body().get("code").getAsString() : "" ;
                                loginWithUsernameAndPassword(username, password);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.invalid_code), Toast.LENGTH_LONG).show();
                                loginWithCode.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (!isAdded()) {
                                return;
                            }
                            Toast.makeText(getActivity(), getString(R.string.server_error_try_again), Toast.LENGTH_LONG).show();
                            loginWithCode.setEnabled(true);
                        }
                    });
                }
            }
        });
        return view;
    }

    private void loginWithUsernameAndPassword(final String username, final String password) {
        // When offline, no token request is made and a network dialog is shown instead.
        if (ConnectionHelper.isConnectedToInternet(getActivity())) {
            new Login(new Login.TokenListener() {
                @Override
                public void tokenResponse(Token token) {
                    if (!isAdded()) {
                        return;
                    }
                    // Credentials and token are saved only after a token has been received.
                    SharedPreferencesHelper.putUsername(username);
                    SharedPreferencesHelper.putPassword(password);
                    SharedPreferencesHelper.putToken(token);
                    RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(getActivity(), null, null);
                }

                /** As in LoginActivity: a password provided by the server is tried once more, else the login fails. */
                @Override
                public void tokenError() {
                    if (!isAdded()) {
                        return;
                    }
                    // The provided-password request runs on an IO thread and is observed on the
                    // main thread; the filter drops a result that arrives after the dialog is
                    // gone, and an error shows a localized alert instead.
                    AppController.getInstance().getApiInterface()
                            .getProvidedPassword("YOUR_DEVELOPER_KEY", username, password)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .filter(s -> isAdded())
                            .subscribe(
                                    s -> loginWithUsernameAndPassword(username, password),
                                    throwable -> {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        String language = SharedPreferencesHelper.getSelectedLanguage();
                                        Helper.showAlert(getActivity(),
                                                LocaleHelper.getStringWithLocaleById(R.string.invalid_parameters_title, language, getActivity()),
                                                LocaleHelper.getStringWithLocaleById(R.string.invalid_parameters, language, getActivity()),
                                                LocaleHelper.getStringWithLocaleById(R.string.ok, language, getActivity()));
                                    });
                    // Re-enabled right away, before the provided-password request completes.
                    getView().findViewById(R.id.login_btn).setEnabled(true);
                }
            }).execute(username, password);

            // Runs as soon as the token request starts, not after it succeeds, so the skip flag is
            // cleared even for a login that later fails.
            SharedPreferencesHelper.putLoggedWithSkip(false);
        } else {
            ConnectionHelper.showNetworkProblemDialog(getActivity());
        }
    }
}
