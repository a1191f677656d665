/*
 * Makes one page of featured content per position on demand and removes it when the ViewPager
 * destroys it. The page view itself serves as the page key. Every page carries the adapter's tag,
 * which subclasses set through the package-private constructor. A tap sends the item, its position
 * and the whole list to the listener, using an empty app layout.
 */
package com.garrilin.streannott.application_layout.adapter.carousel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application_layout.AppLayoutFragment;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.ImageUtil;

import java.util.List;

/**
 * Pages of featured content (image and name). Each page is focusable and tagged, so that
 * AppLayoutFragment.keyPressed can tell which carousel has the D-pad focus; a tap hands the item
 * to the OnItemClickListener.
 */
public class CarouselAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<FeaturedContentDTO> mItems;
    private final OnItemClickListener mListener;
    /**
     * The public constructor uses "PagerAdapter"; CarouselInfoAdapter passes its own value so key
     * handling can tell the two carousels apart.
     */
    private final String mTag;

    public CarouselAdapter(Context context, List<FeaturedContentDTO> items, OnItemClickListener listener) {
        this(context, items, listener, "PagerAdapter");
    }

    /**
     * Package-private so that only subclasses in this package can pick a different tag.
     */
    CarouselAdapter(Context context, List<FeaturedContentDTO> items, OnItemClickListener listener, String tag) {
        mContext = context;
        mItems = items;
        mListener = listener;
        mTag = tag;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so a plain identity check finds it.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FeaturedContentDTO item = mItems.get(position);
        // The view is inflated with attachToRoot false and then added below. PagerAdapter requires
        // the page to be in the container before it is returned.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_carousel, container, false);
        view.setTag(mTag);
        ImageView image = view.findViewById(R.id.item_carousel_image);
        if (TextUtils.isEmpty(item.getImage())) {
            image.setImageResource(R.mipmap.default_channel_logo);
        } else {
            ImageUtil.setImage(image, item.getImage(), 1);
        }
        ((TextView) view.findViewById(R.id.item_carousel_title)).setText(item.getName());
        // The position captured here is the position at which the page was created. The app layout
        // is an empty one and the category name is null.
        view.setOnClickListener(v -> mListener.onItemClick(item, position, mItems, AppLayoutFragment.emptyAppLayout(), null, false));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes exactly the view that instantiateItem added and returned as this page's key.
        container.removeView((View) object);
    }
}
