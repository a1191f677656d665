package com.zalvomex.insidechat.callback;

import com.zalvomex.insidechat.model.SNSMessage;

/**
 * Result of publishing a chat message to SNS.
 */
public interface MessageCallback {
    /**
     * Publishing failed; no cause is passed.
     */
    void error();

    /**
     * Receives the message that was published.
     */
    void delivered(SNSMessage message);
}
