package com.garrilin.streannott.application_layout;

import androidx.core.graphics.ColorUtils;

import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.TabLayoutContent;

import java.util.List;

/**
 * Helpers of AppLayoutFragment.
 */
class Util {

    /**
     * Index of the first layout on which the category opens: a dropdown layout that shows it as its
     * first (selected) sub-tab, or a layout without dropdown whose profile categories hold it (its
     * mixed page opens it); null when none does.
     */
    static Integer findCategoryTabNumber(TabLayoutContent tabLayoutContent, String categoryId) {
        if (tabLayoutContent == null || tabLayoutContent.getLayouts() == null || categoryId == null) {
            return null;
        }
        List<AppLayout> layouts = tabLayoutContent.getLayouts();
        // The first match wins: a category found on layouts 1 and 3 gives 1.
        for (int i = 0; i < layouts.size(); i++) {
            List<Category> dropdown = layouts.get(i).getDropdownCategories();
            // With dropdowns, only the first dropdown category counts and profile categories are
            // never checked.
            if (dropdown != null && !dropdown.isEmpty() ? categoryId.equals(dropdown.get(0).getId())
                    : contains(layouts.get(i).getProfileCategories(), categoryId)) {
                return i;
            }
        }
        return null;
    }

    private static boolean contains(List<Category> categories, String categoryId) {
        if (categories != null) {
            for (Category category : categories) {
                if (categoryId.equals(category.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The colour half way between the two.
     */
    static int interpolateColor(int a, int b) {
        // Every ARGB channel is averaged, e.g. 0xFF000000 and 0xFFFFFFFF give about 0xFF7F7F7F.
        return ColorUtils.blendARGB(a, b, 0.5f);
    }
}
