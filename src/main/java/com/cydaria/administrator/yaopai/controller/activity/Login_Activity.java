/*
 * Logs the user in either with an account name and password or through WeChat authorization,
 * posting form requests to one API endpoint with a shared OkHttpClient. The password path is
 * onClick, then RequestLogin, then parseLoginJson. The WeChat path goes through umAuthListener and
 * RequestOpenLogin, and parseOpenLoginJson either hands the same JSON to parseLoginJson or sends
 * the user to BindUser_Activity. A successful login stores session fields in SPUtils and sends
 * broadcasts, then RequestIM fetches an IM token that parseIMJson passes to connect. Every network
 * response is parsed through the handler field. The adBean written by the parse methods is later
 * read by RequestIM.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdAlbumsBean;
import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.controller.base.BaseApplication;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_sheyingshi_login)
public class Login_Activity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.et_login_username)
    EditText et_login_username;
    @ViewInject(R.id.et_login_password)
    EditText et_login_password;
    @ViewInject(R.id.iv_login)
    ImageView iv_login;
    @ViewInject(R.id.tv_forget)
    TextView tv_forget;
    @ViewInject(R.id.tv_weixin)
    TextView tv_weixin;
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
        // Binds the @ViewInject fields, which stay null until this runs; initListener dereferences
        // iv_login, tv_forget and tv_weixin.
        ViewUtils.inject(this);
        // A single client is reused by all three requests in this activity.
        okHttpClient = new OkHttpClient();
        // OkHttp runs enqueue callbacks on a background thread, so each onResponse posts its
        // parsing through this Handler instead of touching views directly.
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
        tv_forget.setOnClickListener(this);
        tv_weixin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()){
          case R.id.iv_login:
              // Both values are trimmed, so input made only of spaces counts as empty: "   "
              // becomes "" and the empty-field toast is shown.
              login_username = et_login_username.getText().toString().trim();
              login_password = et_login_password.getText().toString().trim();
              if (!TextUtils.isEmpty(login_username) && !TextUtils.isEmpty(login_password)) {
                RequestLogin();
              }else{
                  Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
              }
              break;
          case R.id.tv_forget:
              startActivity(new Intent(this, SearchPassWordActivity.class));
              // Finishing here means Back from the recovery screen does not return to this login
              // screen.
              finish();
              break;
          case R.id.tv_weixin:
              // Starts WeChat authorization; every outcome arrives in umAuthListener.
              UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
              break;
      }
    }

    /**
     * One listener serves two phases: the authorization result, and then the profile result it
     * requests for itself.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
            if (action == 0) {//授权完成，再取微信用户信息
                // Passing this listener makes the profile result re-enter onComplete; any action
                // other than 0 falls through to the saving code below.
                UMShareAPI.get(Login_Activity.this).getPlatformInfo(Login_Activity.this, platform, this);
                return;
            }
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                // The map is copied into a HashMap so a Serializable map is written, whatever Map
                // type the SDK passed in.
                oos.writeObject(new HashMap<>(map));
                oos.close();
                // The serialized profile is stored as a Base64 string under "weixinInfo"; an
                // IOException is only logged, and login still continues.
                SPUtils.setParam(UiUtils.getContext(), "weixinInfo", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The openid from the profile map is the only value sent to the server.
            RequestOpenLogin(map.get("openid"));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * 微信openid登录，未绑定账号时去绑定
     */
    private void RequestOpenLogin(String openid) {
        RequestBody formBody = new FormBody.Builder()
                .add("api", "User.OpenLogin")
                .add("openid", openid).build();

        Request.Builder builder = new Request.Builder();
        Request request = builder.post(formBody).url("https://api.photoapp.example/").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyToast.showText("网络连接失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full on the background thread; only the finished string is
                // handed to the Handler.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseOpenLoginJson(json);
                    }
                });
            }
        });
    }

    private void parseOpenLoginJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        // A non-null Id means the WeChat account is already linked to a user. The same JSON is
        // then run through parseLoginJson, which still checks Success before storing anything.
        if (adBean.Id != null) {
            //已绑定，直接登录
            SPUtils.setParam(UiUtils.getContext(), "isThird", true);
            parseLoginJson(json);
        } else {
            //未绑定，保存会话token去绑定
            SPUtils.setParam(UiUtils.getContext(), "sessionToken", adBean.SessionToken);
            // Only SessionToken is saved on this path, under the same "sessionToken" key that a
            // normal login uses.
            startActivity(new Intent(Login_Activity.this, BindUser_Activity.class));
            finish();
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

        // The account name is saved before the server answers, so it is kept even when the login
        // later fails.
        SPUtils.setParam(UiUtils.getContext(),"loginname",login_username);

        Request.Builder builder = new Request.Builder();
        Request request = builder.post(formBody).url("https://api.photoapp.example/").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyToast.showText("网络连接失败");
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
            Toast.makeText(Login_Activity.this, "请输入正确的账号和密码", Toast.LENGTH_SHORT).show();
        }else if(adBean.Success){
            //登录成功

            Toast.makeText(Login_Activity.this, "登陆成功", Toast.LENGTH_SHORT).show();
            // These SPUtils keys are where the rest of the app finds the logged-in session and
            // profile.
            SPUtils.setParam(UiUtils.getContext(), "sessionToken", adBean.SessionToken);
            SPUtils.setParam(UiUtils.getContext(),"islogin",true);
            SPUtils.setParam(UiUtils.getContext(), "LoginToken", adBean.LoginToken);
            SPUtils.setParam(UiUtils.getContext(), "Id", adBean.Id);
            SPUtils.setParam(UiUtils.getContext(), "Name", adBean.Name);
            SPUtils.setParam(UiUtils.getContext(), "Sex", adBean.Sex);
            UiUtils.sendLoginBroadcast();
            UiUtils.sendUpdateBroadcast();
            // Returns result code -2 to the caller, with the parsed bean as the "adBean" extra.
            setResult(-2, new Intent().putExtra("adBean", adBean));
            // The IM request is enqueued before finish(); finishing does not cancel it, and its
            // response is still parsed through handler.
            RequestIM();
            finish();
        }
            }
    /**
     * 融云IM
     */
    private void RequestIM() {
            // Sends the SessionToken from the adBean that parseLoginJson just parsed, so this must
            // run only after a successful login parse.
            RequestBody formBody = new FormBody.Builder()
                    .add("api", "IM.Token")
                    .add("tokenId",adBean.SessionToken).build();


            Request.Builder builder = new Request.Builder();
            Request request = builder.post(formBody).url("https://api.photoapp.example/").build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure nothing is retried, and connect is never reached.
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
        // The token is the Result field of the response; it is saved under "imToken" before
        // connecting.
        imToken = IMBean.Result;
        SPUtils.setParam(UiUtils.getContext(),"imToken",imToken);
        connect(imToken);
    }

    public void connect(String token) {

        // Connects only when the current process name equals the app's package name; in any other
        // process the call is skipped.
        if (getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                // All three callbacks are empty, so the outcome of the connection is not acted on
                // here.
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
