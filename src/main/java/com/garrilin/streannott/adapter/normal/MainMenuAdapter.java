/*
 * Inflates item_main_menu tiles on demand, reusing a recycled view when one is given, and fills
 * each tile with the setting's visible name and its image loaded by Picasso.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.AppSetting;

/**
 * Main-menu grid tiles: each app setting's image and visible name.
 */
public class MainMenuAdapter extends ArrayAdapter<AppSetting> {

    public MainMenuAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is reused; a new one is inflated only when there is none.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_main_menu, parent, false);
        }
        AppSetting setting = getItem(position);
        ImageView image = convertView.findViewById(R.id.item_main_menu_image);
        ((TextView) convertView.findViewById(R.id.item_main_menu_title)).setText(setting.getVisibleName());
        // With no image URL the drawable is cleared, so a recycled tile does not keep the previous
        // setting's image.
        if (TextUtils.isEmpty(setting.getImage())) {
            image.setImageDrawable(null);
        } else {
            // Picasso loads asynchronously, and a new into() on a reused ImageView replaces the
            // earlier request for it.
            Picasso.get().load(setting.getImage()).into(image);
        }
        return convertView;
    }
}
