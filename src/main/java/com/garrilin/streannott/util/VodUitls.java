package com.garrilin.streannott.util;

import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.CategoryInfo;
import com.garrilin.streannott.model.content.Info;
import com.garrilin.streannott.model.content.SerieName;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Picks the localized entries of content models and orders VOD lists. The find methods return an
 * empty entry rather than null, so callers can read its fields directly.
 */
public class VodUitls {

    static final String ENGLISH = "en";

    /** Reads the language code of a localized entry. */
    interface LanguageCode<T> {
        String of(T item);
    }

    /** The entry in the language, else the English one, else the first; null for no entries. */
    static <T> T findByLanguage(List<T> items, String language, LanguageCode<T> languageCode) {
        // Null or no entries gives null; the public finders turn that into an empty entry.
        if (items == null || items.isEmpty()) {
            return null;
        }
        T english = null;
        for (T item : items) {
            String code = languageCode.of(item);
            // An entry without a code never matches, but it can still come back as the first-entry
            // fallback.
            if (code == null) {
                continue;
            }
            // An exact match returns at once, even if an English entry came earlier.
            if (code.equalsIgnoreCase(language)) {
                return item;
            }
            // Keeps the first English entry when there are several.
            if (english == null && code.equalsIgnoreCase(ENGLISH)) {
                english = item;
            }
        }
        return english != null ? english : items.get(0);
    }

    /** English name of the category ("" when it has none). */
    public static String findCategoryNameEnglish(Category category) {
        CategoryInfo info = category != null ? CategoryUtil.findCategoryInfoEnglish(category.getCategoryInfos()) : null;
        return info != null ? info.getName() : "";
    }

    public static Info findFeatureContentInfo(List<Info> infos) {
        Info info = findByLanguage(infos, SharedPreferencesHelper.getSelectedLanguage(), Info::getLanguageCode);
        return info != null ? info : new Info();
    }

    public static String findSeasonNameEnglish(Category seasonCategory) {
        return findCategoryNameEnglish(seasonCategory);
    }

    public static SerieName findSerieNameInfo(List<SerieName> serieNames) {
        SerieName serieName = findByLanguage(serieNames, SharedPreferencesHelper.getSelectedLanguage(), SerieName::getLanguageCode);
        return serieName != null ? serieName : new SerieName();
    }

    public static VideoOnDemandInfo findVideoOnDemandInfo(List<VideoOnDemandInfo> infos) {
        return findVideoOnDemandInfo(infos, SharedPreferencesHelper.getSelectedLanguage());
    }

    public static VideoOnDemandInfo findVideoOnDemandInfoEnglish(List<VideoOnDemandInfo> infos) {
        return findVideoOnDemandInfo(infos, ENGLISH);
    }

    private static VideoOnDemandInfo findVideoOnDemandInfo(List<VideoOnDemandInfo> infos, String language) {
        VideoOnDemandInfo info = findByLanguage(infos, language, VideoOnDemandInfo::getLanguageCode);
        return info != null ? info : new VideoOnDemandInfo();
    }

    /** The list rotated to start at the selected VOD, so it plays on from there; unchanged if absent. */
    public static List<VideoOnDemand> sortVods(List<VideoOnDemand> vods, VideoOnDemand selected) {
        // Works on a copy, so the caller's list is never reordered.
        List<VideoOnDemand> sorted = new ArrayList<>(vods);
        // indexOf uses equals. Index 0 means the VOD is already first and -1 means it is absent;
        // both return the copy unchanged.
        int index = sorted.indexOf(selected);
        if (index > 0) {
            // A negative distance brings the selected VOD to the front: [A, B, C, D] with C gives
            // [C, D, A, B].
            Collections.rotate(sorted, -index);
        }
        return sorted;
    }

    /** The list without repeated VODs (same id), in first-seen order. */
    public static List<VideoOnDemand> uniqueList(List<VideoOnDemand> vods) {
        // Repeats are judged by equals and hashCode, and the first occurrence keeps its place.
        return new ArrayList<>(new LinkedHashSet<>(vods));
    }
}
