package com.garrilin.streannott.model.content;

/** A programme of a channel's schedule; start is its time of day ("HH:mm"). */
public class Program {

    /**
     * A time-of-day string, not a timestamp. Sorting it as text works only for zero-padded HH:mm.
     */
    private String start;
    private String title;
    private String description;

    public String getStart() {
        return start;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
