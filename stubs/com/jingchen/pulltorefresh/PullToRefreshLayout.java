// Working replacement of jingchen pull-to-refresh's PullToRefreshLayout (own code, written from the app's callers):
// holds one pullable child; pulling it down at its top refreshes, pulling it up at its end loads more.
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullToRefreshLayout extends LinearLayout {
    public static final int SUCCEED = 0;
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private OnPullListener mListener;
    private boolean mPullDownEnable = true;
    private boolean mPullUpEnable = true;
    private View mPullableView;
    private TextView mHeadView;
    private TextView mFootView;
    private int mState = IDLE;
    private float mDownY;

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPullableView = getChildAt(0);
        LayoutParams params = (LayoutParams) mPullableView.getLayoutParams();
        params.height = 0;
        params.weight = 1;
        mHeadView = newBar("正在刷新...");
        mFootView = newBar("正在加载...");
        addView(mHeadView, 0);
        addView(mFootView);
    }

    private TextView newBar(String text) {
        TextView bar = new TextView(getContext());
        bar.setText(text);
        bar.setTextColor(Color.GRAY);
        bar.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        bar.setPadding(0, pad, 0, pad);
        bar.setVisibility(GONE);
        bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bar;
    }

    public View getPullableView() {
        return mPullableView;
    }

    public void setOnPullListener(OnPullListener listener) {
        mListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        mPullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        mPullUpEnable = enable;
    }

    /** Shows the refreshing head and calls the listener's onRefresh. */
    public void autoRefresh() {
        mState = REFRESHING;
        mHeadView.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    /**
     * Ignores the result and hides the head at once, unlike jingchen's layout, which first shows a
     * succeeded or failed message; loadmoreFinish below does the same for the foot.
     */
    public void refreshFinish(int refreshResult) {
        mHeadView.setVisibility(GONE);
        mState = IDLE;
    }

    public void loadmoreFinish(int refreshResult) {
        mFootView.setVisibility(GONE);
        mState = IDLE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mState == IDLE) {
            float dy = ev.getY() - mDownY;
            float distance = 60 * getResources().getDisplayMetrics().density;
            // Asks canScrollVertically instead of the Pullable child's canPullDown and canPullUp
            // that jingchen's layout relies on.
            if (dy > distance && mPullDownEnable && !mPullableView.canScrollVertically(-1)) {
                autoRefresh();
            } else if (-dy > distance && mPullUpEnable && !mPullableView.canScrollVertically(1)) {
                mState = LOADING;
                mFootView.setVisibility(VISIBLE);
                if (mListener != null) {
                    mListener.onLoadMore(this);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
