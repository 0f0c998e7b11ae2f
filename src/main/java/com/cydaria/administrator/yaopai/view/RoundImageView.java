/*
 * ImageView that clips everything it draws to a rectangle with 5 dp rounded corners.
 */
package com.cydaria.administrator.yaopai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundImageView extends ImageView {
    private final Path path = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius in pixels is, for example, 15 px at density 3; the path is rebuilt on each
        // draw, so it follows any size change.
        float radius = 5 * getResources().getDisplayMetrics().density;
        path.reset();
        // This addRoundRect overload, which takes float bounds, needs API level 21.
        path.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        // save and restore keep the clip limited to this view's own drawing, so super.onDraw must
        // run between them.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
