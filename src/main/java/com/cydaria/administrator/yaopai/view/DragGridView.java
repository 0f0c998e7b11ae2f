/*
 * Grid that records a drag start on a long press and reports the move when the finger lifts. A
 * long press first asks the listener's onDown whether that item may move. If it may, the position
 * is stored and parents are stopped from intercepting the gesture. On lift, the release point is
 * mapped to a cell and onChange fires only for a real move; items are not animated during the
 * drag.
 */
package com.cydaria.administrator.yaopai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可拖动排序的GridView：长按条目开始拖动，松手时报告从哪一格拖到哪一格
 */
public class DragGridView extends GridView {
    private OnChanageListener onChanageListener;
    /**
     * INVALID_POSITION means no drag is in progress; a stored position is cleared on the first up
     * or cancel event.
     */
    private int dragPosition = INVALID_POSITION;

    public interface OnChanageListener {
        void onChange(int form, int to);

        boolean onDown(int position);
    }

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, or when onDown refuses, the long press is left unhandled and
                // no drag starts.
                if (onChanageListener == null || !onChanageListener.onDown(position)) {
                    return false;
                }
                dragPosition = position;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (dragPosition != INVALID_POSITION && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            int from = dragPosition;
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            dragPosition = INVALID_POSITION;
            // A cancel, a release outside any cell, or a release on the starting cell only clears
            // the drag without calling onChange.
            if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != from) {
                onChanageListener.onChange(from, to);
            }
        }
        // The event still reaches GridView, so scrolling and item clicks keep working during and
        // after a drag.
        return super.onTouchEvent(ev);
    }
}
