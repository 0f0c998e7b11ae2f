/*
 * Shows a list of activities fetched from a remote API, keeping only those whose end date has not
 * passed. initView creates the HTTP client and a Handler, and both must exist before initData
 * sends the request. OkHttp delivers the response on a worker thread, and the Handler moves
 * parsing onto the thread that created it. parseHuoDongJson rebuilds the filtered list and
 * installs a new adapter. Tapping a row opens ActivityDetailActivity for that entry.
 */
package com.cydaria.administrator.yaopai.controller.activity;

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

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.google.gson.Gson;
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

@ContentView(R.layout.activity_jingxuan_huodongdating)
public class JingXuan_HuoDongDaTing_Activity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.lv_huodong)
    ListView lv_huodong;

    private OkHttpClient okHttpClient;
    private Handler handler;
    private AdBean adBean;
    /**
     * Holds the filtered activities in display order; the adapter and the click listener both
     * index into it by row position.
     */
    private List<AdBean.ADresultBean> HuoDongShiresultBeanList=new ArrayList<>();

    /**
     * Scratch values rewritten on each loop pass in selectActivities; after the loop only the last
     * entry's values remain.
     */
    private long currentTime;
    private long deadTime;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        okHttpClient = new OkHttpClient();
        handler = new Handler();
    }

    @Override
    protected void initData() {
        super.initData();
        //请求活动数据
        RequestHuoDong();
    }
    @Override
    protected void initListener() {
        super.initListener();
        lv_huodong.setOnItemClickListener(new MyonItemClickListener());
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //请求活动大厅接口
    private void RequestHuoDong() {
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Activity.Search")
                .add("fields", "Cover,Title,SubTitle,Id,Content,Deadline,StartDate,CityName,EndDate")
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://api.photo-app.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                System.out.println("post请求失败");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read on OkHttp's worker thread, while parsing and setting the
                // adapter run inside handler.post. On failure only a message is printed and the
                // list stays as it was.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseHuoDongJson(json);

                    }
                });
            }
        });
    }

    private void parseHuoDongJson(String json) {
        Gson gson = new Gson();
        // Each response replaces the previous bean.
        adBean = gson.fromJson(json, AdBean.class);
        // Cleared before refilling so that a repeated response does not duplicate rows.
        HuoDongShiresultBeanList.clear();
        selectActivities();
        // A fresh adapter is set rather than notifying the old one; it reads the list that was
        // just rebuilt.
        lv_huodong.setAdapter(new MyHuoDongAdapter());
    }

    //筛选活动
    private void selectActivities() {
        for (int i = 0; i < adBean.Result.size(); i++) {
            // Strips separators from the ISO-style EndDate, so a value shaped yyyy-MM-ddTHH:mm:ss
            // becomes the digits yyyyMMddHHmmss, which UiUtils.dateTimeMs then converts.
            String HuodongDeadTime = adBean.Result.get(i).EndDate.replace("-", "").replace("T", "").replace(":", "");
            // The String result is parsed as a long; a non-numeric result would throw
            // NumberFormatException here.
            deadTime = Long.parseLong(UiUtils.dateTimeMs(HuodongDeadTime));
            currentTime = System.currentTimeMillis();
            // Keeps entries ending now or later; a difference of exactly zero still counts as
            // open.
            if ( (deadTime - currentTime) >= 0) {
                HuoDongShiresultBeanList.add(adBean.Result.get(i));
            }
        }
    }

    class ViewHolder {
        TextView tv_title;
        RelativeLayout rl_lable;
        ImageView iv_image;
    }

    private class MyHuoDongAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return HuoDongShiresultBeanList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when no recycled view is offered, and its holder is
            // stored in the tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_activitylist, null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.rl_lable = (RelativeLayout) convertView.findViewById(R.id.rl_lable);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row shows the label, so recycled views always have it visible.
            holder.rl_lable.setVisibility(View.VISIBLE);
            holder.tv_title.setText(HuoDongShiresultBeanList.get(position).Title);
            // A fixed image-processing query is appended to the Cover URL before GlideUtils loads
            // it into the row.
            GlideUtils.setImageImg(HuoDongShiresultBeanList.get(position).Cover+ "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", holder.iv_image);
            return convertView;
        }
    }

    private class MyonItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(UiUtils.getContext(), ActivityDetailActivity.class);
            // The position refers to the filtered list, not to adBean.Result, so the Id comes from
            // the same list the adapter shows.
            intent.putExtra("Id", HuoDongShiresultBeanList.get(position).Id);
            intent.putExtra("position",position);
            startActivity(intent);
        }
    }
}
