package com.garrilin.streannott.application_layout;

import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of a "scroll" layout: a vertical list with one horizontal row per category of the layout
 * (its profile categories that carry content). Otherwise it behaves like the mixed page.
 */
public class AppLayoutContentFragment extends AppLayoutMixedContentFragment {

    public static AppLayoutContentFragment newInstance(AppLayout appLayout) {
        AppLayoutContentFragment fragment = new AppLayoutContentFragment();
        fragment.setArguments(arguments(appLayout, false));
        return fragment;
    }

    /**
     * Categories with null content get no row, while an empty content list still gets one. Without
     * profile categories the page is empty.
     */
    @Override
    List<Object> layoutContent() {
        List<Object> rows = new ArrayList<>();
        if (mAppLayout.getProfileCategories() != null) {
            for (Category category : mAppLayout.getProfileCategories()) {
                if (category.getContent() != null) {
                    rows.add(category);
                }
            }
        }
        return rows;
    }
}
