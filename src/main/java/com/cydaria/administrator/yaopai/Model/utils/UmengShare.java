/*
 * Shared Umeng callbacks that turn share and authorization outcomes into toasts through MyToast.
 * The platform, action, data and error arguments are not read, so each outcome shows the same
 * message on every platform. Both listeners are public static fields that any share or auth call
 * can pass in.
 */
package com.cydaria.administrator.yaopai.Model.utils;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UmengShare {

    public static UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyToast.showText("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            MyToast.showText("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            MyToast.showText("分享已取消");
        }
    };

    public static UMAuthListener umAuthorListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            MyToast.showText("授权操作成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            MyToast.showText("授权操作失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            MyToast.showText("授权操作已取消");
        }
    };
}
