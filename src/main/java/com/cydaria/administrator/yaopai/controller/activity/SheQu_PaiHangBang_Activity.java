/*
 * Shows a ranking of the albums linked to one activity, sorted by like count in descending order
 * and loaded ten at a time. initData reads activityId and title from the intent, starts the first
 * query and builds the adapter over mDatas. Each later page is fetched when the adapter asks for
 * more, after a two-second delay, and the results are appended to mDatas. Tapping a row opens
 * SheQu_PingLun_Activity for that album and passes along the activity title.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cydaria.administrator.yaopai.Model.bean.AVBean;
import com.cydaria.administrator.yaopai.Model.bean.AuthorBean;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.adapter.BaseAutoLoadMoreAdapter;
import com.cydaria.administrator.yaopai.view.adapter.MyPullListener;
import com.cydaria.administrator.yaopai.view.adapter.MySheQu_PHB_Adapter;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@ContentView(R.layout.activity_shequ_paihangbang)
public class SheQu_PaiHangBang_Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.recycle_view)
    WrapRecyclerView recycler_view;
    /**
     * AVBeanList is scratch space for one page. mDatas holds every page loaded so far and is the
     * list handed to the adapter.
     */
    ArrayList<AVBean> AVBeanList = new ArrayList<>();
    ArrayList<AVBean> mDatas = new ArrayList<>();
    private PullToRefreshLayout ptrl;
    private String activityId;
    private int mRequestCount;
    private MySheQu_PHB_Adapter mAdapter;
    /**
     * Set to true once a page returns fewer than 10 albums; from then on, load-more stops
     * querying.
     */
    private boolean isFinish;
    /**
     * Zero-based page number; loadAlbums skips index * 10 rows.
     */
    private int index = 0;
    private String title;
    private boolean isFirstIn = true;


    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setPullDownEnable(true);
        ptrl.setPullUpEnable(false);
        ptrl.setOnPullListener(new MyPullListener());
        // Replaces the injected recycler view with the pull-to-refresh layout's own pullable view,
        // so the adapter is attached to the view that layout scrolls.
        recycler_view = (WrapRecyclerView) ptrl.getPullableView();

    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        activityId = intent.getStringExtra("activityId");
        title = intent.getStringExtra("title");
        // The query is asynchronous, and its callback calls mAdapter, which initRecyclerView
        // creates on the next line.
        loadAlbums();
        initRecyclerView();
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        // initListener depends on mAdapter, which is set in initRecyclerView during initData.
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mRequestCount = mRequestCount + 1;
                //更新ui
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // For example, a last page of 7 albums set isFinish, so the adapter is
                        // told there is no more data instead of a query for page index + 1 being
                        // sent.
                        if (isFinish) {
                            mAdapter.onNothing();
                        } else {
                            index++;
                            loadAlbums();
                        }
                    }
                };

                handler.sendEmptyMessageDelayed(0, 2000);

            }
        });
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SheQu_PaiHangBang_Activity.this, SheQu_PingLun_Activity.class);
                // The position indexes mDatas, which is the same list the adapter shows.
                intent.putExtra("objectId", mDatas.get(position).objectId);
                intent.putExtra("isActivity", true);
                intent.putExtra("title", title);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus can change many times, so the flag limits the auto refresh to the first
        // time focus is gained.
        if (isFirstIn) {
            ptrl.autoRefresh();

            isFirstIn = false;
        }
    }

    private void initRecyclerView() {
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MySheQu_PHB_Adapter(this, recycler_view, mDatas);
        recycler_view.setAdapter(mAdapter);
    }

    private void loadAlbums() {
        AVQuery<AVObject> avQuery = new AVQuery<>("Album");
        avQuery.orderByDescending("like");
        avQuery.whereContains("activityId", activityId);
        avQuery.limit(10);
        // With index 2, skip is 20 and limit is 10, so rows 21 to 30 of the like-ordered results
        // are fetched.
        avQuery.skip(index * 10);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // The scratch list is cleared so that only this page's beans are appended to
                    // mDatas.
                    AVBeanList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        Log.d("rain", list.toString());
                        AVBean bean = new AVBean();
                        bean.cover = list.get(i).getString("cover");
                        bean.like = list.get(i).getInt("like");
                        bean.description = list.get(i).getString("description");
                        bean.objectId = list.get(i).getObjectId();
                        AuthorBean authorBean = new AuthorBean();
                        try {
                            // If the comments array or author fields cannot be parsed, the bean is
                            // still added, only without comments or author.
                            bean.comments = list.get(i).getJSONArray("comments");
                            authorBean.avatarUrl = list.get(i).getJSONObject("author").getString("avatarUrl");
                            authorBean.nickName = list.get(i).getJSONObject("author").getString("nickName");
                            bean.author = authorBean;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        AVBeanList.add(bean);
                    }
                    // Pages are appended, so mDatas grows across load-more calls and is never
                    // reset here.
                    mDatas.addAll(AVBeanList);
                    mAdapter.notifyDataChanged();
                    // A full last page of exactly 10 does not set the flag; the next request
                    // returns 0 rows and sets it then.
                    if (list.size() < 10) {
                        isFinish = true;
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
