/*
 * Shows each ticket type as one text row of the simple list layout: the tickets left with the
 * total, or a sold-out text.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.TicketType;

/**
 * Ticket types of an event: how many tickets of each are left, or that it is sold out.
 */
public class TicketsAdapter extends ArrayAdapter<TicketType> {

    public TicketsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        TicketType ticketType = getItem(position);
        // Left is total minus reserved: 100 total and 97 reserved leaves 3, and the tickets-left
        // text gets 3 and 100. Zero or below shows sold out.
        int left = ticketType.getTotalTickets() - ticketType.getReservedTickets();
        view.setText(left > 0
                ? getContext().getString(R.string.tickets_left, left, ticketType.getTotalTickets())
                : getContext().getString(R.string.ticket_sold_out));
        return view;
    }
}
