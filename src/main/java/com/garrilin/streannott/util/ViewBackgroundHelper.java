/*
 * Applies colors to view backgrounds: a rounded drawable filled with a given color, a background
 * tint, or the reseller's button color read from the local database with a resource fallback.
 */
package com.garrilin.streannott.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.storage.app.AppDatabaseProvider;

public class ViewBackgroundHelper {
    public static void setRoundedBackground(View view, int color, Context context) {
        if(view != null) {
           // The drawable must be a GradientDrawable or the cast throws; it is mutated so setColor
           // changes this view's copy, not the state shared by every use of the resource.
           GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.xml_edittext_rounded).mutate();
            drawable.setColor(color);
            view.setBackground(drawable);
        }
    }

    /**
     * Replaces any existing tint list with one color used for every state; the view must not be
     * null.
     */
    public static void setBackgroundTint(View view, int tintColor) {
        view.setBackgroundTintList(ColorStateList.valueOf(tintColor));
    }

    public static void setDefaultButtonView(View view, Context context) {
        BasicResellerDTO basicReseller = AppDatabaseProvider.provideBasicResellerDataSource().getBasicReseller();
        // Falls back to default_accent_color when there is no stored reseller or its button color
        // is empty. A non-empty value that Color.parseColor cannot read, such as "blue-ish",
        // throws IllegalArgumentException instead of falling back.
        int buttonBgColor = basicReseller != null && !android.text.TextUtils.isEmpty(basicReseller.getAppButtonsColor()) ? Color.parseColor(basicReseller.getAppButtonsColor()) : ContextCompat.getColor(context, R.color.default_accent_color);
        int buttonTextColor = basicReseller != null && !android.text.TextUtils.isEmpty(basicReseller.getAppButtonsTextColor()) ? Color.parseColor(basicReseller.getAppButtonsTextColor()) : TextUtils.getContrastColor(buttonBgColor);

        setBackgroundTint(view, buttonBgColor);
    }
}
