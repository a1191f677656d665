/*
 * Shows each AppSetting as one text row in the platform's simple list layout, reusing the row
 * ArrayAdapter builds and replacing its text with the setting's visible name.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrilin.streannott.model.reseller.AppSetting;

/**
 * Settings list: one row with the visible name of each setting.
 */
public class SettingsAdapter extends ArrayAdapter<AppSetting> {

    public SettingsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Overrides the text ArrayAdapter already put in the row from the item's toString.
        view.setText(getItem(position).getVisibleName());
        return view;
    }
}
