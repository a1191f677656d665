/*
 * Shows the ticket types of the event stored in shared preferences as a list and, on a tap, opens
 * TicketDetailsActivity for that ticket type unless it is sold out. onCreateView runs init first,
 * which reads the event and copies its ticket types into ticketTypes, then populateListview, which
 * hands that list to a TicketsAdapter and installs the click handler. The handler reads the event
 * field set by init, so init must run before it.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.TicketDetailsActivity;
import com.garrilin.streannott.adapter.normal.TicketsAdapter;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.model.reseller.TicketType;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class EventTicketsFragment extends Fragment {

    private ListView event_tickets_listview;
    /**
     * Rebuilt by init each time the view is created; stays empty when there is no event or the
     * event has no ticket types.
     */
    List<TicketType> ticketTypes = new ArrayList<>();
    private Event event;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_event_tickets, container, false);
        init(rootView);
        populateListview();
        return rootView;
    }

    private void init(ViewGroup rootView) {
        event_tickets_listview = rootView.findViewById(R.id.event_tickets_listview);
        event = SharedPreferencesHelper.getActualEvent();
        // Cleared first because the same fragment instance can create its view more than once;
        // without it the list would repeat entries.
        ticketTypes.clear();
        if (event != null && event.getTicketTypes() != null){
            for (TicketType ticketType : event.getTicketTypes()){
                ticketTypes.add(ticketType);
            }
        }
    }

    private void populateListview() {
        TicketsAdapter adapter = new TicketsAdapter(getActivity());
        adapter.addAll(ticketTypes);
        event_tickets_listview.setAdapter(adapter);
        event_tickets_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                TicketType ticketType = (TicketType) adapterView.getItemAtPosition(pos);
                // A ticket type can be bought only while reserved is strictly below total; e.g.
                // 100 total and 100 reserved shows the sold-out toast.
                if (ticketType.getTotalTickets() > ticketType.getReservedTickets()) {
                    // With a null event the list stays empty, so this branch only runs when event
                    // is set.
                    Logger.log("Lets buy ticket event: " + event.getId());
                    String referrer = SharedPreferencesHelper.getReferrerForEvent(event.getId());
                    // An event-specific referrer wins; an absent or empty one falls back to the
                    // general referrer.
                    if (referrer == null || referrer.equals("")){
                        referrer = SharedPreferencesHelper.getReferrer();
                    }
                    Logger.log("Lets buy ticket Referrer: " + SharedPreferencesHelper.getReferrer());
                    Intent intent = new Intent(getActivity(), TicketDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("clickedTicket", ticketType);
                    intent.putExtras(bundle);
                    // referrerId is left out of the intent entirely when neither source gives a
                    // non-empty value.
                    if (referrer != null && !referrer.equals(""))
                        intent.putExtra("referrerId", referrer);
                    intent.putExtra("eventId", event.getId());
                    intent.putExtra("maxTicketsPerUser", event.getMaxTicketsPerUser());
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.ticket_sold_out), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
