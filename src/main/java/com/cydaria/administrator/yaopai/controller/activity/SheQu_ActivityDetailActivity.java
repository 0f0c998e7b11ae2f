/*
 * Shows one community activity: a zoomable banner image and a paged list of the albums submitted
 * to it, read from the AVOS Cloud "Album" class. initData reads the ActivityBean extra, starts the
 * image download and the first page query, and builds the adapter over mDatas. Each finished page
 * is appended to mDatas, which the adapter shows. The load-more listener advances the page counter
 * and queries again until a short page sets isFinish. Clicks open the comment, ranking, publish or
 * login screens, passing on the activity's objectId and title.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydaria.administrator.yaopai.Model.bean.AVBean;
import com.cydaria.administrator.yaopai.Model.bean.ActivityBean;
import com.cydaria.administrator.yaopai.Model.bean.AuthorBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.adapter.BaseAutoLoadMoreAdapter;
import com.cydaria.administrator.yaopai.view.adapter.MyPullListener;
import com.cydaria.administrator.yaopai.view.adapter.MyRecyclerAdapter;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@ContentView(R.layout.activity_shequ_activitydetail)
public class SheQu_ActivityDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_image)
    SubsamplingScaleImageView iv_image;
    @ViewInject(R.id.rl_paiming)
    RelativeLayout rl_paiming;
    @ViewInject(R.id.rl_join)
    RelativeLayout rl_join;
    @ViewInject(R.id.recycle_view)
    WrapRecyclerView recycler_view;
    private MyRecyclerAdapter mAdapter;
    private PullToRefreshLayout ptrl;
    private boolean isFirstIn = true;
    ArrayList<AVBean> AVBeanList = new ArrayList<>();
    ArrayList<AVBean> mDatas = new ArrayList<>();
    private int index = 0;
    private boolean isFinish;
    private int mRequestCount;
    private ActivityBean acbean;

    @Override
    protected void initView() {
        super.initView();
        // The header is inflated without a parent, so its layout params come from the header
        // layout alone until the list attaches it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header,null);
        // Injecting into the header first binds any annotated fields whose views live there; the
        // second call binds those found in the activity's content layout.
        ViewUtils.inject(this, headerView);
        ViewUtils.inject(this);
        recycler_view.addHeaderView(headerView);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // Pull-up loading is turned off here; paging comes from the adapter's load-more callback
        // instead.
        ptrl.setPullUpEnable(false);
        ptrl.setOnPullListener(new MyPullListener());
        recycler_view = (WrapRecyclerView) ptrl.getPullableView();
    }

    @Override
    protected void initData() {
        super.initData();
        // Every query, image load and click below reads acbean, so this extra must be present when
        // the screen starts.
        acbean = (ActivityBean) getIntent().getSerializableExtra("acbean");
        loadImage();
        loadAlbums();
        initRecyclerView();
    }

    private void loadAlbums() {
        AVQuery<AVObject> avQuery = new AVQuery<>("Album");
        avQuery.orderByDescending("createdAt");
        // whereContains is a substring match on activityId, not an exact equality test.
        avQuery.whereContains("activityId", acbean.objectId);
        avQuery.limit(10);
        // The page offset is index times ten, so index 2 skips 20 rows and returns rows 21 to 30.
        avQuery.skip(index * 10);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // The scratch list is cleared so that only this page's rows are appended to
                    // mDatas below.
                    AVBeanList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        AVBean avbean = new AVBean();
                        avbean.cover = list.get(i).getString("cover");
                        avbean.like = list.get(i).getInt("like");
                        avbean.objectId = list.get(i).getObjectId();
                        AuthorBean authorBean = new AuthorBean();
                        // A JSONException here leaves the remaining author fields unset, but the
                        // album is still added to the page.
                        try {
                            avbean.comments = list.get(i).getJSONArray("comments");
                            authorBean.avatarUrl = list.get(i).getJSONObject("author").getString("avatarUrl");
                            authorBean.nickName = list.get(i).getJSONObject("author").getString("nickName");
                            avbean.author = authorBean;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        AVBeanList.add(avbean);
                    }
                    mDatas.addAll(AVBeanList);
                    // The adapter holds mDatas itself, so only a change notice is needed after the
                    // append.
                    mAdapter.notifyDataChanged();
                    // A page shorter than ten marks the end; for example, seven rows set isFinish,
                    // and the next load-more shows the adapter's nothing-more state instead of
                    // querying.
                    if (AVBeanList.size() < 10) {
                        isFinish = true;
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadImage() {
        // Center-crop as the minimum scale fills the view at first; zooming is capped at 1.5
        // times.
        iv_image.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        iv_image.setMaxScale(1.5F);
        // The file is only downloaded because SubsamplingScaleImageView decodes from a local URI
        // itself rather than taking a Glide bitmap.
        Glide.with(this).load(acbean.content.url).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                iv_image.setImage(ImageSource.uri(Uri.fromFile(resource)));
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        rl_paiming.setOnClickListener(this);
        rl_join.setOnClickListener(this);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mRequestCount++;
                // The Handler is built on the thread that raises the callback; isFinish is read
                // when the delayed message arrives, not when load-more fires.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isFinish) {
                            mAdapter.onNothing();
                        } else {
                            // The counter only advances when another page is requested, so the
                            // next query skips the rows already shown.
                            index++;
                            loadAlbums();
                        }
                    }
                }.sendEmptyMessageDelayed(0, 2000);   // 2s后刷新
            }
        });
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked position indexes mDatas directly to pick the album whose comments
                // are opened.
                Intent intent = new Intent(SheQu_ActivityDetailActivity.this, SheQu_PingLun_Activity.class);
                intent.putExtra("objectId", mDatas.get(position).objectId);
                intent.putExtra("isActivity", true);
                intent.putExtra("title", acbean.title);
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
        // The first window focus starts an automatic refresh once; isFirstIn stops later focus
        // changes from repeating it.
        if (isFirstIn) {
            ptrl.autoRefresh();
            isFirstIn = false;
        }
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MyRecyclerAdapter(this, recycler_view, mDatas);
        recycler_view.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_paiming:
                // The ranking screen receives the activity's id and title to load its own list.
                Intent intent = new Intent(this, SheQu_PaiHangBang_Activity.class);
                intent.putExtra("activityId", acbean.objectId);
                intent.putExtra("isActivity", true);
                intent.putExtra("title", acbean.title);
                startActivity(intent);
                break;
            case R.id.rl_join:
                // The login flag is read from SPUtils with false as the default, so a missing
                // value sends the user to the login screen.
                Boolean SQ_Login = (Boolean) SPUtils.getParam(UiUtils.getContext(), "SQ_Login", false);
                if (SQ_Login) {
                    Intent intent_join = new Intent(this, SheQu_PublishAlbum_Activity.class);
                    intent_join.putExtra("activityId", acbean.objectId);
                    intent_join.putExtra("isActivity", true);
                    startActivity(intent_join);
                } else {
                    Intent intent_join = new Intent(this, SheQu_Login_Activity.class);
                    startActivity(intent_join);
                }
                break;
        }
    }
}
