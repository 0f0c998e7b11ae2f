/*
 * Shows a refund-application screen for the order passed in through the launching intent, and
 * submits that refund to the booking API. Setup fills the order summary and a fixed list of refund
 * reasons. Clicks either open the reason picker, open the refund-explanation screen, or send the
 * refund form. Both network calls run on OkHttp's background threads and hand their JSON to the
 * shared handler, so parsing and any view, Toast or navigation work happen on the handler's
 * thread. A successful refund triggers an order refresh request, and a successful refresh opens
 * the order list screen.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.ProvinceBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

@ContentView(R.layout.activity_order_tuikuan)
public class OrderTuiKuanActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.rl_reason)
    RelativeLayout rl_reason;
    @ViewInject(R.id.tv_tuikuanprice)
    TextView tv_tuikuanprice;
    @ViewInject(R.id.bt_tuikuan)
    Button bt_tuikuan;
    @ViewInject(R.id.tv_reason)
    TextView tv_reason;
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.iv_image)
    ImageView iv_image;
    @ViewInject(R.id.tv_tuikuanshuoming)
    TextView tv_tuikuanshuoming;
    @ViewInject(R.id.tv_orderId)
    TextView tv_orderId;
    @ViewInject(R.id.iv_cancel)
    ImageView iv_cancel;
    @ViewInject(R.id.tv_callname)
    TextView tv_callname;

    private OkHttpClient okHttpClient;
    private Handler handler;
    private OptionsPickerView pvOptions;
    /**
     * One-level list of refund reasons; the picker's selected index is looked up in this list to
     * get the label shown and later sent.
     */
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private String sessionToken;
    /**
     * The order being refunded, read from the intent. initData and both requests dereference it
     * and its nested Albums and Photographer, so the "bean" extra must be present and fully
     * filled.
     */
    private AdBean.ADresultBean orderBean;
    private AdBean TuiKuanBean;
    private AdBean adBean;


    @Override
    protected void initView() {
        super.initView();
        // Must run before initData touches any view field, otherwise those fields are still null.
        ViewUtils.inject(this);
        orderBean = (AdBean.ADresultBean) getIntent().getSerializableExtra("bean");
        okHttpClient = new OkHttpClient();
        // A no-argument Handler binds to the looper of the thread that creates it. Response
        // callbacks post here so that UI work leaves OkHttp's worker threads.
        handler = new Handler();
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
    }

    @Override
    protected void initData() {
        super.initData();
        tv_price.setText("￥" + orderBean.Albums.Price);
        // Every "T" becomes a space, so a timestamp with date and time joined by "T" displays as
        // date, space, time.
        tv_time.setText(orderBean.AppointedTime.replace("T", " "));
        tv_name.setText(orderBean.Albums.Title);
        tv_orderId.setText(orderBean.Id);
        tv_callname.setText(orderBean.Photographer.NickName);
        Glide.with(UiUtils.getContext())
                .load(orderBean.Albums.Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1")
                .centerCrop()
                .into(iv_image);
        // The refund amount shown is the full album price; no partial refund is computed here.
        tv_tuikuanprice.setText("￥" + orderBean.Albums.Price);
        // The ids and empty strings are not read by the code shown; only the picker label text is
        // used.
        options1Items.add(new ProvinceBean("0", "我不想拍了", "", ""));
        options1Items.add(new ProvinceBean("1", "摄影师档期问题", "", ""));
        options1Items.add(new ProvinceBean("2", "计划有变,没时间消费", "", ""));
        options1Items.add(new ProvinceBean("3", "拍摄效果不满意", "", ""));
        options1Items.add(new ProvinceBean("4", "其他原因", "", ""));
    }

    @Override
    protected void initListener() {
        super.initListener();
        bt_tuikuan.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        rl_reason.setOnClickListener(this);
        tv_tuikuanshuoming.setOnClickListener(this);
    }


    /**
     * 申请退款
     */
    private void RequestTuiKuan() {
        // The form carries the session token, the order id, the chosen reason and the trimmed
        // free-text explanation, all posted to one endpoint selected by the "api" field.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Order.RefundApply")
                .add("tokenId", sessionToken)
                .add("id", orderBean.Id)
                .add("reason", tv_reason.getText().toString())
                .add("explication", et_content.getText().toString().trim())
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
                // A failed request only prints to stdout, so the screen gives no feedback and the
                // user stays on it.
                System.out.println("post请求失败");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read to a string here on the OkHttp thread. Only the string crosses
                // to the handler, because views and Toast are touched in parseTuiKuanJson.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseTuiKuanJson(json);
                    }
                });
            }
        });
    }


    private void parseTuiKuanJson(String result) {
        Gson gson = new Gson();
        try {
            // Malformed JSON is caught and treated as null. A null or non-success result then
            // falls through silently.
            TuiKuanBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            TuiKuanBean = null;
        }
        if (TuiKuanBean != null && TuiKuanBean.Success) {
            Toast.makeText(UiUtils.getContext(), "退款成功,请注意查收", Toast.LENGTH_SHORT).show();
            // The refresh is only enqueued here. Its callback arrives after finish() has already
            // started closing this screen.
            RequestOrderRefresh();
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        // One listener serves all four clickable views, and the view id selects the action.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_tuikuanshuoming:
                Intent intent = new Intent(this, Order_TuiKuanShuoMing_Activity.class);
                startActivity(intent);
                break;
            case R.id.rl_reason:
                changeTuiKuanReason();
                break;
            case R.id.bt_tuikuan:
                RequestTuiKuan();
                break;


        }
    }

    /**
     * 退款原因 选择
     */
    public void changeTuiKuanReason() {
        // A new picker is built on each tap. The selection callback writes the chosen label into
        // tv_reason, which RequestTuiKuan later reads.
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText();
                tv_reason.setText(tx);
            }
        })
                .setTitleText("原因选择")
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.BLUE)//设置分割线的颜色
                .setSelectOptions(0, 1)//默认选中项
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.GRAY)
                .setTitleColor(Color.BLACK)
                .setCancelColor(getResources().getColor(R.color.color_dialog))
                .setSubmitColor(getResources().getColor(R.color.color_dialog))
                .setTextColorCenter(Color.BLACK)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();

        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }


    /**
     * Posts the same token and order id under the "Order.Refresh" api name, reusing the shared
     * client and handler.
     */
    private void RequestOrderRefresh() {
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Order.Refresh")
                .add("tokenId", sessionToken)
                .add("id", orderBean.Id)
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
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseOrderRefresh(json);
                    }
                });

            }
        });
    }


    /**
     * Parsing mirrors parseTuiKuanJson: malformed JSON becomes null, and only a non-null result
     * with Success true continues.
     */
    private void parseOrderRefresh(String json) {
        Gson gson = new Gson();
        try {
            adBean = gson.fromJson(json, AdBean.class);
        } catch (JsonSyntaxException e) {
            adBean = null;
        }
        if (adBean != null && adBean.Success) {
            String state = adBean.State;
            // On success, navigates to the order list screen with this activity as the launching
            // context.
            Intent intent = new Intent(this, WoDe_DingDan_Activity.class);
            startActivity(intent);
        }


    }

}
