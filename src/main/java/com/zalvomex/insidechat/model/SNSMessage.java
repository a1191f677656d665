package com.zalvomex.insidechat.model;

/**
 * A chat message, published to SNS as its Gson JSON. Nothing in the app builds one or reads its
 * fields, so it has none.
 */
public class SNSMessage {
}
