// Plain stand-in for the Umeng share service: keeps the last share it was asked to open, shares nothing.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    public static ShareAction lastShare;
    public String text, title, imageUrl, targetUrl;
    public SHARE_MEDIA[] platforms;
    public UMShareListener callback;

    /**
     * The activity is ignored here; Umeng's ShareAction uses it to show its share board.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) { this.text = text; return this; }

    public ShareAction withTitle(String title) { this.title = title; return this; }

    public ShareAction withMedia(UMImage image) { this.imageUrl = image.url; return this; }

    public ShareAction withTargetUrl(String url) { this.targetUrl = url; return this; }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) { this.platforms = platforms; return this; }

    public ShareAction setCallback(UMShareListener callback) { this.callback = callback; return this; }

    public void open() {
        lastShare = this;
    }
}
