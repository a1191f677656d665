package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.garrilin.streannott.application_layout.adapter.carousel.CarouselAdapter;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.TabLayoutContent;

import java.util.ArrayList;

/**
 * Header above the tabs for featured content that is not shown in the 3D carousel: a swipeable
 * row of the featured items.
 */
public class TabLayoutToolbar extends FrameLayout {

    private final ViewPager mPager;

    public TabLayoutToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in code, so the header needs no layout file; the pager fills it.
        mPager = new ViewPager(context);
        addView(mPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Missing featured content gives an empty pager, because CarouselAdapter reads the size of its
     * list.
     */
    public void setFeaturedContent(TabLayoutContent tabLayoutContent, OnItemClickListener listener) {
        mPager.setAdapter(new CarouselAdapter(getContext(), tabLayoutContent.getFeaturedContent() != null
                ? tabLayoutContent.getFeaturedContent() : new ArrayList<>(), listener));
    }
}
