/*
 * Publishes one photo as an album entry. The user picks an image from the system picker, chooses
 * one of three fixed styles and writes a description. onActivityResult turns the picked Uri into a
 * local file path with getPath, copying the content to the cache directory when the provider gives
 * no path. uploadAlbums checks all three inputs. It then saves the image as an AVFile and, only
 * after that succeeds, saves an "Album" AVObject that holds the file's URL and a snapshot of the
 * current AVUser. When the starting Intent sets isActivity, the album is also tagged with that
 * activityId.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AuthorBean;
import com.cydaria.administrator.yaopai.Model.bean.ProvinceBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.bigkoo.pickerview.OptionsPickerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@ContentView(R.layout.activity_shequ_publishalbum)
public class SheQu_PublishAlbum_Activity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_addimage)
    ImageView iv_addimage;
    @ViewInject(R.id.rl_publish)
    RelativeLayout rl_publish;
    @ViewInject(R.id.rl_select)
    RelativeLayout rl_select;
    @ViewInject(R.id.tv_select)
    TextView tv_select;
    private Uri picUri;
    private byte[] mImageBytes=null;
    private String path;
    /**
     * Local file path of the picked image, used for the upload; null means no image yet or path
     * resolution failed, and uploadAlbums then refuses to publish.
     */
    private String picUrl;
    @ViewInject(R.id.et_desc)
    EditText et_desc;
    private String cover;
    private AuthorBean bean;
    private boolean isActivity;
    private String activityId;
    private String albumUrl;
    /**
     * Id of the chosen style ("0", "1" or "2"), stored as typeIndex; empty blocks publishing.
     */
    private String ChangeFengGe;
    private AVFile file;
    /**
     * Filled in initData; picker positions index straight into this list.
     */
    private ArrayList<ProvinceBean> optionsSheQu = new ArrayList<>();
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    @ViewInject (R.id.mProgess)
    ProgressBar mProgerss;
    @Override
    protected void initView() {
        super.initView();
        //注入View框架
        ViewUtils.inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
       Intent getIntent = getIntent();
        // activityId is read only when isActivity is true; otherwise it stays null and is never
        // put on the album.
        isActivity = getIntent.getBooleanExtra("isActivity", false);
        if (isActivity){
            activityId = getIntent.getStringExtra("activityId");
        }
        optionsSheQu.add(new ProvinceBean("0", "旅拍","",""));
        optionsSheQu.add(new ProvinceBean("1", "全家福","",""));
        optionsSheQu.add(new ProvinceBean("2", "写真","",""));
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_addimage.setOnClickListener(this);
        rl_publish.setOnClickListener(this);
        rl_select.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.iv_back:
            finish();
            break;
        case R.id.iv_addimage:
            SinglePhoto();
            break;
        case R.id.rl_select:
            selectFengge();
            break;
        case R.id.rl_publish:
            uploadAlbums();
            break;
    }
    }
    private void uploadAlbums() {
        // The description is not trimmed, so text made only of spaces passes this check.
        if("".equals(et_desc.getText().toString())){
            MyToast.showText("请对您的作品进行描述");
            return;
        }
        if (picUrl==null){
            MyToast.showText("请上传一张照片");
            return;
        }
        if (TextUtils.isEmpty(ChangeFengGe)){
            MyToast.showText("请选择作品风格");
            return;
        }
        // The progress bar shown here is hidden again on every exit below: success, either save
        // failure, or a missing file.
        mProgerss.setVisibility(View.VISIBLE);
        try {
             // Stored in a field so the callback can read the URL after the upload; the catch
             // below handles the FileNotFoundException this call declares.
             file = AVFile.withAbsoluteLocalPath("Pic", picUrl);
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null){
                        // The URL is read only inside the success branch of the upload.
                        cover = file.getUrl();
                        final ArrayList<AuthorBean> comments = new ArrayList<>();
                        bean = new AuthorBean();
                        // Requires a logged-in AVUser; getCurrentUser is called again for each
                        // copied field.
                        bean.createdAt=AVUser.getCurrentUser().getCreatedAt();
                        bean.updatedAt=AVUser.getCurrentUser().getUpdatedAt();
                        bean.objectId=AVUser.getCurrentUser().getObjectId();
                        bean.signature=AVUser.getCurrentUser().getString("signature");
                        bean.nickName=AVUser.getCurrentUser().getString("nickName");
                        bean.mobilePhoneNumber=AVUser.getCurrentUser().getString("mobilePhoneNumber");
                        bean.province=AVUser.getCurrentUser().getString("province");
                        bean.avatarUrl=AVUser.getCurrentUser().getString("avatarUrl");
                        bean.userName=AVUser.getCurrentUser().getString("userName");
                        bean.mobilePhoneVerified=AVUser.getCurrentUser().getBoolean("mobilePhoneVerified");
                        // The same author snapshot is also stored in SPUtils under "authorbean".
                        SPUtils.setParam(UiUtils.getContext(), "authorbean",bean);
                        AVObject product = new AVObject("Album");
                        product.put("description", et_desc.getText().toString());
                        // A new album starts with zero likes and an empty comment list.
                        product.put("like", 0);
                        product.put("comments", comments);
                        if (isActivity){
                            product.put("activityId",activityId);
                        }
                        product.put("author",bean);
                        product.put("typeIndex", ChangeFengGe);
                        product.put("cover", cover);
                        // Runs only after the cover upload succeeded, so every saved album has a
                        // cover URL.
                        product.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null){
                                    mProgerss.setVisibility(View.GONE);
                                    MyToast.showText("发布成功");
                                    finish();
                                }else{
                                    mProgerss.setVisibility(View.GONE);
                                    MyToast.showText("发布失败");
                                }
                            }
                        });

                    }else {
                        mProgerss.setVisibility(View.GONE);
                        MyToast.showText("发布失败");
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mProgerss.setVisibility(View.GONE);
            MyToast.showText("发布失败");
        }
    }

    public OptionsPickerView pvOptions;
    private void selectFengge() {
        /**
         * 弹出选择风格
         */
            pvOptions = new OptionsPickerView.Builder(this,new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String tx = optionsSheQu.get(options1).getPickerViewText();
                    String id = optionsSheQu.get(options1).getId();
                    tv_select.setText(tx);
                    ChangeFengGe = id;
                }
            }).setTitleText("选择风格").setContentTextSize(20).setDividerColor(Color.BLACK).setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE).setTitleColor(Color.BLACK).setCancelColor(getResources().getColor(R.color.color_dialog)).setSubmitColor(getResources().getColor(R.color.color_dialog)).setTextColorCenter(Color.BLACK).isCenterLabel(false).build();

            pvOptions.setPicker(optionsSheQu);

            pvOptions.show();
    }

    private void SinglePhoto() {
        leancloud();
    }
    private  void leancloud() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 42 is matched in onActivityResult.
                startActivityForResult(intent, 42);
    }
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Cancelled picks and other request codes are ignored, so the previous picUrl is
                // kept.
                if (requestCode == 42 && resultCode == RESULT_OK) {
                    picUri = data.getData();
                    GlideUtils.setImgFromUri(picUri, iv_addimage);
                    // May set picUrl to null when copying the content fails.
                    picUrl = getPath(picUri);
                }
            }
    /**
     * Reads the whole stream into memory in 1024-byte chunks; for example, 2500 bytes are read as
     * 1024, 1024 and 452, then read returns -1.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        byteBuffer.close();
        return byteBuffer.toByteArray();
    }
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        // The checks short-circuit in order: no cursor, no DATA column, no row, then a null path.
        // getString is therefore reached only after moveToFirst has succeeded.
        if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst()
                || cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) == null) {
            //文档或云端的图片没有路径：复制一份到缓存目录
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                // The copy always uses the name publish.jpg, so each new pick overwrites the
                // previous copy.
                File file = new File(getCacheDir(), "publish.jpg");
                FileOutputStream out = new FileOutputStream(file);
                out.write(getBytes(in));
                out.close();
                in.close();
                return file.getPath();
            } catch (IOException e) {
                // Returning null leaves picUrl null, so publishing asks the user to upload a
                // photo.
                return null;
            }
        }
        // Reached only when a row with a non-null path exists, so moving to the first row again
        // reads that same path.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

}
