/*
 * Shows a pull-to-refresh list of photo albums for a city tag and an optional search key, fetched
 * page by page from a form-POST API with OkHttp and parsed with Gson. Requests run asynchronously,
 * and their responses are posted back through a Handler made on the UI thread. There parseJson
 * replaces the list for page 1 or appends later pages to Datas, the list the inner adapter binds
 * from. Paging state (index, mRequestCount, isFinish) is reset by refreshData and advanced by the
 * adapter's delayed load-more callback. Each row can open the album, open the photographer, or
 * toggle a favourite mark, and the mark result is reported with a toast and an update broadcast.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.cydaria.administrator.yaopai.view.adapter.BaseAutoLoadMoreAdapter;
import com.cydaria.administrator.yaopai.view.adapter.MyPullListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

@ContentView(R.layout.activity_yaopai)
public class YaopaiActivity extends BaseActivity {


    @ViewInject(R.id.recycle_view)
    WrapRecyclerView recycler_view;
    @ViewInject(R.id.iv_back)
    ImageButton iv_back;
    @ViewInject(R.id.iv_search)
    ImageButton iv_search;
    @ViewInject(R.id.line)
    View line;
    @ViewInject(R.id.tv_all)
    TextView tv_all;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    /**
     * Read from the intent in initData and sent as the "tags" form field on every album search.
     */
    private String CityId = null;
    /**
     * Optional search text from the intent; sent as an empty string when absent.
     */
    private String key = null;
    /**
     * Only written and read inside onBindBaseViewHolder, one row at a time.
     */
    private boolean ismark;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private AdBean adBean;
    /**
     * Holds the Result list of the most recent page parsed by parseJson.
     */
    private ArrayList<AdBean.ADresultBean> albumsBeanList = new ArrayList<>();

    private PullToRefreshLayout ptrl;
    /**
     * Not read anywhere in this class.
     */
    private boolean flag = true;
    private MyYP_Adapter mAdapter;
    /**
     * Backing list for the adapter and for every onBind and click lookup by position. Page 1
     * clears it, while later pages are appended to it.
     */
    private ArrayList<AdBean.ADresultBean> Datas = new ArrayList<>();
    /**
     * Album id chosen by the last like-icon click; the Mark and UnMark requests send it as "id".
     */
    private String articleId;
    private Article articleBean;
    private Article articleRemoveBean;
    private String sessionToken;
    /**
     * One-based page number sent as PageIndex. A refresh resets it to 1, and each successful
     * load-more step raises it by one.
     */
    private int index = 1;
    /**
     * Number of load-more callbacks since the last refresh; the tenth one ends paging.
     */
    private int mRequestCount;
    /**
     * Set when a page returns fewer than 10 albums, meaning there is no further page to ask for.
     */
    private boolean isFinish;
    /**
     * Makes onWindowFocusChanged start the automatic refresh only once per activity instance.
     */
    private boolean isFirstIn = true;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        iv_search.setVisibility(View.VISIBLE);
        tv_all.setVisibility(View.VISIBLE);
        tv_price.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        okHttpClient = new OkHttpClient();
        // Created on the thread running initView, so runnables posted from OkHttp callbacks run on
        // that thread and may touch Datas and the adapter.
        handler = new Handler();

        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        // Pull-up is turned off because later pages come from the adapter's load-more callback
        // rather than from the refresh layout.
        ptrl.setPullUpEnable(false);
        ptrl.setOnPullListener(new MyPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshData();
                super.onRefresh(pullToRefreshLayout);
            }
        });
        // Replaces the injected reference with the list that lives inside the refresh layout, so
        // the layout manager and adapter set in initData go to that view.
        recycler_view = (WrapRecyclerView) ptrl.getPullableView();
    }

    /**
     * Resets paging so the next response counts as page 1, which clears Datas instead of
     * appending. mAdapter must already exist, so this only works after initData.
     */
    private void refreshData() {
        index = 1;
        mRequestCount = 0;
        isFinish = false;
        mAdapter.onRefresh();
        RequestData(CityId);
    }

    @Override
    protected void initData() {
        super.initData();
        CityId = getIntent().getStringExtra("CityId");
        key = getIntent().getStringExtra("key");
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken","");

        // RequestData runs before the adapter exists, but the response is handled later on the
        // handler, and parseJson checks mAdapter for null before notifying.
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        RequestData(CityId);

        mAdapter = new MyYP_Adapter(this,recycler_view,Datas);
        recycler_view.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_search.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YaopaiActivity.this,SheYingShi_SearchActivity.class);
                startActivity(intent);
            }
        });
        // Each load-more event waits 3000 ms and then decides. If the last page was short, or this
        // is the tenth event since refresh, the adapter is told there is nothing more. Otherwise
        // the next page is requested. For example, with full pages, events 1 through 9 fetch pages
        // 2 through 10 and event 10 stops.
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mRequestCount++;
                // The Handler is created on the thread delivering the callback, and handleMessage
                // runs there after the delay.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (isFinish) {
                            mAdapter.onNothing();
                        } else if (10 == mRequestCount) {
                            mAdapter.onNothing();
                        } else {
                            index = index + 1;
                            RequestData(CityId);

                        }
                    }
                }.sendEmptyMessageDelayed(0, 3000);
            }
        });
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(UiUtils.getContext(), AlbumsActivity.class);
                // The album id of the tapped row is passed as "UrlId" to the album screen.
                intent.putExtra("UrlId",Datas.get(position).Id);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * Posts an Albums.Search form for one page of 10 albums, with the current index and the
     * sessionToken read in initData. The response body is read on OkHttp's worker thread and
     * parsed on the handler's thread. A failed call only prints a line, leaving the list and
     * paging state unchanged.
     */
    public void RequestData(String CityId) {
        RequestBody formBody = new FormBody.Builder()
                .add("api","Albums.Search")
                .add("fields","Cover,UserId,Description,Price,Marks,Title,Photographer.NickName,Photographer.Avatar,Photographer.Id,Photos.AlbumsId,Id,Photos.Url,MarkExist")
                .add("tags",CityId)
                .add("key",key == null ? "" : key)
                .add("PageSize","10")
                .add("PageIndex",index+"")
                .add("tokenId",sessionToken)
                .build();
        Request.Builder builder = new Request.Builder().post(formBody).url("https://api.sample-host.example/");
        Request postRequest = builder.build();
        Call call = okHttpClient.newCall(postRequest);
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
                        parseJson(json);
                    }
                });
            }
        });
    }

    /**
     * A malformed body or a missing Result returns early, so Datas stays as it was. For example,
     * on page 1 with 7 albums, Datas is cleared, the 7 are added, and isFinish becomes true
     * because 7 is below the page size of 10.
     */
    private void parseJson(String json) {
        Gson gson = new Gson();
        try {
            adBean = gson.fromJson(json, AdBean.class);
        } catch (JsonSyntaxException e) {
            adBean = null;
        }
        if (adBean == null || adBean.Result == null) return;
        albumsBeanList = adBean.Result;
        // Only page 1 clears, so a refresh replaces the list while load-more pages extend it.
        if (index == 1) Datas.clear();
        if (albumsBeanList.size()<10) {
            isFinish = true;
        }
        Datas.addAll(albumsBeanList);
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-reads sessionToken so a login made after initData is used. The id sent is whatever
     * articleId the last like click stored.
     */
    private void ResquestAlbumsThumbUp() {
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken","");
        RequestBody formBody = new FormBody.Builder()
                .add("api","Albums.Mark")
                .add("id",articleId)
                .add("tokenId",sessionToken)
                .build();
        Request.Builder builder = new Request.Builder().post(formBody).url("https://api.sample-host.example/");
        Request postRequest = builder.build();
        Call call = okHttpClient.newCall(postRequest);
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
                        parseAlbumsThumbUpJson(json);
                    }
                });
            }
        });
    }
    /**
     * A success flag in the reply shows a success toast and calls UiUtils.sendUpdateBroadcast.
     * Anything else, including unparseable JSON, shows the failure toast.
     */
    private void parseAlbumsThumbUpJson(String result) {
        Gson gson = new Gson();
        try {
            articleBean = gson.fromJson(result, Article.class);
        } catch (JsonSyntaxException e) {
            articleBean = null;
        }
        if(articleBean != null && articleBean.Success){
            Toast.makeText(UiUtils.getContext(),"收藏成功",Toast.LENGTH_SHORT).show();
            UiUtils.sendUpdateBroadcast();
        }else{
            Toast.makeText(UiUtils.getContext(),"收藏失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as ResquestAlbumsThumbUp but calls Albums.UnMark for the stored articleId.
     */
    private void ResquestAlbumsThumbRemove() {
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken","");
        RequestBody formBody = new FormBody.Builder()
                .add("api","Albums.UnMark")
                .add("id",articleId)
                .add("tokenId",sessionToken)
                .build();
        Request.Builder builder = new Request.Builder().post(formBody).url("https://api.sample-host.example/");
        Request postRequest = builder.build();
        Call call = okHttpClient.newCall(postRequest);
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
                        parseAlbumsThumbRemoveJson(json);
                    }
                });
            }
        });
    }

    /**
     * Same handling as parseAlbumsThumbUpJson, with the un-mark toasts. Its result goes into its
     * own field, articleRemoveBean.
     */
    private void parseAlbumsThumbRemoveJson(String result) {
        Gson gson = new Gson();
        try {
            articleRemoveBean = gson.fromJson(result, Article.class);
        } catch (JsonSyntaxException e) {
            articleRemoveBean = null;
        }
        if(articleRemoveBean != null && articleRemoveBean.Success){
            Toast.makeText(UiUtils.getContext(),"已取消收藏",Toast.LENGTH_SHORT).show();
            UiUtils.sendUpdateBroadcast();
        }else{
            Toast.makeText(UiUtils.getContext(),"取消收藏失败",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Binds rows straight from the activity's Datas list, and row clicks write activity state such
     * as articleId.
     */
    public class MyYP_Adapter extends BaseAutoLoadMoreAdapter<AdBean.ADresultBean> {

        public MyYP_Adapter(Context context, WrapRecyclerView recyclerView, ArrayList<AdBean.ADresultBean> data) {
            super(context, recyclerView, data);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            return new MyBaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.lv_item_yaopai_sousuo, parent, false));
        }

        class MyBaseViewHolder extends BaseViewHolder {
            TextView Title;
            TextView Price;
            ImageView Cover;
            ImageView iv_like;
            TextView Name;
            ImageView Image;
            TextView Marks;
            TextView Pages;

            public MyBaseViewHolder(View v) {
                super(v);
                Title = (TextView) v.findViewById(R.id.tv_title);
                Price = (TextView) v.findViewById(R.id.tv_price);
                Cover = (ImageView) v.findViewById(R.id.iv_cover);
                iv_like = (ImageView) v.findViewById(R.id.iv_like);
                Name = (TextView) v.findViewById(R.id.tv_name);
                Image = (ImageView) v.findViewById(R.id.iv_image);
                Marks = (TextView) v.findViewById(R.id.tv_marks);
                Pages = (TextView) v.findViewById(R.id.tv_pages);
            }
        }

        /**
         * Measuring with 0 for both specs means UNSPECIFIED, so the row reports its natural
         * height.
         */
        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            holder.itemView.measure(0, 0);
            return holder.itemView.getMeasuredHeight();
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
            MyBaseViewHolder mHolder = (MyBaseViewHolder) holder;
            mHolder.Title.setText("『"+Datas.get(position).Title+"』");
            // Price arrives as a string; it is parsed as a double and truncated, so "199.9" shows
            // as ￥199.
            mHolder.Price.setText("￥"+(int)(Double.parseDouble((Datas.get(position).Price))));
            mHolder.Name.setText(Datas.get(position).Photographer.NickName);
            mHolder.Marks.setText(Datas.get(position).Marks+"");
            mHolder.Pages.setText(Datas.get(position).Photos.size() + " P");
            // The cover URL gets an image-processing query string appended before GlideUtils loads
            // it.
            GlideUtils.setImageImg(Datas.get(position).Cover+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1", mHolder.Cover);
            Glide.with(UiUtils.getContext())
                    .load(Datas.get(position).Photographer.Avatar)
                    .transform(new GlideCircleTransform(UiUtils.getContext()))
                    .into(mHolder.Image);
            // The avatar opens the photographer detail screen with the album id, the album's
            // UserId and the photographer's Id.
            mHolder.Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UiUtils.getContext(), SheYingShi_Detail_Activity.class);
                    intent.putExtra("UrlId", Datas.get(position).Id);
                    intent.putExtra("UserId",Datas.get(position).UserId);
                    intent.putExtra("PhotographerId",Datas.get(position).Photographer.Id);
                    startActivity(intent);
                }
            });
            // The icon state is set from the row's MarkExist flag on every bind, so recycled rows
            // show the right icon.
            ismark = Datas.get(position).MarkExist;
            if(ismark){
                mHolder.iv_like.setBackgroundResource(R.mipmap.like);
            }else {
                mHolder.iv_like.setBackgroundResource(R.mipmap.unlike);
            }

            // Without the islogin preference the user is sent to login. Otherwise the icon and
            // MarkExist flip at once, before the server answers, and the matching Mark or UnMark
            // request is sent for this row.
            mHolder.iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                articleId = Datas.get(position).Id;
                boolean islogin = (boolean) SPUtils.getParam(UiUtils.getContext(), "islogin",false);
                if(!islogin){
                    Intent intent = new Intent(UiUtils.getContext(),Login_Activity.class);
                    startActivity(intent);
                }else if(islogin) {
                    if (!Datas.get(position).MarkExist) {
                        v.setBackgroundResource(R.mipmap.like);
                        ResquestAlbumsThumbUp();
                        Datas.get(position).MarkExist = true;
                    } else {
                        v.setBackgroundResource(R.mipmap.unlike);
                        ResquestAlbumsThumbRemove();
                        Datas.get(position).MarkExist = false;
                    }
                }
                }
            });
        }
    }
    /**
     * The first focus change after creation starts the refresh layout's automatic refresh;
     * isFirstIn keeps later focus changes from repeating it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(isFirstIn){
            ptrl.autoRefresh();
            isFirstIn = false;
        }
    }
}
