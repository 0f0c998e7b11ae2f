/*
 * Settings screen that routes taps to the help, about, contact and terms screens, and handles
 * logout behind a confirmation popup. The popup's buttons use this activity as their click
 * listener, so the one onClick switch handles both the page rows and the popup. Confirming logout
 * clears the stored login preferences and logs out of YouzanSDK and the User singleton. It then
 * closes this screen and tells the server the session has ended. Finally it sends the UiUtils
 * logout and update broadcasts, opens the login screen and drops the WeChat authorization.
 * sessionToken is read in initData, before logout blanks the stored value, so the server logout
 * still carries the old token.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.Model.utils.UmengShare;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.controller.base.User;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youzan.sdk.YouzanSDK;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_wode__set)
public class WoDe_Set_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;

    @ViewInject(R.id.btn_logout)
    Button btn_logout;
    @ViewInject(R.id.rl_tiaokuan)
    RelativeLayout rl_tiaokuan;
    @ViewInject(R.id.rl_help)
    RelativeLayout rl_help;
    @ViewInject(R.id.rl_guanyu)
    RelativeLayout rl_guanyu;
    @ViewInject(R.id.rl_contact)
    RelativeLayout rl_contact;
    private View contentView;
    /**
     * Set only by showPopupWindow, so btn_ok and btn_cancel, which exist only inside the popup,
     * can rely on it being non-null.
     */
    private PopupWindow mPopWindow;
    private Handler handler;
    private OkHttpClient okHttpClient;
    private String sessionToken;

    private AdBean adBean;
    private UMShareAPI mShareAPI;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        // Kept for LoginOut, which uses it to revoke WeChat authorization.
        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    protected void initListener() {
        super.initListener();
        btn_logout.setOnClickListener(this);
        rl_tiaokuan.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        rl_help.setOnClickListener(this);
        rl_guanyu.setOnClickListener(this);
        rl_contact.setOnClickListener(this);
    }

    /**
     * 显示退出登录确认的PopupWindow
     */
    private void showPopupWindow() {

        contentView = LayoutInflater.from(this).inflate(R.layout.pop_pay, null);

        // Full-screen and focusable, so the popup covers the page and takes input until it is
        // dismissed.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        Button btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        btn_ok.setText("退出此账号");
        btn_cancel.setText("取消");
        // Routes both popup buttons into this activity's onClick, matched by the btn_ok and
        // btn_cancel cases.
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        mPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_ok:
                LoginOut();
                break;
            case R.id.rl_help:
                Intent intent_help = new Intent(WoDe_Set_Activity.this, Set_Help_Activity.class);
                startActivity(intent_help);
                break;
            case R.id.rl_guanyu:
                Intent intent_guanyu = new Intent(WoDe_Set_Activity.this, Set_GuanYu_Activity.class);
                startActivity(intent_guanyu);
                break;
            case R.id.rl_contact:
                startActivity(new Intent(WoDe_Set_Activity.this, WoDe_Contact_Activity.class));
                break;
            case R.id.rl_tiaokuan:
                Intent intent_tiaokuan = new Intent(WoDe_Set_Activity.this, Set_TiaoKuan_Activity.class);
                // The terms screen gets a bundled asset page and its title through extras.
                intent_tiaokuan.putExtra("Url", "file:///android_asset/index.html");
                intent_tiaokuan.putExtra("title", "隐私和条款");
                startActivity(intent_tiaokuan);
                break;
            case R.id.btn_logout:
                showPopupWindow();
                break;
            case R.id.btn_cancel:
                mPopWindow.dismiss();
                break;
        }
    }

    private void LoginOut() {
        // Each stored login key is reset to an empty or false value, so later reads of these keys
        // see a logged-out state.
        SPUtils.setParam(UiUtils.getContext(), "sessionToken", "");
        SPUtils.setParam(UiUtils.getContext(), "islogin", false);
        SPUtils.setParam(UiUtils.getContext(), "isThird", false);
        SPUtils.setParam(UiUtils.getContext(), "Id", "");
        SPUtils.setParam(UiUtils.getContext(), "Name", "");
        SPUtils.setParam(UiUtils.getContext(), "Sex", "");
        SPUtils.setParam(UiUtils.getContext(), "LoginToken", "");

        YouzanSDK.userLogout(WoDe_Set_Activity.this);
        User.getInstance().logout();
        // finish() only marks the activity to close, so the steps below still run in this call.
        finish();
        mPopWindow.dismiss();
        // Uses the sessionToken field captured in initData, not the preference blanked above, so
        // the request still names the session being ended.
        RequestUserLogout();
        Intent intent = new Intent(WoDe_Set_Activity.this, Login_Activity.class);
        UiUtils.sendLoginOutBroadcast();
        UiUtils.sendUpdateBroadcast();
        startActivity(intent);
        // Revokes WeChat authorization through Umeng, so the next WeChat login asks again.
        mShareAPI.deleteOauth(this, SHARE_MEDIA.WEIXIN, UmengShare.umAuthorListener);
    }

    private void RequestUserLogout() {
        RequestBody body = new FormBody.Builder()
                .add("api", "User.Logout")
                .add("tokenId", sessionToken)
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.photoapp.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on OkHttp's worker thread, then handed to the main-thread handler for
                // parsing.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseLogoutJson(json);
                    }
                });
            }
        });
    }

    private void parseLogoutJson(String json) {
        Gson gson = new Gson();
        // The logout reply is mapped onto the same AdBean type used for other API responses.
        adBean = gson.fromJson(json, AdBean.class);
        if (adBean.Success) {

        }
    }

}
