package com.garrilin.streannott.util.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/** Text input layout of the registration form (inflated from XML). */
public class CustomTextInputLayout extends TextInputLayout {

    /**
     * This is the two-argument constructor the layout inflater calls.
     */
    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
