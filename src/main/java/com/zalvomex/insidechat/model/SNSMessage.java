package com.zalvomex.insidechat.model;

/**
 * A chat message, published to SNS as its Gson JSON: who wrote it and what.
 */
public class SNSMessage {

    /**
     * Gson writes the field names as the JSON keys, so renaming these changes the published JSON.
     */
    private String username;
    private String message;

    public SNSMessage(String username, String message) {
        this.username = username;
        this.message = message;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }
}
