/*
 * Shows one topic chosen by the SpecialId intent extra: a header with its cover and title, then a
 * paged list of that topic's articles, each with a like toggle. initView adds the header and reads
 * the id. initData builds the OkHttp client and Handler, fires the header and first-page requests,
 * and attaches MyTopicalAdapter over resultBeenList. Each request posts a form to the API and
 * reads the body on OkHttp's thread, then hands parsing to handler, so list and view changes run
 * inside the posted Runnable. Load-more bumps index until a short page sets isFinish; the like
 * button flips local state and calls ThumbUp or ThumbRemove.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_jingxuan_special)
public class JingXuan_Special_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    /**
     * Created in initData. Every network callback posts its parsing onto it, so it must exist
     * before the first request is sent.
     */
    private Handler handler;

    private Article specialBean;
    /**
     * Result list of the last header response, scanned for the entry whose Id equals SpecialId.
     */
    private ArrayList<Article.resultBean> data;
    private Article articleBean;
    @ViewInject(R.id.recycle_view)
    WrapRecyclerView recycler_view;
    @ViewInject(R.id.refresh_view)
    PullToRefreshLayout ptrl;

    private ArrayList<Article.resultBean> Resultdata;
    /**
     * Backing list for mAdapter and for every position lookup in click and bind code. Pages are
     * only ever appended to it with addAll.
     */
    List<Article.resultBean> resultBeenList = new ArrayList<Article.resultBean>();;

    @ViewInject(R.id.iv_albums)
    ImageView iv_albums;

    @ViewInject(R.id.tv_title)
    TextView tv_title;
    private ImageView topimg;

    private OkHttpClient okHttpClient;
    private int screenWidth;

    private Article articleRemoveBean;
    private String sessionToken;
    /**
     * Id of the article whose like button was last clicked. It is set just before
     * ResquestArticleThumbUp or ResquestArticleThumbRemove runs, and they read it when building
     * their form.
     */
    private String articleId;
    /**
     * Overwritten on every bind with that row's ThumbExist, and read only right after.
     */
    private boolean ismark;

    int page = 1;
    private String SpecialId;

    /**
     * Set once a page returns fewer than 10 items. After that, load-more calls onNothing instead
     * of requesting.
     */
    private boolean isFinish;
    private MyTopicalAdapter mAdapter;
    private int mRequestCount;



    @Override
    protected void initView() {
        super.initView();


        // The header is a separate inflated view, so its @ViewInject fields are not inside the
        // activity's content view.
        View headerview = UiUtils.inflate(R.layout.special_top);
        // Injection runs once against the header and once against the activity, so annotated
        // fields can be bound from either view tree.
        ViewUtils.inject(this,headerview);
        ViewUtils.inject(this);
        screenWidth = UiUtils.getScreenWidth();
        // The header is added before any adapter is set, so it sits above the article rows.
        recycler_view.addHeaderView(headerview);
        // Used both to pick the matching header entry and as the SpecialId filter of every list
        // request.
        SpecialId = getIntent().getStringExtra("SpecialId");

        //上拉和下拉刷新逻辑
        ptrl.setPullUpEnable(false);
        ptrl.setOnPullListener(new MyPullListener());
        // From here on, the layout manager and adapter are applied to the view that ptrl reports
        // as its pullable view.
        recycler_view = (WrapRecyclerView) ptrl.getPullableView();
    }
    /**
     * Makes onWindowFocusChanged trigger autoRefresh only on the first focus gain.
     */
    private boolean isFirstIn = true;
    /**
     * PageIndex sent by RequestArticle. It starts at 1 and grows by one per load-more while
     * isFinish is false.
     */
    int index = 1;
    @Override
    protected void initData() {
        super.initData();
        // Read once here with "" as the default. RequestArticle and ResquestArticleThumbUp use
        // this copy; ResquestArticleThumbRemove re-reads it.
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        okHttpClient = new OkHttpClient();
        // A no-argument Handler binds to the looper of the thread running initData, and all
        // parsing runs there.
        handler = new Handler();



        //头部数据
        RequestSpecialTop();
        //请求列表数据
        RequestArticle();
        // Both requests are asynchronous and their parsing is posted to handler. So when handler's
        // thread is the one running initData, replies are parsed only after mAdapter is set below.
        recycler_view.setLayoutManager(new LinearLayoutManager(UiUtils.getContext()));

        if (resultBeenList != null) {
            // The adapter receives the same list object, so addAll in parseArticleJson followed by
            // notifyDataSetChanged is enough to show new rows.
            mAdapter = new MyTopicalAdapter(UiUtils.getContext(), recycler_view,(ArrayList<Article.resultBean>) resultBeenList);
            recycler_view.setAdapter(mAdapter);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (isFirstIn) {
            ptrl.autoRefresh();
            isFirstIn = false;

        }
    }

    @Override
    protected void initListener() {
        super.initListener();

        iv_back.setOnClickListener(this);
        // mAdapter is dereferenced here, so initData must already have created it.
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mRequestCount++;
                // A fresh Handler delays the page request by 2000 ms. isFinish is checked at
                // delivery, so a short page that arrives during the wait stops the request.
                new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        if (isFinish) {
                            mAdapter.onNothing();
                        } else {
                            // For example, index 1 becomes 2, so PageIndex=2 asks for items 11–20
                            // at PageSize 10.
                            index = index + 1;
                            RequestArticle();
                        }

                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }

        });

        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(UiUtils.getContext(), SpecialArticleActivity.class);
                MyToast.showText("##"+position);
                // position is used directly as an index into resultBeenList. That row's Id goes to
                // SpecialArticleActivity as the "id" extra.
                intent.putExtra("id", resultBeenList.get(position).Id);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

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

    //请求头部数据
    private void RequestSpecialTop() {

        // The request carries no SpecialId filter; every topic is returned and parseSpecialTopJson
        // picks the matching one.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Special.Search")
                .add("fields", "Id,Title,Summary,Cover")
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://api.photo-app.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        // The callbacks run on an OkHttp worker thread. The body is read there, and only the
        // parsing, which touches views, is posted to handler.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is only printed, and the header keeps whatever the layout shows.
                System.out.println("post请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the whole body, so it is read exactly once here and passed
                // into the Runnable as a final copy.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseSpecialTopJson(json);
                    }
                });
            }
        });
    }

    private void parseSpecialTopJson(String json) {
        // 解析JSON(json-->实体对象)
        Gson gson = new Gson();
        // The same Article shape is used for header, list and like responses. Only its Result and
        // Success fields are read.
        specialBean = gson.fromJson(json, Article.class);
        data = specialBean.Result;

        // Every entry is scanned. If several share SpecialId the last one wins; with no match the
        // header is left untouched.
        for (int i = 0; i < data.size(); i++) {
            if(SpecialId.equals(data.get(i).Id)){
                String cover =data.get(i).Cover;
                // The cast requires iv_albums to sit in a LinearLayout, otherwise it throws
                // ClassCastException. The width is then forced to the screen width cached in
                // initView.
                LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) iv_albums.getLayoutParams(); //取控件当前的布局参数
                linearParams.width = screenWidth;// 控件的宽强制设成屏幕宽度
                iv_albums.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
                // The same image query suffix used for list rows is appended to the cover URL.
                GlideUtils.setLOWImageImg(cover+ "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", iv_albums);
                tv_title.setText(data.get(i).Title);
            }
        }
    }

    //请求列表数据
    private void RequestArticle() {
        // PageSize is fixed at 10, the threshold parseArticleJson compares against. PageIndex
        // comes from index.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Article.Search")
                .add("fields", "Id,CityName,Title,Content,Summary,Cover,ThumbExist,CreationTime,Thumbs,Special.Title,Special.Id,CreationTime")
                .add("SpecialId",SpecialId)
                .add("tokenId",sessionToken)
                .add("PageSize","10")
                .add("PageIndex",index+"")
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("https://api.photo-app.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure nothing is appended and isFinish stays unchanged.
                System.out.println("post请求失败");
            }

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
        });

    }

    private void parseArticleJson(String result) {
        Gson gson = new Gson();
        articleBean = gson.fromJson(result, Article.class);
        // Gson yields null for an empty body. In that case, or when Result is missing, the list
        // and isFinish are left alone.
        if (articleBean == null || articleBean.Result == null) {
            return;
        }
        Resultdata = articleBean.Result;
        resultBeenList.addAll(Resultdata);
        // For example, a page of 7 items sets isFinish. A last page of exactly 10 sets it only
        // after one more request returns fewer.
        if (Resultdata.size() < 10) {
            isFinish = true;
        }

      // The adapter reads resultBeenList directly, so this refreshes it with the appended rows.
      mAdapter.notifyDataSetChanged();
    }

    //收藏接口
    private void ResquestArticleThumbUp() {
        // Sends the articleId set by the clicked row and the token read in initData.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Article.ThumbUp")
                .add("id", articleId)
                .add("tokenId", sessionToken)
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("https://api.photo-app.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }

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
        });
    }

    private void parseArticleThumbUpJson(String result) {
        Gson gson = new Gson();
        // This reuses the articleBean field. Success only picks which toast is shown.
        articleBean = gson.fromJson(result, Article.class);
        if (articleBean.Success) {
            Toast.makeText(UiUtils.getContext(), "收藏成功", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(UiUtils.getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
        }
    }



    //取消收藏接口
    private void ResquestArticleThumbRemove() {
        //获取SP中的token
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        // The token was re-read just above, so the value currently stored in SPUtils is the one
        // sent.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Article.ThumbRemove")
                .add("id", articleId)
                .add("tokenId", sessionToken)
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("https://api.photo-app.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }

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
        });

    }

    private void parseArticleThumbRemoveJson(String result) {
        Gson gson = new Gson();
        articleRemoveBean = gson.fromJson(result, Article.class);
        // Success only selects the toast; the row's flag and count were already changed on click.
        if (articleRemoveBean.Success) {
            Toast.makeText(UiUtils.getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(UiUtils.getContext(), "取消收藏失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner class, so bind code reaches resultBeenList, articleId and the request methods of the
     * activity directly.
     */
    public class MyTopicalAdapter extends BaseAutoLoadMoreAdapter<Article.resultBean> {


        public MyTopicalAdapter(Context context, WrapRecyclerView recyclerView, ArrayList<Article.resultBean> data) {
            super(context, recyclerView, data);
        }
        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from lv_item_jingxuan without attaching it to parent;
            // RecyclerView attaches it.
            return new MyBaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.lv_item_jingxuan, parent, false));
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            // measure(0, 0) passes an UNSPECIFIED spec of size 0, so the returned height is the
            // row's natural height whatever the parent's size.
            holder.itemView.measure(0, 0);
            return holder.itemView.getMeasuredHeight();
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder holder, final int i) {
            MyBaseViewHolder myHolder = (MyBaseViewHolder)holder;
            myHolder.tv_desc.setText(resultBeenList.get(i).Summary);
            myHolder.tv_num.setText(resultBeenList.get(i).Thumbs);

            //图片描述
            myHolder.tv_title.setText(resultBeenList.get(i).Title);

            //专题
            myHolder.tv_topic.setText(resultBeenList.get(i).Special.Title);
            //日期
            myHolder.tv_summary.setText(resultBeenList.get(i).CreationTime.substring(5,10).replace("-", "."));

            //地点
            myHolder.tv_local.setText(resultBeenList.get(i).CityName);

            // The icon is set on every bind, because recycled holders keep the previous row's
            // background.
            ismark = resultBeenList.get(i).ThumbExist;
            if (ismark) {
                myHolder.ib_like.setBackgroundResource(R.mipmap.like);
            } else {
                myHolder.ib_like.setBackgroundResource(R.mipmap.unlike);
            }
            // A new listener is attached on each bind, capturing this row's index i and holder.
            myHolder.ib_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be set before either request method is called, since both read the
                    // field.
                    articleId = resultBeenList.get(i).Id;
                    //收藏
                    //收藏是否登录
                    boolean islogin = (boolean) SPUtils.getParam(UiUtils.getContext(), "islogin", false);
                    // Without a login flag in SPUtils, the click only opens Login_Activity and
                    // nothing else changes.
                    if (!islogin) {
                        Intent intent = new Intent(UiUtils.getContext(), Login_Activity.class);
                        startActivity(intent);
                    } else if (islogin) {
                        //已登录，判断是否收藏
                        if (!resultBeenList.get(i).ThumbExist) {
                            // The icon, flag and count change at once. The server reply only
                            // produces a toast; the local values stay as set here.
                            v.setBackgroundResource(R.mipmap.like);
                            ResquestArticleThumbUp();
                            resultBeenList.get(i).ThumbExist = true;
                            // For example, "12" becomes "13". Thumbs must hold a decimal integer
                            // string or parseInt throws NumberFormatException.
                            resultBeenList.get(i).Thumbs = String.valueOf(Integer.parseInt(resultBeenList.get(i).Thumbs) + 1);
                            myHolder.tv_num.setText(resultBeenList.get(i).Thumbs);
                        } else {
                            // Mirror of the like branch: unlike icon, remove request, flag cleared
                            // and count lowered by one.
                            v.setBackgroundResource(R.mipmap.unlike);
                            ResquestArticleThumbRemove();
                            resultBeenList.get(i).ThumbExist = false;
                            resultBeenList.get(i).Thumbs = String.valueOf(Integer.parseInt(resultBeenList.get(i).Thumbs) - 1);
                            myHolder.tv_num.setText(resultBeenList.get(i).Thumbs);
                        }
                    }
                }
            });

            // The cover URL gets the same image query suffix as the header.
            GlideUtils.setImageImg(resultBeenList.get(i).Cover+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1", myHolder.iv_image);
        }
        /**
         * Looks up the row's views once per holder, so binding only sets their contents.
         */
        class MyBaseViewHolder extends BaseViewHolder {
            public TextView tv_local ;
            public TextView tv_desc ;
            public TextView tv_num ;
            public ImageView iv_image ;
            public ImageView ib_like ;
            public TextView tv_title;
            public TextView tv_topic;
            public TextView tv_summary;
            public MyBaseViewHolder(View view) {
                super(view);
                tv_local = (TextView) view.findViewById(R.id.tv_local);
                tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                tv_num = (TextView) view.findViewById(R.id.tv_num);
                iv_image = (ImageView) view.findViewById(R.id.iv_image);
                ib_like=  (ImageView) view.findViewById(R.id.ib_like);
                tv_title =(TextView) view.findViewById(R.id.tv_title);
                tv_topic=(TextView) view.findViewById(R.id.tv_topic);
                tv_summary=(TextView) view.findViewById(R.id.tv_summary);
            }

        }
    }
}
