/*
 * Login screen that collects an email and password and routes each button to a callback on the
 * hosting activity, which must implement OnFragmentInteractionListener or onAttach throws. init
 * binds the views, wires six clickable views to onClick, and gates the sign-in button on password
 * length as the user types; onClick then validates the fields before calling signIn. onResume
 * refreshes every visible label and hint from the language stored in shared preferences, so the
 * text follows a language change made while the fragment was paused. The Google button is hidden
 * when XMSUtil reports that only HMS is available.
 */
package com.garrilin.streannott.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LocaleHelper;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.XMSUtil;

public class LoginConnectFragment extends Fragment implements View.OnClickListener
{

    private EditText mEditTextEmail;
    private EditText mEditTextPassword;
    private Button mSignInButton;
    private Button mBtnSkipLogin;
    /**
     * Set in onAttach to the host activity; onClick checks it for null before each callback.
     */
    private OnFragmentInteractionListener mListener;
    private TextView mTextForgotPassword;
    private TextView mTextSignUp;
    private TextView mTextGoogleSignIn;
    private TextView mTextFacebookSignIn;
    private TextView mTextOrSocialLogin;
    private LinearLayout mBtnGoogleSignIn;

    public LoginConnectFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return init(inflater.inflate(R.layout.fragment_login_connect, container, false));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    private View init(View rootView)
    {
        mEditTextEmail = (EditText) rootView.findViewById(R.id.email_et);
        mEditTextPassword = (EditText) rootView.findViewById(R.id.password_et);
        mSignInButton = (Button) rootView.findViewById(R.id.sign_in_btn);
        mTextForgotPassword = (TextView) rootView.findViewById(R.id.forgot_password);
        mTextSignUp = (TextView) rootView.findViewById(R.id.sign_up);
        mTextGoogleSignIn = (TextView) rootView.findViewById(R.id.google_signin);
        mTextFacebookSignIn = (TextView) rootView.findViewById(R.id.fb_signin);
        mTextOrSocialLogin = (TextView) rootView.findViewById(R.id.or_social_login);
        mBtnSkipLogin = (Button) rootView.findViewById(R.id.skip_login_btn);
        mBtnGoogleSignIn = (LinearLayout) rootView.findViewById(R.id.sign_in_google_btn);
        // Starts dimmed, but only the alpha is set here, so the button stays enabled and clickable
        // until the first password edit.
        mSignInButton.setAlpha(0.5f);

        // All six views share this fragment as their handler; onClick tells them apart by view id.
        rootView.findViewById(R.id.sign_in_btn).setOnClickListener(this);
        rootView.findViewById(R.id.sign_in_fb_btn).setOnClickListener(this);
        rootView.findViewById(R.id.sign_in_google_btn).setOnClickListener(this);
        rootView.findViewById(R.id.forgot_password).setOnClickListener(this);
        rootView.findViewById(R.id.sign_up).setOnClickListener(this);
        rootView.findViewById(R.id.skip_login_btn).setOnClickListener(this);

        setImages(rootView);

        mEditTextPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Four or more characters enable the button, e.g. "abcd"; loginValidator still
                // requires six, so a four- or five-character password reaches onClick but never
                // calls signIn.
                if (s.length() > 3)
                {
                    mSignInButton.setAlpha(1.0f);
                    mSignInButton.setEnabled(true);
                    mSignInButton.setClickable(true);
                } else
                {
                    mSignInButton.setAlpha(0.5f);
                    mSignInButton.setEnabled(false);
                    mSignInButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Only the Google button is hidden; the Facebook button stays visible either way.
        if (XMSUtil.isOnlyHMSAvailable()){
            mBtnGoogleSignIn.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * sets images to drawable left of edit text fields
     *
     * @param rootView - the view found in the fragment
     */
    private void setImages(View rootView)
    {
        // Vector drawables are built with the application's theme, not the activity's, and placed
        // to the left of each field.
        mEditTextEmail.setCompoundDrawables(VectorDrawableCompat.create(getResources(), R.drawable.ic_mail_grey_800_24dp, AppController.getInstance().getTheme()), null, null, null);
        mEditTextPassword.setCompoundDrawables(VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_grey_800_24dp, AppController.getInstance().getTheme()), null, null, null);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host that does not implement the listener crashes at attach time rather than on the
        // first click.
        if (activity instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) activity;
        } else
        {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Callbacks for the actions of the login screen
     */
    public interface OnFragmentInteractionListener
    {
        void signIn(String email, String password);

        void signInFb();

        void signInGoogle();

        void register();

        void forgotPassword();

        void skipLogin();
    }

    /**
     * Checking if login fields are valid
     */
    private boolean loginValidator(String email, String pass)
    {
        // An empty email flags the field with an error and fails; the setError call is wrapped so
        // a throwing getString, e.g. while detached, does not stop the false result.
        if (TextUtils.isEmpty(email))
        {
            try
            {
                mEditTextEmail.setError(getString(R.string.required_field));
            }catch (Exception e){
            }
            return false;
        }
        // An empty password fails without any field error, as does one under six characters:
        // "abcde" returns false while "abcdef" passes.
        if (TextUtils.isEmpty(pass))
        {
            return false;
        }
        return pass.length() >= 6;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sign_in_btn:
                String email = mEditTextEmail.getText().toString();
                String password = mEditTextPassword.getText().toString();

                // The keyboard is hidden before validation, so it closes even when the fields are
                // rejected.
                Helper.hideKeyboard(AppController.getInstance(), mEditTextPassword);

                // A failed check ends the click with no callback; the only feedback is the email
                // error set inside loginValidator.
                if (loginValidator(email, password))
                {
                    if (null != mListener)
                    {
                        mListener.signIn(email, password);
                    }
                }
                break;
            case R.id.sign_in_fb_btn:
                if (null != mListener)
                {
                    mListener.signInFb();
                }
                break;
            case R.id.sign_in_google_btn:
                if (null != mListener)
                {
                    mListener.signInGoogle();
                }
                break;
            case R.id.sign_up:
                if (null != mListener)
                {
                    mListener.register();
                }
                break;
            case R.id.forgot_password:
                if (null != mListener)
                {
                    mListener.forgotPassword();
                }
                break;
            case R.id.skip_login_btn:
                if (null != mListener)
                {
                    mListener.skipLogin();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each string is resolved with the stored language rather than the device configuration,
        // so labels can differ from the system locale.
        mEditTextPassword.setHint(LocaleHelper.getStringWithLocaleById(R.string.password, SharedPreferencesHelper.getSelectedLanguage(), getActivity()));
        mEditTextEmail.setHint(LocaleHelper.getStringWithLocaleById(R.string.email_hint, SharedPreferencesHelper.getSelectedLanguage(), getActivity()));
        mSignInButton.setText(LocaleHelper.getStringWithLocaleById(R.string.sign_in, SharedPreferencesHelper.getSelectedLanguage(), getActivity()));
        mTextForgotPassword.setText(LocaleHelper.getStringWithLocaleById(R.string.forgot_password, SharedPreferencesHelper.getSelectedLanguage(), getActivity()));
        mTextSignUp.setText(LocaleHelper.getStringWithLocaleById(R.string.new_here, SharedPreferencesHelper.getSelectedLanguage(), getActivity()));
        mTextGoogleSignIn.setText(LocaleHelper.getStringWithLocaleById(R.string.signin_google, SharedPreferencesHelper.getSelectedLanguage(), getActivity()));
        mTextFacebookSignIn.setText(LocaleHelper.getStringWithLocaleById(R.string.signin_fb, SharedPreferencesHelper.getSelectedLanguage(), getActivity()));
        mTextOrSocialLogin.setText(LocaleHelper.getStringWithLocaleById(R.string.or, SharedPreferencesHelper.getSelectedLanguage(), getActivity()));
        mBtnSkipLogin.setText(LocaleHelper.getStringWithLocaleById(R.string.skip_login, SharedPreferencesHelper.getSelectedLanguage(), getActivity()));
    }

}
