/*
 * Static helpers for layout screens: launching a share intent for a featured item, formatting a
 * duration, tinting a TextView's compound drawables, and briefly disabling a view. share builds
 * its text either from the stored reseller's share template or from a default message with web and
 * store links, logs a ShareContent analytics event, and opens the system chooser.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class AppLayoutUtils {

    public static void share(Context context, FeaturedContentDTO object, String categoryId) {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // Stays empty when there is no reseller or the reseller has its own share message.
        String interfaceUrl = "";
        if (reseller != null) {
            String url = null;
            // The default message with web and store links is used only when the reseller has no
            // share message; an empty one counts as none.
            if (reseller.getShareMessage() == null || reseller.getShareMessage().equals("")) {
                if (reseller.getWebURL() != null && !reseller.getWebURL().equals("")) {
                    url = " - " + reseller.getWebURL();
                } else {
                    url = "";
                }
                // The store block is added only when at least one link is non-empty; each link
                // that is present gets its own labelled line, Play Store first.
                if (((reseller.getPlayStoreLink() != null && !reseller.getPlayStoreLink().isEmpty()) ||
                        (reseller.getAppStoreLink() != null && !reseller.getAppStoreLink().isEmpty()))) {
                    url += "\n\n";
                    url += context.getString(R.string.get_app_on) + "\n";
                    if (reseller.getPlayStoreLink() != null && !reseller.getPlayStoreLink().isEmpty()) {
                        url += context.getString(R.string.playstore) + " " + reseller.getPlayStoreLink() + "\n";
                    }
                    if (reseller.getAppStoreLink() != null && !reseller.getAppStoreLink().isEmpty()) {
                        url += context.getString(R.string.appstore) + " " + reseller.getAppStoreLink();
                    }
                }
                interfaceUrl = url;
            }
        }

        VideoOnDemand videoOnDemand;
        // Built from the featured item to read its id and info title.
        videoOnDemand = new VideoOnDemand(object);
        String shareTitle = "";

        if (videoOnDemand.getVideoOnDemandInfo() != null) {
            shareTitle = videoOnDemand.getVideoOnDemandInfo().getTitle();
        }

        // Falls back to the item's name when the info is missing or its title is null or empty.
        if (shareTitle == null || shareTitle.equals("")) {
            shareTitle = object.getName();
        }

        try {
            new FirebaseAnalyticsBundleBuilder()
                    .appendUserId(SharedPreferencesHelper.getUserId())
                    .appendContentType("VOD")
                    .appendContentID(videoOnDemand.getId())
                    .appendContentName(shareTitle)
                    .buildAndSend("ShareContent");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        String contentId = videoOnDemand.getId();
        String shareBody = context.getString(R.string.watch) + " " + shareTitle
                + " " + context.getString(R.string.on) + " " + context.getString(R.string.app_name) + interfaceUrl;
        // A reseller template replaces the default body entirely; [contentName], [contentId] and
        // [languageCode] are substituted in that order, each at every occurrence, so "Watch
        // [contentName] ([contentId])" with title "News" and id "42" becomes "Watch News (42)".
        if (reseller != null && reseller.getShareMessage() != null && !reseller.getShareMessage().equals("")) {
            String requestMessage = reseller.getShareMessage();
            String messageInjectContentName;
            if (requestMessage.contains("[contentName]")) {
                messageInjectContentName = requestMessage.replace("[contentName]", shareTitle);
            } else {
                messageInjectContentName = requestMessage;
            }
            String messageInjectContentID;
            if (messageInjectContentName.contains("[contentId]")) {
                messageInjectContentID = messageInjectContentName.replace("[contentId]", contentId);
            } else {
                messageInjectContentID = messageInjectContentName;
            }

            if( messageInjectContentID.contains("[languageCode]")) {
                shareBody = messageInjectContentID.replace("[languageCode]", SharedPreferencesHelper.getSelectedLanguage().toLowerCase());
            } else {
                shareBody = messageInjectContentID;
            }
        }

        // Appended to whichever body was chosen, template or default, so the text always ends with
        // the category id.
        shareBody += "&isPlayerCategory=true";
        shareBody += "&categoryId=" + categoryId;

        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_via)));
    }

    /**
     * Gives mm:ss, or h:mm:ss from one whole hour up; 3725000 ms is 3725 s, so s 5, m 62 % 60 = 2,
     * h 1, giving "01:02:05". Hours wrap at 24, so 90000000 ms (25 h) shows "01:00:00".
     */
    public static String convertMillisecondsToHMmSs(long milliseconds) {
        long s = 0;
        long m = 0;
        long h = 0;
        String strLong;
        // Any value under one second gives the same "00:00" through the general branch, since 500
        // ms rounds down to 0 s.
        if (milliseconds == 0) {
            strLong = "00:00";
        } else {
            long srcMilliseconds = milliseconds / 1000;
            s = srcMilliseconds % 60;
            m = srcMilliseconds / 60 % 60;
            h = srcMilliseconds / (60 * 60) % 24;

            String sStr = String.valueOf(s);
            String mStr = String.valueOf(m);
            String hStr = h + ":";

            if (sStr.length() == 1) {
                sStr = "0" + sStr;
            }
            if (mStr.length() == 1) {
                mStr = "0" + mStr;
            }

            if (h > 0) {
                // hStr holds the hour plus a colon, so length 2 means a single-digit hour that
                // takes a leading zero.
                if (hStr.length() == 2) {
                    hStr = "0" + hStr;
                }
            } else {
                hStr = "";
            }
            strLong = hStr + mStr + ":" + sStr;
        }
        return strLong;
    }

    public static void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            // Sides with no drawable are null and skipped; SRC_IN keeps each drawable's shape and
            // paints it in the given color.
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Each call posts its own re-enable 5000 ms later to the view, so overlapping calls re-enable
     * the view at the earliest call's deadline.
     */
    public static void disableButtonCoupleSeconds(View view) {
        view.setEnabled(false);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 5000);
    }
}
