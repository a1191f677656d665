/*
 * Lists languages as striped rows, each with an optional image loaded by Picasso, the name, and a
 * checkbox that is shown and checked only for the language saved in preferences. The saved
 * language is read once in the constructor, so a change made while the adapter exists shows only
 * in a newly built adapter. The checkbox tint is also built once, from the given selected color,
 * or from the app's default theme color if either color string is empty.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.LanguageDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class LanguageAdapter extends ArrayAdapter<LanguageDTO> {

    private final Context context;
    /**
     * Read once at construction and compared case-insensitively with each item's language code.
     */
    private String currentLanguage;
    /**
     * One tint shared by all rows: grey when unchecked and the accent color when checked.
     */
    private ColorStateList colorStateList;

    public LanguageAdapter(Context context, String mainColor, String selectedColor) {
        super(context, 0);
        this.context = context;
        currentLanguage = SharedPreferencesHelper.getSelectedLanguage();
        Logger.log("currentLanguage : " + currentLanguage);
        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a color name, and
        // throws IllegalArgumentException on anything else.
        if(!TextUtils.isEmpty(mainColor) && !TextUtils.isEmpty(selectedColor)){
            colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_checked},  // checked
                    },
                    new int[]{
                            Color.GRAY,
                            Color.parseColor(selectedColor)
                    }
            );
        } else {
            colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_checked},  // checked
                    },
                    new int[]{
                            Color.GRAY,
                            Color.parseColor(context.getResources().getString(R.color.default_theme_color))
                    }
            );
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageDTO item = getItem(position);

        final ViewHolder holder;

        // A new row inflates the layout and stores its holder in the tag; a recycled row takes the
        // holder back, so each field below is reset on every call.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_language, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Even positions get the light stripe and odd ones the dark; e.g. positions 0, 1, 2 give
        // light, dark, light.
        if (position % 2 == 0) {
            holder.language_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        } else {
            holder.language_wrapper.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        }
        // A null or blank image string skips the Picasso request.
        if (item.getImage() != null && !item.getImage().trim().equals("")) {
            Picasso.get().load(item.getImage()).into(holder.language_image);
        }
        holder.language_name.setText(item.getName());
        // The tint is applied on every bind, since the row may be newly inflated.
        holder.selected_language.setButtonTintList(colorStateList);

        // A null code never matches, and case is ignored; e.g. a saved "EN" matches an item with
        // code "en". Rows that do not match hide the checkbox entirely.
        if (item.getLanguageCode() != null && item.getLanguageCode().equalsIgnoreCase(currentLanguage)) {
            holder.selected_language.setChecked(true);
            holder.selected_language.setVisibility(View.VISIBLE);
        } else {
            holder.selected_language.setChecked(false);
            holder.selected_language.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Holds the four child views, looked up once per inflated row.
     */
    public static class ViewHolder {
        private final ImageView language_image;
        private final TextView language_name;
        private final RelativeLayout language_wrapper;
        private final CheckBox selected_language;

        public ViewHolder(View convertView) {

            language_image = (ImageView) convertView.findViewById(R.id.language_image);
            language_name = (TextView) convertView.findViewById(R.id.language_name);
            language_wrapper = (RelativeLayout) convertView.findViewById(R.id.language_wrapper);
            selected_language = (CheckBox) convertView.findViewById(R.id.selected_language);
        }
    }

}
