// Stand-in for gigamole InfiniteCycleViewPager (com.gigamole.infinitecycleviewpager), which the registry does not serve.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * What the horizontal and vertical pagers share: the page-scale settings (ignored: the pages are
 * not scaled, that is cosmetic) and auto-scroll, which moves one page and wraps around at either end.
 */
abstract class CycleViewPager extends ViewPager {
    private final Runnable mScrollStep = this::scrollOnePage;
    private boolean mAutoScrollPositive;

    CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored; the library animates page changes over this time.
     */
    public void setScrollDuration(int scrollDuration) {
    }

    public void setMaxPageScale(float maxPageScale) {
    }

    public void setMinPageScale(float minPageScale) {
    }

    public void setCenterPageScaleOffset(float centerPageScaleOffset) {
    }

    public void setMinPageScaleOffset(float minPageScaleOffset) {
    }

    public void setMediumScaled(boolean mediumScaled) {
    }

    /**
     * Tells the adapter its data changed, so the pager rebuilds its pages.
     */
    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Moves one page forward (positive) or back, wrapping around. Safe to call from any thread:
     * the move is posted to the view's (main) thread.
     */
    public void startAutoScroll(boolean isAutoScrollPositive) {
        mAutoScrollPositive = isAutoScrollPositive;
        // One move only; the library repeats until stopAutoScroll.
        post(mScrollStep);
    }

    /**
     * Drops a page move that has not run yet.
     */
    public void stopAutoScroll() {
        removeCallbacks(mScrollStep);
    }

    private void scrollOnePage() {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count == 0) {
            return;
        }
        int step = mAutoScrollPositive ? 1 : -1;
        setCurrentItem((getCurrentItem() + step + count) % count);
    }
}
