/*
 * Keeps every added view in memory and gives the pager those same View objects, so each view is
 * its own page key and isViewFromObject is an identity check.
 */
package com.galreza.stumblr.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Pages a ViewPager through views added in order. */
public class ViewAdapter extends PagerAdapter {

    private final List<View> views = new ArrayList<View>();

    public void add(View view) {
        views.add(view);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view that still has a parent cannot be added again, so destroyItem must have removed
        // it first.
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
