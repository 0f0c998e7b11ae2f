/*
 * Shows the list of activities that have not ended yet, one cover image per row, and opens a
 * detail screen when a row is tapped. initView inflates the layout, injects the ListView and
 * creates the HTTP client and a Handler, so it has to run before initData, which sends the request
 * and sets the click listener. The response body is read on OkHttp's worker thread and then posted
 * through the Handler, where it is parsed with Gson, filtered by end date and bound to a new
 * adapter. The adapter and the click listener both index the same filtered list, so a tapped row's
 * position points to the same activity that row shows.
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

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.activity.ActivityDetailActivity;
import com.cydaria.administrator.yaopai.controller.base.BaseFragment;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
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

/**================================*
 * 描述："活动"
 *=================================*
 */


public class Faxian_HuoDong_Fragment extends BaseFragment {

    /**
     * Filled in by the xUtils injection in initView and null before it.
     */
    @ViewInject(R.id.lv_huodong)
    ListView lv_huodong;
    /**
     * Holds only the activities whose EndDate is now or later. It is cleared and refilled on every
     * parse.
     */
    private List<AdBean.ADresultBean> HuoDongShiresultBeanList = new ArrayList<>();
    private AdBean adBean;
    private Handler handler;
    private OkHttpClient okHttpClient;
    /**
     * deadTime and currentTime are scratch values that selectActivities overwrites for each item.
     */
    private long deadTime;
    private long currentTime;


    /**====================================
     * 功能：初始化View
     *====================================*/
    @Override
    public View initView() {
        //①加载布局并注入
        View view = UiUtils.inflate(R.layout.fragment_faxian_huodong);
        ViewUtils.inject(Faxian_HuoDong_Fragment.this, view);
        //②创建网络请求客户端
        okHttpClient = new OkHttpClient();
        // A Handler created with no arguments posts to the looper of the thread that created it.
        // parseHuoDongJson runs there, because it touches the ListView.
        handler = new Handler();
        return view;
    }

    //请求活动列表
    private void RequestHuoDong() {
        // Form POST where "api" names the remote method and "fields" lists the columns to return.
        // EndDate, Cover and Id are the ones read here.
        RequestBody requestBody = new FormBody.Builder()
                .add("api", "Activity.Search")
                .add("fields","Cover,Title,SubTitle,Id,Content,Deadline,StartDate,CityName,EndDate")
                .build();
        Request.Builder builder = new Request.Builder()
                .post(requestBody)
                .url("http://api.photoapp.example/");
        Request okRequest = builder.build();
        Call call = okHttpClient.newCall(okRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a String on the worker thread before posting,
                // because an OkHttp body can only be read once.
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

    /**================================*
     * 功能：json数据解析
     *=================================*/
    private void parseHuoDongJson(String json) {
        Gson gson = new Gson();
        // Replaces the previous result wholesale, so only the latest response matters.
        adBean = gson.fromJson(json, AdBean.class);
        // Clearing first keeps a repeated response from adding duplicate rows.
        HuoDongShiresultBeanList.clear();
        selectActivities();  //筛选出过期的活动，只显示没有截止的
        // A new adapter is set on each parse instead of notifying an existing one.
        lv_huodong.setAdapter(new MyHuoDongAdapter());
    }
    //筛选出过期的活动，只显示没有截止的
    private void selectActivities() {
        for (int i = 0; i < adBean.Result.size(); i++) {
            // Strips '-', 'T' and ':' so that an EndDate shaped like yyyy-MM-ddTHH:mm:ss becomes
            // the 14 digits yyyyMMddHHmmss before it is converted.
            String HuodongDeadTime = adBean.Result.get(i).EndDate.replace("-", "").replace("T", "").replace(":", "");
            // The String from dateTimeMs goes through Long.parseLong, which throws
            // NumberFormatException unless it is a plain integer.
            deadTime = Long.parseLong(UiUtils.dateTimeMs(HuodongDeadTime));
            currentTime = System.currentTimeMillis();
            // A difference of exactly zero still keeps the activity, so one ending at this very
            // millisecond is shown.
            if ((deadTime - currentTime) >= 0) {
                HuoDongShiresultBeanList.add(adBean.Result.get(i));
            }
        }
    }

    /**====================================
     * 功能：初始化数据
     *====================================*/
    @Override
    public void initData() {
        RequestHuoDong();
        lv_huodong.setOnItemClickListener(new MyonItemClickListener());
    }


    private class MyHuoDongAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The count comes from the filtered list, so expired activities never get a row.
            return HuoDongShiresultBeanList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates a row only when there is no recycled view to reuse; a recycled row gets its
            // holder back from the tag.
            if (view==null){
                viewHolder = new ViewHolder();
                view = View.inflate(UiUtils.getContext(), R.layout.lv_item_activitylist, null);
                viewHolder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
                view.setTag(viewHolder);
            }else {
                viewHolder= (ViewHolder) view.getTag();
            }
            // A fixed query suffix is appended to every cover URL before Glide loads it.
            GlideUtils.setImageImg(HuoDongShiresultBeanList.get(i).Cover+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1",viewHolder.iv_image);
            return view;
        }
    }
    class ViewHolder{
        ImageView iv_image;
    }

    private class MyonItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(UiUtils.getContext(), ActivityDetailActivity.class);
            // The position indexes the filtered list, the same one the adapter draws from, so the
            // Id matches the tapped row. The raw position is passed along too.
            intent.putExtra("Id",HuoDongShiresultBeanList.get(i).Id);
            intent.putExtra("position",i);
            startActivity(intent);
        }
    }
}
