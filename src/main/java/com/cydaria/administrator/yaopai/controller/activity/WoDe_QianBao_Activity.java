/*
 * Shows the user's wallet: the available balance and an account number loaded from the server,
 * plus entries to the balance, details and ZhiFuBao screens. The request goes out from initView;
 * the reply is read on the OkHttp thread, posted to the Handler and parsed into bean, which fills
 * the two text views. A local receiver registered in initData listens for "com.cydaria.yueChange"
 * and subtracts the broadcast amount from bean.Available, so the shown balance follows withdrawals
 * made on another screen. The ZhiFuBao screen is started for a result, and a returned number
 * replaces the one shown.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

@ContentView(R.layout.activity_wode_qianbao)
public class WoDe_QianBao_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.rl_yue)
    RelativeLayout rl_yue;
    @ViewInject(R.id.ll_mingxi)
    LinearLayout ll_mingxi;
    @ViewInject(R.id.ll_zhifubao)
    LinearLayout ll_zhifubao;
    @ViewInject(R.id.tv_jine)
    TextView tv_jine;
    @ViewInject(R.id.tv_alipaynum)
    TextView tv_alipaynum;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private String sessiontoken;
    /**
     * Holds the last parsed account reply; the receiver reads and updates its Available, so it
     * must be set before any broadcast can change the balance.
     */
    private AdBean bean;
    private String alinum;
    private IntentFilter intentFilter;
    private yueChangeReceiver yueChangeReceiver;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        okHttpClient=new OkHttpClient();
        handler=new Handler();
        // An unsaved token falls back to an empty string and the request is still sent.
        sessiontoken= (String) SPUtils.getParam(UiUtils.getContext(),"sessionToken","");
        //获取个人钱包余额、支付宝账户
        RequestUserFundsCurrentAccount();



    }

    @Override
    protected void initData() {
        super.initData();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.cydaria.yueChange");
        yueChangeReceiver= new yueChangeReceiver();
        // Registered on LocalBroadcastManager, so only broadcasts sent through the same in-process
        // manager arrive; onDestroy unregisters from it.
        LocalBroadcastManager.getInstance(this).registerReceiver(yueChangeReceiver,intentFilter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        rl_yue.setOnClickListener(this);
        ll_mingxi.setOnClickListener(this);
        ll_zhifubao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_yue:
                Intent intent_yue=new Intent(WoDe_QianBao_Activity.this,WoDe_QianBao_YuE_Activity.class);
                startActivity(intent_yue);
                break;
            case R.id.ll_mingxi:
                Intent intent_mingxi=new Intent(WoDe_QianBao_Activity.this,WoDe_QianBao_MingXi_Activity.class);
                startActivity(intent_mingxi);
                break;
            case R.id.ll_zhifubao:
                Intent intent_zhifubao=new Intent(WoDe_QianBao_Activity.this,WoDe_QianBao_ZhiFuBao_Activity.class);
                // Request code 100 is the one matched in onActivityResult.
                startActivityForResult(intent_zhifubao,100);
                break;
        }
    }

    //获取个人钱包余额、支付宝账户
    private void RequestUserFundsCurrentAccount() {
        FormBody formBody=new FormBody.Builder()
                .add("api","UserFunds.CurrentAccount")
                .add("tokenId",sessiontoken)
                .add("fields","Available,Id,Frozen,Receivable,TotalRevenue")
                .build();
        Request request=new Request.Builder()
                .post(formBody)
                .url("https://api.photoapp.example/")
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read on the OkHttp worker thread; parsing and view updates are posted to the
                // Handler created in initView.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseUserFundsCurrentAccountJson(json);
                    }
                });
            }
        });
    }

    public void parseUserFundsCurrentAccountJson(String result) {
        Gson gson=new Gson();
        // bean stays assigned for the activity's life so the balance receiver can adjust it later.
        bean = gson.fromJson(result, AdBean.class);
        // Available is numeric, so it is turned into text by appending an empty string.
        tv_jine.setText(bean.Available+"");
        // The second line shows the reply's Receivable value.
        tv_alipaynum.setText(bean.Receivable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 200 from the request-100 screen carries a new number, read from the
        // "num" extra.
        if (requestCode==100&&resultCode==200){
            String num=data.getStringExtra("num");
            tv_alipaynum.setText(num);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(yueChangeReceiver);
    }

    /**
     * Receives the withdrawn amount as text in the "yue" extra.
     */
    class yueChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String num=intent.getStringExtra("yue");
            // Broadcasts that arrive before the account reply has been parsed are ignored.
            if (bean==null) return;
            // Works in hundredths: with Available 250.5 and yue "100", (25050 − 10000) / 100 gives
            // 150.5, shown as ￥150.5; the result is also stored back into bean.Available, so each
            // further broadcast subtracts from the reduced balance.
            tv_jine.setText("￥"+(bean.Available=(bean.Available*100-Double.parseDouble(num)*100)/100)+"");
        }
    }
}
