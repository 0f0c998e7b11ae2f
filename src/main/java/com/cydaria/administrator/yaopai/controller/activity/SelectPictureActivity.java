package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

//从手机相册选择图片
@ContentView(R.layout.activity_select_picture)
public class SelectPictureActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.btn_ok)
    Button btn_ok;
    @ViewInject(R.id.gv_picture)
    GridView gv_picture;
    private int maxNum;
    private ArrayList<String> pictures = new ArrayList<>();
    private ArrayList<String> paths = new ArrayList<>();
    private MyPictureAdapter adapter;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Allows at most 9 pictures when the caller passes no limit.
        maxNum = getIntent().getIntExtra("intent_max_num", 9);
        // Both public folders are scanned in full, DCIM before Pictures, and this sets the grid
        // order.
        findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        adapter = new MyPictureAdapter();
        gv_picture.setAdapter(adapter);
        btn_ok.setText("完成(0/" + maxNum + ")");
    }

    //找出文件夹里的图片
    private void findPictures(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder.
        if (files == null) return;
        for (File file : files) {
            // Lowercased so that "IMG.JPG" matches too.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                // Recurses into every subfolder.
                findPictures(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                pictures.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = pictures.get(position);
                // Tapping a selected picture deselects it. A new one is added only while below
                // maxNum, so the selection never exceeds it.
                if (paths.contains(path)) {
                    paths.remove(path);
                } else if (paths.size() < maxNum) {
                    paths.add(path);
                } else {
                    MyToast.showText("最多选择" + maxNum + "张图片");
                }
                // For example "完成(3/9)" after three picks.
                btn_ok.setText("完成(" + paths.size() + "/" + maxNum + ")");
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back returns no data, so the caller gets RESULT_CANCELED.
                finish();
                break;
            case R.id.btn_ok:
                Intent intent = new Intent();
                // Paths are in the order they were tapped. An empty list is still returned with
                // RESULT_OK.
                intent.putStringArrayListExtra("paths", paths);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private class MyPictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictures.size();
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_select_picture, null);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GlideUtils.setImageImg(pictures.get(position), holder.iv_image);
            // Set on every bind, because recycled cells keep the previous checkbox state.
            holder.cb_select.setChecked(paths.contains(pictures.get(position)));
            return convertView;
        }
    }

    class ViewHolder {
        ImageView iv_image;
        CheckBox cb_select;
    }
}
