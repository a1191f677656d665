/*
 * Shows sharing options for the current event, which is read from shared preferences. Auto-login
 * and skip users see a panel that invites them to create an account. Everyone else gets the
 * event's QR code image and web link, fetched from the server. The share button opens an email
 * dialog: its positive button checks a comma-separated address list and posts it to the server,
 * and its negative button opens the system share sheet with the event's details. The scan button
 * passes control to the host EventDetailsActivity.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.EventDetailsActivity;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.model.reseller.EventQRCode;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LocaleHelper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventShareFragment extends Fragment {

    private Button event_share_btn, event_scan_btn, event_create_account_btn;
    private ImageView event_share_code;
    private LinearLayout event_share_wrapper, event_share_noaccount_wrapper;
    private Event actualEvent;
    private ResellerDTO resellerDto;
    /**
     * Set only by populateInfo once the QR code has loaded, and used in the share-sheet text.
     */
    private String webSharingURL;

    public EventShareFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_event_share, container, false);

        init(rootView);

        // Users without an account never request the QR code, so the share wrapper keeps its
        // layout visibility and webSharingURL stays unset.
        if (SharedPreferencesHelper.isAutoLogin() || SharedPreferencesHelper.getLoggedWithSkip()) {
            event_share_noaccount_wrapper.setVisibility(View.VISIBLE);

        } else {
            getEventQRCode();
        }

        return rootView;
    }

    private void init(ViewGroup rootView) {
        event_share_code = (ImageView) rootView.findViewById(R.id.event_share_code);
        event_share_btn = (Button) rootView.findViewById(R.id.event_share_btn);
        event_scan_btn = (Button) rootView.findViewById(R.id.event_scan_btn);
        event_create_account_btn = (Button) rootView.findViewById(R.id.event_create_account_btn);
        event_share_wrapper = (LinearLayout) rootView.findViewById(R.id.event_share_wrapper);
        event_share_noaccount_wrapper = (LinearLayout) rootView.findViewById(R.id.event_share_noaccount_wrapper);

        // The event must already be stored in preferences, because the share handlers and both
        // network calls read its id and info directly.
        actualEvent = SharedPreferencesHelper.getActualEvent();


        event_share_btn.setOnClickListener(view -> {
            AlertDialog alert = Helper.showAlertForEnterEmail(getActivity(),
                    LocaleHelper.getStringWithLocaleById(R.string.share_event_title, SharedPreferencesHelper.getSelectedLanguage(), getActivity()),
                    LocaleHelper.getStringWithLocaleById(R.string.share_event_text, SharedPreferencesHelper.getSelectedLanguage(), getActivity()));

            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view1 -> {
                EditText emailEt = (EditText) alert.findViewById(R.id.alert_email_edittext);
                // A blank or whitespace-only entry shows a required-field error and keeps the
                // dialog open.
                if (emailEt.getText().toString().trim().equals("")) {
                    emailEt.setError(getString(R.string.required_field));
                } else {
                    boolean isGood = true;
                    String[] emails = emailEt.getText().toString().split(",");
                    for (String email : emails) {
                        if (!Helper.isValidEmail(email.trim())) {
                            Toast.makeText(getActivity(),
                                    email + " " + getString(R.string.is_not_valid_email),
                                    Toast.LENGTH_SHORT).show();
                            isGood = false;
                        }
                    }
                    if (isGood) {
                        shareEventToEmails(emailEt.getText().toString());
                        alert.dismiss();
                    }
                }
            });

            // The negative button serves as a share-through-apps action. It closes the dialog and
            // builds a plain-text message of name, web link, location, formatted start time and
            // description, separated by blank lines.
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view1 -> {
                alert.dismiss();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, actualEvent.getInfo().getName());
                sendIntent.putExtra(Intent.EXTRA_TEXT, actualEvent.getInfo().getName() + "\n\n" + webSharingURL + "\n\n" + actualEvent.getLocation() + "\n\n" + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(actualEvent.getEventStart()) + "\n\n" + actualEvent.getInfo().getDescription());
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
            });
        });

        event_create_account_btn.setOnClickListener(view -> startActivity(new Intent(getActivity(), LoginConnectActivity.class)));

        // The cast requires the host activity to be EventDetailsActivity; any other host throws
        // ClassCastException on click.
        event_scan_btn.setOnClickListener(view -> ((EventDetailsActivity)getActivity()).startScanIntent());
    }

    /**
     * Reveals the share wrapper, loads the QR image asynchronously with Picasso, and keeps the web
     * URL for the share sheet.
     */
    private void populateInfo(EventQRCode eventQRCode) {
        event_share_wrapper.setVisibility(View.VISIBLE);
        Picasso.get().load(eventQRCode.getQrCodeUrl()).into(event_share_code);
        this.webSharingURL = eventQRCode.getWebUrl();
    }

    public void getEventQRCode() {
        Logger.log("getEventQRCode " + actualEvent.getId());

        AppController.getInstance().getApiInterface().getEventQRCode(
                SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(),
                actualEvent.getId()).enqueue(new Callback<EventQRCode>() {
            @Override
            public void onResponse(Call<EventQRCode> call, Response<EventQRCode> response) {
                // The response can arrive after the fragment has detached, and the null activity
                // check skips UI work in that case. Unsuccessful or empty responses leave the
                // share wrapper unchanged.
                if (getActivity() != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        populateInfo(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<EventQRCode> call, Throwable t) {
                Logger.logError("getEventQRCode error ", t);
            }
        });
    }

    /**
     * Posts the comma-separated address string exactly as entered. Only a successful response
     * shows a localized confirmation alert; HTTP error responses are ignored and network failures
     * are only logged.
     */
    public void shareEventToEmails(String emails) {
        Logger.log("shareEventToEmails emails " + emails);
        AppController.getInstance().getApiInterface().postShareEventToEmails(
                SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(),
                actualEvent.getId(), emails).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Logger.log("shareEventToEmails response ");
                if (getActivity() != null) {
                    Logger.log("shareEventToEmails response response.isSuccessful() " + response.isSuccessful());
                    if (response.isSuccessful()) {
                        Helper.showAlert(getActivity(),
                                LocaleHelper.getStringWithLocaleById(R.string.invitation_sent, SharedPreferencesHelper.getSelectedLanguage(), getActivity()),
                                LocaleHelper.getStringWithLocaleById(R.string.invitation_sent_text, SharedPreferencesHelper.getSelectedLanguage(), getActivity()),
                                LocaleHelper.getStringWithLocaleById(R.string.ok, SharedPreferencesHelper.getSelectedLanguage(), getActivity()));
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Logger.logError("shareEventToEmails error ", t);
            }
        });

    }

}
