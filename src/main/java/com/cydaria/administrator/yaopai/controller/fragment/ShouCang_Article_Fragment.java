/*
 * Shows the user's liked articles in a list and lets them remove a like. initView inflates and
 * injects the views and creates the HTTP client and a Handler, so it must run before initData,
 * which reads the session token, sends the Article.Search POST and wires up row clicks. Each
 * OkHttp callback reads the body off the UI thread and posts it to the Handler, so parsing and
 * every view change happen on the main thread. resultBeenList is the data shared by the adapter,
 * the row click listener and the remove flow; removing a like posts Article.ThumbRemove and, on
 * success, drops that row and sends an update broadcast.
 */
package com.cydaria.administrator.yaopai.controller.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SpecialArticleActivity;
import com.cydaria.administrator.yaopai.controller.base.BaseFragment;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ShouCang_Article_Fragment extends BaseFragment {
    @ViewInject(R.id.lv_article)
    ListView lv_article;
    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;
    private OkHttpClient okHttpClient;
    /**
     * Data behind MyAdapter and both click handlers; it is set only in parseArticleJson, just
     * before the adapter is attached, so getCount never runs against an unset list.
     */
    private List<Article.resultBean> resultBeenList;
    private Handler handler;
    /**
     * Holds the latest parsed response from either endpoint. The remove parse overwrites it, while
     * resultBeenList keeps pointing at the search result's list.
     */
    private Article articleBean;
    private String sessionToken;
    /**
     * The id sent by the remove request. getView sets it on every bind, and the like click sets it
     * again just before the request is built.
     */
    private String articleId;
    private boolean ismark;
    private MyAdapter adapter;
    private AdapterView.OnItemClickListener onListViewItemClickListener;

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.fragment_article);
        ViewUtils.inject(this, view);
        okHttpClient = new OkHttpClient();
        // Created here so it is bound to the thread that runs initView, which for a fragment is
        // the UI thread; the network callbacks post to it to get back onto that thread.
        handler = new Handler();
        return view;
    }

    @Override
    public void initData() {
        // Falls back to an empty string when no token is stored, and that value is sent as tokenId
        // unchanged.
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");

        RequestArticle();

        // item点击监听
        onListViewItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UiUtils.getContext(), SpecialArticleActivity.class);
                // Reads straight from resultBeenList by position, because MyAdapter.getItem
                // returns null.
                intent.putExtra("id", resultBeenList.get(position).Id);
                startActivity(intent);
            }
        };
        lv_article.setOnItemClickListener(onListViewItemClickListener);
    }

    /**
     * Posts the search form asynchronously with the session token and the list of fields to
     * return; the response is parsed later on the main thread.
     */
    private void RequestArticle() {
        //创建表单请求体
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Article.Search")
                .add("tokenId", sessionToken)
                .add("thumb", "true")
                .add("fields", "Id,CityName,Title,Content,Summary,Cover,ThumbExist,CreationTime,Thumbs,Special.Title,Special.Id")
                .build();
        //创建请求
        Request request = new Request.Builder().post(formBody).url("https://api.photoapp.example/").build();
        //创建Call对象
        Call call = okHttpClient.newCall(request);
        //请求加入到调度中
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the list and the rl_bg placeholder stay as
                // they were.
                System.out.println("post请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's worker thread, and only the finished string is
                // handed to the main thread.
                final String json = response.body().string();
                //主线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseArticleJson(json);
                    }
                });
            }
        });
    }

    /**
     * Malformed JSON or a response without Result returns early and keeps the previous list and
     * adapter. rl_bg is hidden only for a non-empty list; an empty Result still gets an adapter
     * with zero rows, so the placeholder stays visible.
     */
    private void parseArticleJson(String result) {
        Gson gson = new Gson();
        try {
            articleBean = gson.fromJson(result, Article.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (articleBean == null || articleBean.Result == null) {
            return;
        }
        resultBeenList = articleBean.Result;
        if (resultBeenList.size() != 0) {
            rl_bg.setVisibility(View.GONE);
        }
        // Each successful search response attaches a new adapter and replaces any earlier one.
        adapter = new MyAdapter();
        lv_article.setAdapter(adapter);
    }

    /**
     * Sends Article.ThumbRemove for the current articleId, which the caller must set first.
     * position travels through the callback so the matching row can be dropped afterwards.
     */
    private void ResquestArticleThumbRemove(final int position) {
        //创建表单请求体
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Article.ThumbRemove")
                .add("id", articleId)
                .add("tokenId", sessionToken)
                .build();
        //创建请求
        Request request = new Request.Builder().post(formBody).url("https://api.photoapp.example/").build();
        //创建Call对象
        Call call = okHttpClient.newCall(request);
        //请求加入到调度中
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                //主线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseArticleThumbRemoveJson(json, position);
                    }
                });
            }
        });
    }

    private void parseArticleThumbRemoveJson(String result, int position) {
        Gson gson = new Gson();
        // Reuses the shared articleBean field; only its Success flag is read from this response.
        articleBean = gson.fromJson(result, Article.class);
        boolean success = articleBean.Success;
        if (success == true) {
            Toast.makeText(UiUtils.getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
            // The row is removed only after the server reports success, so a failed request leaves
            // the list unchanged.
            UpdateList(position);
            UiUtils.sendUpdateBroadcast();
        } else {
            Toast.makeText(UiUtils.getContext(), "取消收藏失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Removing by index shifts later rows down by one, so the same adapter is attached again to
     * rebind every row and its click listener with fresh positions. Example: with three rows,
     * removing position 1 leaves two, and the row that was at position 2 is rebound as position 1.
     */
    private void UpdateList(int position) {
        resultBeenList.remove(position);
        lv_article.setAdapter(adapter);
    }


    /**
     * Rows are found only by index into resultBeenList; getItem and getItemId return fixed
     * placeholders, so callers must look data up by position.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return resultBeenList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Viewholder holder;
            // A recycled row already carries its Viewholder as its tag, so findViewById runs only
            // for newly inflated rows.
            if (convertView != null) {
                holder = (Viewholder) convertView.getTag();
            } else {
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_jingxuan, null);
                holder = new Viewholder();
                holder.tv_local = (TextView) convertView.findViewById(R.id.tv_local);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.ib_like = (ImageView) convertView.findViewById(R.id.ib_like);
                convertView.setTag(holder);
            }
            holder.tv_desc.setText(resultBeenList.get(position).Summary);
            holder.tv_num.setText(resultBeenList.get(position).Thumbs);
            holder.tv_local.setText("@" + resultBeenList.get(position).CityName);

            articleId = resultBeenList.get(position).Id;
            ismark = resultBeenList.get(position).ThumbExist;
            // The icon is reset to like on every bind, so a recycled view that was switched to
            // unlike by an earlier click is restored.
            holder.ib_like.setBackgroundResource(R.mipmap.like);

            // A new listener is set on every bind and captures this call's position, so a recycled
            // view never keeps an older row's position.
            holder.ib_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login state is read at click time. A logged-out user is sent to the login
                    // screen and no request is made.
                    Boolean islogin = (Boolean) SPUtils.getParam(UiUtils.getContext(), "islogin", false);
                    if (islogin == false) {
                        Intent intent = new Intent(UiUtils.getContext(), Login_Activity.class);
                        startActivity(intent);
                    } else if (islogin == true) {
                        // The icon switches to unlike right away, before the server answers.
                        v.setBackgroundResource(R.mipmap.unlike);
                        // articleId holds the last rendered row, so take the clicked one
                        articleId = resultBeenList.get(position).Id;
                        ResquestArticleThumbRemove(position);
                    }
                }
            });

            // Fixed processing parameters are added to the Cover URL before Glide loads it,
            // centre-cropped, into the row image.
            Glide.with(UiUtils.getContext()).load(resultBeenList.get(position).Cover+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1").centerCrop().into(holder.iv_image);
            return convertView;
        }
    }

    /**
     * Keeps a row's child views on the row through setTag so that rebinding skips the lookups.
     */
    class Viewholder {
        public TextView tv_local;
        public TextView tv_desc;
        public TextView tv_num;
        public ImageView iv_image;
        public ImageView ib_like;
    }

}
