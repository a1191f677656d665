/*
 * Builds share text from the reseller record read through SharedPreferencesHelper.
 * shouldUseDeeplink and generateDeepLink both test for a non-null share message; when one exists,
 * generateDeepLink fills its placeholders. generateAltMsg instead appends web and store links, and
 * only produces text when that message is null or empty. An empty but non-null message therefore
 * passes both tests.
 */
package com.garrilin.streannott.util;

import android.content.Context;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.ResellerDTO;

public class ShareUtil {

    public static Boolean shouldUseDeeplink(){
        ResellerDTO fullReseller = SharedPreferencesHelper.getFullReseller();

        if(fullReseller != null && fullReseller.getShareMessage() != null){
            return true;
        } else {
            return false;
        }
    }

    public static String generateAltMsg(Context context){
        ResellerDTO fullReseller = SharedPreferencesHelper.getFullReseller();
        String generateAltMsg = "";

        // Result stays "" with no reseller, when the share message has text, and also when neither
        // a web URL nor a store link is set.
        if(fullReseller != null && android.text.TextUtils.isEmpty(fullReseller.getShareMessage())){
            if(!android.text.TextUtils.isEmpty(fullReseller.getWebURL())){
                generateAltMsg += " - " + fullReseller.getWebURL();
            }

            if(!android.text.TextUtils.isEmpty(fullReseller.getPlayStoreLink()) ||
                    !android.text.TextUtils.isEmpty(fullReseller.getAppStoreLink())){
                generateAltMsg += "\n\n";
                generateAltMsg += context.getString(R.string.get_app_on) + "\n";
                if(!android.text.TextUtils.isEmpty(fullReseller.getPlayStoreLink())){
                    generateAltMsg += context.getString(R.string.playstore) + " " + fullReseller.getPlayStoreLink() + "\n";
                }
                if(!android.text.TextUtils.isEmpty(fullReseller.getAppStoreLink())){
                    generateAltMsg += context.getString(R.string.appstore) + " " + fullReseller.getAppStoreLink();
                }
            }
        }

        return generateAltMsg;
    }

    /**
     * String.replace swaps every occurrence of a placeholder. Example: message
     * "watch?id=[contentId]" with id "42" and language "EN" yields "watch?id=42&languageCode=en",
     * because the message has no [languageCode] placeholder and the language is appended instead.
     * With no reseller or a null message the result is just "&languageCode=en".
     */
    public static String generateDeepLink(String name, String id){
        ResellerDTO fullReseller = SharedPreferencesHelper.getFullReseller();
        boolean hasAddedLanguageCode = false;
        String deeplink = "";

        if(fullReseller != null && fullReseller.getShareMessage() != null){
            String shareMessage = fullReseller.getShareMessage();
            if(shareMessage.contains("[contentName]")){
                shareMessage = shareMessage.replace("[contentName]", name);
            }

            if(shareMessage.contains("[contentId]")){
                shareMessage = shareMessage.replace("[contentId]", id);
            }

            if(shareMessage.contains("[languageCode]")){
                hasAddedLanguageCode = true;
                // The stored language is lower-cased, so "EN" becomes "en" here and in the
                // appended form below.
                shareMessage = shareMessage.replace("[languageCode]", SharedPreferencesHelper.getSelectedLanguage().toLowerCase());
            }

            deeplink = shareMessage;
        }

        if(!hasAddedLanguageCode){
            deeplink += ("&languageCode=" + SharedPreferencesHelper.getSelectedLanguage().toLowerCase());
        }
        return deeplink;
    }
}
