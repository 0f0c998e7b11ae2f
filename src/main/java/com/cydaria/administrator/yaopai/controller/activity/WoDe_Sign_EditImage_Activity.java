/*
 * Lets the user pick up to nine photos, shows them in a grid, and uploads them with QiNiuUpLoad
 * before moving on to WoDe_Sign_UpLoadAlbums. The picker result replaces dataSourceList, the grid
 * adapter reads that field each time it builds a cell, and the Next button starts one upload
 * request per selected path. When QiNiuUpLoad runs onComplete, the collected image ids and the
 * userType received at launch are passed to the next screen.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.QiNiuUpLoad;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

//签约后台--选择并上传作品图片
@ContentView(R.layout.activity_wode_sign_editimage)
public class WoDe_Sign_EditImage_Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.gv_image)
    GridView gv_image;
    @ViewInject(R.id.tv_add)
    TextView tv_add;
    @ViewInject(R.id.btn_next)
    Button btn_next;
    @ViewInject(R.id.pb_upload)
    ProgressBar pb_upload;
    private String userType;
    private String sessiontoken;
    private ArrayList<String> dataSourceList = new ArrayList<>();
    private MyImageAdapter adapter;
    private QiNiuUpLoad qiNiuUpLoad;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
        userType = getIntent().getStringExtra("userType");
        // The session token is read once, with an empty-string default when none has been stored,
        // and is passed to every upload request.
        sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        adapter = new MyImageAdapter();
        gv_image.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add:
                Intent intent = new Intent(this, SelectPictureActivity.class);
                // intent_max_num caps the picker at nine images; request code 100 is the one
                // onActivityResult checks.
                intent.putExtra("intent_max_num", 9);
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_next:
                // An empty selection shows a toast and uploads nothing.
                if (dataSourceList.size() == 0) {
                    MyToast.showText("请先添加图片");
                } else {
                    upload();
                }
                break;
        }
    }

    //上传到七牛，完成后进入填写作品信息
    private void upload() {
        // The progress bar stays visible until onComplete hides it.
        pb_upload.setVisibility(View.VISIBLE);
        qiNiuUpLoad = new QiNiuUpLoad();
        // onComplete is assigned before any request starts, so it is in place whenever QiNiuUpLoad
        // runs it.
        qiNiuUpLoad.onComplete = new Runnable() {
            @Override
            public void run() {
                pb_upload.setVisibility(View.GONE);
                // imageId is copied into a new list for the Intent; its first entry also goes out
                // alone as "singleQiNiuUrl".
                ArrayList<String> imageId = new ArrayList<>(qiNiuUpLoad.imageId);
                Intent intent = new Intent(WoDe_Sign_EditImage_Activity.this, WoDe_Sign_UpLoadAlbums.class);
                intent.putExtra("singleQiNiuUrl", imageId.get(0));
                intent.putExtra("userType", userType);
                intent.putExtra("imageId", imageId);
                startActivity(intent);
            }
        };
        // Each path gets its own RequestFileToken call together with the full list, e.g. three
        // photos make three calls.
        for (String path : dataSourceList) {
            qiNiuUpLoad.RequestFileToken(path, sessiontoken, dataSourceList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The new list replaces the old one instead of adding to it, so picking again starts
            // the selection over; notifyDataSetChanged redraws the grid from it.
            dataSourceList = data.getStringArrayListExtra("paths");
            adapter.notifyDataSetChanged();
        }
    }

    private class MyImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataSourceList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as the ImageView itself; a new cell gets the full column
            // width and a fixed height of 110 dp.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(UiUtils.getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dip2px(UiUtils.getContext(), 110)));
            }
            GlideUtils.setImageImg(dataSourceList.get(position), imageView);
            return imageView;
        }
    }
}
