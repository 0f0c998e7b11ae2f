/*
 * Lists photographers from the Photographer.Search API and opens a photographer's detail page when
 * a row is tapped. initView creates the OkHttp client and a Handler, initData starts the request,
 * and the response string is handed through the Handler so that parsing and adapter setup run on
 * the Handler's thread. resultList is the one data source for both the adapter and the click
 * listener, and it stays empty until a response is parsed.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.google.gson.Gson;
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

//精选--摄影打卡
@ContentView(R.layout.activity_jingxuan_daka)
public class JingXuan_Daka_Activity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.lv_daka)
    ListView lv_daka;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private ArrayList<AdBean.ADresultBean> resultList = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        okHttpClient = new OkHttpClient();
        // The Handler binds to the looper of the thread running initView; posts from the network
        // callback are carried out there.
        handler = new Handler();
    }

    @Override
    protected void initData() {
        super.initData();
        RequestPhotographerSearch();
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
        lv_daka.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JingXuan_Daka_Activity.this, SheYingShi_Detail_Activity.class);
                // The row position indexes resultList directly, so the rows shown must come from
                // that same list; the photographer's Id goes out under the extra "UserId".
                intent.putExtra("UserId", resultList.get(position).Id);
                startActivity(intent);
            }
        });
    }

    //获取摄影师列表
    private void RequestPhotographerSearch() {
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Photographer.Search")
                .add("fields", "NickName,Avatar,CityName,Id")
                .build();
        Request request = new Request.Builder().post(formBody).url("http://api.photoapp.example/").build();
        // enqueue runs the call on OkHttp's own threads, so neither callback runs on the thread
        // that owns the Handler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
                MyToast.showText("网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the network thread, and only the finished string
                // crosses to the Handler.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parsePhotographerSearchJson(json);
                    }
                });
            }
        });
    }

    private void parsePhotographerSearchJson(String json) {
        // Gson maps the JSON onto AdBean, and its Result list replaces the empty initial
        // resultList.
        AdBean bean = new Gson().fromJson(json, AdBean.class);
        resultList = bean.Result;
        // A new adapter is set after each parse, and it reads resultList each time it builds a
        // row.
        lv_daka.setAdapter(new MyDakaAdapter());
    }

    private class MyDakaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // resultList.size() sets the row count; the click listener reads resultList by
            // position instead of using getItem or getItemId.
            return resultList.size();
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
            // Rows are recycled: a new row inflates the layout and keeps its three views in a
            // ViewHolder stored as the tag, and a reused row takes the holder back from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_sheyingshi_guanzhulist, null);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.cityname = (TextView) convertView.findViewById(R.id.tv_local);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The avatar URL gets the resize parameters w/200/h/200/q/75/format/jpg appended, and
            // GlideCircleTransform crops the result to a circle.
            Glide.with(UiUtils.getContext()).load(resultList.get(position).Avatar + "?imageView2/1/w/200/h/200/q/75/format/jpg").transform(new GlideCircleTransform(UiUtils.getContext())).into(holder.avatar);
            holder.name.setText(resultList.get(position).NickName);
            holder.cityname.setText(resultList.get(position).CityName);
            return convertView;
        }
    }

    /**
     * Holds the three views of one row so that a reused row does not look them up again.
     */
    class ViewHolder {
        ImageView avatar;
        TextView name, cityname;
    }
}
