/*
 * Screen in a signing flow with three tap targets. Back and next both open WoDe_Sign_Activity and
 * close this screen, while upload opens WoDe_Sign_EditImage_Activity and passes on the "userType"
 * extra this screen received. Click handlers are attached to the injected view fields.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * description：签约界面
 */
@ContentView(R.layout.activity_wode_sign_zizhishehe)
public class WoDe_Sign_ZiZhiShenHe_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.rl_next)
    RelativeLayout rl_next;
    @ViewInject(R.id.rl_upload)
    RelativeLayout rl_upload;

    /**
     * Read from the launching Intent's "userType" extra. It is null when that extra is absent and
     * is forwarded unchanged.
     */
    private String userType;

    @Override
    protected void initView() {
        super.initView();
        // Fills the @ViewInject fields. initListener dereferences them, so they must be injected
        // before handlers are attached.
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        userType = intent.getStringExtra("userType");
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        rl_next.setOnClickListener(this);
        rl_upload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and next act identically, and neither forwards userType.
            case R.id.iv_back:
                Intent intent_back = new Intent(this, WoDe_Sign_Activity.class);
                startActivity(intent_back);
                finish();
                break;
            case R.id.rl_next:
                Intent intent_next = new Intent(this, WoDe_Sign_Activity.class);
                startActivity(intent_next);
                finish();
                break;
            case R.id.rl_upload:
                Intent intent = new Intent(this, WoDe_Sign_EditImage_Activity.class);
                intent.putExtra("userType", userType);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so leaving the image screen
                // does not return here.
                finish();
                break;
        }
    }
}
