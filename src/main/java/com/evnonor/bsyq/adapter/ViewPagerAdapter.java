package com.evnonor.bsyq.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Looping pager over the given views: the page count is practically endless and page p shows
 * view p % size, so the callers map a page back to their data with the same modulo. One view
 * can only sit in one place, so the screens use this adapter for 4 or more views (a page and its
 * two neighbours, plus the one being added, then never need the same view twice).
 */
public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;
    /**
     * The page each view was last added for. When a view has moved on to another page before its
     * old page is destroyed (a jump of a whole round), the old page's destroy leaves it alone.
     */
    private HashMap<View, Integer> pages = new HashMap<View, Integer>();

    public ViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % views.size());
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        container.addView(view);
        pages.put(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        Integer page = pages.get(view);
        if (page != null && page == position) {
            container.removeView(view);
            pages.remove(view);
        }
    }
}
