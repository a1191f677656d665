package com.garrilin.streannott.interfaces;

/**
 * Answer of a terms-of-use prompt.
 */
public interface IsAcceptedCallback {
    void onClick();

    /**
     * Carries the user's answer: true when the terms were accepted.
     */
    void isAccepted(boolean accepted);
}
