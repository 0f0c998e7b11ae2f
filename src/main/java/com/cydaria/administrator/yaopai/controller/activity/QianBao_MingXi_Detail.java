package com.cydaria.administrator.yaopai.controller.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.google.gson.Gson;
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

@ContentView(R.layout.activity_qianbao_mingxi_detail)
public class QianBao_MingXi_Detail extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;//返回
    @ViewInject(R.id.tv_id)
    TextView tv_id;//订单号
    @ViewInject(R.id.tv_price)
    TextView tv_price;//价格
    @ViewInject(R.id.btn_contact)
    Button btn_contact;
    private OkHttpClient okHttpClient;
    private String sessionToken;
    private Handler handler;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_name1)
    TextView tv_name1;
    @ViewInject(R.id.tv_name2)
    TextView tv_name2;
    @ViewInject(R.id.tv_name3)
    TextView tv_name3;
    @ViewInject(R.id.tv_name33)
    TextView tv_name33;
    @ViewInject(R.id.tv_name4)
    TextView tv_name4;
    @ViewInject(R.id.tv_name11)
    TextView tv_name11;
    @ViewInject(R.id.tv_name22)
    TextView tv_name22;
    @ViewInject(R.id.tv_name44)
    TextView tv_name44;
    private AdBean.ADresultBean bean;
    private AdBean orderBean;
    private AdBean WithdrawalGetBean;

    @Override
    protected void initView() {
        // The token saved under "sessionToken" is sent as tokenId with both lookups.
        super.initView();
        //模拟客户端
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        //获取token
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");

    }

    @Override
    protected void initData() {
        super.initData();
        bean = (AdBean.ADresultBean) getIntent().getSerializableExtra("bean");
        // The order lookup is sent only for entries that are not withdrawals. The withdrawal
        // lookup below is sent for every entry, keyed by the same AssociatedId.
        if (!bean.FundsType.equals("Withdrew")) RequestOrderGet();
        RequestWithdrawalGet();

        if (bean != null) {
            // Withdrawals relabel every row. Order and Compensative entries change only tv_name44,
            // and any other FundsType leaves the layout text.
            if (bean.FundsType.equals("Withdrew")) {
                tv_name.setText("提现金额");
                tv_name1.setText("交易类型:");
                tv_name2.setText("当前状态:");
                tv_name3.setText("提现申请时间:");
                tv_name4.setText("处理完成时间:");
                tv_name11.setText("提现");
                tv_name22.setText("提现已完成");
            } else if (bean.FundsType.equals("Order")) {
                tv_name44.setText("订单收入");
            } else if (bean.FundsType.equals("Compensative")) {
                tv_name44.setText("违约金");
            }
            tv_price.setText("￥" + bean.Amount);
            // Keeps the first 19 characters of a "yyyy-MM-ddTHH:mm:ss..." timestamp and swaps the
            // T for a space, giving "yyyy-MM-dd HH:mm:ss". A string shorter than 19 characters
            // throws here.
            tv_name33.setText(bean.CreationTime.substring(0, 19).replace("T", " "));
            tv_id.setText(bean.AssociatedId);
        }

    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        btn_contact.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void RequestOrderGet() {
        //创建请求体
        RequestBody body = new FormBody.Builder()
                .add("api", "Order.Get")
                .add("tokenId", sessionToken)
                .add("fields", "Id,BuyerName,Albums.Title")
                .add("id", bean.AssociatedId)
                .build();
        //创建请求对象
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.photo-service.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body is read here on the OkHttp background thread because reading
                // it blocks, and it can be read only once.
                final String json = response.body().string();//json是网络返回来的字符串数据
                // The handler was created on the main thread in initView, so parsing and every
                // view update run on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseOrderGetJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    private void parseOrderGetJson(String result) {
        Gson gson = new Gson();
        orderBean = gson.fromJson(result, AdBean.class);
        // On a failed lookup, the labels keep the values set in initData.
        if (!orderBean.Success) return;
        // These overwrite tv_name11 and tv_name22 with the album title and buyer name for
        // order-type entries.
        tv_name11.setText(orderBean.Albums.Title);
        tv_name22.setText(orderBean.BuyerName);

    }

    private void RequestWithdrawalGet() {
        //创建请求体
        RequestBody body = new FormBody.Builder()
                .add("api", "UserFunds.WithdrawalGet")
                .add("tokenId", sessionToken)
                .add("fields", "Id,Amount,State,CreationTime,CompletionTime")
                .add("id", bean.AssociatedId)
                .build();
        //创建请求对象
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.photo-service.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();//json是网络返回来的字符串数据
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseWithdrawalGetJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    private void parseWithdrawalGetJson(String result) {
        Gson gson = new Gson();
        WithdrawalGetBean = gson.fromJson(result, AdBean.class);
        // Only withdrawal entries take this response. It arrives after initData, so the server's
        // CreationTime replaces the list time written there.
        if (bean != null && bean.FundsType.equals("Withdrew") && WithdrawalGetBean.Success) {
            tv_name33.setText(WithdrawalGetBean.CreationTime.substring(0, 19).replace("T", " "));
            // CompletionTime stays null until the withdrawal is processed. Until then tv_name44
            // keeps its earlier text.
            if (WithdrawalGetBean.CompletionTime != null) tv_name44.setText(WithdrawalGetBean.CompletionTime.substring(0, 19).replace("T", " "));
        }
    }
}
