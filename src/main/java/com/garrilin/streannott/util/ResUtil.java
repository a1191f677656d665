/*
 * Resolves color resources by name at run time, through the application context held by
 * AppController. The getters return the resolved color value, and the check methods report whether
 * a name resolves at all. Callers should check first: a missing name gives resource id 0, which
 * ContextCompat.getColor rejects with Resources.NotFoundException.
 */
package com.garrilin.streannott.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.garrilin.streannott.application.AppController;

public class ResUtil {

    /**
     * Resource type passed to every getIdentifier lookup in this class.
     */
    public static String COLOR = "color";

    public static int getEnterTxtColor(){
        Context context = AppController.getInstance().getApplicationContext();
        return ContextCompat.getColor(context, context.getResources().getIdentifier("enter_btn_text_color", COLOR, context.getPackageName()));
    }

    public static int getEnterBtnColor(){
        Context context = AppController.getInstance().getApplicationContext();
        return ContextCompat.getColor(context, context.getResources().getIdentifier("enter_btn_bg_color", COLOR, context.getPackageName()));
    }

    public static boolean checkIfEnterBtnColorExists(){
        return checkIfColorResourceExists("enter_btn_bg_color");
    }

    public static boolean checkIfEnterBtnTextColorExists(){
        return checkIfColorResourceExists("enter_btn_text_color");
    }

    public static boolean checkIfColorResourceExists(String colorName){
        Context context = AppController.getInstance().getApplicationContext();
        int resourceId = context.getResources().getIdentifier(colorName, COLOR, context.getPackageName());
        if (resourceId == 0) {
            return false;
        } else {
            return true;
        }
    }
}
