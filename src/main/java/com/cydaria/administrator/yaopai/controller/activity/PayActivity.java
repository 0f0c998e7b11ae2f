/*
 * Shows a booking's details taken from the Intent, then pays for that order through Alipay.
 * initData reads the extras and the stored session token and fills the text views. The pay button
 * opens a confirmation popup, and its OK button posts Order.AlipayAppPayToken with the token and
 * order id. A successful reply's Sign is handed to the Alipay PayTask on a new thread. The SDK
 * result comes back through mHandler, which on success opens the order list, posts Order.Refresh
 * and closes this screen.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdAlbumsBean;
import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.controller.base.PayResult;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 拍摄支付界面
 */
@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is the message code for a payment result sent from the pay thread to mHandler, and
     * handleMessage acts only on this value.
     */
    private static final int SDK_PAY_FLAG = 1;
    @ViewInject(R.id.tv_baozhang)
    TextView tv_baozhang;
    @ViewInject(R.id.btn_pay)
    Button btn_pay;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;

    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_money)
    TextView tv_money;
    @ViewInject(R.id.tv_tel)
    TextView tv_tel;
    @ViewInject(R.id.tv_albums)
    TextView tv_albums;
    @ViewInject(R.id.tv_syname)
    TextView tv_syname;
    @ViewInject(R.id.tv_beizhu)
    TextView tv_beizhu;
    @ViewInject(R.id.tv_date)
    TextView tv_date;
    @ViewInject(R.id.tv_youhuijuan)
    TextView tv_youhuijuan;
    @ViewInject(R.id.tv_sfmoney)
    TextView tv_sfmoney;
    /**
     * Holds the popup from the latest pay-button tap, which is the one btn_cancel dismisses.
     */
    private PopupWindow mPopWindow;

    private AdAlbumsBean bean;
    private String name;
    private String date;
    private String content;
    private String tel;
    private double coupon;
    private View contentView;
    private static IWXAPI api;
    private String sessionToken;
    private OkHttpClient okHttpClient;
    /**
     * Created in initData on the main thread, so Runnables posted from OkHttp callbacks run their
     * parsing and UI work on the main thread.
     */
    private Handler handler;
    private AdBean adBean;
    /**
     * Read in initData and sent as id by both the sign request and the refresh request.
     */
    private String orderId;

    @Override
    protected void initView() {
        super.initView();

    }


    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // Sent as tokenId in both server requests. An empty string is used when SPUtils has
        // nothing stored under sessionToken.
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        date = intent.getStringExtra("date");
        name = intent.getStringExtra("name");
        content = intent.getStringExtra("content");
        tel = intent.getStringExtra("tel");
        coupon = intent.getDoubleExtra("coupon", 0);
        String nickname = intent.getStringExtra("nickname");
        date = intent.getStringExtra("date");
        orderId = intent.getStringExtra("orderId");

        // Title and Price are only displayed. Neither request sends them, so the amount charged
        // comes from whatever the server puts in the sign.
        String Title = intent.getStringExtra("Title");
        String Price = intent.getStringExtra("Price");

        okHttpClient = new OkHttpClient();
        handler = new Handler();

        tv_name.setText(name);
        tv_albums.setText(Title);
        tv_money.setText("" + Price);
        tv_syname.setText(nickname);
        tv_date.setText(date);
        tv_tel.setText(tel);
        // A missing remark extra gives null, which is shown as the placeholder 无 instead of an
        // empty field.
        if (content == null) {
            tv_beizhu.setText("无");
        } else {
            tv_beizhu.setText(content);
        }
        // Concatenating with an empty string turns the double into text, so the default coupon of
        // 0 is shown as 0.0.
        tv_youhuijuan.setText("" + coupon);
        tv_sfmoney.setText("" + Price);

    }

    @Override
    protected void initListener() {
        super.initListener();
        // All three views share this activity's onClick, which switches on the view id.
        tv_baozhang.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }


    //支付确认弹框
    private void showPopupWindow() {
        // A new layout and popup are built on every pay tap. Their OK and cancel buttons feed the
        // same onClick switch as the screen's own views.
        contentView = LayoutInflater.from(this).inflate(R.layout.pop_pay, null);
        // The popup is full-screen and focusable because the last argument is true, so touches and
        // the back key go to it while it is showing.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        //确定按钮 监听
        Button btn_ok = (Button) contentView.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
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
            case R.id.tv_baozhang:
                Intent intent = new Intent(this, Set_TiaoKuan_Activity.class);
                startActivity(intent);
                break;
            case R.id.btn_pay:
                showPopupWindow();
                break;
            // OK in the popup starts the server request for the Alipay sign.
            case R.id.btn_ok:
                RequestWXPay();
                break;
            case R.id.btn_cancel:
                mPopWindow.dismiss();

                break;

        }
    }


    /**
     * 获取支付宝支付签名并发起支付
     */
    private void RequestWXPay() {
        // Asks the server method Order.AlipayAppPayToken for a payment sign, naming the order by
        // the session token and order id. The reply is parsed for its Success and Sign fields.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Order.AlipayAppPayToken")
                .add("tokenId", sessionToken)
                .add("id", orderId)
                .build();
        Request.Builder addHeader = new Request.Builder().post(formBody)
                .url("https://api.photo-booking.example/");

        Request request = addHeader.build();
        //new call
        Call call = okHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read to a string on the background thread because reading it blocks.
                // Only the parsing moves to the main thread through handler.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseWXPay(json);
                    }
                });
            }
        });
    }

    private void parseWXPay(String json) {
        Gson gson = new Gson();
        // This overwrites the shared adBean, which parseOrderRefresh also writes, so the field
        // holds only the latest response.
        adBean = gson.fromJson(json, AdBean.class);
        if (adBean.Success) {
            String orderInfo = adBean.Sign;
            final String finalOrderInfo = orderInfo;
            // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its
            // result string goes back through mHandler instead of touching views from this thread.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(PayActivity.this);
                    // Passing true asks the SDK to show its own loading indicator while it works.
                    String result = alipay.pay(finalOrderInfo, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can show Toasts and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // Wraps the raw result string from the SDK, and getResultStatus supplies the
                    // status code tested below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // On success the order list is started, Order.Refresh is sent, and then
                        // this screen finishes. The refresh callback still posts to handler after
                        // the screen has closed.
                        Intent intent = new Intent(UiUtils.getContext(), WoDe_DingDan_Activity.class);
                        startActivity(intent);
                        RequestOrderRefresh();
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };


    /**
     * 支付完成后
     */
    private void RequestOrderRefresh() {
        // Uses the same endpoint and form layout as the sign request, but calls Order.Refresh for
        // this order after the SDK reports success.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Order.Refresh")
                .add("tokenId", sessionToken)
                .add("id", orderId)
                .build();
        Request.Builder addHeader = new Request.Builder().post(formBody)
                .url("https://api.photo-booking.example/");

        Request request = addHeader.build();
        //new call
        Call call = okHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                // Like the sign response, this is posted to the main thread so that
                // parseOrderRefresh runs there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseOrderRefresh(json);
                    }
                });

            }
        });
    }


    private void parseOrderRefresh(String json) {
        Gson gson = new Gson();
        // The reply is parsed into AdBean the same way as the sign response, and only its Success
        // flag is checked.
        adBean = gson.fromJson(json, AdBean.class);
        if (adBean.Success) {

        }


    }


}
