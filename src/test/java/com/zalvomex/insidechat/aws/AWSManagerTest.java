/*
 * Tests AWSManager against a local SNS server that knows only TOPIC. startSns starts it on a free
 * port before any test and points AWSManager at it through the insidechat.snsEndpoint system
 * property, so it must run before the first AWSManager call. publish sends one message and waits
 * up to 10 seconds for the callback, answering null if none came. One test subscribes, publishes
 * and unsubscribes on TOPIC; the other checks that an unknown topic is refused.
 */
package com.zalvomex.insidechat.aws;

import android.content.Context;

import com.zalvomex.insidechat.callback.MessageCallback;
import com.zalvomex.insidechat.model.SNSMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.SnsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AWSManagerTest {

    /**
     * The only topic the local server accepts; any other is refused, as the second test checks.
     */
    private static final String TOPIC = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:ch_channel-1";

    private static SnsServer sns;

    @BeforeClass
    public static void startSns() throws Exception {
        sns = SnsServer.start(0, TOPIC);
        // Set before any test so AWSManager calls go to the local endpoint.
        System.setProperty("insidechat.snsEndpoint", sns.getEndpoint());
    }

    @AfterClass
    public static void stopSns() {
        sns.stop();
    }

    private static String publish(String topic) throws InterruptedException {
        // Capacity 1: the first callback fills it, and a second add would throw.
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        AWSManager.publishToSNSTopic(topic, new SNSMessage("test@example.com", "Hello"), new MessageCallback() {
            @Override
            public void error() {
                result.add("error");
            }

            @Override
            public void delivered(SNSMessage message) {
                result.add("delivered");
            }
        });
        // null if neither callback arrived within 10 seconds, which then fails the equality
        // checks.
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void subscribePublishAndUnsubscribeReachTheTopic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        String subscription = AWSManager.subscribeToSNSTopic(TOPIC, "device-endpoint-1", context);

        assertEquals(Collections.singletonList("device-endpoint-1"), sns.subscriptions(TOPIC));
        // The returned subscription id is also stored for the context and read back through
        // getSubscriptions.
        assertEquals(Collections.singleton(subscription), AWSManager.getSubscriptions(context));
        assertEquals("delivered", publish(TOPIC));
        // The message reaches the topic serialized as JSON with username and message fields.
        assertEquals(Collections.singletonList("{\"username\":\"test@example.com\",\"message\":\"Hello\"}"), sns.messages(TOPIC));

        AWSManager.unSubscribeToSNSTopic(subscription, context);

        assertEquals(Collections.emptyList(), sns.subscriptions(TOPIC));
        assertFalse(AWSManager.getSubscriptions(context).contains(subscription));
    }

    @Test
    public void anUnknownTopicIsRefused() throws Exception {
        String unknown = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:ch_none";

        assertNull(AWSManager.subscribeToSNSTopic(unknown, "device-endpoint-1", RuntimeEnvironment.getApplication()));
        // Nothing is stored for the refused topic; getSubscriptions is expected to answer null
        // here.
        assertNull(AWSManager.getSubscriptions(RuntimeEnvironment.getApplication()));
        // Publishing to the unknown topic calls error, not delivered.
        assertEquals("error", publish(unknown));
    }
}
