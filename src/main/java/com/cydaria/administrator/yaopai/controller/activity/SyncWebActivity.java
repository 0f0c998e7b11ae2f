/*
 * Hosts a store page in a YouzanBrowser and keeps the SDK's user in step with the app's login.
 * initView reads the cached Id, Name and Sex through SPUtils, wires the buttons and bridge events
 * in initWebView, then loads the store. When the page asks for user info, a logged-in user is
 * registered with the SDK straight away. Otherwise Login_Activity starts under REQUEST_LOGIN, and
 * onActivityResult copies the returned account into id, name and sex before registering. Results
 * with any other request code go back to the browser as file-chooser results.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.cydaria.administrator.yaopai.Model.bean.AccountBean;
import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.Model.utils.UmengShare;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.ShareDataEvent;
import com.youzan.sdk.web.event.UserInfoEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;

@ContentView(R.layout.activity_web)
public class SyncWebActivity extends BaseActivity {
    public final static String SIGN_URL = "sign_url";
    @ViewInject(R.id.webview)
    YouzanBrowser mWebView;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_share)
    ImageView iv_share;
    // 存储当前登录用户 id
    private String id;
    private String name;
    private String sex;
    /**
     * This request code lets onActivityResult tell login results apart from the browser's
     * file-chooser requests.
     */
    public static final int REQUEST_LOGIN = 16;
    private AccountBean bean;
    private AdBean adBean;
    @Override
    protected void init() {
        super.init();
        // Binds the @ViewInject fields, and initView uses them, so it relies on this having run
        // first.
        ViewUtils.inject(this);
    }

    @Override
    protected void initView() {
        super.initView();
        id = (String) SPUtils.getParam(UiUtils.getContext(), "Id", "");
        name = (String) SPUtils.getParam(UiUtils.getContext(), "Name", "");
        // The default is "1", and syncYzUser later parses sex as an int, so the cached value has
        // to be numeric text.
        sex = (String) SPUtils.getParam(UiUtils.getContext(), "Sex", "1");
        initWebView();
        mWebView.loadUrl("https://shop.photo-booking.example/store");
    }
    private void initWebView() {
        //初始化标题栏右按钮
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.sharePage();
            }
        });
        //初始化标题栏返回左按钮:
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //有赞提供默认分享内容,也可自定义分享内容:
        mWebView.subscribe(new ShareDataEvent() {
            @Override
            public void call(IBridgeEnv bridgeEnv, GoodsShareModel data) {
                UMImage image = new UMImage(SyncWebActivity.this, data.getImgUrl());
                new ShareAction(SyncWebActivity.this).withText(data.getDesc()).withTitle(data.getTitle())
                        .withMedia(image).withTargetUrl(data.getLink())
                        .setDisplayList(SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(UmengShare.umShareListener).open();
            }
        });
        mWebView.subscribe(new UserInfoEvent() {
            @Override
            public void call(IBridgeEnv iBridgeEnv) {
                // Decided by the cached islogin flag; when it is absent, the default of false
                // sends the user to the login screen.
                boolean islogin = (boolean) SPUtils.getParam(UiUtils.getContext(),"islogin",false);
                if(islogin){
                    syncYzUser();
                }else {
                    Intent intent = new Intent(SyncWebActivity.this,Login_Activity.class);
                            startActivityForResult(intent,REQUEST_LOGIN);
                }

            }
        });
        // Chooser intents go out under the browser's own request code, and their results come back
        // through the else branch of onActivityResult.
        mWebView.setOnChooseFileCallback(new YouzanBrowser.OnChooseFile() {
            @Override
            public void onWebViewChooseFile(Intent intent, int chooseFileRequestCode) throws ActivityNotFoundException {
                startActivityForResult(intent, chooseFileRequestCode);
            }
        });
    }
    private void syncYzUser() {
        YouzanUser user = new YouzanUser();
        user.setUserId(id);
        // The sex text is parsed into the SDK's integer gender; for example, "1" becomes 1.
        user.setGender(Integer.parseInt(sex));
        user.setNickName(name);
        YouzanSDK.syncRegisterUser(mWebView, user);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_LOGIN){
            if (resultCode==RESULT_OK){
                bean = (AccountBean) data.getSerializableExtra("bean");
                id = bean.Id;
                name = bean.Name;
                sex = bean.Sex;
                syncYzUser();
            } else if (resultCode == -2) {
                adBean = (AdBean) data.getSerializableExtra("adBean");
                id = adBean.Id;
                name = adBean.Name;
                sex = adBean.Sex;
                syncYzUser();
            } else {
                // Any other login result backs out, either one page back in the store or out of
                // the activity if there is no page to return to.
                onBackPressed();
            }

        }else {
            mWebView.isReceiveFileForWebView(requestCode, data);
        }
    }
    @Override
    public void onBackPressed() {
        // pageGoBack returns false when the browser has no page to go back to, and only then does
        // the activity handle Back itself.
        if (!mWebView.pageGoBack()) {
            super.onBackPressed();
        }
    }
}
