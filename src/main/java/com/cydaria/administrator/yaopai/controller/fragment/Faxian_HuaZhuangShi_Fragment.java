/*
 * Lists makeup-artist tags below a header view. Tapping a tag opens HuaZhuangShi_List_Activity
 * with that tag's Id, and tapping the search area opens HuaZhuangShi_Search_Activity. initView
 * inflates the page and a header, runs injection on both and adds the header to the list. initData
 * posts the tag request and sets the search click. The reply is posted to the main thread and
 * parsed into MakeupArtistTagsList, and only then are the adapter and the row click listener
 * installed.
 */
package com.cydaria.administrator.yaopai.controller.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.activity.HuaZhuangShi_List_Activity;
import com.cydaria.administrator.yaopai.controller.activity.HuaZhuangShi_Search_Activity;
import com.cydaria.administrator.yaopai.controller.base.BaseFragment;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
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

public class Faxian_HuaZhuangShi_Fragment extends BaseFragment {
    @ViewInject(R.id.ll_views)
    LinearLayout ll_views;
    @ViewInject(R.id.lv_huodong)
    ListView lv_huodong;
    @ViewInject(R.id.rl_search)
    RelativeLayout rl_search;

    private OkHttpClient okHttpClient;
    private Handler handler;
    private AdBean adBean;
    /**
     * Filled only by parseHuaZhuangShiJson, before the adapter that reads it is created.
     */
    private ArrayList<AdBean.ADresultBean> MakeupArtistTagsList;

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.fragment_faxian_huodong);
        ViewUtils.inject(this, view);
        View headerview = UiUtils.inflate(R.layout.fragment_makeuplist_header);
        // Injection runs against the header layout too, since rl_search and ll_views are used
        // alongside lv_huodong from the page layout.
        ViewUtils.inject(this, headerview);
        // The header takes list position 0, so every row position is offset by the header count.
        lv_huodong.addHeaderView(headerview);
        okHttpClient = new OkHttpClient();
        // Created on the UI thread, so posted parse work runs where views may be changed.
        handler = new Handler();
        return view;
    }

    @Override
    public void initData() {
        RequestHuaZhuangShi();
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UiUtils.getContext(), HuaZhuangShi_Search_Activity.class);
                startActivity(intent);
            }
        });
    }

    private void RequestHuaZhuangShi() {
        // The request carries no token. "fields" limits each tag to the four properties the rows
        // and the click read.
        RequestBody requestBody = new FormBody.Builder()
                .add("api", "MakeupArtistTag.List")
                .add("fields", "Id,Name,Cover,Pinyin")
                .build();

        Request.Builder builder = new Request.Builder();
        Request request = builder.post(requestBody).url("https://api.photoapp.example/").build();
        Call okCall = okHttpClient.newCall(request);
        // Callbacks run on an OkHttp worker thread, hence the Handler hop before parsing.
        okCall.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    public void run() {
                        parseHuaZhuangShiJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // 便于调试 打印出问题
                System.out.println("post请求失败");
            }
        });
        // The empty listener makes ll_views clickable, so taps on it are consumed with no action.
        ll_views.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void parseHuaZhuangShiJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        // Result is kept as is, and getCount reads its size directly.
        MakeupArtistTagsList = adBean.Result;

        lv_huodong.setAdapter(new MyAdapter());
        lv_huodong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UiUtils.getContext(), HuaZhuangShi_List_Activity.class);
                // Subtracts the header count so that, with one header, tapping position 3 opens
                // the tag at index 2.
                intent.putExtra("Id", MakeupArtistTagsList.get(position - lv_huodong.getHeaderViewsCount()).Id);
                startActivity(intent);
            }
        });
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MakeupArtistTagsList.size();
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
        public View getView(int i, View v, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when none is recycled. Its holder rides in the tag for reuse.
            if (v == null) {
                holder = new ViewHolder();
                v = View.inflate(UiUtils.getContext(), R.layout.lv_item_makeupartist_tags_image, null);
                holder.Cover = (ImageView) v.findViewById(R.id.iv_image);
                holder.Name = (TextView) v.findViewById(R.id.tv_name);
                holder.Pinyin = (TextView) v.findViewById(R.id.tv_pinyin);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // The cover URL gets a fixed image-processing query suffix before GlideUtils loads it
            // into the row.
            GlideUtils.setImageImg(MakeupArtistTagsList.get(i).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", holder.Cover);
            holder.Name.setText(MakeupArtistTagsList.get(i).Name);
            holder.Pinyin.setText(MakeupArtistTagsList.get(i).Pinyin);
            return v;
        }
    }

    /**
     * Holds the views found once per inflated row so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        public ImageView Cover;
        public TextView Name;
        public TextView Title;
        public TextView Pinyin;
    }
}
