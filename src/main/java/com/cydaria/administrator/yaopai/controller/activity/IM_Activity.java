/*
 * Shows a fixed web chat page in a WebView, with a progress bar that fills while the page loads
 * and then hides. initView sets up the WebView, initData attaches the clients and starts the load,
 * and initListener wires the back icon. The system Back key first steps back through the WebView's
 * own history and only closes the screen when that history is empty.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_im)
public class IM_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.yaopaiWebView)
    private WebView yaopaiWebView;
    @ViewInject(R.id.ll_webview)
    private LinearLayout ll_webview;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.pb_load)
    ProgressBar pb_load;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        // A maximum of 100 matches the 0–100 range that WebChromeClient reports, so newProgress
        // can go straight onto the bar.
        pb_load.setMax(100);
        WebSettings webSettings = yaopaiWebView.getSettings();
        // 设置与Js交互的权限

        webSettings.setJavaScriptEnabled(true);

        webSettings.setDisplayZoomControls(false);//不显示缩放按钮

        //设置缓存
        webSettings.setDomStorageEnabled(true);
        // A wide viewport together with overview mode lays pages out at their declared width and
        // starts them zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
    }

    @Override
    protected void initData() {
        super.initData();
        yaopaiWebView.setWebChromeClient(new WebViewClient());
        yaopaiWebView.loadUrl("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2");
        yaopaiWebView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the user follows a link inside the chat page, Back returns to the previous page;
        // the activity closes only when no history is left.
        if (yaopaiWebView != null && yaopaiWebView.canGoBack()) {
            yaopaiWebView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    public class MyWebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Turns JavaScript on again in the WebView's own settings each time a page finishes
            // loading.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }
    }

    /**
     * 检测网页加载进度
     */
    private class WebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb_load.setProgress(newProgress);
            // When progress reaches 100 the bar is hidden, and nothing in this activity makes it
            // visible again for later loads.
            if (newProgress == 100) {
                pb_load.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes the WebView out of its container before destroy(), so it has left the view
        // hierarchy when its resources are released.
        ll_webview.removeView(yaopaiWebView);
        yaopaiWebView.destroy();
    }
}
