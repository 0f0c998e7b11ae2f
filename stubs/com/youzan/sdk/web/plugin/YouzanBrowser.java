// Plain stand-in for Youzan's shop WebView: keeps the share event it is subscribed to so a run can fire it; loading the
// shop page raises the user-info event, as the shop page does.
package com.youzan.sdk.web.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.youzan.sdk.web.event.ShareDataEvent;
import com.youzan.sdk.web.event.UserInfoEvent;

public class YouzanBrowser extends WebView {
    public static ShareDataEvent shareDataEvent;
    private UserInfoEvent userInfoEvent;
    public static boolean sharePageAsked;

    public interface OnChooseFile {
        void onWebViewChooseFile(Intent intent, int chooseFileRequestCode) throws ActivityNotFoundException;
    }

    public YouzanBrowser(Context context) {
        super(context);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void subscribe(ShareDataEvent event) {
        shareDataEvent = event;
    }

    public void subscribe(UserInfoEvent event) {
        userInfoEvent = event;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        post(new Runnable() {
            @Override
            public void run() {
                if (userInfoEvent != null) userInfoEvent.call(null);
            }
        });
    }

    public void sharePage() {
        sharePageAsked = true;
    }

    public void setOnChooseFileCallback(OnChooseFile callback) {
    }

    public boolean isReceiveFileForWebView(int requestCode, Intent data) {
        return false;
    }

    public boolean pageGoBack() {
        if (!canGoBack()) return false;
        goBack();
        return true;
    }
}
