// Working replacement of support v7's LinearLayoutManager (own code, written from the app's callers): vertical only.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    /** The last item whose top lies above the bottom of the visible area (every item while the list is not laid out). */
    public int findLastVisibleItemPosition() {
        RecyclerView rv = mRecyclerView;
        if (rv == null) {
            return -1;
        }
        int bottom = rv.getScrollY() + rv.getHeight();
        for (int i = rv.mList.getChildCount() - 1; i >= 0; i--) {
            if (rv.getHeight() == 0 || rv.mList.getChildAt(i).getTop() < bottom) {
                return i;
            }
        }
        return -1;
    }
}
