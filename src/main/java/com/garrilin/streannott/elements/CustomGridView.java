package com.garrilin.streannott.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, when expanded, measures all of its rows, so it can sit inside a ScrollView.
 */
public class CustomGridView extends GridView {

    private boolean mExpanded;

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        // This is read only in onMeasure, so a change shows after the next measure pass.
        mExpanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When not expanded, the parent's height spec is kept and the grid scrolls within it.
        if (mExpanded) {
            // The largest AT_MOST size makes the grid report the height of every row.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
