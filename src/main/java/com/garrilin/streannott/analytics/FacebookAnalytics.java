/*
 * Wraps the Facebook App Events logger in one static method per standard event. Each method builds
 * a fresh Bundle of standard parameters and passes it, with the matching standard event name, to
 * the logger returned by AppController.getFacebookLogger(). No state is kept between calls, and
 * every call fetches the logger again.
 */
package com.garrilin.streannott.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.garrilin.streannott.application.AppController;

public class FacebookAnalytics {


    /**
     * Both arguments go into the Bundle as strings, and the event carries no numeric value.
     */
    public static void logViewedContentEvent(String contentType, String contentId) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        AppController.getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,parameters);
    }

    /**
     * Only the registration method is sent, under the SDK's standard parameter key.
     */
    public static void logCompletedRegistrationEvent(String registrationMethod) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        AppController.getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,parameters);
    }

    /**
     * valueToSum goes to the logEvent overload that takes a separate numeric value. maxRatingValue
     * is stored in the Bundle as an int, e.g. 5 for a five-point scale.
     */
    public static void logRatedEvent(String contentType, String content, String contentId, int maxRatingValue, double valueToSum) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, maxRatingValue);
        AppController.getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_RATED, valueToSum, parameters);
    }

    /**
     * Same shape as logViewedContentEvent, but under the searched event name.
     */
    public static void logSearchEvent(String contentType, String contentId) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        AppController.getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, parameters);
    }

    /**
     * Unlike logRatedEvent, the sum here is put in the Bundle as an int parameter rather than
     * passed as logEvent's numeric argument.
     */
    public static void logInitiateCheckoutEvent(String contentType, String contentId, int valueToSum){
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, valueToSum);
        AppController.getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, parameters);
    }

    /**
     * Sends the subscribe event with an empty Bundle, so it carries no parameters.
     */
    public static void logSubscribeEvent(){
        Bundle parameters = new Bundle();
        AppController.getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_SUBSCRIBE, parameters);
    }

    /**
     * Goes through logPurchase instead of logEvent. The content fields and the int sum travel only
     * inside the Bundle.
     */
    public static void logPurchaseEvent(String contentType, String contentId, int valueToSum){
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        parameters.putInt(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, valueToSum);
        AppController.getFacebookLogger().logPurchase(null, null, parameters);
    }
}
