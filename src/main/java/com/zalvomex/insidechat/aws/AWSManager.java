/*
 * Manages SNS subscriptions and publishing for the chat feature and keeps a local record of
 * subscription ARNs. subscribeToSNSTopic subscribes a device endpoint to a topic and saves the
 * returned ARN, and unSubscribeToSNSTopic removes it from SNS and then from the record, with at
 * most one background retry. publishToSNSTopic serializes a message to JSON with Gson and
 * publishes it on a new thread, reporting the outcome to a callback. getARN maps a project id to a
 * platform application ARN. saveSubsription, removeSubsription and getSubscriptions share one
 * SharedPreferences file named by the app_name string and the key "snsSubscriptions", which holds
 * a JSON array of ARNs.
 */
package com.zalvomex.insidechat.aws;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvomex.insidechat.R;
import com.zalvomex.insidechat.callback.MessageCallback;
import com.zalvomex.insidechat.model.SNSMessage;

import java.util.LinkedHashSet;
import java.util.Set;

public class AWSManager {

    private static final String TAG = "AWS Manager";

    public static final String USER_PREFIX = "usr_";
    public static final String RESELLER_PREFIX = "dm_";
    public static final String CHANNEL_PREFIX = "ch_";

    public static final String WARN = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:inside-chat-core-topic";

    /**
     * Blocks the calling thread for the network call, so it must not run on the main thread. It
     * returns the subscription ARN, or null when either argument is null or empty or when any step
     * throws; in those cases nothing is saved.
     */
    public static String subscribeToSNSTopic(String topicARN, String deviceId, Context context) {
        try {
            if (TextUtils.isEmpty(topicARN) || TextUtils.isEmpty(deviceId)) {
                return null;
            }
            AmazonSNSClient client = AWSController.getSNSClient();
            // Uses the "application" protocol, so deviceId is passed to SNS as the endpoint that
            // receives the topic's messages.
            SubscribeRequest subscribeRequest = new SubscribeRequest(topicARN, "application", deviceId);
            SubscribeResult result = client.subscribe(subscribeRequest);
            // Saved before returning so that getSubscriptions and a later unsubscribe see the new
            // ARN.
            saveSubsription(context, result.getSubscriptionArn());
            return result.getSubscriptionArn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Entry point for callers; it passes retry false, so a failed first attempt may schedule one
     * more attempt.
     */
    public static void unSubscribeToSNSTopic(final String subscriptionArn, final Context context) {
        unSubscribeToSNSTopic(subscriptionArn, context, false);
    }

    /**
     * The first attempt runs on the calling thread; an empty or null ARN returns at once without a
     * network call or any change to the stored record.
     */
    public static void unSubscribeToSNSTopic(final String subscriptionArn, final Context context, final boolean retry) {
        if (TextUtils.isEmpty(subscriptionArn)) {
            return;
        }
        try {
            AmazonSNSClient client = AWSController.getSNSClient();
            client.unsubscribe(subscriptionArn);
            // Reached only when the remote unsubscribe returns without throwing, so an ARN whose
            // removal failed stays in the stored set.
            removeSubsription(context, subscriptionArn);
        } catch (Exception e) {
            // Only a first attempt spawns the retry thread, and the retry passes true, so a
            // failure makes at most two attempts in total. If both fail, nothing further happens
            // beyond the printed stack traces.
            if (!retry) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        unSubscribeToSNSTopic(subscriptionArn, context, true);
                    }
                }).start();
            }
            e.printStackTrace();
        }
    }

    /**
     * An empty or null topic reports error() synchronously on the calling thread and starts no
     * thread. Otherwise the client and request are built here and the publish runs on a new
     * thread. delivered or error is then called from that background thread, so UI work in the
     * callback must be moved to the main thread.
     */
    public static void publishToSNSTopic(String topic, final SNSMessage message, final MessageCallback callback) {
        if (TextUtils.isEmpty(topic)) {
            if (callback != null) {
                callback.error();
            }
            return;
        }
        final AmazonSNSClient snsClient = AWSController.getSNSClient();
        final PublishRequest publishRequest = new PublishRequest();
        publishRequest.setTopicArn(topic);
        // Serialized now, on the calling thread, so changes to message after this call do not
        // alter the published text; delivered still receives the same message object.
        publishRequest.setMessage(new Gson().toJson(message));
        new Thread(new Runnable() {
            public void run() {
                try {
                    snsClient.publish(publishRequest);
                    if (callback != null) {
                        callback.delivered(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.error();
                    }
                }
            }
        }).start();
    }

    /**
     * Platform application ARNs, each paired with one project id below by getARN.
     */
    private static final String ARN1 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM";
    private static final String ARN2 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-2";
    private static final String ARN3 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-3";
    private static final String ARN4 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-4";
    private static final String ARN5 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-5";

    private static final String ARN_RTV = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/RTVNews";

    private static final String ARN_CRP_RADIOS = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/CRPRadiosFCM";

    private static final String ARN6 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-6";

    private static final String ARN_LETS_BRASIL = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/LetsBrasil";

    private static final String ARN_E_VIDEO_NEWS = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/EVideoNewsFCM";

    private static final String ARN_EUROPA_PLUS = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/EuropaMasFCM";

    private static final String ARN_TVN_PASS = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/TVNPassFCM";

    private static final String ARN_KRAYON = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Krayon";

    private static final String ARN_CINEMIO = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Cinemio";

    private static final String ARN7 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-7";

    private static final String ARN_MJUZI = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/MjuziFCM";

    private static final String ARN_PLANT_BASED_NETWORK = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/PlantBasedNetworkFCM";

    private static final String ARN_PANAM_SPORTS_CHANNEL = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/PANAMSPORT_FCM";

    private static final String ARN_RETV = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/RETV_FCM";

    private static final String ARN_TVTEL = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/TVTel_FCM";

    private static final String ARN_HUMANKIND = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Humankind_FCM";

    private static final String ARN_VIVA_MAX = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Vivamax_FCM";

    private static final String ARN_ULTRA_CANAL = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/ULTRACANALFCM";

    private static final String ARN_BRITTANY_DIXON = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Sample_Creator_FCM";

    private static final String ARN_THE_SCOOP_TV = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/ScoopTV";

    private static final String ARN_4U_STREAMING = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/4UStreamingFCM";

    private static final String ARN8 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-8";

    private static final String ARN9 = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Garrilin-FCM-9";

    private static final String ARN_RIDERS_TV = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/RidersTV_FCM";

    private static final String ARN_AGN_PLUS = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/AGNPlus_FCM";

    private static final String ARN_VPI_TV = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/VPITV_FCM";

    private static final String ARN_PLAYERS_TV = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/PlayersTV";

    private static final String ARN_THE_MEDIATOR = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/TheMediator";

    private static final String ARN_HEKAYAPLUS = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Hekayaplus_FCM";

    private static final String ARN_THE_MINISTRY_NETWORKS = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Ministry_FCM";

    private static final String ARN_CITIZEN_STRINGER = "arn:aws:sns:us-east-1:AWS_ACCOUNT_ID:app/GCM/Citizen_FCM";

    /**
     * Project ids compared exactly and case-sensitively against the argument of getARN.
     */
    private static final String PROJECT_1_ID = "streannott-eedde.appspot.com";
    private static final String PROJECT_2_ID = "ott2-d0ad5.appspot.com";
    private static final String PROJECT_3_ID = "ott-tv-entertainment-3.appspot.com";
    private static final String PROJECT_4_ID = "ott-tv-entertainment-4.appspot.com";
    private static final String PROJECT_5_ID = "ott-tv-entertainment-5.appspot.com";
    private static final String PROJECT_RTV_ID = "rtv-news.appspot.com";

    private static final String PROJECT_CRP_RADIOS_ID = "crp-radios.appspot.com";

    private static final String PROJECT_6_ID = "ott-tv-entertainment-6.appspot.com";

    private static final String PROJECT_LETS_BRASIL_ID = "lets-brasil.appspot.com";

    private static final String PROJECT_E_VIDEO_NEWS_ID = "e-video-news.appspot.com";

    private static final String PROJECT_EUROPA_PLUS = "europa-c23ac.appspot.com";

    private static final String PROJECT_TVN_PASS = "tvn-pass.appspot.com";

    private static final String PROJECT_KRAYON = "krayon-540c0.appspot.com";

    private static final String PROJECT_CINEMIO = "cinemio-2c8e7.appspot.com";

    private static final String PROJECT_7_ID = "ott-tv-entertainment-7.appspot.com";

    private static final String PROJECT_MJUZI = "mjuzi-9cd97.appspot.com";

    private static final String PROJECT_PLANT_BASED_NETWORK = "plant-based-network-93904.appspot.com";

    private static final String PROJECT_PANAM_SPORTS_CHANNEL = "panam-sports-channel.appspot.com";

    private static final String PROJECT_RETV = "retv-3de1c.appspot.com";

    private static final String PROJECT_TVTEL = "tvtel-df040.appspot.com";

    private static final String PROJECT_HUMANKIND = "humandkind.appspot.com";

    private static final String PROJECT_VIVAMAX = "vivamax-me.appspot.com";

    private static final String PROJECT_ULTRA_CANAL = "ultra-canal.appspot.com";

    private static final String PROJECT_BRITTANY_DIXON = "sample-creator.example";

    private static final String PROJECT_THE_SCOOP_TV = "thescooptv-99fc5.appspot.com";

    private static final String PROJECT_4U_STREAMING = "u-streaming.appspot.com";

    private static final String PROJECT_8_ID = "ott-tv-entertainment-8.appspot.com";

    private static final String PROJECT_9_ID = "ott-tv-entertainment-9.appspot.com";

    private static final String PROJECT_RIDERS_TV = "riders-tv.appspot.com";

    private static final String PROJECT_AGN = "agn-plus.appspot.com";

    private static final String PROJECT_VPI_TV = "vpitv-60db1.appspot.com";

    private static final String PROJECT_PLAYERS_TV = "players-tv.appspot.com";

    private static final String PROJECT_THE_MEDIATOR = "the-mediator-76b1d.appspot.com";

    private static final String PROJECT_HEKAYAPLUS = "hekayaplus.appspot.com";

    private static final String PROJECT_THE_MINISTRY_NETWORKS = "the-ministry-networks.appspot.com";

    private static final String PROJECT_CITIZEN_STRINGER = "citizen-stringer.appspot.com";

    /**
     * Compares projectId with each known id in turn and returns the paired ARN. A null projectId
     * throws NullPointerException at the first equals. Because the ids are distinct, the order of
     * the checks does not change the result.
     */
    public static String getARN(String projectId) {
        if (projectId.equals(PROJECT_1_ID)) {
            return ARN1;
        }
        if (projectId.equals(PROJECT_2_ID)) {
            return ARN2;
        }
        if (projectId.equals(PROJECT_3_ID)) {
            return ARN3;
        }
        if (projectId.equals(PROJECT_4_ID)) {
            return ARN4;
        }
        if (projectId.equals(PROJECT_5_ID)) {
            return ARN5;
        }
        if (projectId.equals(PROJECT_6_ID)) {
            return ARN6;
        }
        if (projectId.equals(PROJECT_7_ID)) {
            return ARN7;
        }
        if (projectId.equals(PROJECT_8_ID)) {
            return ARN8;
        }
        if (projectId.equals(PROJECT_9_ID)) {
            return ARN9;
        }
        if (projectId.equals(PROJECT_RTV_ID)) {
            return ARN_RTV;
        }
        if (projectId.equals(PROJECT_CRP_RADIOS_ID)) {
            return ARN_CRP_RADIOS;
        }
        if (projectId.equals(PROJECT_LETS_BRASIL_ID)) {
            return ARN_LETS_BRASIL;
        }
        if (projectId.equals(PROJECT_E_VIDEO_NEWS_ID)) {
            return ARN_E_VIDEO_NEWS;
        }
        if (projectId.equals(PROJECT_EUROPA_PLUS)) {
            return ARN_EUROPA_PLUS;
        }
        if (projectId.equals(PROJECT_TVN_PASS)) {
            return ARN_TVN_PASS;
        }
        if (projectId.equals(PROJECT_KRAYON)) {
            return ARN_KRAYON;
        }
        if (projectId.equals(PROJECT_CINEMIO)) {
            return ARN_CINEMIO;
        }
        if (projectId.equals(PROJECT_MJUZI)) {
            return ARN_MJUZI;
        }
        if (projectId.equals(PROJECT_PLANT_BASED_NETWORK)) {
            return ARN_PLANT_BASED_NETWORK;
        }
        if (projectId.equals(PROJECT_PANAM_SPORTS_CHANNEL)) {
            return ARN_PANAM_SPORTS_CHANNEL;
        }
        if (projectId.equals(PROJECT_RETV)) {
            return ARN_RETV;
        }
        if (projectId.equals(PROJECT_TVTEL)) {
            return ARN_TVTEL;
        }
        if (projectId.equals(PROJECT_HUMANKIND)) {
            return ARN_HUMANKIND;
        }
        if (projectId.equals(PROJECT_VIVAMAX)) {
            return ARN_VIVA_MAX;
        }
        if (projectId.equals(PROJECT_ULTRA_CANAL)) {
            return ARN_ULTRA_CANAL;
        }
        if (projectId.equals(PROJECT_BRITTANY_DIXON)) {
            return ARN_BRITTANY_DIXON;
        }
        if (projectId.equals(PROJECT_THE_SCOOP_TV)) {
            return ARN_THE_SCOOP_TV;
        }
        if (projectId.equals(PROJECT_4U_STREAMING)) {
            return ARN_4U_STREAMING;
        }
        if (projectId.equals(PROJECT_RIDERS_TV)) {
            return ARN_RIDERS_TV;
        }
        if (projectId.equals(PROJECT_AGN)) {
            return ARN_AGN_PLUS;
        }
        if (projectId.equals(PROJECT_VPI_TV)) {
            return ARN_VPI_TV;
        }
        if (projectId.equals(PROJECT_PLAYERS_TV)) {
            return ARN_PLAYERS_TV;
        }
        if (projectId.equals(PROJECT_THE_MEDIATOR)) {
            return ARN_THE_MEDIATOR;
        }
        if (projectId.equals(PROJECT_HEKAYAPLUS)) {
            return ARN_HEKAYAPLUS;
        }
        if (projectId.equals(PROJECT_THE_MINISTRY_NETWORKS)) {
            return ARN_THE_MINISTRY_NETWORKS;
        }
        if (projectId.equals(PROJECT_CITIZEN_STRINGER)) {
            return ARN_CITIZEN_STRINGER;
        }
        // Any id not listed gets the same ARN as PROJECT_5_ID; for example an empty string also
        // yields ARN5.
        return ARN5;
    }

    /**
     * Read-modify-write of the stored set. When nothing is stored yet, it starts from an empty
     * insertion-ordered set.
     */
    private static void saveSubsription(Context context, String subscriptionArn) {
        Set<String> currentSubscriptions = getSubscriptions(context);
        if (currentSubscriptions == null) {
            currentSubscriptions = new LinkedHashSet<>();
        }
        // Adding an ARN that is already present leaves the set unchanged, so repeated
        // subscriptions are not stored twice.
        currentSubscriptions.add(subscriptionArn);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next getSubscriptions already sees the change.
        sharedPreferences.edit().putString("snsSubscriptions", new Gson().toJson(currentSubscriptions)).apply();
    }

    private static void removeSubsription(Context context, String subscriptionArn) {
        Set<String> currentSubscriptions = getSubscriptions(context);
        // When nothing is stored there is nothing to remove, so no value is written.
        if (currentSubscriptions == null) {
            return;
        }
        currentSubscriptions.remove(subscriptionArn);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("snsSubscriptions", new Gson().toJson(currentSubscriptions)).apply();
    }


    /**
     * Returns the stored ARNs parsed from JSON, or null when the key has never been written,
     * because Gson returns null for null input. saveSubsription and removeSubsription both handle
     * that null case.
     */
    public static Set<String> getSubscriptions(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        String subscriptionsArray = sharedPreferences.getString("snsSubscriptions", null);
        // The anonymous TypeToken subclass keeps the generic type Set<String>, so Gson builds a
        // set of strings rather than a raw collection.
        return new Gson().fromJson(subscriptionsArray, new TypeToken<Set<String>>() {
        }.getType());
    }
}
