/*
 * Glide transformation that redraws the whole bitmap at its own size with rounded corners, onto a
 * pooled or new ARGB_8888 bitmap.
 */
package com.cydaria.administrator.yaopai.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆角图片
 */
public class GlideRoundTransform extends BitmapTransformation {
    /**
     * Corner radius in pixels is 4 dp: for example, 12 px on a screen with density 3.
     */
    private final float radius;

    public GlideRoundTransform(Context context) {
        super(context);
        radius = context.getResources().getDisplayMetrics().density * 4;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The source bitmap is the shader, so only the rounded rectangle is painted; nothing is
        // cropped or scaled, and the requested output size is ignored.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight());
        new Canvas(result).drawRoundRect(rect, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The cache key is the class name only, so the radius is not part of it.
        return getClass().getName();
    }
}
