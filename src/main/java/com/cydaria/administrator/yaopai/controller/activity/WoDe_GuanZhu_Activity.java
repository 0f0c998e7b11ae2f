/*
 * Shows the list of photographers the signed-in user follows, fetched from the server and rendered
 * in a ListView. initView reads the saved session token and registers a login receiver on the
 * application context, and initData sends the first request. The receiver repeats that request
 * with a fresh token whenever a login broadcast arrives. Each reply is read on the OkHttp thread,
 * handed to the Handler, parsed, and stored in resultList, which the adapter and the item click
 * listener both index by position. Tapping a row opens the photographer detail screen with that
 * entry's Id.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
import okhttp3.Response;

@ContentView(R.layout.activity_guanzhu)
public class WoDe_GuanZhu_Activity extends BaseActivity{


    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.lv_guanzhu)
    ListView lv_guanzhu;
    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private String sessiontoken;
    /**
     * Last parsed server reply; its Result list becomes resultList.
     */
    private AdBean PhotographerSearchBean;
    /**
     * Backing list for the adapter and the click listener; it stays null until the first reply
     * with a Result is parsed, and each later reply replaces it wholesale.
     */
    private ArrayList<AdBean.ADresultBean> resultList;
    private MyGuanZhuAdapter adapter;
    private AdBean adBean;
    private LoginReceiver LoginReceiver;
    private ArrayList<AdBean.ADresultBean> albumsBeanList;


    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        okHttpClient=new OkHttpClient();
        handler=new Handler();
        // Falls back to an empty token when none has been saved, and the request is still sent
        // with it.
        sessiontoken= (String) SPUtils.getParam(UiUtils.getContext(),"sessionToken","");
        //注册广播，接收登陆状态
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cydaria.login");
        LoginReceiver =  new LoginReceiver();
        // Registered on the application context rather than the activity, so onDestroy must
        // unregister through that same context.
        UiUtils.getContext().registerReceiver(LoginReceiver,intentFilter);
    }

    @Override
    protected void initData() {
        super.initData();
        //获取关注的摄影师列表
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
        lv_guanzhu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(WoDe_GuanZhu_Activity.this, SheYingShi_Detail_Activity.class);
                // The ListView position maps straight onto resultList because getCount returns its
                // size; the entry's Id travels as the "UserId" extra.
                intent.putExtra("UserId",resultList.get(position).Id);
                startActivity(intent);
            }
        });
    }


    //判断是否登陆的广播接收者
    public class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast with isLogin true triggers a reload; a missing extra counts as
            // false.
            boolean Login = intent.getBooleanExtra("isLogin",false);
            if (Login){
                // The token is re-read because logging in stores a new one under sessionToken, and
                // the reload must send that one.
                sessiontoken= (String) SPUtils.getParam(UiUtils.getContext(),"sessionToken","");
                RequestPhotographerSearch();
            }
        }
    }

    //获取关注的摄影师列表
    private void RequestPhotographerSearch() {
        // fields names the values the reply should carry; the rows use NickName, Avatar and
        // CityName, and the click handler uses Id.
        FormBody formBody=new FormBody.Builder()
                .add("api","Photographer.Search")
                .add("tokenId",sessiontoken)
                .add("fields","MarkExist,NickName,Avatar,Id,CityName")
                .add("mark","true")
                .build();
        Request request=new Request.Builder()
                .post(formBody)
                .url("https://api.photoapp.example/")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call only logs, so the list keeps whatever it showed before.
                System.out.println("post请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp worker thread, and parsing is posted to the
                // Handler built in initView so the views are touched on that Handler's thread.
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

    public void parsePhotographerSearchJson(String result) {
        Gson gson=new Gson();
        try {
            // Malformed JSON is swallowed and leaves the current list in place.
            PhotographerSearchBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        // A null parse result, which Gson gives for an empty body, or a reply without Result also
        // keeps the old list.
        if (PhotographerSearchBean == null || PhotographerSearchBean.Result == null) {
            return;
        }
        resultList = PhotographerSearchBean.Result;
        // A new adapter is set on every successful reply, so the list redraws from the new
        // resultList.
        adapter=new MyGuanZhuAdapter();
        lv_guanzhu.setAdapter(adapter);
        // rl_bg is hidden once a reply has at least one entry; nothing here makes it visible
        // again.
        if (resultList.size()!=0){
            rl_bg.setVisibility(View.GONE);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        UiUtils.getContext().unregisterReceiver(LoginReceiver);
    }
    //关注列表的adapter
    private class MyGuanZhuAdapter extends BaseAdapter{

        @Override
        public int getCount() {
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
            // Rows are recycled: a view is inflated and its child views looked up only when the
            // ListView has none to reuse, and later calls read the holder back from the view's
            // tag.
            ViewHolder holder=null;
            if (convertView==null){
                holder=new ViewHolder();
                convertView=View.inflate(UiUtils.getContext(), R.layout.lv_item_sheyingshi_guanzhulist,null);
                holder.name=(TextView)convertView.findViewById(R.id.tv_name);
                holder.avatar=(ImageView)convertView.findViewById(R.id.iv_image);
                holder.cityname=(TextView)convertView.findViewById(R.id.tv_local);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            // The same query suffix is appended to every avatar URL before Glide loads it, with
            // GlideCircleTransform applied, into the row's image view.
            Glide.with(UiUtils.getContext()).load(resultList.get(position).Avatar+"?imageView2/1/w/200/h/200/q/75/format/jpg").transform(new GlideCircleTransform(UiUtils.getContext())).into(holder.avatar);
            holder.name.setText(resultList.get(position).NickName);
            holder.cityname.setText(resultList.get(position).CityName);
            return convertView;
        }
    }

    /**
     * Caches a row's three child views so getView skips findViewById on recycled rows.
     */
    class ViewHolder{
        ImageView avatar;
        TextView name,cityname;
    }
}
