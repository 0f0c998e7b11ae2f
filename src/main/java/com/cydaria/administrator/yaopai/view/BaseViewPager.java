/*
 * Declares a ViewPager subclass whose subclasses must build a page view in initview and provide an
 * initdata hook; both constructors only pass through to ViewPager.
 */
package com.cydaria.administrator.yaopai.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseViewPager extends ViewPager {
    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseViewPager(Context context) {
        super(context);
    }

    public abstract View initview();

    public abstract void initdata();
}
