/*
 * Shows one model-card photo full screen and grows it from the thumbnail's screen rectangle to its
 * full layout size. The caller passes the PhotographerBean under "mocard", the photo index under
 * "page", and the thumbnail bounds under "left", "top", "width" and "height"; a tap closes the
 * screen with no exit transition.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cydaria.administrator.yaopai.Model.bean.PhotographerBean;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

//模卡照片全屏查看
@ContentView(R.layout.activity_drag_photo)
public class DragPhotoActivity extends BaseActivity {
    @ViewInject(R.id.iv_photo)
    ImageView iv_photo;

    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.initView();
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        PhotographerBean bean = (PhotographerBean) intent.getSerializableExtra("mocard");
        int page = intent.getIntExtra("page", -1);
        // CardPictures is a comma-separated list; a null list becomes an empty array so that the
        // bounds check below has something to compare against.
        String[] pictures = bean.CardPictures == null ? new String[0] : bean.CardPictures.split(",");
        // Page -1 selects the cover; otherwise the index is checked, e.g. with "a,b,c" page 2
        // gives "c" and page 5 gives null, which Glide loads as no image.
        String url = page == -1 ? bean.CardCover : page < pictures.length ? pictures[page] : null;//模卡没有这张照片时不显示
        Glide.with(this).load(url).fitCenter().into(iv_photo);
        final int left = intent.getIntExtra("left", 0);
        final int top = intent.getIntExtra("top", 0);
        final int width = intent.getIntExtra("width", 0);
        final int height = intent.getIntExtra("height", 0);
        //从小图的位置放大到全屏
        iv_photo.post(new Runnable() {
            @Override
            public void run() {
                // post runs after layout, when the view has its real size; a zero size skips the
                // animation and the photo just appears.
                if (iv_photo.getWidth() == 0 || iv_photo.getHeight() == 0) return;
                // With the pivot at the top-left corner, translation plus scale lays the view
                // exactly over the thumbnail, e.g. a 270 px wide thumbnail over a 1080 px wide
                // view starts at scale 0.25, then animates to position 0 and scale 1 in 300 ms.
                iv_photo.setPivotX(0);
                iv_photo.setPivotY(0);
                iv_photo.setTranslationX(left);
                iv_photo.setTranslationY(top);
                iv_photo.setScaleX((float) width / iv_photo.getWidth());
                iv_photo.setScaleY((float) height / iv_photo.getHeight());
                iv_photo.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(300);
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Zero animation ids turn off the window exit transition so the photo simply
                // disappears.
                overridePendingTransition(0, 0);
            }
        });
    }
}
