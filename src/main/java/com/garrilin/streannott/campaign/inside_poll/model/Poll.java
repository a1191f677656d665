/*
 * Serializable data holder read by whatever renders a poll: the question, its answer list, colours
 * and font sizes for the question and for active and inactive buttons, voter counts and vote
 * rules. Only pollAnswer has a setter, so the answer list can be swapped after creation, while
 * every other value keeps what the object was created with.
 */
package com.garrilin.streannott.campaign.inside_poll.model;

import java.io.Serializable;
import java.util.List;

/** Inside poll: question, answers, vote rules and styling. */
public class Poll implements Serializable {

    private String activeButtonBackgroundColor;
    private String activeButtonFontColor;
    private float activeButtonFontSize;
    private int adLoadbalancingWeight;
    private String id;
    private String inactiveButtonBackgroundColor;
    private String inactiveButtonFontColor;
    private float inactiveButtonFontSize;
    private String pollBackgroundColor;
    /**
     * The getter returns this list itself, not a copy, so changes made through it change the poll.
     */
    private List<PollInfo> pollAnswer;
    private String question;
    private String questionFontColor;
    private float questionFontSize;
    private String sponsorImage;
    /**
     * A poll-wide count kept apart from each answer's voters; nothing here keeps the two in step.
     */
    private int totalVoters;
    /**
     * The flags below are read-only here; this class applies none of them itself.
     */
    private boolean acceptingVotes;
    private boolean dismissAfterVote;
    private boolean oneTimeVote;
    private boolean overlay;
    private boolean showResultsAfterVote;
    private boolean showVoters;

    public String getActiveButtonBackgroundColor() {
        return activeButtonBackgroundColor;
    }

    public String getActiveButtonFontColor() {
        return activeButtonFontColor;
    }

    public float getActiveButtonFontSize() {
        return activeButtonFontSize;
    }

    public int getAdLoadbalancingWeight() {
        return adLoadbalancingWeight;
    }

    public String getId() {
        return id;
    }

    public String getInactiveButtonBackgroundColor() {
        return inactiveButtonBackgroundColor;
    }

    public String getInactiveButtonFontColor() {
        return inactiveButtonFontColor;
    }

    public float getInactiveButtonFontSize() {
        return inactiveButtonFontSize;
    }

    public String getPollBackgroundColor() {
        return pollBackgroundColor;
    }

    public List<PollInfo> getPollAnswer() {
        return pollAnswer;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionFontColor() {
        return questionFontColor;
    }

    public float getQuestionFontSize() {
        return questionFontSize;
    }

    public String getSponsorImage() {
        return sponsorImage;
    }

    public int getTotalVoters() {
        return totalVoters;
    }

    public boolean isAcceptingVotes() {
        return acceptingVotes;
    }

    public boolean isDismissAfterVote() {
        return dismissAfterVote;
    }

    public boolean isOneTimeVote() {
        return oneTimeVote;
    }

    public boolean isOverlay() {
        return overlay;
    }

    public boolean isShowResultsAfterVote() {
        return showResultsAfterVote;
    }

    public boolean isShowVoters() {
        return showVoters;
    }

    /**
     * Stores the given list reference as-is; a null argument leaves the poll with no answers.
     */
    public void setPollAnswer(List<PollInfo> pollAnswer) {
        this.pollAnswer = pollAnswer;
    }
}
