/*
 * Rounded progress bar that draws its own outline, fill and centered label. setProgress caps the
 * value and redraws. finishLoad sets a finished flag and fills the bar, after which the label
 * shows the completed text.
 */
package com.cydaria.administrator.yaopai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条：显示"下载中 x%"，完成后显示"下载完成"
 */
public class FlikerProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;
    private boolean finished;

    public FlikerProgressBar(Context context) {
        this(context, null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float progress) {
        // Only the upper bound is capped: 150 becomes 100, while a negative value is stored as it
        // is.
        this.progress = Math.min(progress, 100);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void finishLoad() {
        // finished is only ever set to true in this class, so after finishLoad the label keeps the
        // completed text even if progress is lowered later.
        finished = true;
        setProgress(100);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default height is 40 dp, e.g. 120 px at density 3; the width takes what the parent
        // offers, or the suggested minimum when unspecified.
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        // A one-pixel inset keeps the stroke from being clipped at the view edges; a radius of
        // half the height gives fully round ends.
        rect.set(1, 1, getWidth() - 1, getHeight() - 1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#FF5A5F"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        // The clip limits the fill to the progress share of the width while keeping the rounded
        // shape: at 30% of a 300 px bar, 0 to 90 px are filled.
        canvas.clipRect(0, 0, getWidth() * progress / 100, getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.restore();
        // The text switches to white past 50%, once the fill has reached the centered label.
        paint.setColor(progress > 50 ? Color.WHITE : Color.parseColor("#333333"));
        String text = finished ? "下载完成" : "下载中 " + (int) progress + "%";
        // Subtracting half of descent plus ascent moves the baseline so the text sits vertically
        // centered.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
