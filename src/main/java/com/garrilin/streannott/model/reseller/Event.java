/*
 * Read-only ticketed event: start time as a long, location, one Info with name and description,
 * the ticket types on offer and a per-user ticket limit. The limit is a plain int that defaults to
 * 0, and nothing here checks orders against it.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.model.content.Info;

import java.io.Serializable;
import java.util.List;

/** Ticketed event. */
public class Event implements Serializable {

    private long eventStart;
    private String id;
    private Info info;
    private String location;
    private int maxTicketsPerUser;
    private List<TicketType> ticketTypes;

    public long getEventStart() {
        return eventStart;
    }

    public String getId() {
        return id;
    }

    public Info getInfo() {
        return info;
    }

    public String getLocation() {
        return location;
    }

    public int getMaxTicketsPerUser() {
        return maxTicketsPerUser;
    }

    public List<TicketType> getTicketTypes() {
        return ticketTypes;
    }
}
