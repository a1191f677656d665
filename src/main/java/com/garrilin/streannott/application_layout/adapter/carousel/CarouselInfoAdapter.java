package com.garrilin.streannott.application_layout.adapter.carousel;

import android.content.Context;

import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.util.List;

/**
 * Pages of the vertical side carousel (STB, landscape); like CarouselAdapter, tagged
 * "CarouselInfoAdapter" for the up/down keys.
 */
public class CarouselInfoAdapter extends CarouselAdapter {

    public CarouselInfoAdapter(Context context, List<FeaturedContentDTO> items, OnItemClickListener listener) {
        // The fourth argument is the tag the up/down key handling checks; keep it equal to this
        // class name.
        super(context, items, listener, "CarouselInfoAdapter");
    }
}
