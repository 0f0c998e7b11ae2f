/*
 * Shows the user's profile passed in as an AdBean and lets the user replace the avatar. Tapping
 * the avatar opens a one-image picker; the chosen path is shown at once, handed back to the caller
 * as the result, and uploaded through QiNiuUpLoad. When the upload's onComplete runs, the first
 * returned id is stored in qiniuUrl and sent to the User.ChangeAvatar API, and the reply is parsed
 * on the Handler's thread.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.QiNiuUpLoad;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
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

//我的个人资料
@ContentView(R.layout.activity_wode_userdetail)
public class WoDe_UserDetail_Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_avatar)
    ImageView iv_avatar;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_local)
    TextView tv_local;
    @ViewInject(R.id.tv_qianming)
    TextView tv_qianming;
    private AdBean bean;
    private AdBean adBean;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private String sessiontoken;
    private QiNiuUpLoad qiNiuUpLoad;
    private String qiniuUrl;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
    }

    @Override
    protected void initData() {
        super.initData();
        bean = (AdBean) getIntent().getSerializableExtra("bean");
        // Without a "bean" extra every field keeps its layout default.
        if (bean != null) {
            GlideUtils.setCircleImg(bean.Avatar, iv_avatar);
            tv_name.setText(bean.NickName);
            // Sex is a string code: "1" shows 男, "0" shows 女, and anything else, null included,
            // shows nothing.
            tv_sex.setText("1".equals(bean.Sex) ? "男" : "0".equals(bean.Sex) ? "女" : "");
            tv_local.setText(bean.CityName);
            tv_qianming.setText(bean.Signature);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_avatar://更换头像
                Intent intent = new Intent(this, SelectPictureActivity.class);
                intent.putExtra("intent_max_num", 1);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with a non-empty path list is handled; a cancelled pick leaves the
        // avatar unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK && data.getStringArrayListExtra("paths").size() > 0) {
            String path = data.getStringArrayListExtra("paths").get(0);
            // The local file is shown right away, before any upload.
            GlideUtils.setCircleImg(path, iv_avatar);
            Intent intent = new Intent();
            intent.putExtra("path", path);
            // Result code 200 with the local path lets the calling screen update its avatar
            // without waiting for the upload; Android delivers it when this activity finishes.
            setResult(200, intent);
            upload(path);
        }
    }

    //上传到七牛，完成后保存头像
    private void upload(String path) {
        // RequestFileToken takes a path and a list, so a one-item list is built for the single
        // avatar.
        ArrayList<String> dataSourceList = new ArrayList<>();
        dataSourceList.add(path);
        qiNiuUpLoad = new QiNiuUpLoad();
        qiNiuUpLoad.onComplete = new Runnable() {
            @Override
            public void run() {
                // qiniuUrl must be set before RequestUserChangeAvatar runs, because that method
                // reads the field when it builds the form.
                qiniuUrl = qiNiuUpLoad.imageId.get(0);
                RequestUserChangeAvatar();
            }
        };
        qiNiuUpLoad.RequestFileToken(path, sessiontoken, dataSourceList);
    }

    /**
     * 用户修改头像
     */
    private void RequestUserChangeAvatar() {
        // The same session token used for the upload identifies the user to the API.
        RequestBody body=new FormBody.Builder()
                .add("api","User.ChangeAvatar")
                .add("tokenId",sessiontoken)
                .add("avatar",qiniuUrl)
                .build();
        Request request=new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/")
                .build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyToast.showText("网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply string is read on OkHttp's thread and handed to the Handler for
                // parsing.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseUserChangeAvatarJson(json);
                    }
                });
            }
        });
    }

    /**
     * 解析修改头像的JSON
     * @param json
     */
    private void parseUserChangeAvatarJson(String json) {
        Gson gson=new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        // Only a successful reply shows a toast; any other reply shows nothing.
        if (adBean.Success){
            MyToast.showText("上传头像成功");
        }
    }
}
