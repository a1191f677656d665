/*
 * Counts for one ticket category of an event: the total number of tickets and how many are
 * reserved. Both are plain ints that read 0 when unset.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/** Ticket category of an event. */
public class TicketType implements Serializable {

    private int reservedTickets;
    private int totalTickets;

    public int getReservedTickets() {
        return reservedTickets;
    }

    public int getTotalTickets() {
        return totalTickets;
    }
}
