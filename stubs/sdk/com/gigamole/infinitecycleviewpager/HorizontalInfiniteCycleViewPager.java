// Stand-in for gigamole InfiniteCycleViewPager (com.gigamole.infinitecycleviewpager), which the registry does not serve.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalInfiniteCycleViewPager extends CycleViewPager {

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
