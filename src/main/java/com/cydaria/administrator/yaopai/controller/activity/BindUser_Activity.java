/*
 * Screen that sends the user to Bind_Registered_Activity by one of two buttons, or back out
 * through a back arrow. The setup methods inject the views, get the UMShareAPI handle and register
 * a receiver for the "com.cydaria.finish" action. They then attach the click listeners. mShareAPI
 * must be set before any click or back press uses it. Leaving by the arrow or the back key deletes
 * the WeChat authorization. Another screen can close this one by broadcasting finish=true.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.Model.utils.UmengShare;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

@ContentView(R.layout.activity_binduser)
public class BindUser_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.btn_bind)
    Button btn_bind;
    @ViewInject(R.id.btn_unbind)
    Button btn_unbind;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    private finishReceiver finishReceiver;

    private UMShareAPI mShareAPI;
    @Override
    protected void initView() {
        super.initView();
        // The @ViewInject fields stay null until this runs, so the listener setup in initListener
        // depends on it.
        ViewUtils.inject(this);
        mShareAPI = UMShareAPI.get(this);
    }

    @Override
    protected void initData() {
        super.initData();
        //注册绑定界面finish侦听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cydaria.finish");
        finishReceiver = new finishReceiver();
        // Registered on the application context, so onDestroy must unregister it on that same
        // context or the receiver outlives this screen.
        UiUtils.getContext().registerReceiver(finishReceiver,intentFilter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        btn_bind.setOnClickListener(this);
        btn_unbind.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                Intent intent_login = new Intent(BindUser_Activity.this, Login_Activity.class);
                startActivity(intent_login);
                finish();

                // finish() only schedules closing, so this call still runs with this activity.
                mShareAPI.deleteOauth(BindUser_Activity.this, SHARE_MEDIA.WEIXIN,
                        UmengShare.umAuthorListener);
                break;
            case R.id.btn_bind:
                Intent intent = new Intent(BindUser_Activity.this,Bind_Registered_Activity.class);
                // Only the bind path sets this flag; the unbind path starts the same activity
                // without it.
                intent.putExtra("registered",true);

                startActivity(intent);

                break;
            case R.id.btn_unbind:
                Intent intent_unReg = new Intent(BindUser_Activity.this,Bind_Registered_Activity.class);
                startActivity(intent_unReg);
                break;
        }

    }

    /**
     * 侦听finish广播，收到带finish标记的广播时关闭当前界面
     */
    public class finishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast on this action without the extra defaults to false and leaves the screen
            // open.
            boolean finish = intent.getBooleanExtra("finish", false);
            if (finish){
                finish();
            }

        }
    }

    /**
     * 注销广播
     */
    public void onDestroy(){
        super.onDestroy();
        UiUtils.getContext().unregisterReceiver(finishReceiver);
    }

    /**
     * 按返回键关闭，清除授权
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling is replaced. The authorization is
        // cleared as with the back arrow, but no login screen is started.
        finish();
        mShareAPI.deleteOauth(BindUser_Activity.this, SHARE_MEDIA.WEIXIN, UmengShare.umAuthorListener);
    }
}
