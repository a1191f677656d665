/*
 * Stand-in for Amazon SNS, which can't be had here: a small server on the loopback interface that
 * answers the SNS Query API (form POST, XML answers) for the actions the inside chat calls:
 * Subscribe, Unsubscribe and Publish. Topics, subscriptions and published messages are kept in
 * memory. The app's SNS client is pointed at it by the system property "insidechat.snsEndpoint".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Tests: {@code SnsServer sns = SnsServer.start(0, topicArn);} then {@link #getEndpoint()}, {@link #stop()}. */
public final class SnsServer {

    private final HttpServer mServer;
    private final Map<String, List<String>> mMessages = new HashMap<>();            // topic ARN -> messages
    private final Map<String, String[]> mSubscriptions = new LinkedHashMap<>();      // subscription ARN -> topic, endpoint

    private SnsServer(HttpServer server, String[] topicArns) {
        mServer = server;
        for (String topicArn : topicArns) {
            mMessages.put(topicArn, new ArrayList<>());
        }
    }

    /** Starts on 127.0.0.1:port (0 takes a free port) with the given topics. */
    public static SnsServer start(int port, String... topicArns) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SnsServer sns = new SnsServer(server, topicArns);
        server.createContext("/", sns::handle);
        server.start();
        return sns;
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Endpoints subscribed to the topic. */
    public synchronized List<String> subscriptions(String topicArn) {
        List<String> endpoints = new ArrayList<>();
        for (String[] subscription : mSubscriptions.values()) {
            if (subscription[0].equals(topicArn)) {
                endpoints.add(subscription[1]);
            }
        }
        return endpoints;
    }

    public synchronized List<String> messages(String topicArn) {
        return new ArrayList<>(mMessages.get(topicArn));
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The signature on requests is never checked, unlike SNS, which rejects requests that are not
     * signed.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String action = form.get("Action");
        int status = 200;
        String body;
        synchronized (this) {
            String topicArn = form.get("TopicArn");
            if ("Unsubscribe".equals(action) && mSubscriptions.remove(form.get("SubscriptionArn")) != null) {
                body = response(action, "");
            } else if (("Subscribe".equals(action) || "Publish".equals(action)) && mMessages.containsKey(topicArn)) {
                String id = UUID.randomUUID().toString();
                if ("Subscribe".equals(action)) {
                    // The subscription is active at once and its ARN is returned, unlike SNS,
                    // which sends a confirmation message to an HTTP endpoint and answers "pending
                    // confirmation" until it is confirmed.
                    mSubscriptions.put(topicArn + ":" + id, new String[]{topicArn, form.get("Endpoint")});
                    body = response(action, "<SubscriptionArn>" + topicArn + ":" + id + "</SubscriptionArn>");
                } else {
                    // Publish only stores the message, unlike SNS, which delivers it to every
                    // endpoint subscribed to the topic.
                    mMessages.get(topicArn).add(form.get("Message"));
                    body = response(action, "<MessageId>" + id + "</MessageId>");
                }
            } else {
                status = action == null || !action.matches("Subscribe|Unsubscribe|Publish") ? 400 : 404;
                body = "<ErrorResponse xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><Error><Type>Sender</Type><Code>"
                        + (status == 400 ? "InvalidAction" : "NotFound") + "</Code><Message>" + action
                        + ": no such topic or subscription</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private static String response(String action, String result) {
        return "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\">"
                + (result.isEmpty() ? "" : "<" + action + "Result>" + result + "</" + action + "Result>")
                + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></" + action + "Response>";
    }
}
