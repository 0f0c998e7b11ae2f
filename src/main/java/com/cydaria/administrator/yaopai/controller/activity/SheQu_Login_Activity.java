/*
 * Signs the user in to the AVOS cloud backend through WeChat, using Umeng's social SDK for the
 * WeChat side. Tapping the login image either reuses a cached WeChat profile map from SPUtils, if
 * Umeng reports WeChat as already authorized, or starts an OAuth flow. That flow then asks Umeng
 * for the profile map. Either way, the map goes to AVThirdPartyUserAuth, which logs in with the
 * token data and copies the profile fields onto the user's _User row. Only after that save
 * succeeds does the screen record the login in SPUtils, return a result to its caller and close.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AuthorBean;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Map;

@ContentView(R.layout.activity_shequ_login)
public class SheQu_Login_Activity extends BaseActivity {
    Handler handler = new Handler();
    @ViewInject(R.id.iv_login)
    ImageView iv_login;
    private UMShareAPI mShareAPI;
    private String objectId;
    private String access;


    @Override
    protected void initView() {
        super.initView();
        // Binds the @ViewInject fields; iv_login is only usable after this call.
        ViewUtils.inject(this);
        mShareAPI = UMShareAPI.get(this);
        iv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing authorization skips OAuth and goes straight to the cached profile
                // map.
                if (mShareAPI.isAuthorize(SheQu_Login_Activity.this, SHARE_MEDIA.WEIXIN))
                {
                    getWeiXinInfo();
                } else {
                    // The result of this call arrives later in umAuthListener.
                    mShareAPI.doOauthVerify(SheQu_Login_Activity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                }
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initListener() {
        super.initListener();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng gets its OAuth result through this activity's result, so without this forward
        // neither auth listener would be called.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Handles the OAuth step. On success it only triggers the profile request; the login itself is
     * driven by umAuthInfoListener.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The OAuth map is not used for login; the profile map that getPlatformInfo returns is
            // the one passed on.
            mShareAPI.getPlatformInfo(SheQu_Login_Activity.this, platform, umAuthInfoListener);
            access = data.toString();
            if (access != null) {

            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();

        }


        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Receives the profile map, which holds the token, openid and profile fields read by
     * AVThirdPartyUserAuth.
     */
    private UMAuthListener umAuthInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
            AVThirdPartyUserAuth(map);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "get fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "get cancel", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Chains two async steps, login and then a profile save. The success effects sit in the inner
     * save callback, so a failed save leaves the screen open with nothing recorded.
     */
    private void AVThirdPartyUserAuth(final Map<String, String> map) {
        // The auth data is built from the map's access_token, expires_in and openid, with the
        // platform name fixed to "weixin".
        AVUser.AVThirdPartyUserAuth authData = new AVUser.AVThirdPartyUserAuth(map.get("access_token"),
                map.get("expires_in"), "weixin", map.get("openid"));
        AVUser.loginWithAuthData(authData, new LogInCallback<AVUser>() {
            private AVObject todo;
            private AuthorBean bean;

            @Override
            public void done(AVUser avUser, AVException e) {
                if (e == null) {

                    // Kept in the field so the nested save callback can store it in SPUtils.
                    objectId = avUser.getObjectId();
                    // Creates a reference to the existing _User row by id, without fetching it, so
                    // the save writes only the fields put below.
                    todo = AVObject.createWithoutData(
                            "_User",
                            objectId
                    );
                    // A gender of "1" is stored as 男, and any other value as 女.
                    todo.put("sex", map.get("gender").equals("1") ? "男" : "女");
                    todo.put("nickName", map.get("screen_name"));
                    todo.put("city", map.get("city"));
                    todo.put("province", map.get("province"));
                    todo.put("country", map.get("country"));
                    todo.put("avatarUrl", map.get("profile_image_url"));
                    // The login result is written only after the profile save succeeds; a failed
                    // save shows nothing to the user.
                    todo.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                MyToast.showText("登陆成功");
                                Intent intent = new Intent();
                                intent.putExtra("SQ_Login",true);
                                // Result code 1 with the SQ_Login extra tells the calling screen
                                // that the login finished.
                                setResult(1, intent);
                                // These values persist the login in SPUtils, so the state survives
                                // after this activity closes.
                                SPUtils.setParam(UiUtils.getContext(), "objectId", objectId);
                                SPUtils.setParam(UiUtils.getContext(), "SQ_Login", true);
                                finish();
                            }
                        }
                    });

                } else {
                    // A failed login is only printed, so the user stays on this screen and can tap
                    // again.
                    e.printStackTrace();
                }
            }
        });

    }

    // Restores the cached WeChat user info map (Base64-encoded serialized object) and logs in with it
    private void getWeiXinInfo() {

        // Reads the "weixinInfo" string from SPUtils and turns its Base64 text back into the bytes
        // of a Java-serialized object.
        byte[] base64Bytes = Base64.decode((String) SPUtils.getParam(
                UiUtils.getContext(), "weixinInfo", ""), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Unchecked cast; the stored object is assumed to be a Map<String, String> with the
            // same keys as the Umeng profile map. Any decode or cast error ends in the catch, and
            // no login happens.
            Map<String, String> map = (Map<String, String>) ois.readObject();
            AVThirdPartyUserAuth(map);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
