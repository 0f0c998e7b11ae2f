/*
 * Pull listener that ends both the refresh and the load-more animation one second after they
 * begin, always reporting success.
 */
package com.cydaria.administrator.yaopai.view.adapter;

import android.os.Handler;

import com.jingchen.pulltorefresh.PullToRefreshLayout;

/**
 * 下拉刷新/上拉加载的监听：只负责在稍后结束刷新或加载的动画，不加载数据
 */
public class MyPullListener implements PullToRefreshLayout.OnPullListener {

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // new Handler() binds to the calling thread's looper, so these callbacks must arrive on a
        // thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }, 1000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }, 1000);
    }
}
