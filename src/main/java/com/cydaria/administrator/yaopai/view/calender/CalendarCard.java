/*
 * Month grid whose shown month and selected date live in static fields, so every instance shares
 * them; each card copies the shared month into its own year and month when it updates. Every
 * constructor resets the shared month to today and clears the selection. Sliding moves the shared
 * month by one and notifies changeDate. Tapping a day cell sets the shared selection and notifies
 * clickDate.
 */
package com.cydaria.administrator.yaopai.view.calender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * 月历卡片：6行7列（周日在前）画出当月的日期，点击某天回调clickDate，切换月份回调changeDate。
 * 几张卡片共用当前显示的月份和选中的日期（翻页时由显示出来的卡片调用leftSlide/rightSlide）。
 */
public class CalendarCard extends View {
    /**
     * Shared by all cards; showMonth is 1-based, from 1 to 12.
     */
    private static int showYear;
    private static int showMonth;
    private static CustomDate selected;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCellClickListener cellClickListener;
    /**
     * The month this card draws, copied from the shared fields at its last update; it lags behind
     * if another card has moved the shared month since.
     */
    private int year;
    private int month;

    public interface OnCellClickListener {
        void clickDate(CustomDate date);

        void changeDate(CustomDate date);
    }

    public CalendarCard(Context context) {
        this(context, (AttributeSet) null);
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        showYear = today.get(Calendar.YEAR);
        showMonth = today.get(Calendar.MONTH) + 1;
        selected = null;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        // The listener is still null during this call, even from the listener constructor, so no
        // changeDate fires here.
        update(0);
    }

    public CalendarCard(Context context, OnCellClickListener listener) {
        this(context);
        cellClickListener = listener;
        // changeDate is called by hand because the update in the chained constructor ran before
        // the listener was set.
        listener.changeDate(new CustomDate(year, month, 1));
    }

    public void rightSlide() {
        update(1);
    }

    public void leftSlide() {
        update(-1);
    }

    private void update(int months) {
        // Counting months from year 0 makes carries automatic. December 2023 plus one is 2023*12 +
        // 11 + 1 = 24288, giving year 2024, month 1. January 2024 minus one is 24287, giving year
        // 2023, month 12.
        int index = showYear * 12 + showMonth - 1 + months;
        showYear = index / 12;
        showMonth = index % 12 + 1;
        year = showYear;
        month = showMonth;
        invalidate();
        if (cellClickListener != null) {
            cellClickListener.changeDate(new CustomDate(year, month, 1));
        }
    }

    private Calendar firstDay() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so only the set date remains; Calendar months are
        // 0-based, hence month - 1.
        c.clear();
        c.set(year, month - 1, 1);
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Calendar first = firstDay();
        // DAY_OF_WEEK is 1 for Sunday, so offset counts the blank cells before day 1 in a
        // Sunday-first row; a month starting on Wednesday gives 3.
        int offset = first.get(Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar now = Calendar.getInstance();
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 6f;
        for (int day = 1; day <= days; day++) {
            // Cells run row by row: with offset 3, day 5 lands in cell 7, which is column 0 of row
            // 1. At most 6 + 31 = 37 cells are used, within the 42-cell grid.
            int cell = offset + day - 1;
            float cx = (cell % 7 + 0.5f) * cellW;
            float cy = (cell / 7 + 0.5f) * cellH;
            boolean isSelected = selected != null && selected.year == year && selected.month == month && selected.day == day;
            boolean isToday = now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) == day;
            if (isSelected) {
                paint.setColor(Color.parseColor("#FF5A5F"));
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, paint);
            }
            // The selected color takes precedence over today's, so a selected today shows white
            // text on the filled circle.
            paint.setColor(isSelected ? Color.WHITE : isToday ? Color.parseColor("#FF5A5F") : Color.parseColor("#333333"));
            canvas.drawText(String.valueOf(day), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift selects a day, and a view with zero size is skipped to avoid dividing by
        // zero.
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int col = (int) (event.getX() * 7 / getWidth());
            int row = (int) (event.getY() * 6 / getHeight());
            // Inverse of the drawing layout: with offset 3, a tap at row 1, column 0 gives 7 + 0 -
            // 3 + 1 = 5. Blank leading or trailing cells fall outside 1 to the month's length and
            // are ignored.
            int day = row * 7 + col - (firstDay().get(Calendar.DAY_OF_WEEK) - 1) + 1;
            if (day >= 1 && day <= firstDay().getActualMaximum(Calendar.DAY_OF_MONTH)) {
                selected = new CustomDate(year, month, day);
                invalidate();
                if (cellClickListener != null) {
                    cellClickListener.clickDate(selected);
                }
            }
        }
        // Returning true for every event, including down, keeps the gesture routed to this view so
        // the up event arrives.
        return true;
    }
}
