/*
 * Top-level layout for the tabbed home screen: global colours and menu options, featured-content
 * lists and the per-tab AppLayout entries. It nests itself through vodInTabLayout, so one object
 * can hold a second full layout for the VOD tab, and that one can nest again. Featured content
 * comes in three lists, main, landscape and side, next to the hasFeaturedContent and
 * hasSideFeaturedContent flags. Every value is read-only here.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.io.Serializable;
import java.util.List;

/** Whole tabbed home layout: colours, tabs and featured content. */
public class TabLayoutContent implements Serializable {

    private List<FeaturedContentDTO> featuredContent;
    private String featuredContentColor;
    private String featuredContentType;
    private String fontTabColor;
    private boolean hasFeaturedContent;
    private boolean hasLeftNavigationDrawer;
    private boolean hasSideFeaturedContent;
    private String inactiveTabFontColor;
    private List<FeaturedContentDTO> landscapeFeaturedContent;
    private List<AppLayout> layouts;
    private String mainSelectorColor;
    /**
     * Kept as a raw string; the allowed positions are not checked here.
     */
    private String menuBarPosition;
    private String moviesDescriptionColor;
    private String moviesRelatedContentColor;
    private String name;
    private List<FeaturedContentDTO> sideFeaturedContent;
    private String tabBackgroundColor;
    private String topBarColor;
    /**
     * Same type as the enclosing object, so code that walks it recursively has to stop at null;
     * nothing here limits how deep the chain goes.
     */
    private TabLayoutContent vodInTabLayout;

    public List<FeaturedContentDTO> getFeaturedContent() {
        return featuredContent;
    }

    public String getFeaturedContentColor() {
        return featuredContentColor;
    }

    public String getFeaturedContentType() {
        return featuredContentType;
    }

    public String getFontTabColor() {
        return fontTabColor;
    }

    /**
     * Comes from its own field, separate from the featuredContent list, and nothing here keeps the
     * flag and the list consistent.
     */
    public boolean getHasFeaturedContent() {
        return hasFeaturedContent;
    }

    public boolean getHasLeftNavigationDrawer() {
        return hasLeftNavigationDrawer;
    }

    public boolean getHasSideFeaturedContent() {
        return hasSideFeaturedContent;
    }

    public String getInactiveTabFontColor() {
        return inactiveTabFontColor;
    }

    public List<FeaturedContentDTO> getLandscapeFeaturedContent() {
        return landscapeFeaturedContent;
    }

    public List<AppLayout> getLayouts() {
        return layouts;
    }

    public String getMainSelectorColor() {
        return mainSelectorColor;
    }

    public String getMenuBarPosition() {
        return menuBarPosition;
    }

    public String getMoviesDescriptionColor() {
        return moviesDescriptionColor;
    }

    public String getMoviesRelatedContentColor() {
        return moviesRelatedContentColor;
    }

    public String getName() {
        return name;
    }

    public List<FeaturedContentDTO> getSideFeaturedContent() {
        return sideFeaturedContent;
    }

    public String getTabBackgroundColor() {
        return tabBackgroundColor;
    }

    public String getTopBarColor() {
        return topBarColor;
    }

    public TabLayoutContent getVodInTabLayout() {
        return vodInTabLayout;
    }
}
