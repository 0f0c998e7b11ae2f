/*
 * Toggle drawn entirely in onDraw: a rounded track colored by the checked state, and a white knob
 * at the right end when checked, the left end when not. Checking and listeners come from
 * CompoundButton; this class only makes it clickable, sets its size and paints it.
 */
package com.cydaria.administrator.yaopai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets CompoundButton's click handling toggle the checked state on each
        // tap.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50 x 28 dp, e.g. 150 x 84 px at density 3.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec), resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(isChecked() ? Color.parseColor("#FF5A5F") : Color.parseColor("#DDDDDD"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob center sits one radius in from the chosen end, with a radius 2 px smaller so
        // the track shows around it.
        canvas.drawCircle(isChecked() ? getWidth() - radius : radius, radius, radius - 2, paint);
    }
}
