/*
 * A search screen with a keyword box and two toggles that choose between photographer search and
 * album search. The chosen mode is kept in api. Tapping the search icon acts on the trimmed
 * keyword. In photographer mode, OkHttp posts a form asynchronously, and the JSON reply is handed
 * through the Handler to parsePhotographerSearchJson, which opens the result list screen with the
 * parsed AdBean. In album mode, no request is sent here; YaopaiActivity is opened with the keyword
 * instead. The views, client and Handler are all created in initView, and the listeners and
 * request code depend on them.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_search)
public class SheYingShi_SearchActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.ll_search)
    LinearLayout ll_search;

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.et_search)
    EditText et_search;
    @ViewInject(R.id.iv_search)
    ImageView iv_search;

    @ViewInject(R.id.iv_search_sys)
    ImageView iv_search_sys;
    @ViewInject(R.id.iv_search_albums)
    ImageView iv_search_albums;

    private OkHttpClient okHttpClient;
    private Handler handler;
    private AdBean PhotographerSearchBean;
    /**
     * Starts as photographer search, so that mode is active until the album toggle is tapped. The
     * same string is sent as the form's api value.
     */
    private String api="Photographer.Search";
    /**
     * Holds the last trimmed keyword. onClick sets it before the request body is built from it.
     */
    private String key;


    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        okHttpClient = new OkHttpClient();
        // This Handler binds to the looper of the thread running initView. onResponse posts
        // through it so that parsing and startActivity run there rather than on OkHttp's callback
        // thread.
        handler = new Handler();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initListener(){
        super.initListener();

        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_search_sys.setOnClickListener(this);
        iv_search_albums.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:

                // Trimming means whitespace-only input counts as empty and shows the toast instead
                // of searching.
                key = et_search.getText().toString().trim();
                if(!TextUtils.isEmpty(key)){
                    // Only the two strings set by the toggles lead anywhere; any other api value
                    // makes the tap do nothing.
                    if(api.equals("Photographer.Search")){
                        RequestPhotographerSearch();
                    }else if(api.equals("Albums.Search")){
                        Intent YaoPaiIntent = new Intent(UiUtils.getContext(), YaopaiActivity.class);
                        YaoPaiIntent.putExtra("CityId","");
                        YaoPaiIntent.putExtra("key",key);
                        startActivity(YaoPaiIntent);
                    }

                }else {
                    Toast.makeText(this,"请输入关键字",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_search_sys:
                // Each toggle sets the mode and swaps both backgrounds, so only the selected icon
                // shows its checked image.
                api = "Photographer.Search";
                iv_search_sys.setBackgroundResource(R.mipmap.search_sys_checked);
                iv_search_albums.setBackgroundResource(R.mipmap.search_albums);
                break;
            case R.id.iv_search_albums:
                api = "Albums.Search";
                iv_search_albums.setBackgroundResource(R.mipmap.search_albums_checked);
                iv_search_sys.setBackgroundResource(R.mipmap.search_sys);
                break;
        }
    }

    //  搜索摄影师接口
    private void RequestPhotographerSearch(){
        // The fields value limits the reply to the four properties the list screen reads:
        // nickname, avatar, city and Id.
        RequestBody requestBody = new FormBody.Builder()
                .add("api", api)
                .add("fields", "NickName,Avatar,CityName,Id")
                .add("key", key)
                .build();
        Request.Builder requestBuilder = new Request.Builder().post(requestBody).url("http://api.photo-booking.example/");
        // 创建一个Request
        final Request request = requestBuilder.build();
        // 发起请求
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback(){
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This reads the body on the callback thread, and string() consumes it. The status
                // code is not checked, so any body reaches the parser.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // UI线程做UI操作
                        parsePhotographerSearchJson(json);
                    }
                });
            }
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only printed; the user sees no message and stays on this
                // screen.
                System.out.println("post请求失败");
            }
        });
    }

    // 解析搜索摄影师的json信息
    public  void parsePhotographerSearchJson(String result){
        Gson gson = new Gson();
        // Gson maps the reply onto AdBean. The list screen reads the bean back with
        // getSerializableExtra under the "bean" key.
        PhotographerSearchBean=gson.fromJson(result, AdBean.class);

        Intent PhotographerSearchIntent = new Intent(this,SheYingShi_SearchList_Activity.class);
        PhotographerSearchIntent.putExtra("bean",PhotographerSearchBean);
        startActivity(PhotographerSearchIntent);

    }



}
