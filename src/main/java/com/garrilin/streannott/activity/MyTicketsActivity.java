package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The user's tickets: one row per ticket with its event's name, start and place. */
public class MyTicketsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tickets);

        // Fetched once per creation with both the full access token and the X-Auth token. Retrofit
        // delivers the callback on the main thread, so the list view can be set directly.
        AppController.getInstance().getApiInterface()
                .getUserTickets(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<Event>>() {
                    @Override
                    public void onResponse(Call<List<Event>> call, Response<List<Event>> response) {
                        // A successful response without a body counts as an error. An empty list
                        // leaves an empty screen and shows no message.
                        if (response.isSuccessful() && response.body() != null) {
                            List<String> rows = new ArrayList<>();
                            for (Event event : response.body()) {
                                // Each row is two lines: the event name, then the start time and
                                // the place, e.g. "Name\n<start>, <location>".
                                rows.add(event.getInfo().getName() + "\n"
                                        + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(event.getEventStart()) + ", " + event.getLocation());
                            }
                            ((ListView) findViewById(R.id.my_tickets_listview)).setAdapter(
                                    new ArrayAdapter<>(MyTicketsActivity.this, android.R.layout.simple_list_item_1, rows));
                        } else {
                            showSnackbarMessage(R.string.server_error_try_again);
                        }
                    }

                    // Transport or parsing failures are logged, then shown with the same message
                    // as a server error.
                    @Override
                    public void onFailure(Call<List<Event>> call, Throwable t) {
                        Logger.logError("getUserTickets failed", t);
                        showSnackbarMessage(R.string.server_error_try_again);
                    }
                });
    }
}
