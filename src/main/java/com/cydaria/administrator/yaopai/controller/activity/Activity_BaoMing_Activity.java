/*
 * Shows a registration questionnaire in a WebView. The position extra picks one of three survey
 * paths on a public survey site, JavaScript is enabled for the form, and the back icon closes the
 * screen.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_activity_baoming)
public class Activity_BaoMing_Activity extends BaseActivity{

    @ViewInject(R.id.yaopaiWebView)
    WebView yaopaiWebView;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;



    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        WebSettings webSettings = yaopaiWebView.getSettings();
//设置支持Javascript.
        webSettings.setJavaScriptEnabled(true);


    }

    @Override
    protected void initData() {
        super.initData();
        int position = getIntent().getIntExtra("position",0);

        String[] urls = {"JRfmIj/","miAVVf/","bYBvimY/"};

        // Positions at or past the array length fall back to index 0, so position 5 loads the
        // first path. A negative position throws ArrayIndexOutOfBoundsException.
        yaopaiWebView.loadUrl("https://www.wenjuan.com/s/" + urls[position < urls.length ? position : 0]);
        yaopaiWebView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
/**
 * Keeps page navigation inside this WebView and re-enables JavaScript after each page finishes
 * loading.
 */
public class MyWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageFinished(view, url);
    }

}
}
