/*
 * Binds a payout account to the user's wallet through three server requests in a fixed order.
 * Tapping the get-code view asks the server to send a verification code. Tapping the bind row
 * first verifies the entered code, and only a successful verify starts the final request that
 * submits the code and account number. Each request posts a form to the same endpoint with OkHttp,
 * carrying an api name and the stored session token. Each response is read on OkHttp's callback
 * thread, posted through the Handler, and parsed with Gson into the shared bean field.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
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

/**
 * The ViewInject fields stay null until ViewUtils.inject runs in initView, so initData and
 * initListener only work after it.
 */
@ContentView(R.layout.activity_wode_qianbao_zhifubao)
public class WoDe_QianBao_ZhiFuBao_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.rl_bangding)
    RelativeLayout rl_bangding;
    @ViewInject(R.id.et_alipaynum)
    EditText et_alipaynum;
    @ViewInject(R.id.et_yanzheng)
    EditText et_yanzheng;
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;

    @ViewInject(R.id.tv_getnum)
    TextView tv_getnum;

    /**
     * Holds the most recent parsed response; each of the three parse methods overwrites it and
     * reads it right away.
     */
    private AdBean bean;
    private OkHttpClient okHttpClient;
    /**
     * Created on the thread that runs initView, and used to move every network result back onto
     * that thread before any Toast or view call.
     */
    private Handler handler;
    /**
     * Read once in initView, with an empty default when the key is missing; a token saved later is
     * not seen by this instance.
     */
    private String sessiontoken;
    /**
     * Notice text that initData places in tv_desc.
     */
    private String desc = "注意:\n1.此账户为PHOTOAPP平台与您进行现金结算的通道。\n" +
            "2.请确认支付宝及姓名为本人使用账户。\n" +
            "3.为确保您的资金安全,如需解绑账户,请联系人工客服认证。\n" +
            "客服电话:400-0000-000";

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
        tv_desc.setText(desc);
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        rl_bangding.setOnClickListener(this);
        tv_getnum.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_getnum:
                // Trimming means a whitespace-only account counts as empty, so no code request is
                // sent.
                if (TextUtils.isEmpty(et_alipaynum.getText().toString().trim())) {
                    Toast.makeText(WoDe_QianBao_ZhiFuBao_Activity.this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    RequestUserFundsSend();
                }
                break;
            case R.id.rl_bangding:
                // Only the code field is checked here; the account field is read again later by
                // RequestUserFundsReceive, so edits made after requesting the code are what get
                // bound.
                if (TextUtils.isEmpty(et_yanzheng.getText().toString().trim())) {
                    Toast.makeText(WoDe_QianBao_ZhiFuBao_Activity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    RequestUserFundsVerify();
                }
                break;
        }
    }

    /**
     * First step: asks the server to send a verification code for the account change, identified
     * only by the session token.
     */
    private void RequestUserFundsSend() {
        RequestBody body = new FormBody.Builder()
                .add("api", "UserFunds.SendTelAccountChange")
                .add("tokenId", sessiontoken)
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.photoapp.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the response body, so it is read once here on the callback
                // thread and the text is handed on.
                final String json = response.body().string();
                // Parsing shows Toasts and starts a countdown on a view, so it runs on the
                // handler's thread instead of OkHttp's.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseUserFundsSendJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");

            }
        });
    }

    public void parseUserFundsSendJson(String result) {
        Gson gson = new Gson();
        bean = gson.fromJson(result, AdBean.class);
        if (bean.Success) {
            Toast.makeText(WoDe_QianBao_ZhiFuBao_Activity.this, "已发送验证码", Toast.LENGTH_SHORT).show();
            // 60000 ms total with a 1000 ms step gives 60 one-second ticks on tv_getnum.
            TimerCount timerCount = new TimerCount(60000, 1000, tv_getnum);
            timerCount.start();
        } else {
            Toast.makeText(WoDe_QianBao_ZhiFuBao_Activity.this, "发送失败"+bean.ErrorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second step: sends the trimmed code for checking; its result decides whether the binding
     * request is made at all.
     */
    private void RequestUserFundsVerify() {
        RequestBody body = new FormBody.Builder()
                .add("api", "UserFunds.VerifyTelAccountChange")
                .add("tokenId", sessiontoken)
                .add("code", et_yanzheng.getText().toString().trim())
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.photoapp.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseUserFundsVerifyJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");

            }
        });
    }

    public void parseUserFundsVerifyJson(String result) {
        Gson gson = new Gson();
        bean = gson.fromJson(result, AdBean.class);
        // A successful verify chains straight into the binding request, so both calls carry the
        // same code.
        if (bean.Success) {
            RequestUserFundsReceive();
        } else {
            Toast.makeText(WoDe_QianBao_ZhiFuBao_Activity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
        }
    }

    private void RequestUserFundsReceive() {
        // Final step: resends the code together with the trimmed account number as the receivable
        // value.
        RequestBody body = new FormBody.Builder()
                .add("api", "UserFunds.ReceiveTelAccountChange")
                .add("tokenId", sessiontoken)
                .add("code", et_yanzheng.getText().toString().trim())
                .add("receivable", et_alipaynum.getText().toString().trim())
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.photoapp.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseUserFundsReceiveJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");

            }
        });
    }

    public void parseUserFundsReceiveJson(String result){
        Gson gson = new Gson();
        bean = gson.fromJson(result, AdBean.class);
        if (bean.Success) {
            Toast.makeText(WoDe_QianBao_ZhiFuBao_Activity.this, "绑定成功", Toast.LENGTH_SHORT).show();
            Intent intent=new Intent();
            intent.putExtra("num",et_alipaynum.getText().toString().trim());
            // The result code is the literal 200 rather than RESULT_OK, so the calling screen must
            // compare against 200 to read the "num" extra.
            setResult(200,intent);
            finish();
        } else {
            // On failure the activity stays open with both fields filled, so the user can correct
            // them and tap the bind row again, which repeats the verify step.
            Toast.makeText(WoDe_QianBao_ZhiFuBao_Activity.this, "绑定失败，请重新输入", Toast.LENGTH_SHORT).show();
        }
    }
}
