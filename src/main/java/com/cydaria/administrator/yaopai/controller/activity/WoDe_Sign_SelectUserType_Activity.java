/*
 * Shows which of three sign-up kinds the user can still upload work for, and lets them start an
 * upload. Setup reads the saved session token, then sends three separate asynchronous audit-state
 * queries, one each for "Photographer", "MakeupArtist" and "Mote". Each reply is posted back to
 * the main thread through the shared Handler and parsed into its own AdBean. The reply then sets
 * only the views for that kind. Tapping a visible text label shows a dialog layout that the OK
 * button hides again. Tapping a visible image button opens WoDe_Sign_EditImage_Activity with a
 * userType extra of "SYS", "MOTE" or "HZS".
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdAlbumsBean;
import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

/**
 * description：选择签约作品上传样式界面
 */
@ContentView(R.layout.activity_wode_sign_selectusertype)
public class WoDe_Sign_SelectUserType_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.sys_sign)
    TextView sys_sign;
    @ViewInject(R.id.iv_sys_sign)
    ImageView iv_sys_sign;
    @ViewInject(R.id.mote_sign)
    TextView mote_sign;
    @ViewInject(R.id.iv_mote_sign)
    ImageView iv_mote_sign;
    @ViewInject(R.id.hzs_sign)
    TextView hzs_sign;
    @ViewInject(R.id.iv_hzs_sign)
    ImageView iv_hzs_sign;
    @ViewInject(R.id.ll_dialog)
    LinearLayout ll_dialog;
    @ViewInject(R.id.rl_ok)
    RelativeLayout rl_ok;
    @ViewInject(R.id.tv_sheyingshi)
    TextView tv_sheyingshi;
    @ViewInject(R.id.tv_mote)
    TextView tv_mote;
    @ViewInject(R.id.tv_huazhuangshi)
    TextView tv_huazhuangshi;

    private IntentFilter intentFilter;
    /**
     * Each parse method stores its reply in its own field (adBean, moteBean, hzsBean), so the
     * three replies cannot overwrite each other whichever arrives first.
     */
    private AdBean adBean;
    private AdAlbumsBean adAlbumsBean;
    private OkHttpClient okHttpClient;
    private String sessiontoken;
    private Handler handler;
    private String albumsId;
    private String api;
    private AdBean moteBean;
    private AdBean hzsBean;
    private String shenHestate;
    private String motestate;
    private String hzsstate;
    private String[] apiarr;
    @Override
    protected void initView() {
        super.initView();
        // Injection must come before any listener or view access, because initListener and the
        // parse methods use these fields.
        ViewUtils.inject(this);
        okHttpClient = new OkHttpClient();
        // The Handler binds to the Looper of the thread that runs initView, so Runnables posted
        // from OkHttp's background threads run on that thread.
        handler = new Handler();
        // If no token was saved, the empty-string default is sent as tokenId.
        sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        apiarr = new String[]{"Photographer.ViewAudit", "MakeupArtist.ViewAudit", "Mote.ViewAudit"};
    }

    @Override
    protected void initData() {
        super.initData();

        // The three requests are only enqueued, not awaited, so their replies can arrive and
        // update the screen in any order.
        RequestPhotographerViewAudit();
        RequestMakeupArtistViewAudit();
        RequestMoteViewAudit();
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        sys_sign.setOnClickListener(this);
        iv_sys_sign.setOnClickListener(this);
        mote_sign.setOnClickListener(this);
        iv_mote_sign.setOnClickListener(this);
        hzs_sign.setOnClickListener(this);
        iv_hzs_sign.setOnClickListener(this);
        rl_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so one listener serves all eight clickable views registered in
        // initListener.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // All three text labels share one action: each reveals the same dialog rather than a
            // kind-specific one.
            case R.id.sys_sign:
            case R.id.mote_sign:
            case R.id.hzs_sign:
                ll_dialog.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_ok:
                ll_dialog.setVisibility(View.GONE);
                break;
            // The three image branches differ only in the userType extra, which the editor screen
            // receives to know which kind is uploading.
            case R.id.iv_sys_sign:
                Intent intent = new Intent(this, WoDe_Sign_EditImage_Activity.class);
                intent.putExtra("userType", "SYS");
                startActivity(intent);
                break;
            case R.id.iv_mote_sign:
                Intent intent_iv_mote_sign = new Intent(this, WoDe_Sign_EditImage_Activity.class);
                intent_iv_mote_sign.putExtra("userType", "MOTE");
                startActivity(intent_iv_mote_sign);
                break;
            case R.id.iv_hzs_sign:
                Intent intent_iv_hzs_sign = new Intent(this, WoDe_Sign_EditImage_Activity.class);
                intent_iv_hzs_sign.putExtra("userType", "HZS");
                startActivity(intent_iv_hzs_sign);
                break;
        }
    }
    /**
     * Builds a form POST with api "Photographer.ViewAudit", asking only for the State field of the
     * current token's record, and enqueues it.
     */
    private void RequestPhotographerViewAudit() {
        RequestBody requestbody = new FormBody
                .Builder()
                .add("api", "Photographer.ViewAudit")
                .add("fields", "State")
                .add("tokenId", sessiontoken)
                .build();
        Request re = new Request
                .Builder()
                .post(requestbody)
                .url("https://api.photoapp.example/")
                .build();
        // enqueue runs the call on an OkHttp worker thread; a failed call changes nothing, so the
        // photographer views keep their current visibility.
        okHttpClient.newCall(re).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read to a String here, on the worker thread, so no network I/O
                // happens in the posted Runnable on the UI thread.
                final String json = response.body().string();
                // Parsing is posted to the Handler because the parse method changes view
                // visibility and colours, which must happen on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parsePhotographerViewAuditJson(json);
                    }
                });
            }
        });
    }

    /**
     * Turns the reply into visibility of the photographer text label versus its image button;
     * malformed JSON, a null result or Success false leave the views untouched.
     */
    private void parsePhotographerViewAuditJson(String json) {

        Gson gson = new Gson();
        try {
            // Gson returns null for empty input, which the null check below covers; a syntax error
            // returns early instead.
            adBean = gson.fromJson(json, AdBean.class);
        } catch (JsonSyntaxException e) {
            return;
        }

        if (adBean != null && adBean.Success) {

            shenHestate = adBean.State;

            // Example: State "2" shows sys_sign, hides iv_sys_sign and colours tv_sheyingshi
            // colorWhite; State "0", or any other value, hides the label, shows the image button
            // and uses colortitie.
            if (shenHestate.equals("2")) {
                sys_sign.setVisibility(View.VISIBLE);
                iv_sys_sign.setVisibility(View.GONE);
                tv_sheyingshi.setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                sys_sign.setVisibility(View.GONE);
                iv_sys_sign.setVisibility(View.VISIBLE);
                tv_sheyingshi.setTextColor(getResources().getColor(R.color.colortitie));
            }

        }
    }
    /**
     * Same request shape as RequestPhotographerViewAudit, but with api "MakeupArtist.ViewAudit";
     * its reply drives the hzs views.
     */
    private void RequestMakeupArtistViewAudit() {
        RequestBody requestbody = new FormBody
                .Builder()
                .add("api", "MakeupArtist.ViewAudit")
                .add("fields", "State")
                .add("tokenId", sessiontoken)
                .build();
        Request re = new Request
                .Builder()
                .post(requestbody)
                .url("https://api.photoapp.example/")
                .build();
        // As with the photographer call, a failure leaves the makeup-artist views as they are.
        okHttpClient.newCall(re).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseMakeupArtistViewAuditJson(json);
                    }
                });
            }
        });
    }

    /**
     * Same rule as the photographer parser, applied to hzs_sign, iv_hzs_sign and tv_huazhuangshi.
     */
    private void parseMakeupArtistViewAuditJson(String json) {

        Gson gson = new Gson();
        try {
            hzsBean = gson.fromJson(json, AdBean.class);
        } catch (JsonSyntaxException e) {
            return;
        }

        if (hzsBean != null && hzsBean.Success) {
            hzsstate = hzsBean.State;
            // Only the exact string "2" selects the text-label branch; every other State shows the
            // image button.
            if (hzsstate.equals("2")) {
                hzs_sign.setVisibility(View.VISIBLE);
                iv_hzs_sign.setVisibility(View.GONE);
                tv_huazhuangshi.setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                hzs_sign.setVisibility(View.GONE);
                iv_hzs_sign.setVisibility(View.VISIBLE);
                tv_huazhuangshi.setTextColor(getResources().getColor(R.color.colortitie));
            }

        }
    }

    /**
     * Same request shape again, with api "Mote.ViewAudit"; its reply drives the mote views.
     */
    private void RequestMoteViewAudit() {
        RequestBody requestbody = new FormBody
                .Builder()
                .add("api", "Mote.ViewAudit")
                .add("fields", "State")
                .add("tokenId", sessiontoken)
                .build();
        Request re = new Request
                .Builder()
                .post(requestbody)
                .url("https://api.photoapp.example/")
                .build();
        // A failure here leaves the mote views unchanged, independently of the other two requests.
        okHttpClient.newCall(re).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseMoteViewAuditJson(json);
                    }
                });
            }
        });
    }

    /**
     * Same rule as the other two parsers, applied to mote_sign, iv_mote_sign and tv_mote.
     */
    private void parseMoteViewAuditJson(String json) {

        Gson gson = new Gson();
        try {
            moteBean = gson.fromJson(json, AdBean.class);
        } catch (JsonSyntaxException e) {
            return;
        }

        if (moteBean != null && moteBean.Success) {
            motestate = moteBean.State;
            // Example: State "2" shows mote_sign and whitens tv_mote; otherwise iv_mote_sign is
            // shown and tv_mote uses colortitie.
            if (motestate.equals("2")) {
                mote_sign.setVisibility(View.VISIBLE);
                iv_mote_sign.setVisibility(View.GONE);
                tv_mote.setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                mote_sign.setVisibility(View.GONE);
                iv_mote_sign.setVisibility(View.VISIBLE);
                tv_mote.setTextColor(getResources().getColor(R.color.colortitie));
            }

        }
    }
}
