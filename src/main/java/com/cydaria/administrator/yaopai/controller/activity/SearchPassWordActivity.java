/*
 * Resets a password by phone in three steps: it requests a code, checks the code, and then sets
 * the new password. Each step posts a form to the same endpoint with a different "api" value.
 * Clicking the get-code text checks the account and new password formats and then asks for a code.
 * Clicking confirm sends the typed code for checking, and only a passing check starts the reset,
 * which on success closes this screen and opens the login screen. Each response body is read on
 * OkHttp's callback thread, handed to the main-thread handler, parsed with Gson into AdBean, and
 * shown as a toast.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.TimerCount;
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

//重置密码 页面  的主活动页面
@ContentView(R.layout.activity_search_password)
public class SearchPassWordActivity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;//返回
    @ViewInject(R.id.et_username)
    EditText et_username;//输入账号
    /**
     * Set by the get-code click and reread in RequestVerifyTelResetPassWord; RequestReset sends
     * this field without reading the input again, so it carries the account that passed
     * verification.
     */
    private String username;
    @ViewInject(R.id.et_password)
    EditText et_password;//密码
    /**
     * Read in the get-code click for the format check and reread from the input in RequestReset,
     * so the value sent is whatever the field holds at reset time.
     */
    private String password;
    @ViewInject(R.id.et_num)
    EditText et_num;//验证码
    @ViewInject(R.id.iv_login)
    ImageView iv_login;//确定
    //获取验证码
    @ViewInject(R.id.tv_getnum)
    TextView tv_getnum;
    /**
     * Read in the confirm click and again in RequestVerifyTelResetPassWord; RequestReset reuses it
     * unchanged as its "code" parameter.
     */
    private String num;
    private OkHttpClient okHttpClient;
    /**
     * Network callbacks post through this handler so that toasts and activity changes run on the
     * thread that created it in initView.
     */
    private Handler handler;
    /**
     * Overwritten by each parse method; only its Success flag is read here.
     */
    private AdBean adBean;

    @Override
    protected void initView() {
        super.initView();
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //相互引用找id
        ViewUtils.inject(this);
        //模拟客户端
        okHttpClient = new OkHttpClient();
        //handler需要在主线程刷新页面
        handler = new Handler();
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initListener() {
        super.initListener();
        //退出
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchPassWordActivity.this.finish();
            }
        });
        //获取验证码点击监听
        tv_getnum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取用户名
                username = et_username.getText().toString().trim();
                password = et_password.getText().toString().trim();

                // Both formats are checked before anything is sent: a bad account shows the
                // phone/email message, a good account with a bad password shows the password
                // message, and only when both pass does the request go out.
                boolean judgeUser = UiUtils.isMobile(username);
                boolean judgePwd = UiUtils.isPWD(password);

                if (judgeUser) {

                    if (judgePwd) {//判断用户名和密码格式
                        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                            Toast.makeText(SearchPassWordActivity.this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            // RequestNum only queues the call and returns at once, so the timer
                            // below starts whether or not the request later succeeds.
                            RequestNum();
                            // The timer is given tv_getnum along with 60000 and 1000, and is
                            // started right after the request is queued.
                            TimerCount timer = new TimerCount(60000, 1000, tv_getnum);

                            timer.start();
                        }
                    } else {
                        Toast.makeText(SearchPassWordActivity.this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SearchPassWordActivity.this, "请输入正确的手机号或邮箱", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //确定
        iv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num = et_num.getText().toString().trim();//验证码
                // Only emptiness is checked here; whether the code is right is decided by the
                // server reply in parseVerifyTelResetPassWordJson.
                if (!TextUtils.isEmpty(num)) {
                    RequestVerifyTelResetPassWord();
                } else {
                    Toast.makeText(SearchPassWordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Posts api=User.SendTelResetPassWord with the typed account as tel; the reply is parsed by
     * parseNumJson on the main thread.
     */
    private void RequestNum() {
        //创建Body请求体--键值对
        RequestBody body = new FormBody.Builder()
                .add("api", "User.SendTelResetPassWord")
                .add("tel", username)
                .build();
        //创建请求对象
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.photo-service.example/")//接口地址
                .build();
        //创建请求任务
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {//请求成功时响应的方法
                final String json = response.body().string();//json是网络服务器返回的数据
                // The body is read before the status check; on a non-2xx status nothing is posted,
                // so the user sees no message.
                if (!response.isSuccessful()) return;//服务器出错时返回的不是结果，不解析
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseNumJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {//请求失败
            }
        });
    }

    private void parseNumJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        // Only the Success flag picks the branch, and the two branches cover both values, so one
        // toast always shows.
        if (!adBean.Success) {
            Toast.makeText(SearchPassWordActivity.this, "该账户已存在", Toast.LENGTH_SHORT).show();
        } else if (adBean.Success) {
            Toast.makeText(SearchPassWordActivity.this, "已发送验证码", Toast.LENGTH_SHORT).show();
        }
    }

    private void RequestVerifyTelResetPassWord() {
        // Rereads the code and account at send time, so edits made after the get-code click are
        // what get verified.
        num = et_num.getText().toString().trim();//验证码
        username = et_username.getText().toString().trim();
        //创建Body请求体--键值对
        RequestBody body = new FormBody.Builder()
                .add("api", "User.VerifyTelResetPassWord")
                .add("tel", username)
                .add("code", num)
                .build();
        //创建请求对象
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.photo-service.example/")//接口地址
                .build();
        //创建请求任务
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {//请求成功时响应的方法
                final String json = response.body().string();//json是网络服务器返回的数据
                // As in RequestNum, a non-2xx reply is dropped silently and the reset step is
                // never reached.
                if (!response.isSuccessful()) return;//服务器出错时返回的不是结果，不解析
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseVerifyTelResetPassWordJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {//请求失败
            }
        });
    }

    private void parseVerifyTelResetPassWordJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        // A failed check stops the chain; only Success true calls RequestReset, so the reset
        // request goes out only after the server has accepted this code.
        if (!adBean.Success) {
            Toast.makeText(SearchPassWordActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
        } else if (adBean.Success) {
            RequestReset();
        }
    }

    private void RequestReset() {
        // The new password is taken from the input now rather than from the earlier format check,
        // and it is sent with the username and num fields kept from verification.
        password = et_password.getText().toString().trim();
        //创建Body请求体--键值对
        RequestBody body = new FormBody.Builder()
                .add("api", "User.ReceiveTelResetPassWord")
                .add("tel", username)
                .add("password", password)
                .add("code", num)
                .build();
        Log.d("username", "**" + username);
        //创建请求对象
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.photo-service.example/")//接口地址
                .build();
        //创建请求任务
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {//请求成功时响应的方法
                final String json = response.body().string();//json是网络服务器返回的数据
                // A non-2xx reply leaves the screen open with no message, the same as a transport
                // failure below.
                if (!response.isSuccessful()) return;//服务器出错时返回的不是结果，不解析
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseResetJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {//请求失败
            }
        });
    }

    private void parseResetJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        if (!adBean.Success) {
            Toast.makeText(SearchPassWordActivity.this, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
        } else if (adBean.Success) {
            Toast.makeText(SearchPassWordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
            // The activity is marked finishing before the login screen starts, so pressing back
            // from login does not return to this form.
            finish();
            Intent intent = new Intent(SearchPassWordActivity.this, Login_Activity.class);
            startActivity(intent);
        }

    }

}
