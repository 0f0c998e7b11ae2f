/*
 * Profile screen for the logged-in user: it shows the avatar and nickname stored on the current
 * AVUser and counts that user's Album rows. The login screen writes the avatarUrl and nickName
 * fields onto _User, and they are read back here. Tapping the albums row opens SheQu_PersonAlbums,
 * and the back icon closes the screen.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_shequ_personcenter)
public class SheQu_PersonCenter_Activity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.iv_avatar)
    ImageView iv_avatar;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.rl_albums)
    RelativeLayout rl_albums;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_num)
    TextView tv_num;
    List<AVObject> numList = new ArrayList<>();


    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Both calls require a current user; without one, getCurrentUser() returns null and these
        // lines fail.
        GlideUtils.setCircleImg(AVUser.getCurrentUser().getString("avatarUrl"), iv_avatar);
        tv_name.setText(AVUser.getCurrentUser().getString("nickName"));
        AVQuery<AVObject> query = new AVQuery<>("Album");
        // Same author filter as SheQu_PersonAlbums, so the two screens count the same albums.
        query.whereEqualTo("author.objectId", AVUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // Only the size is used; the returned rows are not kept.
                    tv_num.setText(list.size() + "");

                } else {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    protected void initListener() {
        super.initListener();
        rl_albums.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_albums:
                // The albums screen runs its own query, so nothing is passed in the intent.
                Intent intent = new Intent(this, SheQu_PersonAlbums.class);
                startActivity(intent);

                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
