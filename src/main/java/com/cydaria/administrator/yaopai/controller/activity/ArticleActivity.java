/*
 * Shows one article in a WebView. The AdBean.ADresultBean passed as the bean extra supplies the
 * ExtraId for the page URL and the image, text and description for sharing. A WebChromeClient
 * subclass drives the progress bar, and back presses walk the page history before closing. Share
 * results reach the share SDK through onActivityResult.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.UmengShare;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

@ContentView(R.layout.activity_ad)
public class ArticleActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_share)
    ImageView iv_share;
    @ViewInject(R.id.yaopaiWebView)
    private WebView yaopaiWebView;
    @ViewInject(R.id.ll_webview)
    private LinearLayout ll_webview;
    @ViewInject(R.id.pb_load)
    ProgressBar pb_load;

    private boolean IsTuiJian;
    private String url;
    /**
     * Set from the bean extra in initData; openShare reads ExtraId, Image, Text and Description
     * from it.
     */
    private AdBean.ADresultBean bean;


    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);

        // onProgressChanged reports values from 0 to 100, which matches this maximum.
        pb_load.setMax(100);
        WebSettings webSettings = yaopaiWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);      // 启用 JavaScript
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);//开启DOM storage
        // A wide viewport together with overview mode lays the page out at its own width and zooms
        // it out to fit the screen.
        webSettings.setUseWideViewPort(true);//适配屏幕
        webSettings.setLoadWithOverviewMode(true);//适配屏幕

    }

    @Override
    protected void initData() {
        super.initData();

        bean = (AdBean.ADresultBean)getIntent().getSerializableExtra("bean");

        url = "http://api.photoapp.example/HtmlTransfer/Article?id=" + bean.ExtraId;

        // The inner class named WebViewClient is a WebChromeClient that updates the progress bar;
        // the actual page client, MyWebViewClient, is attached right after loadUrl.
        yaopaiWebView.setWebChromeClient( new WebViewClient());
        yaopaiWebView.loadUrl(url);
        yaopaiWebView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);

    }

    //点击事件
    @Override
    public void onClick(View view) {
      switch (view.getId()){
          case R.id.iv_back:
              finish();
              break;
          case R.id.iv_share:
            openShare();
              break;
      }
    }

    private void openShare() {
             UMImage image = new UMImage(ArticleActivity.this, bean.Image);
             new ShareAction(ArticleActivity.this).withText(bean.Text)
                     .withTitle(bean.Description)
                     .withMedia(image)
                     .withTargetUrl("http://api.photoapp.example/article/index?id="+bean.ExtraId)
                     .setDisplayList(SHARE_MEDIA.WEIXIN,  SHARE_MEDIA.WEIXIN_CIRCLE,  SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,  SHARE_MEDIA.WEIXIN_FAVORITE)
                     .setCallback(UmengShare.umShareListener)
                     .open();

    }


  @Override
  public void onBackPressed() {
    // Back first steps through pages visited inside the WebView; the activity closes only when no
    // history is left.
    if (yaopaiWebView != null && yaopaiWebView.canGoBack()) {
        yaopaiWebView.goBack();
    } else {
        super.onBackPressed();
        finish();
    }
  }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is detached from its parent first, so it is no longer in the view tree when
        // destroy() runs.
        ll_webview.removeView(yaopaiWebView);
        yaopaiWebView.destroy();
    }

    private class WebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb_load.setProgress(newProgress);
            // At 100 the load is complete, so the bar is removed from the layout.
            if (newProgress == 100) {
                pb_load.setVisibility(View.GONE);
            }

            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * //页面加载完成后重新启用 JavaScript
     */
    public class MyWebViewClient extends android.webkit.WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);

        }
    }

    //=============== 此处调用分享完成后需要的回调方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result back to the share SDK so it can finish a share flow that went through
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
