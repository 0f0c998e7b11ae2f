/*
 * Pager adapter that reports 1000 pages but shows only the given views, page n using views[n %
 * length]. Building a page moves its view into the container, detaching it from any earlier
 * parent. destroyItem leaves views in place, so one view can serve many pages.
 */
package com.cydaria.administrator.yaopai.view.calender;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 日历翻页适配器：循环使用给定的几个日历视图
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
    private final V[] views;

    public CalendarViewAdapter(V[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return 1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three views, pages 4 and 7 both use views[1]; an empty array would make the modulo
        // throw.
        V view = views[position % views.length];
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 视图被循环使用，在instantiateItem中移动
    }

    public V[] getAllItems() {
        return views;
    }
}
