/*
 * RecyclerView adapter base that adds one footer row after the data rows and asks its listener for
 * more data when a scroll reaches that footer. Before calling onLoadmore, the scroll listener sets
 * mLoading, and the data observer clears it on the next notifyDataSetChanged. The caller must
 * therefore end each load with notifyDataChanged or onNothing, because item-range notifications do
 * not reach onChanged. mNothing is set by onNothing and cleared by onRefresh; it stops further
 * requests and changes the footer text.
 */
package com.cydaria.administrator.yaopai.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;

import java.util.ArrayList;

/**
 * 自动加载更多的RecyclerView适配器：数据条目后面有一行"加载中..."（onNothing()后为"没有更多了"），
 * 列表滚动到底部时回调一次OnLoadmoreListener.onLoadmore()，数据刷新后才会再次回调。
 * 条目点击回调的位置是数据中的位置（不含头部）。
 */
public abstract class BaseAutoLoadMoreAdapter<T> extends RecyclerView.Adapter<BaseAutoLoadMoreAdapter.BaseViewHolder> {
    /**
     * View type of the footer; subclass view types must differ from it, because onCreateViewHolder
     * builds the footer for this value only.
     */
    private static final int TYPE_FOOTER = 0x40000000;
    protected Context mContext;
    /**
     * The list the caller passed is kept itself, so the caller changes it and then notifies.
     */
    protected ArrayList<T> mData;
    private final RecyclerView mRecyclerView;
    private OnLoadmoreListener mOnLoadmoreListener;
    private OnItemClickListener mOnItemClickListener;
    private boolean mLoading;
    private boolean mNothing;
    /**
     * Height that the subclass reports for the most recently bound data row; the footer logic
     * treats it as the height of every row.
     */
    private int mItemHeight;

    public interface OnLoadmoreListener {
        void onLoadmore();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public BaseAutoLoadMoreAdapter(Context context, WrapRecyclerView recyclerView, ArrayList<T> data) {
        mContext = context;
        mRecyclerView = recyclerView;
        mData = data;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mLoading = false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // An empty list never triggers a load, so the caller has to fetch the first page.
                if (mOnLoadmoreListener == null || mLoading || mNothing || mData.isEmpty()
                        || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                // If rv reports this adapter, 10 data rows give 11 items, and the load fires once
                // position 10, the footer, is visible.
                if (last >= rv.getAdapter().getItemCount() - 1) {
                    mLoading = true;
                    mOnLoadmoreListener.onLoadmore();
                }
            }
        });
    }

    public abstract BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType);

    public abstract int getItemHeight(RecyclerView.ViewHolder holder);

    public abstract void onBindBaseViewHolder(BaseViewHolder holder, int position);

    @Override
    public int getItemCount() {
        // One extra slot for the footer, which is there even when mData is empty.
        return mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == mData.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return onCreateBaseViewHolder(parent, viewType);
        }
        TextView footer = new TextView(mContext);
        int pad = (int) (15 * mContext.getResources().getDisplayMetrics().density);
        footer.setPadding(0, pad, 0, pad);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.GRAY);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(footer);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        if (position == mData.size()) {
            // "加载中..."只在条目超出列表高度（能滚动到底部）时显示；"没有更多了"总是显示
            boolean fills = mRecyclerView.getHeight() == 0 || mItemHeight * mData.size() >= mRecyclerView.getHeight();
            ((TextView) holder.itemView).setText(mNothing ? "没有更多了" : "加载中...");
            // Example of fills: with rows of 200 px in a list 1000 px tall, 4 rows (800 px) hide
            // the loading footer and 5 rows (1000 px) show it; a height of 0, before layout,
            // counts as full.
            holder.itemView.setVisibility(!mData.isEmpty() && (mNothing || fills) ? View.VISIBLE : View.GONE);
            return;
        }
        onBindBaseViewHolder(holder, position);
        mItemHeight = getItemHeight(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // position is the data index captured at bind time, and it is passed to the
                    // listener unchanged.
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemLongClick(v, position);
                }
                // Returns true even with no listener, so a long press never also fires the click.
                return true;
            }
        });
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mOnLoadmoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** 没有更多数据：底部显示"没有更多了"，onRefresh()之前不再回调onLoadmore */
    public void onNothing() {
        mNothing = true;
        // notifyDataSetChanged rebinds the footer with its new text and, through the observer,
        // clears mLoading.
        notifyDataSetChanged();
    }

    /** 刷新后又可加载更多：滚动到底部时再回调onLoadmore */
    public void onRefresh() {
        // No notification is sent, so the footer keeps its old text until it is next bound.
        mNothing = false;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
