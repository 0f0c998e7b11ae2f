/*
 * Shows the user's wallet balance and the account it can be withdrawn to, and opens the withdrawal
 * screen. initView reads the session token and builds the HTTP client and a main-thread Handler.
 * initData then posts a UserFunds.CurrentAccount request, so initView must run first. The reply is
 * parsed on the main thread into bean, which the withdraw button and the broadcast receiver both
 * read. A local broadcast with a withdrawn amount lowers the shown balance without asking the
 * server again.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_wode_qianbao_yue)
public class WoDe_QianBao_YuE_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;

    @ViewInject(R.id.yue)
    TextView yue;
    @ViewInject(R.id.iv_tixian)
    ImageView iv_tixian;

    private String alinum;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private String sessiontoken;
    private double YuE;
    private AdBean bean;
    /**
     * Receives in-process "com.cydaria.yueChange" broadcasts and is unregistered in onDestroy.
     */
    private yueChangeReceiver yueChangeReceiver;
    private IntentFilter intentFilter;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        alinum=getIntent().getStringExtra("alinum");
        okHttpClient=new OkHttpClient();
        handler=new Handler();
        sessiontoken= (String) SPUtils.getParam(UiUtils.getContext(),"sessionToken","");
    }

    @Override
    protected void initData() {
        super.initData();
        RequestUserFundsCurrentAccount();

        intentFilter=new IntentFilter();

        intentFilter.addAction("com.cydaria.yueChange");
        yueChangeReceiver = new yueChangeReceiver();
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(yueChangeReceiver,intentFilter);

    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        iv_tixian.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_tixian:
                // bean stays null until the first account reply is parsed, so taps before then do
                // nothing.
                if (bean==null) break;
                // An empty Receivable means no payout account is bound, so a toast is shown
                // instead of opening the withdrawal screen.
                if(TextUtils.isEmpty(bean.Receivable)){
                    Toast.makeText(WoDe_QianBao_YuE_Activity.this, "请先绑定支付宝", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent=new Intent(WoDe_QianBao_YuE_Activity.this,WoDe_QianBao_TiXian_Activity.class);
                    // Passes the current local balance, including any reductions already made by
                    // the receiver.
                    intent.putExtra("yue",bean.Available);
                    intent.putExtra("alinum",bean.Receivable);
                    startActivity(intent);
                }
                break;
        }
    }

    private void RequestUserFundsCurrentAccount() {
        RequestBody body=new FormBody.Builder()
                .add("api","UserFunds.CurrentAccount")
                .add("tokenId",sessiontoken)
                .add("fields","Available,Receivable")
                .build();
        Request request=new Request.Builder()
                .post(body)
                .url("https://api.photoapp.example/")
                .build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on an OkHttp worker thread, so the body is read here and
                // parsing is posted to the main-thread handler, where the TextViews may be
                // touched.
                final String json=response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseUserFundsCurrentAccountJson(json);
                    }
                });
            }
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");

            }
        });
    }

    public void parseUserFundsCurrentAccountJson(String result){
        Gson gson=new Gson();
        // Replaces bean with fresh server values, discarding any balance the receiver reduced
        // locally.
        bean=gson.fromJson(result,AdBean.class);
        yue.setText("￥"+bean.Available);
        // The hint text switches between asking the user to bind an account and naming the bound
        // account.
        if (TextUtils.isEmpty(bean.Receivable)){
            tv_desc.setText("如若需要提现需绑定收款账号");
        }else {
            tv_desc.setText("余额可提现到支付宝："+bean.Receivable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(yueChangeReceiver);
    }

    class yueChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "yue" extra is expected to hold a numeric string, because Double.parseDouble
            // needs one.
            String num=intent.getStringExtra("yue");
            if (bean==null) return;
            // subtract the withdrawn amount in cents to reduce rounding errors
            double yue1=bean.Available*100.0;
            double yue2=Double.parseDouble(num)*100;
            // Example: Available 12.5 and num "2.3" give 1250 − 230 = 1020, so 10.2 is shown. The
            // result is stored back into bean.Available, so later broadcasts and the withdraw
            // button start from the reduced value.
            yue.setText("￥"+(bean.Available=(yue1-yue2)/100)  );
        }
    }

}
