package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.TicketType;

/**
 * A ticket type of an event (extras of EventTicketsFragment): the tickets left and how many one
 * person may take.
 */
public class TicketDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details);

        // The tickets left are total minus reserved, e.g. 100 total with 30 reserved shows 70 of
        // 100. A missing "maxTicketsPerUser" extra shows 0.
        TicketType ticket = (TicketType) getIntent().getSerializableExtra("clickedTicket");
        ((TextView) findViewById(R.id.ticket_details_text)).setText(
                getString(R.string.tickets_left, ticket.getTotalTickets() - ticket.getReservedTickets(), ticket.getTotalTickets())
                        + "\n" + getString(R.string.max_tickets_per_user, getIntent().getIntExtra("maxTicketsPerUser", 0)));
    }
}
