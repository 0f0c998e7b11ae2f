/*
 * Inherits all its behavior from Umeng's WeChat callback activity.
 */
package com.cydaria.administrator.yaopai.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
