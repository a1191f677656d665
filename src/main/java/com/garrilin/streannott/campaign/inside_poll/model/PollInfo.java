/*
 * Mutable serializable record for one poll answer: its text, id and counts. Every field has a
 * setter, so votes and percentages can be recomputed and written back in place.
 */
package com.garrilin.streannott.campaign.inside_poll.model;

import java.io.Serializable;

/** One answer of a poll with its votes and shown percentage. */
public class PollInfo implements Serializable {

    private String answer;
    private String id;
    /**
     * A whole number, so any fractional share is lost before it is stored.
     */
    private int percentage;
    private int rest;
    private int voters;

    public String getAnswer() {
        return answer;
    }

    public String getId() {
        return id;
    }

    public int getPercentage() {
        return percentage;
    }

    public int getRest() {
        return rest;
    }

    public int getVoters() {
        return voters;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setRest(int rest) {
        this.rest = rest;
    }

    public void setVoters(int voters) {
        this.voters = voters;
    }
}
