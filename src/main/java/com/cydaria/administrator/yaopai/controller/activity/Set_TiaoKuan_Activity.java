/*
 * Shows a web page in a WebView, taking its address and heading from the launching Intent's "Url"
 * and "title" extras. initView reads both extras and sets up the WebView, and initData puts the
 * heading in the top bar and starts the load. The back image closes the screen. On destroy the
 * WebView is stopped, emptied and destroyed before the activity's own teardown runs.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_help__tiaokuan)
public class Set_TiaoKuan_Activity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_total)
    TextView tv_total;
    @ViewInject(R.id.yaopaiWebView)
    WebView yaopaiWebView;
    private String url;
    private String title;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        Intent intent = getIntent();
        url = intent.getStringExtra("Url");
        title = intent.getStringExtra("title");
        // Passing false clears only the in-memory cache and keeps cached files on disk.
        yaopaiWebView.clearCache(false);    //清除网页访问留下的缓存
        WebSettings webSettings = yaopaiWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);  //开启javascript
        // Any title other than this fixed privacy-and-terms heading, including a missing (null)
        // title, gets hidden zoom buttons, DOM storage and fit-to-width scaling; the privacy page
        // keeps the WebView defaults.
        if (!"隐私和条款".equals(title)){
            webSettings.setDisplayZoomControls(false);
            webSettings.setDomStorageEnabled(true);             //开启DOM缓存关键的一步
            webSettings.setUseWideViewPort(true);               //手机适配 网页
            webSettings.setLoadWithOverviewMode(true);          //手机适配 网页
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // Relies on the views that ViewUtils.inject bound in initView.
        tv_total.setText(title);
        yaopaiWebView.loadUrl(url);

        yaopaiWebView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    protected void initListener() {
        super.initListener();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on again after every finished page, in addition to the
            // setting made in initView.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onDestroy() {
        destroyView();
        super.onDestroy();
    }

    /**
     * Loading is stopped and child views removed before destroy, and the field is then nulled so a
     * second call sees null and skips the teardown.
     */
    private void destroyView() {
        if (yaopaiWebView != null) {
            yaopaiWebView.stopLoading();
            yaopaiWebView.removeAllViews();
            yaopaiWebView.destroy();
        }
        yaopaiWebView = null;
    }


}
