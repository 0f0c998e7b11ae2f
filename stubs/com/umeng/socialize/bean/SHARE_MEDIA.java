// Plain stand-in for Umeng's platform names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, WEIXIN_FAVORITE
}
