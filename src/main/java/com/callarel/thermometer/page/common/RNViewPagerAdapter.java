/*
 * Pager adapter over a fixed array of views, where each page object is the view itself.
 */
package com.callarel.thermometer.page.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class RNViewPagerAdapter extends PagerAdapter {
    private final View[] views;

    public RNViewPagerAdapter(View[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null array means zero pages.
        return views == null ? 0 : views.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the view itself so isViewFromObject can match by identity. A view must not
        // already have another parent when it is added.
        container.addView(views[position]);
        return views[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
