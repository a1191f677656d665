/*
 * Loads the user's notifications once with the stored tokens into an InboxAdapter; the activity
 * serves as both the context and the click listener. A tap on a row and a tap on its arrow lead to
 * the same toggle. That toggle flips the visibility of the message view inside the tapped row.
 */
package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.InboxAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.user.NotificationDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's inbox notifications ({@link InboxAdapter}): a tap on a row or its arrow shows or hides
 * the message; a row swiped open can be deleted.
 */
public class InboxActivity extends BaseActivity implements InboxAdapter.OnItemClickListener {

    private InboxAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        // The adapter is set on the list before any data arrives; rows appear when the response is
        // added.
        mAdapter = new InboxAdapter(this, this, null);
        ((ListView) findViewById(R.id.inbox_listview)).setAdapter(mAdapter);
        getNotifications();
    }

    private void getNotifications() {
        AppController.getInstance().getApiInterface()
                .getNotifications(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<NotificationDTO>>() {
                    @Override
                    public void onResponse(Call<List<NotificationDTO>> call, Response<List<NotificationDTO>> response) {
                        // A null body on success counts as an error, so addAll never receives
                        // null.
                        if (response.isSuccessful() && response.body() != null) {
                            mAdapter.addAll(response.body());
                        } else {
                            showSnackbarMessage(R.string.server_error_try_again);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<NotificationDTO>> call, Throwable t) {
                        Logger.logError("getNotifications failed", t);
                        showSnackbarMessage(R.string.server_error_try_again);
                    }
                });
    }

    @Override
    public void onItemClick(View view, int position, Object o) {
        toggleMessage(view);
    }

    @Override
    public void onItemArrowClick(View view, int position, Object o) {
        toggleMessage(view);
    }

    private void toggleMessage(View row) {
        View message = row.findViewById(R.id.item_inbox_message);
        // Only the tapped row's message view changes. GONE collapses it, so the row shrinks
        // instead of leaving blank space.
        message.setVisibility(message.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
