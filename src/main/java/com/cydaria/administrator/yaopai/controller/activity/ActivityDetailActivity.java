/*
 * Shows one event. Its HTML page, chosen by the Id extra, loads into a WebView with a progress
 * bar, while a separate form POST fetches title, city, dates, cover and deadline to fill the
 * header views. The registration label opens Activity_BaoMing_Activity with the position extra
 * only if the deadline is still ahead. The call label asks for confirmation, then dials a fixed
 * number, requesting CALL_PHONE first if needed. initData uses the client and handler built in
 * initView, so initView must run first.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_activity_detail)
public class ActivityDetailActivity extends BaseActivity {


    private Intent intent;
    private int activity_position;
    @ViewInject(R.id.ll_webview)
    LinearLayout ll_webview;
    @ViewInject(R.id.yaopaiWebView)
    WebView yaopaiWebView;
    @ViewInject(R.id.iv_image)
    ImageView iv_image;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_baoming)
    TextView tv_baoming;

    @ViewInject(R.id.tv_call)
    TextView tv_call;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_cityname)
    TextView tv_cityname;

    @ViewInject(R.id.pb_load)
    ProgressBar pb_load;
    private AdBean adBean;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private String id;
    private long currentTime;
    private long deadTime;


    @Override
    protected void initView() {
        super.initView();
        // Fills every @ViewInject field; it must come before pb_load and yaopaiWebView are touched
        // below.
        ViewUtils.inject(this);
        // Matches the 0 to 100 range the WebView reports in onProgressChanged.
        pb_load.setMax(100);
        WebSettings webSettings = yaopaiWebView.getSettings();
        //设置支持Javascript.
        webSettings.setJavaScriptEnabled(true);
        //设置默认的字体的大小
        webSettings.setDefaultFontSize(14);
        //不显示缩放控件
        webSettings.setDisplayZoomControls(false);
        //开启操作domstorage，即HTML5离线缓存。
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);

        okHttpClient = new OkHttpClient();
        // Binds to the Looper of the thread running initView; OkHttp replies are posted through it
        // so views are not touched from OkHttp's threads.
        handler = new Handler();
    }

    @Override
    protected void initData() {
        super.initData();

        // A missing extra leaves id null, which string concatenation turns into the text null in
        // the page URL.
        id = getIntent().getStringExtra("Id");
        yaopaiWebView.setWebChromeClient(new WebViewClient());
        yaopaiWebView.loadUrl("http://api.photo-service.example/HtmlTransfer/Activity?id="+ id);
        // Setting a WebViewClient keeps link clicks inside this WebView instead of launching a
        // browser.
        yaopaiWebView.setWebViewClient(new MyWebViewClient());

        // Defaults to 0 and is only forwarded to the registration screen, where it picks the
        // questionnaire.
        activity_position = getIntent().getIntExtra("position",0);
        RequestActivityDetial();





    }

    @Override
    protected void initListener() {
        super.initListener();
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDetailActivity.this);
                builder.setTitle("客官确定要呼叫？？");
                builder.setMessage("400-0000-000");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Uri uri = Uri.parse("tel:400-0000-000");
                        Intent intent_call = new Intent(Intent.ACTION_CALL, uri);
                        // The runtime permission check exists from API 23. If the permission is
                        // not granted, request code 1 is sent and the call is placed later by
                        // onRequestPermissionsResult instead of here.
                        if (ActivityDetailActivity.this.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityDetailActivity.this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);//先申请拨号权限
                            return;
                        }
                        startActivity(intent_call);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is cancelled, hence the length check before
        // reading index 0.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 获得拨号权限后发起呼叫
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-0000-000")));
        }
    }

    @Override
    public void onBackPressed() {

        // Back first walks the WebView's page history and leaves the screen only when none is
        // left.
        if (yaopaiWebView != null && yaopaiWebView.canGoBack()) {
            yaopaiWebView.goBack();//返回网页上一页
        } else {
            super.onBackPressed();
            finish();
        }

    }


    private void RequestActivityDetial() {

        RequestBody requestBody = new FormBody.Builder().
                add("api", "Activity.Get").
                add("id", id).
                add("fields", "Title,CityName,StartDate,EndDate,Cover,Deadline").
                build();
        Request request = new Request.Builder().post(requestBody).url("http://api.photo-service.example/").build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread; parsing is posted to handler because it
                // writes to views.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseActivityJson(json);
                    }
                });
            }

            // On failure the header views keep their layout defaults and the registration label
            // gets no click listener.
            @Override
            public void onFailure(Call call, IOException e) {
            }
        });

    }

    private void parseActivityJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        if (adBean != null) {
            tv_title.setText(adBean.Title);
            // Takes the first ten characters, the date part of a value like YYYY-MM-DDThh:mm:ss.
            // Both dates must be non-null and at least that long or this throws.
            tv_time.setText("时间：" + adBean.StartDate.substring(0, 10) + "--" + adBean.EndDate.substring(0, 10));
            if (adBean.CityName != null) {
                tv_cityname.setText("地点：" + adBean.CityName);
            }
            // The appended query is an image-processing request for width 1024, quality 100 and
            // interlaced JPEG; Glide then center-crops the result into the view.
            Glide.with(UiUtils.getContext()).
                    load(adBean.Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1").centerCrop().into(iv_image);

            // Strips separators so YYYY-MM-DDThh:mm:ss becomes YYYYMMDDhhmmss. UiUtils.dateTimeMs
            // converts that, and its string result is parsed as a long to compare with the current
            // millis.
            String BaoMingDeadTime = adBean.Deadline.replace("-", "").replace("T", "").replace(":", "");
            deadTime = Long.parseLong(UiUtils.dateTimeMs(BaoMingDeadTime));
            currentTime = System.currentTimeMillis();
            // A negative difference means the deadline has passed. The label then shows the closed
            // text in colorlocal and no listener is attached, so taps do nothing.
            if (deadTime-currentTime<0) {
                tv_baoming.setText("报名截止");
                tv_baoming.setTextColor(getResources().getColor(R.color.colorlocal));
            } else {
                tv_baoming.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ActivityDetailActivity.this, Activity_BaoMing_Activity.class);
                        intent.putExtra("position", activity_position);
                        startActivity(intent);
                    }
                });
            }
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        //先从父控件中将WebView移除
        ll_webview.removeView(yaopaiWebView);
        //然后销毁
        yaopaiWebView.destroy();

    }

    /**
     * Re-enables JavaScript after each page finishes; because a client is set, link navigation
     * stays inside the WebView.
     */
    public class MyWebViewClient extends android.webkit.WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }

    }


    //更新加载进度条，加载完成后隐藏
    private class WebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. The bar is hidden at 100 and never shown again, so
            // later page loads show no bar.
            pb_load.setProgress(newProgress);
            if (newProgress == 100) {
                pb_load.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }



}
