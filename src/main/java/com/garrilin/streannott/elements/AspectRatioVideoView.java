package com.garrilin.streannott.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that is always 16:9: its height follows the width it is given.
 */
public class AspectRatioVideoView extends VideoView {

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored. For example, a width of 1080 gives 1080 * 9 / 16 = 607
        // (integer division).
        setMeasuredDimension(width, width * 9 / 16);
    }
}
