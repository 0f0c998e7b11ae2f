/*
 * Drives a home feed screen with an ad banner, a horizontal strip of topics, a paged article list
 * with a per-item like toggle, and a row of shortcut tiles that open other activities. Each server
 * call posts a form to the API through the one shared OkHttpClient. The response body is read on
 * OkHttp's background thread, and parsing is posted to the main-thread Handler, so views and
 * shared lists are only touched there. initView must run before initData, because it creates the
 * client and the handler. initData creates the adapter before initListen attaches listeners to it.
 */
package com.cydaria.administrator.yaopai.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.activity.AlbumsActivity;
import com.cydaria.administrator.yaopai.controller.activity.ArticleActivity;
import com.cydaria.administrator.yaopai.controller.activity.JingXuan_AllAlbums_Activity;
import com.cydaria.administrator.yaopai.controller.activity.JingXuan_Daka_Activity;
import com.cydaria.administrator.yaopai.controller.activity.JingXuan_FengGe_Activity;
import com.cydaria.administrator.yaopai.controller.activity.JingXuan_HuoDongDaTing_Activity;
import com.cydaria.administrator.yaopai.controller.activity.JingXuan_Special_Activity;
import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.Set_TiaoKuan_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheQu_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheYingShi_SearchActivity;
import com.cydaria.administrator.yaopai.controller.activity.SpecialArticleActivity;
import com.cydaria.administrator.yaopai.controller.activity.SyncWebActivity;
import com.cydaria.administrator.yaopai.controller.base.BaseFragment;
import com.cydaria.administrator.yaopai.view.BannerView;
import com.cydaria.administrator.yaopai.view.RoundImageView;
import com.cydaria.administrator.yaopai.view.adapter.BaseAutoLoadMoreAdapter;
import com.cydaria.administrator.yaopai.view.adapter.MyPullListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Fragment hosting the feed; it implements OnClickListener so one onClick can dispatch every
 * shortcut tile and the title bar by view id.
 */
public class Main_Jingxuan_Fragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.banner)
    Banner banner;
    @ViewInject(R.id.recycle_view)
    WrapRecyclerView recycler_view;
    @ViewInject(R.id.ll_taocan)
    LinearLayout ll_taocan;
    @ViewInject(R.id.ll_qiye)
    LinearLayout ll_qiye;
    @ViewInject(R.id.ll_shequ)
    LinearLayout ll_shequ;
    @ViewInject(R.id.ll_huodong)
    LinearLayout ll_huodong;
    @ViewInject(R.id.ll_daka)
    LinearLayout ll_daka;
    @ViewInject(R.id.ll_quanbu)
    LinearLayout ll_quanbu;
    @ViewInject(R.id.ll_fengge)
    LinearLayout ll_fengge;
    @ViewInject(R.id.hsv_layout)
    HorizontalScrollView hsv_layout;
    @ViewInject(R.id.rl_like)
    RelativeLayout rl_like;
    @ViewInject(R.id.refresh_view)
    PullToRefreshLayout ptrl;
    @ViewInject(R.id.ll_yz)
    LinearLayout ll_yz;
    @ViewInject(R.id.ll_ketang)
    LinearLayout ll_ketang;
    @ViewInject(R.id.rl_titlebar)
    RelativeLayout rl_titlebar;

    /**
     * Banner entries from the last ad response, in the same order as the banner images, so a
     * banner position indexes straight into this list.
     */
    private List<AdBean.ADresultBean> ADresultBeanList;
    private ArrayList<AdBean.ADresultBean> albumsBeanList;
    private String thumbs;
    private AdBean adBean;
    private Article articleBean;
    private Article articleRemoveBean;
    private Article.resultBean resultBean;
    private Article specialBean;
    /**
     * Scratch flag overwritten on every bind with the bound item's ThumbExist; it holds only the
     * last bound row's state.
     */
    private boolean ismark;
    private String sessionToken;
    /**
     * Id of the article whose like area was tapped last; the like and unlike requests read it when
     * they build their form, so it must be set before either is called.
     */
    private String articleId;
    private ArrayList<Article.resultBean> spacialdata;
    /**
     * Created in initView on the calling thread; every network callback posts its parse step
     * through it, which keeps parsing and view updates off OkHttp's worker threads.
     */
    private Handler handler;
    /**
     * ExtraId of the banner entry tapped last; parseJson forwards it to the album screen once the
     * album request returns.
     */
    private String UrlId;
    private String userId;
    private String like_add_num;
    private String like_del_num;
    private AdapterView.OnItemClickListener onListViewItemClickListener;

    @Override
    public View initView() {
        // Inflates the main layout and binds the annotated view fields to it, then creates the
        // HTTP client and handler that all request methods depend on.
        View view = UiUtils.inflate(R.layout.fragment_jingxuan);
        ViewUtils.inject(this, view);
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        // The roll header layout is injected into this fragment as well, so annotated fields can
        // be bound from either layout before the header is attached to the list.
        View RollView = UiUtils.inflate(R.layout.layout_roll_view);
        ViewUtils.inject(this, RollView);
        recycler_view.addHeaderView(RollView);

        // Both pull gestures are turned off, so paging comes only from the adapter's load-more
        // callback set in initListen.
        ptrl.setPullUpEnable(false);
        ptrl.setPullDownEnable(false);
        ptrl.setOnPullListener(new MyPullListener());
        // From here on, the field refers to the view the refresh layout reports as pullable;
        // initData sets the layout manager and adapter on that instance.
        recycler_view = (WrapRecyclerView) ptrl.getPullableView();

        return view;
    }

    /**
     * Number of load-more callbacks received so far; on the tenth, paging ends instead of fetching
     * another page.
     */
    private int mRequestCount;
    /**
     * Set once an article page returns fewer than 10 items, which marks the last page; load-more
     * then shows the end state instead of requesting more.
     */
    private boolean isFinish;
    private MyAdapter mAdapter;
    List<Article.resultBean> data = new ArrayList<>();
    /**
     * Backing list for the adapter and the source for every click handler. Pages are appended to
     * it and never cleared, so positions stay stable while paging.
     */
    List<Article.resultBean> resultBeenList = new ArrayList<>();
    private boolean addflag = true;

    @Override
    public void initData() {
        // The session token is read once here with an empty default and sent with article
        // searches; the like and unlike requests read it again on each call.
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");

        // The three requests are only enqueued; they run in parallel with no guaranteed order, and
        // each one fills its own part of the screen when its parse step runs on the handler.
        RequestAd();
        RequestArticle();
        RequestSpecial();
        recycler_view.setLayoutManager(new LinearLayoutManager(UiUtils.getContext()));
        // The adapter gets the same list instance as resultBeenList, so parseArticleJson only has
        // to append to that list and notify the adapter.
        if (resultBeenList != null) {
            mAdapter = new MyAdapter(UiUtils.getContext(), recycler_view, (ArrayList<Article.resultBean>) resultBeenList);
            recycler_view.setAdapter(mAdapter);
        }
        initListen();
    }

    /**
     * 监听
     */
    private void initListen() {
        // Banner clicks branch on the entry's Action: "AlbumsId" first fetches the album and then
        // opens it, "ArticleId" opens the article screen with the whole banner entry as an extra,
        // and any other action does nothing.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (ADresultBeanList.get(position).Action.equals("AlbumsId")) {
                    UrlId = ADresultBeanList.get(position).ExtraId;
                    RequestData(position);
                } else if (ADresultBeanList.get(position).Action.equals("ArticleId")) {
                    Intent intent = new Intent(UiUtils.getContext(), ArticleActivity.class);
                    intent.putExtra("bean", ADresultBeanList.get(position));
                    startActivity(intent);
                }
            }
        });

        // Load-more is throttled by a 2000 ms delayed message before deciding. For example, if
        // every page is full, the first nine callbacks fetch pages 2 to 10 and the tenth calls
        // onNothing, so page 1 from initData plus nine more makes ten pages at most.
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {

                mRequestCount++;
                // A new anonymous Handler is created on each callback just to run this decision
                // after the delay. It is not the shared handler field.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A short page seen earlier ends paging at once, whatever the request
                        // count.
                        if (isFinish) {
                            mAdapter.onNothing();

                        } else {
                            if (10 == mRequestCount) {
                                mAdapter.onNothing();
                            } else {
                                // index is incremented before the request, because RequestArticle
                                // reads it as the PageIndex form value.
                                index++;
                                RequestArticle();
                            }
                        }
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }
        });

        // Item clicks look the position up in resultBeenList and open the special article screen
        // with that article's Id and Title; long clicks are ignored.
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(UiUtils.getContext(), SpecialArticleActivity.class);
                intent.putExtra("id", resultBeenList.get(position).Id);
                intent.putExtra("title", resultBeenList.get(position).Title);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // Every tile and the title bar share this fragment as their listener; onClick tells them
        // apart by view id.
        ll_yz.setOnClickListener(this);
        ll_quanbu.setOnClickListener(this);
        ll_daka.setOnClickListener(this);
        ll_fengge.setOnClickListener(this);
        ll_huodong.setOnClickListener(this);
        ll_shequ.setOnClickListener(this);
        ll_taocan.setOnClickListener(this);
        ll_qiye.setOnClickListener(this);
        rl_titlebar.setOnClickListener(this);
        ll_ketang.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // Tiles that lead to web content open Set_TiaoKuan_Activity with a "Url" and a "title"
        // extra; the other tiles and the title bar start their activity with no extras.
        switch (v.getId()) {
            case R.id.ll_qiye:
                Intent intent_qiye = new Intent(UiUtils.getContext(), Set_TiaoKuan_Activity.class);
                intent_qiye.putExtra("Url", "http://u.liveapp.cn/1140781");
                intent_qiye.putExtra("title", "企业影像服务");
                startActivity(intent_qiye);
                break;

            case R.id.ll_fengge:
                Intent intent_fengge = new Intent(UiUtils.getContext(), JingXuan_FengGe_Activity.class);
                startActivity(intent_fengge);

                break;

            case R.id.rl_titlebar:
                Intent intent = new Intent(UiUtils.getContext(), SheYingShi_SearchActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_quanbu:
                Intent intent_zuopin = new Intent(UiUtils.getContext(), JingXuan_AllAlbums_Activity.class);
                startActivity(intent_zuopin);
                break;
            case R.id.ll_daka://打卡

                Intent intent_daka = new Intent(UiUtils.getContext(), JingXuan_Daka_Activity.class);
                startActivity(intent_daka);

                break;
            case R.id.ll_huodong://活动大厅

                Intent intent_huodong = new Intent(UiUtils.getContext(), JingXuan_HuoDongDaTing_Activity.class);
                startActivity(intent_huodong);
                break;
            case R.id.ll_ketang://摄影课堂

                Intent intent_ketang = new Intent(UiUtils.getContext(), Set_TiaoKuan_Activity.class);
                intent_ketang.putExtra("Url", "  http://api.photo-app.example/article/index?id=531%20");
                intent_ketang.putExtra("title", "摄影课堂");

                startActivity(intent_ketang);
                break;
            case R.id.ll_yz:

                Intent intent_yz = new Intent(UiUtils.getContext(), SyncWebActivity.class);
                startActivity(intent_yz);
                break;
            case R.id.ll_shequ://摄影社区

                Intent intent_shequ = new Intent(UiUtils.getContext(), SheQu_Activity.class);
                startActivity(intent_shequ);

                break;

            case R.id.ll_taocan://超值写真 套餐

                Intent intent_taocan = new Intent(UiUtils.getContext(), Set_TiaoKuan_Activity.class);
                intent_taocan.putExtra("Url", "http://api.photo-app.example/HtmlTransfer/Activity/?id=45");
                intent_taocan.putExtra("title", "超值写真套餐");
                startActivity(intent_taocan);
                break;
            default:
                break;
        }
    }


    private List<ImageView> dots = new ArrayList<>();
    private List<String> topImageUrls = new ArrayList<>();
    /**
     * One client is shared by every request method; it is created in initView, so no request may
     * run before that.
     */
    private OkHttpClient okHttpClient;

    /**
     * 广告
     */
    private void RequestAd() {
        // Asks for the banner ad list with a fixed field list and slide position; the response
        // handler hands the raw JSON to parseADJson on the main thread.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Ad.List")
                .add("fields", "Image,Action,Position,ExtraId,Description,Text")
                .add("position", "AppSlide")
                .build();
        Request.Builder builder = new Request.Builder()
                .post(formBody)
                .url("http://api.photo-app.example/");
        Request postRequest = builder.build();
        Call call = okHttpClient.newCall(postRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, because only the resulting String is
                // passed to the handler.
                final String json = response.body().string();
                // Parsing is posted to the main-thread handler because parseADJson updates the
                // banner view.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        parseADJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    /**
     * Deserializes the ad response, keeps its Result list for banner clicks, and builds one image
     * URL per entry in the same order, so banner position i maps to ADresultBeanList index i.
     */
    private void parseADJson(String result) {
        Gson gson = new Gson();
        adBean = gson.fromJson(result, AdBean.class);
        ADresultBeanList = adBean.Result;
        // Clearing first keeps a repeated load from adding duplicate images.
        topImageUrls.clear();
        for (int i = 0; i < ADresultBeanList.size(); i++) {
            String url = ADresultBeanList.get(i).Image;
            // Each image URL gets the same fixed query suffix that the topic covers and article
            // covers also use.
            topImageUrls.add(url + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1");
        }
        BannerView.startBanner(banner, topImageUrls);
    }

    /**
     * Page number for the article search, starting at 1 for the first request; only the load-more
     * handler advances it.
     */
    int index = 1;

    /**
     * 美文
     */
    private void RequestArticle() {
        // Requests one page of 10 articles at the current index with the user's token. The page
        // size of 10 must match the short-page check in parseArticleJson.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Article.Search")
                .add("fields", "Id,CityName,Title,Content,Summary,Cover,ThumbExist,CreationTime,Thumbs,Special.Title,Special.Id,CreationTime")
                .add("tokenId", sessionToken)
                .add("PageSize", "10")
                .add("PageIndex", "" + index)
                .build();
        Request.Builder builder = new Request.Builder()
                .post(formBody)
                .url("https://api.photo-app.example/");
        Request postRequest = builder.build();
        Call call = okHttpClient.newCall(postRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseArticleJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    /**
     * Appends one page to the list. A null bean or Result returns early and leaves the list and
     * isFinish unchanged.
     */
    private void parseArticleJson(String result) {
        Gson gson = new Gson();
        articleBean = gson.fromJson(result, Article.class);
        if (articleBean == null || articleBean.Result == null) {
            return;
        }
        data = articleBean.Result;
        // A page with fewer than 10 items, for example 7, is taken as the last one and sets
        // isFinish for the next load-more.
        if (data.size() < 10) {
            isFinish = true;
        }
        resultBeenList.addAll(data);
        // Notifies the adapter, which reads resultBeenList, so the new rows show up.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 专题
     */
    private void RequestSpecial() {
        // Fetches the topic list with title, cover and id; there are no paging parameters, so a
        // single response fills the horizontal strip.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Special.Search")
                .add("fields", "Title,Cover,Id")
                .build();
        Request.Builder builder = new Request.Builder()
                .post(formBody)
                .url("http://api.photo-app.example/");
        Request postRequest = builder.build();
        Call call = okHttpClient.newCall(postRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseSpecialJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    /**
     * The topic response is deserialized with the Article type, whose Result items carry Title,
     * Cover and Id, and the strip is built from it.
     */
    private void parseSpecialJson(String result) {
        Gson gson = new Gson();
        specialBean = gson.fromJson(result, Article.class);
        spacialdata = specialBean.Result;
        //填充数据
        fillScrollViewData();
    }

    /**
     * Builds one horizontal row with one inflated item per topic, loading the cover with Glide
     * behind a white placeholder, and each item opens the topic screen for its own SpecialId.
     */
    private void fillScrollViewData() {
        // All items go into this one LinearLayout, which is then added to the scroll view as its
        // content.
        LinearLayout rootview = new LinearLayout(UiUtils.getContext());
        for (int i = 0; i < spacialdata.size(); i++) {
            View collocationView = View.inflate(UiUtils.getContext(), R.layout.item_special_img, null);
            RoundImageView iv_image = (RoundImageView) collocationView.findViewById(R.id.iv_image);
            TextView tv_title = (TextView) collocationView.findViewById(R.id.tv_title);
            Glide.with(UiUtils.getContext())
                    .load(spacialdata.get(i).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1")
                    .placeholder(R.color.colorWhite)
                    .into(iv_image);
            tv_title.setText(spacialdata.get(i).Title);
            // The loop index is copied into a final local so each click listener keeps its own
            // topic position.
            final int finalI = i;
            collocationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UiUtils.getContext(), JingXuan_Special_Activity.class);
                    intent.putExtra("SpecialId", spacialdata.get(finalI).Id);
                    startActivity(intent);
                }
            });
            rootview.addView(collocationView);
        }
        hsv_layout.addView(rootview);
    }

    /**
     * 美文点赞
     */
    private void ResquestArticleThumbUp() {
        // The token is re-read on every like, so a login made after initData is picked up.
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");

        // Posts the like for articleId. The caller has already updated the row's icon and count,
        // and this response only drives a toast.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Article.ThumbUp")
                .add("id", articleId)
                .add("tokenId", sessionToken)
                .build();
        Request.Builder builder = new Request.Builder()
                .post(formBody)
                .url("https://api.photo-app.example/");
        Request postRequest = builder.build();
        Call call = okHttpClient.newCall(postRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        parseArticleThumbUpJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    /**
     * Reuses articleBean, the same field that article pages are parsed into; the feed itself lives
     * in resultBeenList, so overwriting it does not change the shown list.
     */
    private void parseArticleThumbUpJson(String result) {
        Gson gson = new Gson();
        articleBean = gson.fromJson(result, Article.class);
        boolean success = articleBean.Success;
        if (success) {
            Toast.makeText(UiUtils.getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
            // On success an update broadcast is sent through UiUtils, so other screens can refresh
            // their like state.
            UiUtils.sendUpdateBroadcast();
        } else {
            Toast.makeText(UiUtils.getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 美文取消点赞
     */
    private void ResquestArticleThumbRemove() {
        // Same as the like request, but posts the removal for articleId with a freshly read token.
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");

        RequestBody formBody = new FormBody.Builder()
                .add("api", "Article.ThumbRemove")
                .add("id", articleId)
                .add("tokenId", sessionToken)
                .build();
        Request.Builder builder = new Request.Builder()
                .post(formBody)
                .url("https://api.photo-app.example/");
        Request postRequest = builder.build();
        Call call = okHttpClient.newCall(postRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseArticleThumbRemoveJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    /**
     * Shows a toast for the outcome and broadcasts an update only on success; the local icon and
     * count changed before the request are left as they are either way.
     */
    private void parseArticleThumbRemoveJson(String result) {
        Gson gson = new Gson();
        articleRemoveBean = gson.fromJson(result, Article.class);
        boolean success = articleRemoveBean.Success;
        if (success) {
            Toast.makeText(UiUtils.getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
            UiUtils.sendUpdateBroadcast();
        } else {
            Toast.makeText(UiUtils.getContext(), "取消收藏失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置Item布局
     */
    public class MyAdapter extends BaseAutoLoadMoreAdapter<Article.resultBean> {
        /**
         * This field shadows the fragment's field of the same name.
         */
        private String like_add_num;

        /**
         * The list passed to super is resultBeenList itself (see initData), so binding by
         * resultBeenList.get(i) and the adapter's own data refer to the same items.
         */
        public MyAdapter(Context context, WrapRecyclerView recyclerView, ArrayList<Article.resultBean> data) {
            super(context, recyclerView, data);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            return new MyBaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.lv_item_jingxuan, parent, false));
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            // A spec value of 0 means UNSPECIFIED with size 0, so the row measures at its natural,
            // unconstrained size and that height is returned.
            holder.itemView.measure(0, 0);
            return holder.itemView.getMeasuredHeight();
        }

        /**
         * Fills a row from resultBeenList at position i. The listeners set here capture i, so they
         * act on the item that was bound at that position.
         */
        @Override
        public void onBindBaseViewHolder(BaseViewHolder holder, final int i) {
            final MyBaseViewHolder myHolder = (MyBaseViewHolder) holder;
            // thumbs is a fragment-level field, so it only ever holds the count of the row bound
            // last.
            thumbs = resultBeenList.get(i).Thumbs;
            myHolder.tv_desc.setText(resultBeenList.get(i).Summary);
            myHolder.tv_num.setText(thumbs);
            myHolder.tv_title.setText(resultBeenList.get(i).Title);
            myHolder.tv_topic.setText(resultBeenList.get(i).Special.Title);
            // Takes characters 5 to 9 of CreationTime, the MM-dd part of a yyyy-MM-dd prefix, and
            // shows it as MM.dd. A string shorter than 10 characters would throw here.
            myHolder.tv_summary.setText(resultBeenList.get(i).CreationTime.substring(5, 10).replace("-", "."));
            myHolder.tv_local.setText("#" + resultBeenList.get(i).CityName + "站");
            // The icon follows the item's ThumbExist, so a rebound row shows the state that the
            // like toggle below stored back into the item.
            ismark = resultBeenList.get(i).ThumbExist;
            if (ismark == true) {
                myHolder.ib_like.setBackgroundResource(R.mipmap.like);
            } else {
                myHolder.ib_like.setBackgroundResource(R.mipmap.unlike);
            }
            // Tapping the topic label opens the topic screen for this article's own Special.Id.
            myHolder.tv_topic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UiUtils.getContext(), JingXuan_Special_Activity.class);
                    intent.putExtra("SpecialId", resultBeenList.get(i).Special.Id);
                    startActivity(intent);
                }
            });
            /** 点赞*/
            myHolder.rl_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // articleId is set before anything else, because the like and unlike requests
                    // read it when they build their form.
                    articleId = resultBeenList.get(i).Id;
                    // A user who is not logged in is sent to the login screen, and nothing else
                    // changes.
                    boolean islogin = (Boolean) SPUtils.getParam(UiUtils.getContext(), "islogin", false);
                    if (!islogin) {
                        Intent intent = new Intent(UiUtils.getContext(), Login_Activity.class);
                        startActivity(intent);
                    } else {
                        // The toggle is optimistic. Icon, flag and count change at once, and the
                        // request runs in the background. For example, a count of "12" becomes
                        // "13" on like and goes back to "12" on unlike.
                        if (resultBeenList.get(i).ThumbExist == false) {
                            myHolder.ib_like.setBackgroundResource(R.mipmap.like);
                            ResquestArticleThumbUp();
                            resultBeenList.get(i).ThumbExist = true;
                            // Thumbs is stored as a string, so it is parsed, adjusted by one and
                            // written back; a value that is not numeric would throw
                            // NumberFormatException.
                            resultBeenList.get(i).Thumbs = String.valueOf(Integer.parseInt(resultBeenList.get(i).Thumbs) + 1);
                            myHolder.tv_num.setText(resultBeenList.get(i).Thumbs);
                        } else {
                            myHolder.ib_like.setBackgroundResource(R.mipmap.unlike);
                            ResquestArticleThumbRemove();
                            resultBeenList.get(i).ThumbExist = false;
                            resultBeenList.get(i).Thumbs = String.valueOf(Integer.parseInt(resultBeenList.get(i).Thumbs) - 1);
                            myHolder.tv_num.setText(resultBeenList.get(i).Thumbs);
                        }
                    }
                }
            });
            // The cover is loaded with the same image suffix as the banner and is center-cropped
            // into the row image.
            Glide.with(UiUtils.getContext())
                    .load(resultBeenList.get(i).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1")
                    .centerCrop()
                    .into(myHolder.iv_image);
        }

        /**
         * Looks up each row's views once per holder, so binding only sets values and listeners.
         */
        class MyBaseViewHolder extends BaseViewHolder {
            public TextView tv_desc, tv_num, tv_local;
            public TextView tv_title, tv_topic, tv_summary;
            public ImageView iv_image, ib_like;
            public RelativeLayout rl_like;

            public MyBaseViewHolder(View v) {
                super(v);
                tv_local = (TextView) v.findViewById(R.id.tv_local);
                tv_desc = (TextView) v.findViewById(R.id.tv_desc);
                tv_num = (TextView) v.findViewById(R.id.tv_num);
                iv_image = (ImageView) v.findViewById(R.id.iv_image);
                ib_like = (ImageView) v.findViewById(R.id.ib_like);
                rl_like = (RelativeLayout) v.findViewById(R.id.rl_like);
                tv_title = (TextView) v.findViewById(R.id.tv_title);
                tv_topic = (TextView) v.findViewById(R.id.tv_topic);
                tv_summary = (TextView) v.findViewById(R.id.tv_summary);
            }
        }
    }

    /**
     * Fetches the album for the tapped banner entry, sending its ExtraId as the id and asking only
     * for UserId, and parses the reply on the main thread.
     */
    public void RequestData(int position) {
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Albums.Get")
                .add("fields", "UserId")
                .add("id", ADresultBeanList.get(position).ExtraId)
                .build();

        Request.Builder builder = new Request.Builder()
                .post(formBody)//RequestBody
                .url("http://api.photo-app.example/");
        Request postRequest = builder.build();
        Call call = okHttpClient.newCall(postRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    /**
     * Reuses adBean, which also holds the banner response, to read the album's UserId, then opens
     * the album screen.
     */
    private void parseJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        userId = adBean.UserId;
        Intent intent = new Intent(UiUtils.getContext(), AlbumsActivity.class);
        // The album screen receives UrlId, the ExtraId stored at banner click; the UserId parsed
        // just above is not put into the intent.
        intent.putExtra("UrlId", UrlId);
        startActivity(intent);


    }

}
