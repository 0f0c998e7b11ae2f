/*
 * Shows one article in a WebView and lets the user share it. initView binds the views, configures
 * the WebView and creates the HTTP client and a Handler. initData then reads the article id and
 * title from the launching Intent and loads the article page. It also posts an Article.Get request
 * whose JSON reply is handed back through the handler and parsed into the share image, title and
 * summary. The share button reads those three fields, and the back key walks the WebView history
 * before leaving the screen.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.utils.UmengShare;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_special)
public class SpecialArticleActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_share)
    ImageView iv_share;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.yaopaiWebView)
    private WebView yaopaiWebView;
    @ViewInject(R.id.pb_load)
    ProgressBar pb_load;
    /**
     * Taken from the Intent's "id" extra and used in three places: the page URL, the share target
     * URL and the Article.Get form field.
     */
    private String articleId;
    private String title;
    /**
     * These three are written only by parseArticleJson, from Cover, Title and Summary, so they
     * stay null until a parsable reply has arrived.
     */
    private String shareimage;
    private String sharetitle;
    private String sharedesc;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private  Article articleBean;

    @Override
    protected void initView() {
        super.initView();
        // Binds every @ViewInject field, and each view access below depends on it.
        ViewUtils.inject(this);
        // A maximum of 100 matches the 0–100 range that onProgressChanged reports, so the progress
        // value can be passed straight through.
        pb_load.setMax(100);
        WebSettings settings = yaopaiWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultFontSize(14);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        // RequestArticle uses both of these, so initData relies on this method having run first.
        okHttpClient = new OkHttpClient();
        handler = new Handler();
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        articleId = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        // The request is enqueued asynchronously, so the page load below starts without waiting
        // for the share data.
        RequestArticle();
        // This is the inner WebChromeClient subclass, which drives pb_load from the loading
        // progress.
        yaopaiWebView.setWebChromeClient(new WebViewClient());
        yaopaiWebView.loadUrl("https://api.photo-booking.example/HtmlTransfer/Article?id="+articleId);
        yaopaiWebView.setWebViewClient(new MyWebViewClient());
        // The title extra is optional; when it is missing or empty, the layout's own text is kept.
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    public class MyWebViewClient extends android.webkit.WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // If the article reply has not been parsed yet, the image, title and text passed
                // here are still null.
                UMImage image = new UMImage(this, shareimage);
                new ShareAction(this).withText(sharedesc).withTitle(sharetitle)
                        .withMedia(image).withTargetUrl("http://api.photo-booking.example/article/index?id="+articleId)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_FAVORITE)
                        .setCallback(UmengShare.umShareListener).open();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited inside the WebView, and only closes the
        // activity when no history is left.
        if (yaopaiWebView != null && yaopaiWebView.canGoBack()) {
            yaopaiWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Posts a form with api=Article.Get, the wanted fields and the article id, and parses the
     * reply off the network path.
     */
    private void RequestArticle() {
        RequestBody body = new FormBody.Builder()
                .add("api", "Article.Get")
                .add("fields", "Id,Title,Summary,Cover")
                .add("id", articleId)
                .build();
        Request.Builder builder = new Request.Builder().post(body).url("https://api.photo-booking.example/");
        Request request = builder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread, and only the resulting string is
                // handed to the handler.
                final String json = response.body().string();
                // Posting through the handler runs the parse on the thread the handler was created
                // on, so the share fields are not written from OkHttp's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseArticleJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });

    }

    /**
     * If the JSON is malformed or Gson returns null, the method returns early and leaves any
     * earlier share values as they were.
     */
    private void parseArticleJson(String result) {
        Gson gson = new Gson();
        try {
            articleBean = gson.fromJson(result, Article.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (articleBean == null) {
            return;
        }
        shareimage=articleBean.Cover;
        sharetitle=articleBean.Title;
        sharedesc=articleBean.Summary;
    }
    private class WebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb_load.setProgress(newProgress);
            // Once progress reaches 100 the bar is hidden and never shown again, so later
            // navigations in the same WebView show no progress.
            if (newProgress == 100) {
                pb_load.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
