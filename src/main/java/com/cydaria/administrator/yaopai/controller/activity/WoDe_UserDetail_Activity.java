package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

//我的个人资料
@ContentView(R.layout.activity_wode_userdetail)
public class WoDe_UserDetail_Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_avatar)
    ImageView iv_avatar;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_local)
    TextView tv_local;
    @ViewInject(R.id.tv_qianming)
    TextView tv_qianming;
    private AdBean bean;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
        bean = (AdBean) getIntent().getSerializableExtra("bean");
        if (bean != null) {
            GlideUtils.setCircleImg(bean.Avatar, iv_avatar);
            tv_name.setText(bean.NickName);
            tv_sex.setText("1".equals(bean.Sex) ? "男" : "0".equals(bean.Sex) ? "女" : "");
            tv_local.setText(bean.CityName);
            tv_qianming.setText(bean.Signature);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_avatar://更换头像
                Intent intent = new Intent(this, SelectPictureActivity.class);
                intent.putExtra("intent_max_num", 1);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data.getStringArrayListExtra("paths").size() > 0) {
            String path = data.getStringArrayListExtra("paths").get(0);
            GlideUtils.setCircleImg(path, iv_avatar);
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(200, intent);
        }
    }
}
