/*
 * Lists photo albums page by page in a pull-to-refresh RecyclerView and opens AlbumsActivity for
 * the tapped album. RequestAllAlbums posts the current page number with OkHttp and sends the
 * response back through handler. parseAlbumsJson then appends the rows to AllAlbums, the same list
 * the adapter reads. Paging state lives in index, isFinish and mRequestCount: index moves forward
 * before each further page, and a short page sets isFinish. Either that flag or the tenth
 * load-more trigger makes the adapter show its no-more state. The refresh layout allows pulling
 * down only and auto-refreshes once, on first window focus.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.RoundImageView;
import com.cydaria.administrator.yaopai.view.adapter.BaseAutoLoadMoreAdapter;
import com.cydaria.administrator.yaopai.view.adapter.MyPullListener;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//全部套图
@ContentView(R.layout.activity_jingxuan_allalbums)
public class JingXuan_AllAlbums_Activity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.recycle_view)
    WrapRecyclerView recycler_view;
    private Handler handler;
    private OkHttpClient okHttpClient;
    /**
     * MyAdapter is given this same list instance, so appending to it and then calling
     * notifyDataSetChanged is how new rows appear.
     */
    private ArrayList<Article.resultBean> AllAlbums = new ArrayList<>();
    private Article AlbumsBean;
    private ArrayList<Article.resultBean> result;
    /**
     * This 1-based page number is sent as PageIndex. It is only ever incremented, so each fetch
     * appends the next page rather than replacing what is already shown.
     */
    private int index = 1;
    private PullToRefreshLayout ptrl;
    private MyAdapter mAdapter;
    private boolean isFirstIn = true;
    private boolean isFinish; //判断是否还有数据，如果没有，滚动到底部时不再执行加载方法
    /**
     * Counts load-more triggers, including those that end by showing the no-more state.
     */
    private long mRequestCount;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        ptrl.setPullUpEnable(false);
        ptrl.setPullDownEnable(true);
        ptrl.setOnPullListener(new MyPullListener());
        // Replaces the injected recycler_view with the refresh layout's pullable view, so the
        // adapter binds to the list inside that layout.
        recycler_view = (WrapRecyclerView) ptrl.getPullableView();
    }

    @Override
    protected void initData() {
        super.initData();
        recycler_view.setLayoutManager(new LinearLayoutManager(UiUtils.getContext()));
        // The request runs asynchronously, so the adapter below is normally in place before the
        // first response arrives; parseAlbumsJson still checks for a null mAdapter.
        RequestAllAlbums();
        mAdapter = new MyAdapter(this, recycler_view, AllAlbums);
        recycler_view.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //设置加载监听
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                //延迟2秒后加载
                mRequestCount++;
                // The decision is made when the delayed message runs. For example, if pages 1 and
                // 2 each returned 10 rows, the third trigger sets index to 3 and requests page 3.
                // If that page returns 6 rows, isFinish becomes true and every later trigger only
                // calls onNothing.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isFinish) {
                            mAdapter.onNothing();
                        } else {
                            // This is an equality test: when the tenth trigger makes mRequestCount
                            // 10, the no-more state is shown and no request is sent.
                            if (10 == mRequestCount) {
                                mAdapter.onNothing();
                            } else {
                                index += 1;
                                RequestAllAlbums();
                            }
                        }
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }
        });

        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(UiUtils.getContext(), AlbumsActivity.class);
                // The album's Id is passed under the key UrlId.
                intent.putExtra("UrlId", AllAlbums.get(position).Id);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * 请求当前页的数据
     */
    private void RequestAllAlbums() {
        final RequestBody requestBody = new FormBody.Builder().
                add("api", "Albums.Search").
                add("fields", "Title,Cover,Price,Id"). //筛选
                add("PageSize", "10").         //每页数量
                add("PageIndex", "" + index).  //页号
                build();

        final Request request = new Request.Builder().
                post(requestBody).
                url("http://api.photo-app.example/").
                build();

        final Call call = okHttpClient.newCall(request);
        // OkHttp delivers callbacks on a background thread. The body is read there, while parsing
        // and adapter updates are posted to handler's thread.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseAlbumsJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged; the list and the paging flags are left unchanged.
                System.out.println("post请求失败");
            }
        });
    }

    private void parseAlbumsJson(String json) {
        Gson gson = new Gson();
        AlbumsBean = gson.fromJson(json, Article.class);
        // A null parse result or a missing Result list leaves both the list and the flags
        // untouched.
        if (AlbumsBean == null || AlbumsBean.Result == null) {
            return;
        }
        result = AlbumsBean.Result;
        AllAlbums.addAll(result);
        // A page with fewer rows than the PageSize of 10 is treated as the last one; for example,
        // 7 rows sets isFinish.
        if (result.size() < 10) {
            isFinish = true;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public class MyAdapter extends BaseAutoLoadMoreAdapter<Article.resultBean> {

        public MyAdapter(Context context, WrapRecyclerView recyclerView, ArrayList<Article.resultBean> data) {
            super(context, recyclerView, data);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int i) {

            MyBaseViewHolder baseViewHolder = new MyBaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_all_albums, parent, false));
            return baseViewHolder;
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            // measure(0, 0) passes UNSPECIFIED specs, so this returns the row's natural height.
            holder.itemView.measure(0, 0);
            return holder.itemView.getMeasuredHeight();
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder holder, final int i) {
            MyBaseViewHolder myHolder = (MyBaseViewHolder) holder;

            myHolder.tv_price.setText("￥ " + AllAlbums.get(i).Price);
            myHolder.tv_title.setText(AllAlbums.get(i).Title);

            // Adds a fixed image-processing query to the cover URL before passing it to
            // GlideUtils.
            GlideUtils.setImageImg(AllAlbums.get(i).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", myHolder.iv_image);
        }

        class MyBaseViewHolder extends BaseAutoLoadMoreAdapter.BaseViewHolder {

            public TextView tv_title;
            public TextView tv_price;
            public RoundImageView iv_image;

            public MyBaseViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_price = (TextView) itemView.findViewById(R.id.tv_price);
                iv_image = (RoundImageView) itemView.findViewById(R.id.iv_image);
            }
        }
    }

    //窗口第一次获得焦点时自动刷新
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isFirstIn makes autoRefresh run only on the first focus gain, not every time the window
        // regains focus.
        if (isFirstIn) {
            ptrl.autoRefresh();
            isFirstIn = false;
        }
    }
}
