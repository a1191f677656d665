/*
 * Describes a category or season with its display data and the content cards it lists. Names come
 * three ways: a single categoryInfo, a separate English entry and a full per-language list, so
 * callers choose which one to show. The content list holds the FeaturedContentDTO cards in the
 * order they were given.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.io.Serializable;
import java.util.List;

/** Category or season: localized infos, images and its content cards. */
public class Category implements Serializable {

    private CategoryInfo categoryInfo;
    private List<CategoryInfo> categoryInfos;
    private List<FeaturedContentDTO> content;
    private String detailScreenImage;
    private CategoryInfo englishCategoryInfo;
    private String id;
    private String image;
    private String type;
    /**
     * Plain flag read by isFavorite; no method here sets it.
     */
    private boolean favorite;

    public CategoryInfo getCategoryInfo() {
        return categoryInfo;
    }

    public List<CategoryInfo> getCategoryInfos() {
        return categoryInfos;
    }

    public List<FeaturedContentDTO> getContent() {
        return content;
    }

    public String getDetailScreenImage() {
        return detailScreenImage;
    }

    public CategoryInfo getEnglishCategoryInfo() {
        return englishCategoryInfo;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
