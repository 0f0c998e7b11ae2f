/*
 * Submits a withdrawal request for an amount the user types, checked against the balance the
 * caller passes in. initView reads the "yue" balance and "alinum" account extras and shows them;
 * tapping rl_tixian validates the input and, if no request is in flight, posts it to the server.
 * On a successful reply the shown balance is reduced, and a local "com.cydaria.yueChange"
 * broadcast carries the amount so the wallet screen can reduce its own balance. The submitting
 * flag blocks a second request until the first one fails or its reply is parsed.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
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
import okhttp3.Response;

@ContentView(R.layout.activity_wode_qianbao_tixian)
public class WoDe_QianBao_TiXian_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.rl_tixian)
    RelativeLayout rl_tixian;
    @ViewInject(R.id.et_money)
    EditText et_money;
    @ViewInject(R.id.tv_alinum)
    TextView tv_alinum;
    @ViewInject(R.id.tv_yue)
    TextView tv_yue;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private String sessiontoken;
    private AdBean bean;
    /**
     * Balance the input is checked against; it is lowered after each successful withdrawal.
     */
    private double YuE;
    private String alinum;
    /**
     * Volatile because onFailure clears it on the OkHttp thread while onClick reads it on the main
     * thread.
     */
    private volatile boolean submitting;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        okHttpClient=new OkHttpClient();
        handler=new Handler();
        sessiontoken= (String) SPUtils.getParam(UiUtils.getContext(),"sessionToken","");
        Intent intent=getIntent();
        // A missing extra gives 0, and then every amount of 100 or more fails the balance check.
        YuE=intent.getDoubleExtra("yue",0);
        alinum=intent.getStringExtra("alinum");
        tv_alinum.setText(alinum);
        tv_yue.setText(YuE+"");
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        rl_tixian.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_tixian:
                // A lone "." is rejected here because Double.parseDouble would throw on it in the
                // next check.
                if (TextUtils.isEmpty(et_money.getText().toString().trim()) || et_money.getText().toString().trim().equals(".")){
                    Toast.makeText(this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Amounts under 100 are refused, for example 99.5.
                if (Double.parseDouble(et_money.getText().toString().trim())<100){
                    Toast.makeText(this, "可提现金额不能低于100元", Toast.LENGTH_SHORT).show();
                    break;
                }
                // An amount equal to the balance is allowed: with YuE 150, 150 is sent and 150.01
                // is refused.
                if (YuE>=Double.parseDouble(et_money.getText().toString().trim())){
                    // A tap while a request is in flight does nothing, so one withdrawal is not
                    // sent twice.
                    if (!submitting) RequestWithdrawalAdd();

                }else{
                    Toast.makeText(this, "可提现金额不能超过余额", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //提现申请
    private void RequestWithdrawalAdd() {
        // Set before the call is queued so taps during the round trip are ignored.
        submitting=true;
        FormBody formBody=new FormBody.Builder()
                .add("api","UserFunds.WithdrawalAdd")
                .add("tokenId",sessiontoken)
                .add("amount",et_money.getText().toString().trim())
                .build();
        Request request=new Request.Builder()
                .post(formBody)
                .url("https://api.photoapp.example/")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                submitting=false;
                System.out.println("post请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on the OkHttp worker thread; parsing is posted to the Handler so the toasts
                // and views are updated on the thread that created it.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseWithdrawalAddJson(json);
                    }
                });
            }
        });
    }

    public void parseWithdrawalAddJson(String result) {
        Gson gson=new Gson();
        bean = gson.fromJson(result, AdBean.class);
        // Cleared before the outcome is checked, so the user can submit again whether the request
        // succeeded or not.
        submitting=false;
        if (bean.Success){
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
            // Re-reads the input: with YuE 300 and 120 typed, YuE becomes 180.0 and that is shown.
            tv_yue.setText((YuE -= Double.parseDouble(et_money.getText().toString().trim())) + "");
            Intent intent=new Intent();
            intent.setAction("com.cydaria.yueChange");
            // The amount goes out as the typed text; the wallet screen parses it and subtracts it
            // from its own balance.
            intent.putExtra("yue",et_money.getText().toString().trim());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }else{
            Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
        }

    }
}
