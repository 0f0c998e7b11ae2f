package com.cydaria.administrator.yaopai.controller.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AccountBean;
import com.cydaria.administrator.yaopai.Model.bean.AdAlbumsBean;
import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.TimerCount;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_bind_registered)
public class Bind_Registered_Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.et_username)
    EditText et_username;
    @ViewInject(R.id.btn_bind)
    Button btn_bind;
    @ViewInject(R.id.et_password)
    EditText et_password;
    @ViewInject(R.id.et_num)
    EditText et_num;
    @ViewInject(R.id.tv_getnum)
    TextView tv_getnum;
    @ViewInject(R.id.ll_num)
    LinearLayout ll_num;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.rl_loading)
    RelativeLayout rl_loading;

    private OkHttpClient okHttpClient;
    private Handler handler;
    private String username;
    private String password;
    private AccountBean accountBean;

    private String yanzheng_num;
    private AdBean adBean;

    private boolean registered;
    private String sessionToken;
    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        okHttpClient = new OkHttpClient();
        // Created in initView on the UI thread, so every Runnable posted from the network
        // callbacks runs on the main looper and may touch views.
        handler = new Handler();

        // The token saved by an earlier session, or an empty string if none was saved. It is sent
        // as tokenId by both login and register, and replaced after a successful login.
        sessionToken = ((String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", ""));
    }

    @Override
    protected void initData() {
        super.initData();
        //接收从已经注册界面传递过来的数据，为了做逻辑上的区分。
        registered = getIntent().getBooleanExtra("registered", false);
        //判断如果是已经注册过的则隐藏精致验证码这一个线性布局
        if (registered) {
            ll_num.setVisibility(View.GONE);
            btn_bind.setText("绑定");

        } else {
            ll_num.setVisibility(View.VISIBLE);
            btn_bind.setText("注册并绑定");

        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        btn_bind.setOnClickListener(this);
        tv_getnum.setOnClickListener(this);
        ll_num.setOnClickListener(this);
        // The overlay gets a listener with no case in onClick, which makes it clickable, so taps
        // on it are consumed instead of reaching the form underneath while a request runs.
        rl_loading.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_getnum:
                // Shares the username field with the bind flow, so asking for a code also replaces
                // the number the next bind will use.
                username = et_username.getText().toString().trim();
                boolean judgeUser = UiUtils.isMobile(username);
                if (TextUtils.isEmpty(username)) {
                    MyToast.showText("请输入手机号");
                    return;
                } else if (!judgeUser) {
                    MyToast.showText("请输入正确的手机号");
                    return;
                }
                getnum();
                break;
            case R.id.btn_bind:
                userRegistered();
                break;

        }

    }

    /**
     * 直接绑定或注册绑定
     */
    private void userRegistered() {
        // Re-reads all three fields on every tap. The later chained requests use these stored
        // copies, not the current text of the inputs.
        username = et_username.getText().toString().trim();
        password = et_password.getText().toString().trim();
        yanzheng_num = et_num.getText().toString().trim();

        boolean judgeUser = UiUtils.isMobile(username);
        boolean judgePwd = UiUtils.isPWD(password);
        if (TextUtils.isEmpty(username)) {
            MyToast.showText("请输入手机号");
            return;
        } else if (!judgeUser) {
            MyToast.showText("请输入正确的手机号");
            return;
        } else if (!judgePwd) {
            MyToast.showText("请输入正确的密码");
            return;
        } else if (TextUtils.isEmpty(password)) {
            MyToast.showText("请输入密码");
            return;
        } else if (!registered && TextUtils.isEmpty(yanzheng_num)) {
            MyToast.showText("请输入验证码");
            return;
        }
        // Shown before the first request. Each failure branch of the chain hides it again; on full
        // success the activity finishes instead.
        rl_loading.setVisibility(View.VISIBLE);
        if (registered) {
            //直接绑定
            RequestLogin();
        } else {
            //先验证再注册并绑定
            RequestVerifyTelRegister();//先验证
        }

    }

    /**
     * 判断用户是否存在
     */
    @SuppressWarnings("unused")
    private void RequestUserIsExist() {
        RequestBody body = new FormBody.Builder()
                .add("api", "User.IsExist")//用户是否存在
                .add("loginname", username)//登录账号
                .build();


        final Request request = new Request.Builder()
                .post(body)
                .url("http://api.photo-service.example/")
                .build();


        final okhttp3.Callback respCallback = new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {


                    @Override
                    public void run() {
                        parseUserIsExist(json);
                    }
                });


            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        };

        okhttp3.Call call = okHttpClient.newCall(request);
        call.enqueue(respCallback);

    }

    private void parseUserIsExist(String json) {

        Gson gson = new Gson();
        accountBean = gson.fromJson(json, AccountBean.class);


    }

    /**
     * 直接绑定
     */
    private void RequestLogin() {
        RequestBody body = new FormBody.Builder()
                .add("api", "User.Login")//登录
                .add("loginname", username)//登录账号
                .add("password", password)//登录密码
                .add("tokenId", sessionToken)//会话token
                .add("autologin", "true")
                .add("openUserBind", "true")
                .add("autoexpires", "1440000")
                .build();

        //把账号保存在偏好设置中
        SPUtils.setParam(UiUtils.getContext(), "loginname", username);

        final Request request = new Request.Builder()
                .post(body)
                .url("https://api.photo-service.example/")
                .build();


        final okhttp3.Callback respCallback = new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and consumes the whole body, so it runs here on the OkHttp
                // thread; only the finished string is handed to the UI thread.
                final String json = response.body().string();
                // OkHttp calls back on a background thread, so view work and parsing are posted
                // through the main-thread handler.
                handler.post(new Runnable() {


                    @Override
                    public void run() {
                        parseLoginJson(json);


                    }
                });


            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rl_loading.setVisibility(View.GONE);
                        MyToast.showText("网络连接失败");
                    }
                });
            }
        };

        okhttp3.Call call = okHttpClient.newCall(request);
        call.enqueue(respCallback);
    }

    private void parseLoginJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        // Gson leaves a missing boolean as false, so a reply without Success is handled as a
        // failed login.
        if (!adBean.Success) {
            rl_loading.setVisibility(View.GONE);
            MyToast.showText("请输入正确的账号和密码");
        } else if (adBean.Success) {
            MyToast.showText("绑定成功");
            rl_loading.setVisibility(View.GONE);
            // All of the session fields come from this reply and overwrite any earlier values,
            // including the token read in initView.
            SPUtils.setParam(UiUtils.getContext(), "sessionToken", adBean.SessionToken);
            SPUtils.setParam(UiUtils.getContext(), "LoginToken", adBean.LoginToken);
            SPUtils.setParam(UiUtils.getContext(), "islogin", true);
            SPUtils.setParam(UiUtils.getContext(), "Id", adBean.Id);
            SPUtils.setParam(UiUtils.getContext(), "Name", adBean.Name);
            SPUtils.setParam(UiUtils.getContext(), "Sex", adBean.Sex);
            // Reads adBean.SessionToken while building its request, so it must run after adBean
            // holds this login reply. The IM call finishes on its own after the activity has
            // closed.
            RequestIM();

            //发送广播登录成功
            UiUtils.sendLoginBroadcast();
            UiUtils.sendUpdateBroadcast();

            // The broadcasts go out before this screen finishes, so listeners see the new login
            // state first.
            UiUtils.sendFinishActivity();
            finish();
        }

    }

    /**
     * 融云IM
     */
    private void RequestIM() {
        RequestBody body = new FormBody.Builder()
                .add("api", "IM.Token")
                .add("tokenId", adBean.SessionToken)//会话token
                .build();

        final Request request = new Request.Builder()
                .post(body)
                .url("https://api.photo-service.example/")
                .build();

        final okhttp3.Callback respCallback = new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        // The IM token is the Result field of the reply. It is saved before
                        // connecting, and the connect callbacks take no action.
                        String imToken = gson.fromJson(json, AdAlbumsBean.class).Result;
                        SPUtils.setParam(UiUtils.getContext(), "imToken", imToken);
                        RongIM.connect(imToken, new RongIMClient.ConnectCallback() {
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
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        };

        okhttp3.Call call = okHttpClient.newCall(request);
        call.enqueue(respCallback);
    }

    /**
     * 注册之前先校验验证码
     */
    private void RequestVerifyTelRegister() {
        RequestBody body = new FormBody.Builder()
                .add("api", "User.VerifyTelRegister")//校验注册验证码
                .add("tel", username)//手机号
                .add("code", yanzheng_num)//验证码
                .build();


        final Request request = new Request.Builder()
                .post(body)
                .url("http://api.photo-service.example/")
                .build();


        final okhttp3.Callback respCallback = new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {


                    @Override
                    public void run() {
                        parseVerifyTelRegisterJson(json);
                    }
                });


            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rl_loading.setVisibility(View.GONE);
                        MyToast.showText("网络连接失败");
                    }
                });
            }
        };

        okhttp3.Call call = okHttpClient.newCall(request);
        call.enqueue(respCallback);
    }

    private void parseVerifyTelRegisterJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        if (!adBean.Success) {
            //校验失败，提示用户输入正确的验证码
            MyToast.showText("请输入正确的验证码");
            rl_loading.setVisibility(View.GONE);
        } else if (adBean.Success) {

            // The second step of the new-user flow. Registration only starts once the server has
            // accepted the code, and it reuses the same tel and code.
            RequestTelRegister();
        }
    }

    /**
     * 以前账号未存在，直接注册，后再绑定
     */
    private void RequestTelRegister() {
        RequestBody body = new FormBody.Builder()
                .add("api", "User.ReceiveTelRegister")//手机号注册
                .add("tel", username)//登录账号
                .add("password", password)//登录密码
                .add("code", yanzheng_num)//验证码
                .add("tokenId", sessionToken)//会话token
                .add("openUserBind", "true")//该登录账号直接去绑定
                .build();


        final Request request = new Request.Builder()
                .post(body)
                .url("https://api.photo-service.example/")
                .build();


        final okhttp3.Callback respCallback = new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {


                    @Override
                    public void run() {
                        parseRegisterJson(json);
                    }
                });


            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        rl_loading.setVisibility(View.GONE);
                        MyToast.showText("网络连接失败");
                    }
                });
            }
        };

        okhttp3.Call call = okHttpClient.newCall(request);
        call.enqueue(respCallback);

    }

    private void parseRegisterJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        if (!adBean.Success) {
            MyToast.showText("注册失败");
            rl_loading.setVisibility(View.GONE);
        } else if (adBean.Success) {

            MyToast.showText("注册成功");
            // The third step. After registering, the normal login runs with the same username and
            // password, which performs the bind and the session storage.
            RequestLogin();

        }
    }

    /**
     * 获取验证码
     */
    private void getnum() {
        RequestNum();//获取验证码
    }

    private void RequestNum() {

        RequestBody body = new FormBody.Builder()
                .add("api", "User.SendTelRegister")//获取验证码
                .add("tel", username)//手机号
                .build();


        final Request request = new Request.Builder()
                .post(body)
                .url("http://api.photo-service.example/")
                .build();


        final okhttp3.Callback respCallback = new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {


                    @Override
                    public void run() {

                        parseNumJson(json);
                    }
                });


            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        };

        okhttp3.Call call = okHttpClient.newCall(request);
        call.enqueue(respCallback);
    }

    private void parseNumJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        if (!adBean.Success) {
            // Every unsuccessful reply shows this message; the server's reason is not read.
            MyToast.showText("该账户已存在");
        } else {
            // The countdown runs 60000 ms in 1000 ms steps, 60 ticks, on the get-code text. It
            // starts only after the server accepts the send.
            TimerCount timer = new TimerCount(60000, 1000, tv_getnum);
            timer.start();
        }
    }
}
