// Plain stand-in for Umeng's WeChat callback screen: an empty Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
