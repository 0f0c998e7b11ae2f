/*
 * Searches makeup artists by a typed keyword and lists the matches. Tapping the search icon trims
 * the EditText text and, if it is non-empty, posts a form request through OkHttp. The response
 * body is handed to the Handler, which parses it into an AdBean. The parsed list goes into
 * HZSList, and both the inner adapter and the row click listener read from that field. Tapping a
 * row opens HuaZhuangShi_ZhuYe_Activity with the artist's Id as the "hzsId" extra.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

@ContentView(R.layout.activity_huazhuangshi_search)
public class HuaZhuangShi_Search_Activity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_search)
    ImageView iv_search;
    @ViewInject(R.id.et_search)
    EditText et_search;
    @ViewInject(R.id.lv_mote)
    ListView lv_mote;
    private AdBean HZSSarchBean;
    /**
     * Replaced on every successful parse. The adapter and the row click listener both index into
     * this field, so they always reflect the latest search.
     */
    private ArrayList<AdBean.ADresultBean> HZSList;
    private OkHttpClient okHttpClient;
    private String key;
    private Handler handler;
    private String hzsId;

    @Override
    protected void initView() {
        super.initView();
        // The client and Handler must exist before any search tap, because RequestHZSSearch uses
        // both. The Handler is bound to the thread that ran initView.
        okHttpClient = new OkHttpClient();
        handler = new Handler();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                // Trimming makes whitespace-only input count as empty. For example, "   " becomes
                // "", which shows a toast instead of sending a request.
                key = et_search.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    RequestHZSSearch();
                } else {
                    Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * 网络请求化妆师列表的搜索
     * */
    private void RequestHZSSearch() {
        // Sends the API name, the comma-separated list of fields to return and the trimmed keyword
        // as form fields.
        RequestBody formbody = new FormBody.Builder()
                .add("api", "MakeupArtist.Search")
                .add("fields", "Id,NickName,Avatar,CityName,Tags.Name")
                .add("key", key)
                .build();
        Request.Builder request1 = new Request.Builder()
                .post(formbody)
                .url("http://api.photoapp.example/");
        Request request = request1.build();
        Call call = okHttpClient.newCall(request);
        call .enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call is only printed, so the list and the background view keep their
                // previous state.
                System.out.println("post请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread. Parsing is then posted to the
                // Handler, so view updates run on the Handler's thread rather than the network
                // thread.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseHZSSearchJson(json);
                    }
                });
            }
        });
    }
    /**
     * 解析网络请求化妆师列表的回调数据
     * */
    public void parseHZSSearchJson(String result) {
        Gson gson = new Gson();
        try {
            HZSSarchBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            // Malformed JSON returns early and leaves the current list and adapter untouched.
            return;
        }
        // A missing body object or a missing Result also keeps the previous results on screen.
        if (HZSSarchBean == null || HZSSarchBean.Result == null) {
            return;
        }
        HZSList = HZSSarchBean.Result;
        // rl_bg is shown only for an empty result. For example, 0 items makes it VISIBLE, and 3
        // items makes it GONE.
        if (HZSList.size() != 0) {
            rl_bg.setVisibility(View.GONE);
        } else {
            rl_bg.setVisibility(View.VISIBLE);
        }
        // Each search installs a fresh adapter over the new HZSList instead of notifying the old
        // one.
        lv_mote.setAdapter(new HZSSearchAdapter());
        lv_mote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UiUtils.getContext(),HuaZhuangShi_ZhuYe_Activity.class);
                // The Id is looked up by position in HZSList at click time, so it matches the list
                // the adapter is currently showing.
                hzsId = HZSList.get(position).Id;
                intent.putExtra("hzsId",hzsId);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads rows straight from HZSList by position. getItem and getItemId are not used by the
     * click listener, which indexes the list itself.
     */
    private class HZSSearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return HZSList.size();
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
            ViewHolder viewHolder = null;
            // Inflates the row and caches its child views only when no recycled view is supplied.
            // Otherwise it reuses the holder stored in the view's tag.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(UiUtils.getContext(),R.layout.lv_item_motesearch,null);
                viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_local = (TextView) convertView.findViewById(R.id.tv_local);
                viewHolder.tv_tag1 = (TextView) convertView.findViewById(R.id.tv_tag1);
                viewHolder.tv_tag2 = (TextView) convertView.findViewById(R.id.tv_tag2);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            GlideUtils.setCircleImg(HZSList.get(position).Avatar,viewHolder.iv_image);
            viewHolder.tv_name.setText(HZSList.get(position).NickName);
            viewHolder.tv_local.setText(HZSList.get(position).CityName);
            // Shows the Id with a "NO." prefix, so Id "15" is displayed as "NO.15".
            viewHolder.tv_tag1.setText("NO."+HZSList.get(position).Id);
            // Only the first tag is shown. The view is hidden explicitly when there are no tags,
            // so a recycled row does not keep the previous artist's tag.
            if (HZSList.get(position).Tags.size() != 0) {
                viewHolder.tv_tag2.setVisibility(View.VISIBLE);
                viewHolder.tv_tag2.setText(HZSList.get(position).Tags.get(0).Name);
            } else {
                viewHolder.tv_tag2.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    class ViewHolder{
        ImageView iv_image;
        TextView tv_local;
        TextView tv_name;
        TextView tv_tag1;
        TextView tv_tag2;
    }
}
