// Plain stand-in for the Youzan shop service: keeps the user the app signs in, syncs with no shop.
package com.youzan.sdk;

import android.content.Context;
import android.webkit.WebView;

public class YouzanSDK {
    public static YouzanUser user;

    public static void syncRegisterUser(WebView webView, YouzanUser youzanUser) {
        user = youzanUser;
    }

    public static void userLogout(Context context) {
        user = null;
    }
}
