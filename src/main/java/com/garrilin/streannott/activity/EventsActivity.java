/*
 * Fetches the reseller's events once on create with the stored access and auth tokens and lists
 * them by name. A tap stores the tapped event so EventDetailsActivity can read it back. A failed
 * call or an empty body shows a retry snackbar and leaves the list empty.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The reseller's events; a tap stores the event as the actual event and opens its details
 * ({@link EventDetailsActivity}).
 */
public class EventsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        AppController.getInstance().getApiInterface()
                .getEvents(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<Event>>() {
                    @Override
                    public void onResponse(Call<List<Event>> call, Response<List<Event>> response) {
                        // A successful status with a null body is treated like an error.
                        if (response.isSuccessful() && response.body() != null) {
                            showEvents(response.body());
                        } else {
                            showSnackbarMessage(R.string.server_error_try_again);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Event>> call, Throwable t) {
                        Logger.logError("getEvents failed", t);
                        showSnackbarMessage(R.string.server_error_try_again);
                    }
                });
    }

    private void showEvents(List<Event> events) {
        // Names are added in the same order as the events, so a list position indexes both the
        // adapter and the events list.
        List<String> names = new ArrayList<>();
        for (Event event : events) {
            names.add(event.getInfo().getName());
        }
        ListView list = findViewById(R.id.events_listview);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The event is stored before the details screen starts, because that screen reads it
            // from preferences rather than from the intent.
            SharedPreferencesHelper.putActualEvent(events.get(position));
            startActivity(new Intent(this, EventDetailsActivity.class));
        });
    }
}
