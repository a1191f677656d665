package com.garrilin.streannott.util;

import android.content.Context;

import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.CategoryInfo;

import java.util.List;

/** Names of categories. */
public class CategoryUtil {

    /** The English entry, else the first; null when there are none. */
    public static CategoryInfo findCategoryInfoEnglish(List<CategoryInfo> infos) {
        return VodUitls.findByLanguage(infos, VodUitls.ENGLISH, CategoryInfo::getLanguageCode);
    }

    /** Category name in the selected language (falling back to English), "" when it has none. */
    public static String getTitle(Context context, Category category) {
        CategoryInfo info = VodUitls.findByLanguage(category.getCategoryInfos(),
                SharedPreferencesHelper.getSelectedLanguage(context), CategoryInfo::getLanguageCode);
        if (info == null) {
            info = category.getCategoryInfo();
        }
        // Never null, so the result can go straight into a TextView.
        return info != null ? info.getName() : "";
    }
}
