/*
 * Gives a BaseViewPager whose initview returns a new TextView with the fixed text mote and whose
 * initdata does nothing.
 */
package com.cydaria.administrator.yaopai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.utils.UiUtils;

public class Mote_pager extends BaseViewPager {
    public Mote_pager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Mote_pager(Context context) {
        super(context);
    }

    @Override
    public View initview() {
        // The TextView is built on the context from UiUtils, not on the context passed to this
        // pager's constructor.
        TextView textView=new TextView(UiUtils.getContext());
        textView.setText("mote");
        return textView;
    }

    @Override
    public void initdata() {

    }
}
