package com.cydaria.administrator.yaopai.controller.activity;

import android.view.View;
import android.widget.ImageView;

import com.cydaria.administrator.yaopai.Model.bean.PhotographerBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

//模特的模卡
@ContentView(R.layout.activity_wode_sign_mocard)
public class WoDe_Sign_MoCard extends BaseActivity {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_mainimage)
    ImageView iv_mainimage;
    @ViewInject(R.id.iv_image1)
    ImageView iv_image1;
    @ViewInject(R.id.iv_image2)
    ImageView iv_image2;
    @ViewInject(R.id.iv_image3)
    ImageView iv_image3;
    @ViewInject(R.id.iv_image4)
    ImageView iv_image4;
    @ViewInject(R.id.iv_image5)
    ImageView iv_image5;
    @ViewInject(R.id.iv_image6)
    ImageView iv_image6;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
        PhotographerBean bean = (PhotographerBean) getIntent().getSerializableExtra("bean");
        if (bean != null) {
            GlideUtils.setImageImg(bean.CardCover, iv_mainimage);
            if (bean.CardPictures != null) {
                String[] cardlist = bean.CardPictures.split(",");
                ImageView[] imagelist = {iv_image1, iv_image2, iv_image3, iv_image4, iv_image5, iv_image6};
                for (int i = 0; i < cardlist.length && i < imagelist.length; i++) {
                    GlideUtils.setImageImg(cardlist[i], imagelist[i]);
                }
            }
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
