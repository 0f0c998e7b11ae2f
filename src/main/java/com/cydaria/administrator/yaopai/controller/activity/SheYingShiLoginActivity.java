package com.cydaria.administrator.yaopai.controller.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdAlbumsBean;
import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.controller.base.BaseApplication;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_sheyingshi_login)
public class SheYingShiLoginActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.et_login_username)
    EditText et_login_username;
    @ViewInject(R.id.et_login_password)
    EditText et_login_password;
    @ViewInject(R.id.iv_login)
    ImageView iv_login;
    private String login_username;
    private String login_password;
    private Handler handler;
    private OkHttpClient okHttpClient;
    private String md5Pwd;
    private AdBean adBean;
    private AdAlbumsBean IMBean;
    private String imToken;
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

    }



    @Override
    protected void initListener() {
        super.initListener();
        iv_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()){
          case R.id.iv_login:
              login_username = et_login_username.getText().toString().trim();
              login_password = et_login_password.getText().toString().trim();
              if (!TextUtils.isEmpty(login_username) && !TextUtils.isEmpty(login_password)) {
                RequestLogin();
              }else{
                  Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
              }
              break;
      }
    }
    /**
     * 访问接口登录
     */
    private void RequestLogin() {
        RequestBody formBody = new FormBody.Builder()
                .add("api", "User.Login")
                .add("loginname",login_username)
                .add("password", login_password).build();

        SPUtils.setParam(UiUtils.getContext(),"loginname",login_username);
        SPUtils.setParam(UiUtils.getContext(),"password",login_password);

        Request.Builder builder = new Request.Builder();
        Request request = builder.post(formBody).url("http://api.photoapp.example/").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
               final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseLoginJson(json);
                    }
                });
            }
        });
    }

    private void parseLoginJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        if (!adBean.Success){
            //密码不正确
            Toast.makeText(SheYingShiLoginActivity.this, "请输入正确的账号和密码", Toast.LENGTH_SHORT).show();
        }else if(adBean.Success){
            //登录成功

            Toast.makeText(SheYingShiLoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
            SPUtils.setParam(UiUtils.getContext(), "sessionToken", adBean.SessionToken);
            SPUtils.setParam(UiUtils.getContext(),"islogin",true);
            RequestIM();
            finish();
        }
            }
    /**
     * 融云IM
     */
    private void RequestIM() {
            RequestBody formBody = new FormBody.Builder()
                    .add("api", "IM.Token")
                    .add("tokenId",adBean.SessionToken).build();


            Request.Builder builder = new Request.Builder();
            Request request = builder.post(formBody).url("http://api.photoapp.example/").build();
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
                            parseIMJson(json);
                        }
                    });
                }
            });
            }

    public void parseIMJson(String result) {
        Gson gson = new Gson();
        IMBean = gson.fromJson(result, AdAlbumsBean.class);
        imToken = IMBean.Result;
        SPUtils.setParam(UiUtils.getContext(),"imToken","");
        connect(imToken);
    }

    public void connect(String token) {

        if (getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {

                }

                @Override
                public void onSuccess(String userId) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }



}
