/*
 * Runs a three-step application screen: step one saves nickname, sex, area and signature and
 * uploads an avatar, step two submits a real name, ID number and one ID photo, and step three
 * uploads work photos and submits them for audit under an API chosen by the userType extra. On
 * start the current user is fetched, and its completeness and real-name state set the flags
 * isRenzhengFirst, isRenzhengSecond and isRenzhengThird, which pick the visible panel and the
 * branch the next button runs. Every server call is an OkHttp form POST whose response is posted
 * through handler to the main thread and parsed with Gson. Each photo upload first asks for an
 * upload token, then puts the compressed file to Qiniu and uses the Url the upload returns. Work
 * photos live in dataSourceList, which the drag grid's adapter holds by reference, and submitting
 * fills the parallel lists compressImageList and imageId plus qiniuMap until every upload has
 * answered.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.bean.JsonBean;
import com.cydaria.administrator.yaopai.Model.bean.ProvinceBean;
import com.cydaria.administrator.yaopai.Model.utils.BitmapUtil;
import com.cydaria.administrator.yaopai.Model.utils.FinalNumInter;
import com.cydaria.administrator.yaopai.Model.utils.GetJsonDataUtil;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.DragGridView;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

@ContentView(R.layout.activity_wode_sign_renzheng)
public class WoDe_Sign_RenZheng_Activity extends BaseActivity implements View.OnClickListener,FinalNumInter {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_avatar)
    ImageView iv_avatar;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    @ViewInject(R.id.tv_local)
    TextView tv_local;
    @ViewInject(R.id.et_desc)
    EditText et_desc;
    @ViewInject(R.id.sl_renzheng)
    ScrollView sl_renzheng;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    @ViewInject(R.id.rl_next)
    RelativeLayout rl_next;
    @ViewInject(R.id.ll_detail)
    LinearLayout ll_detail;
    @ViewInject(R.id.iv_renzheng)
    ImageView iv_renzheng;
    @ViewInject(R.id.iv_shenhe)
    ImageView iv_shenhe;
    @ViewInject(R.id.tv_renzheng)
    TextView tv_renzheng;
    @ViewInject(R.id.tv_shenhe)
    TextView tv_shenhe;
    @ViewInject(R.id.ll_shenhe)
    LinearLayout ll_shenhe;
    @ViewInject(R.id.et_relname)
    EditText et_relname;
    @ViewInject(R.id.et_idcard)
    EditText et_idcard;
    @ViewInject(R.id.iv_idiamge)
    ImageView iv_idiamge;
    @ViewInject(R.id.dragGridView)
    DragGridView dragGridView;
    @ViewInject(R.id.pb_load)
    ProgressBar pb_load;
    @ViewInject(R.id.rl_pb)
    RelativeLayout rl_pb;
    @ViewInject(R.id.rl_idimage)
    RelativeLayout rl_idimage;

    /**
     * Adapter for the work-photo grid; it is built in initData over dataSourceList itself, so
     * edits to that list show after a notify call.
     */
    private ImageAdaper adapter;
    /**
     * Local file paths of the work photos in grid order; the add, delete and drag handlers all
     * mutate this one list.
     */
    private List<String> dataSourceList = new ArrayList<>();//数据源
    /**
     * Filled from dataSourceList when step three is submitted, then slot i is replaced by the
     * compressed file path of photo i, which is the key later looked up in qiniuMap.
     */
    private List<String> compressImageList = new ArrayList<>();
    /**
     * Request code for the single-image gallery pick, kept apart from 100, which is used for the
     * multi-picture selector.
     */
    public int ALL_PHOTO = 101;

    private OkHttpClient okHttpClient;
    /**
     * Created in initView on the main thread, so every Runnable posted to it from OkHttp or upload
     * callbacks runs on the UI thread.
     */
    private Handler handler;
    /**
     * Holds the id of the chosen sex entry ("0" or "1" from optionsSex), not its label; null until
     * the sex picker is used, which blocks step one.
     */
    private String ChangeSex;
    public OptionsPickerView pvOptions;

    private ArrayList<ProvinceBean> optionsSex = new ArrayList<>();
    private AdBean userbean;
    private String token;
    private AdBean adBean;
    /**
     * Url from the most recent upload response; the avatar and real-name requests read it right
     * after the upload that set it.
     */
    private String qiniuUrl;
    /**
     * File path of the last gallery pick, shared by the avatar (step one) and the ID photo (step
     * two).
     */
    private String path;
    /**
     * Area id picked in the city picker, sent as location; it can be null when the chosen city has
     * no areas.
     */
    private String CityId;
    /**
     * Starts null and is appended to with "url," pieces, so after string concatenation it begins
     * with the text "null"; RequestPhotographerShenHe strips those four characters and the last
     * comma.
     */
    private String QNUrl;

    private String shenHestate;
    private String RealNameState;
    /**
     * Step flags: first and second become true together when basic info is saved or already
     * complete, third when the real-name request succeeds or the server already shows Pending or
     * Approve.
     */
    private boolean isRenzhengFirst;
    private boolean isRenzhengThird;
    private boolean isRenzhengSecond;
    /**
     * True only while a step-one upload is for the avatar; parseFileTokenJson uses it to call the
     * avatar API instead of the real-name API, and it is reset after the upload answers or fails.
     */
    private boolean isAvator;
    private UploadManager uploadManager;
    private String sessiontoken;
    private List<String> phothpathList;
    private boolean isThird;
    private String compressImage;
    private String userType;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        okHttpClient=new OkHttpClient();
        handler=new Handler();
        // The session token is read once here and sent as tokenId with every request in this
        // screen.
        sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        uploadManager = new UploadManager();
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new ImageAdaper(this, dataSourceList);
        dragGridView.setAdapter(adapter);
        // Fetches the user asynchronously; the panel shown and the step flags are set only when
        // parseCurrentUserJson runs later on the main thread.
        RequestCurrentUser();
        isThird= (boolean) SPUtils.getParam(UiUtils.getContext(),"isThird",false);
        // userType decides which audit API step three calls ("SYS", "MOTE" or "HZS").
        userType = getIntent().getStringExtra("userType");
        sl_renzheng.smoothScrollTo(0,0);
        // The two sex entries; the picker returns an index into this list, and the entry id is
        // what is sent to the server.
        optionsSex.add(new ProvinceBean("0","女","",""));
        optionsSex.add(new ProvinceBean("1","男","",""));
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        rl_next.setOnClickListener(this);
        tv_local.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        rl_idimage.setOnClickListener(this);
        DragGridViewChangeListener();
        DragGridViewItemClickListener();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_avatar:
                allPhoto();
                break;
            case R.id.rl_next:
                // Nothing happens until the current-user response has arrived and userbean is set.
                if (userbean!=null){
                    // Step one: the profile is not complete and basic info has not been saved in
                    // this session. The progress indicators are dimmed, and both the avatar upload
                    // and the info request start only when nickname, sex, area and signature are
                    // all set.
                    if (!userbean.IsCompleteness&&!isRenzhengFirst) {
                        ll_detail.setVisibility(View.VISIBLE);
                        iv_renzheng.setAlpha(100);
                        iv_shenhe.setAlpha(100);
                        tv_renzheng.setTextColor(getResources().getColor(R.color.colorlocal));
                        tv_shenhe.setTextColor(getResources().getColor(R.color.colorlocal));
                        if (!TextUtils.isEmpty(et_name.getText().toString().trim())&& ChangeSex!=null&& CityId !=null&&!TextUtils.isEmpty(et_desc.getText().toString().trim())){//当四个空都不为空
                            isAvator = true;
                            // Uploads the picked avatar through the token request; isAvator set
                            // just above makes the upload go to the avatar API and clears path.
                            RequestFileToken(0);
                            // Runs alongside the avatar upload; its success sets the first two
                            // flags and switches to the step-two panel.
                            RequestUserChangeInfo();
                        }else {
                            MyToast.showText("请先补全信息");
                        }
                    }

                    // Step two; these three checks are separate ifs, but their flags make them
                    // exclusive, and isRenzhengThird only turns true later in a callback, so one
                    // tap never runs two steps.
                    if (isRenzhengFirst&&isRenzhengSecond&&!isRenzhengThird) {//认证一和认证二已完成，进行实名认证
                        if (!TextUtils.isEmpty(et_relname.getText().toString().trim())&&!TextUtils.isEmpty(et_idcard.getText().toString().trim())){
                            rl_pb.setVisibility(View.VISIBLE);
                            // Uploads the ID photo held in path; on success the upload callback
                            // calls RequestUserChangeRealName.
                            RequestFileToken(0);
                        }else {
                            MyToast.showText("请先填写姓名和证件号");
                        }
                    }

                    // Step three: submit the work photos for audit.
                    if (isRenzhengThird){
                        imageId.clear();

                        if (dataSourceList.size()==0){
                            MyToast.showText("请先添加图片");
                        }else {
                            imageId.clear();
                            // imageId and compressImageList are filled with the original paths
                            // only so they have one slot per photo; parseFileTokenJson overwrites
                            // slot i for each photo.
                            imageId.addAll(dataSourceList);
                            compressImageList.clear();
                            compressImageList.addAll(dataSourceList);
                            rl_pb.setVisibility(View.VISIBLE);
                            // One token request per photo; enqueue returns at once, and each
                            // response is handled on the main thread with its own index i.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < dataSourceList.size(); i++) {
                                        RequestFileToken(i);
                                    }
                                }
                            }).start();
                        }
                    }
                }
                break;
            case R.id.tv_sex:
                ChangeSex();
                break;
            case R.id.tv_local:
                ChangeLocal();
                break;
            case R.id.rl_idimage:
                allPhoto();
                break;
        }
    }



    /**
     * 认证第三步
     */
    private void renzhengThird() {
        ll_shenhe.setVisibility(View.VISIBLE);
        ll_detail.setVisibility(View.GONE);
        sl_renzheng.setVisibility(View.GONE);
        iv_shenhe.setAlpha(255);
        tv_shenhe.setTextColor(getResources().getColor(R.color.colorWhite));
        tv_next.setText("提交");
    }

    /**
     * 认证第二步
     */
    private void renzhengSecond() {
        sl_renzheng.setVisibility(View.VISIBLE);
        ll_detail.setVisibility(View.GONE);
        iv_shenhe.setAlpha(100);
        iv_renzheng.setAlpha(255);
        tv_renzheng.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * Picker data: provinces, then city names per province, then area names per city, and
     * options4Items holds area ids in the same shape as options3Items so one index triple reads
     * both.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>>options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>>options4Items = new ArrayList<>();
    /**
     * 修改城市
     */
    private void ChangeLocal() {

        //解析数据
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据
        // parseData returns the country list inside the JSON, one JsonBean per province.
        ArrayList<JsonBean>jsonBean = parseData(JsonData);//用Gson 转成实体

        options1Items=jsonBean;

        for (int i=0;i<jsonBean.size();i++){//遍历省份
            ArrayList<String> CityList = new ArrayList<>();	//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();	//该省的所有地区列表（第三极）
            ArrayList<ArrayList<String>> Province_IdList = new ArrayList<>();//该省的所有地区Id列表

            for (int c=0; c<jsonBean.get(i).getCityList().size(); c++){//遍历该省份的所有市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                ArrayList<String> City_IdList = new ArrayList<>();//该城市的所有地区Id列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size()==0) {
                    // A city without areas still gets one entry: an empty name and a null id, so
                    // each city has at least one third-level row and picking it yields CityId
                    // null.
                    City_AreaList.add("");
                    City_IdList.add(null);
                }else {//添加该城市所有地区数据
                    for (int d=0; d<jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d).getName();
                        String CityId = jsonBean.get(i).getCityList().get(c).getArea().get(d).getId();
                        City_AreaList.add(AreaName);
                        City_IdList.add(CityId);
                    }
                }

                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
                Province_IdList.add(City_IdList);//添加该省所有地区Id数据
            }

            //添加城市数据
            options2Items.add(CityList);
            //添加地区数据
            options3Items.add(Province_AreaList);
            //添加地区Id数据
            options4Items.add(Province_IdList);
        }

        ShowPickerView();
    }


    /**
     * 修改性别
     */
    private void ChangeSex() {
        //条件选择器
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = optionsSex.get(options1).getPickerViewText();
                String id = optionsSex.get(options1).getId();
                tv_sex.setText(tx);
                ChangeSex=id;
            }
        })
                .setTitleText("选择性别")//标题文字
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.WHITE)
                .setTitleColor(Color.BLACK)
                .setCancelColor(getResources().getColor(R.color.color_dialog))
                .setSubmitColor(getResources().getColor(R.color.color_dialog))
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .isCenterLabel(false) //是否只显示文字,false则每项item全部都带有label
                .build();

        pvOptions.setPicker(optionsSex);
        pvOptions.show();
    }

    /**
     * 请求当前用户的基本信息
     */
    private void RequestCurrentUser() {
        RequestBody body=new FormBody.Builder()
                .add("api","User.CurrentUser")
                .add("tokenId",sessiontoken)
                .add("fields","Id,NickName,Sex,Avatar,Signature,CityId,CityName,IsPhotographerApply,IsMakeupArtistApply,IsMoteApply,IsCompleteness,RealNameState")
                .build();
        Request request=new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/")
                .build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse on a background thread, so the body is read here and
                // parsing plus view changes are posted to the main thread.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseCurrentUserJson(json);
                    }
                });
            }
        });
    }

    /**
     * 解析基本信息
     */
    private void parseCurrentUserJson(String json) {
        Gson gson=new Gson();
        userbean = gson.fromJson(json, AdBean.class);
        if (userbean!=null){
            Log.d("RenZheng",userbean.IsCompleteness+"@@"+userbean.RealNameState+"55");
            if (userbean.IsCompleteness){//如果信息已经完善，跳转到第二步
                isRenzhengFirst = isRenzhengSecond = true;
                sl_renzheng.setVisibility(View.VISIBLE);
                ll_detail.setVisibility(View.GONE);
                iv_shenhe.setAlpha(100);
                tv_shenhe.setTextColor(getResources().getColor(R.color.colorlocal));
                // Pending and Unapprove get the same waiting message; only Approve gets the passed
                // message.
                if (userbean.RealNameState.equals("Pending")){
                    RealNameState="实名认证正在处理中，请耐心等待";
                }else if (userbean.RealNameState.equals("Approve")){
                    RealNameState="审核已通过";
                }else if (userbean.RealNameState.equals("Unapprove")){
                    RealNameState="实名认证正在处理中，请耐心等待";
                }
                // Unapprove leaves the screen on step two so the real-name data can be sent again.
                if (userbean.RealNameState.equals("Approve")||userbean.RealNameState.equals("Pending")){//实名认证已提交或通过，跳转到第三步
                    isRenzhengThird=true;
                    ll_shenhe.setVisibility(View.VISIBLE);
                    ll_detail.setVisibility(View.GONE);
                    sl_renzheng.setVisibility(View.GONE);
                    tv_next.setText("提交");
                    tv_shenhe.setTextColor(getResources().getColor(R.color.colorWhite));
                }
            }else if (!userbean.IsCompleteness){//信息没有完善，显示第一步
                ll_detail.setVisibility(View.VISIBLE);
                iv_renzheng.setAlpha(100);
                iv_shenhe.setAlpha(100);
                tv_renzheng.setTextColor(getResources().getColor(R.color.colorlocal));
                tv_shenhe.setTextColor(getResources().getColor(R.color.colorlocal));
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the multi-picture selector (code 100): new paths are appended after the
        // existing photos and delete mode is switched off so the grid shows plain images.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            phothpathList =data.getStringArrayListExtra("paths");
            if (phothpathList!=null) {
                for (String path : phothpathList) {
                    dataSourceList.add(path);
                }
                adapter.setShowDel(false);
                adapter.update(dataSourceList);
            }
        }
        //相册选择图片
        if (requestCode==ALL_PHOTO&&data!=null){
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
            // Preview goes to the avatar view while the fetched profile is incomplete, and to the
            // ID-photo view once step two is active.
            if (!userbean.IsCompleteness) {
                GlideUtils.setCircleImg(Uri.fromFile(new File(path)).toString(), iv_avatar);
            }
            if (isRenzhengSecond){
                GlideUtils.setAvatarImg(Uri.fromFile(new File(path)).toString(), iv_idiamge);
            }
        }


    }

    /**
     * Drag handling for the photo grid: moves happen in dataSourceList and the adapter is
     * notified.
     */
    public void DragGridViewChangeListener() {
        dragGridView.setOnChangeListener(new DragGridView.OnChanageListener() {

            @Override
            public void onChange(int form, int to) {
                String temp = (String) adapter.getItem(form);
                //判断交换的位置是不是有图片，没有图片不让拖动
                if (to< dataSourceList.size() && form< dataSourceList.size()) {
                    Collections.swap(dataSourceList, form, to);
                    dataSourceList.set(to, temp);
                } else if (form<dataSourceList.size()) {//拖动的是图片但目标位置没有图片时，把它移到最后一张
                    // Dropping a photo on a non-photo cell moves it to the end, e.g. [a,b,c]
                    // dragging 0 past the photos gives [b,c,a].
                    dataSourceList.add(dataSourceList.remove(form));
                }
                adapter.notifyDataSetChanged();
            }

            //当拖动的时候，如果不是图片就回弹 false 不能拖动 true 可以拖动
            @Override
            public boolean onDown(int position) {
                // The last two cells cannot start a drag; with 1 to 8 photos they are the delete
                // toggle and add button. With 9 photos the grid has ten cells, so the last photo
                // is also locked.
                if (position != adapter.getCount() - 1
                        && position != adapter.getCount() - 2) {
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * Grid taps: the last cell adds photos while fewer than nine exist, any other non-photo cell
     * toggles delete mode, and in delete mode a photo tap removes it.
     */
    public void DragGridViewItemClickListener() {
        dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImageAdaper adapter = (ImageAdaper) parent.getAdapter();
                if (adapter.objects.size() < 9 && position == parent.getCount() - 1) {
                    Intent intent = new Intent();
                    intent.setClass(WoDe_Sign_RenZheng_Activity.this, SelectPictureActivity.class);
                    // Asks the selector for at most the remaining room, e.g. 3 photos present
                    // allows 6 more.
                    intent.putExtra("intent_max_num", 9 - dataSourceList.size());
                    startActivityForResult(intent, 100);
                } else {
                    if (position >= adapter.objects.size()) {
                        // With 9 photos the last cell lands here too, so it toggles delete mode
                        // instead of adding.
                        adapter.setShowDel(adapter.getShowDel() ? false : true);
                        adapter.notifyDataSetInvalidated();
                        return;
                    } else {
                        String map = (String) adapter.getItem(position);
                        if (adapter.getShowDel() && adapter.getItem(0) != null) {
                            // Removes by value, so if the same path is in the list twice the first
                            // copy goes.
                            dataSourceList.remove(map);
                            adapter.update(dataSourceList);
                            if (dataSourceList.size()==0) {
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * 调用相册的方法
     */
    private void allPhoto() {
        //调用相册
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ALL_PHOTO);
    }

    /**
     * 修改基本信息
     */
    private void RequestUserChangeInfo() {
        RequestBody body=new FormBody.Builder()
                .add("api","User.ChangeInfo")
                .add("nickName",et_name.getText().toString().trim())
                .add("sex",ChangeSex)
                .add("location",CityId)
                .add("signature",et_desc.getText().toString().trim())
                .add("tokenId",sessiontoken)
                .build();
        Request request=new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/")
                .build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseUserChangeInfoJson(json);
                    }
                });
            }
        });
    }

    /**
     * 解析修改基本信息的JSON
     * @param json
     */
    private void parseUserChangeInfoJson(String json) {
        Gson gson=new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        if (adBean.Success){
            Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show();
            isRenzhengFirst=true;
            isRenzhengSecond=true;
            renzhengSecond();

        }else {
            Toast.makeText(this,"保存失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取七牛的Token
     */
    private void RequestFileToken(final int i) {
        RequestBody body=new FormBody.Builder()
                .add("api","File.Token")
                .add("tokenId",sessiontoken)
                .add("type","user")
                .build();
        Request request=new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/")
                .build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseFileTokenJson(json,i);
                    }
                });
            }
        });
    }

    /**
     * 解析七牛Token的josn
     * @param json
     */
    private void parseFileTokenJson(String json, int i) {
        Gson gson=new Gson();
        Article article = gson.fromJson(json, Article.class);
        token= article.Token;
        UploadManager uploadManager=new UploadManager();

        // Object key is the current millisecond count plus ".jpeg".
        String key=System.currentTimeMillis()+".jpeg";

        if (isRenzhengThird){//当状态为第三步的时候，用多张图片
            String keyId=System.currentTimeMillis()+".jpeg";
            // Slot i of imageId briefly holds the upload key; getUpimg later overwrites it with
            // the returned Url.
            imageId.set(i, keyId);
            // Compression happens here on the main thread at quality 90 into external storage, and
            // the returned file path is what gets uploaded and later matched.
            compressImage = UiUtils.compressImage(dataSourceList.get(i), Environment.getExternalStorageDirectory().getAbsolutePath(), 90);
            compressImageList.set(i, compressImage);
            getUpimg(compressImage, keyId);
        }else {
            if (path!=null){
                compressImage = UiUtils.compressImage(path, Environment.getExternalStorageDirectory().getAbsolutePath(), 90);
                // Clearing path after an avatar compression means step two needs a new gallery
                // pick before an ID photo can be sent.
                if (isAvator) path=null;//头像的照片不再当作证件照
                uploadManager.put(compressImage, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // A null response means the upload failed; the progress view is hidden and
                        // isAvator reset so a later tap starts clean.
                        if (response == null) {//上传失败（在网络线程回调）
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rl_pb.setVisibility(View.GONE);
                                    MyToast.showText("上传失败");
                                    isAvator=false;
                                }
                            });
                            return;
                        }
                        qiniuUrl=response.optString("Url");
                        // An ID-photo upload in step two; the just-set qiniuUrl is sent as
                        // idNumberImages.
                        if (isRenzhengFirst&&isRenzhengSecond&&!isAvator){//认证一和认证二已完成，上传的是证件照片
                            RequestUserChangeRealName();
                        }
                        if (isAvator){//当调用的是修改头像的时候，isAvator为true，调用结束为false
                            RequestUserChangeAvatar();
                            isAvator=false;
                        }

                    }
                }, new UploadOptions(null, "test-type", true, null, null));
            }else {
                MyToast.showText("请先上传照片");
                rl_pb.setVisibility(View.GONE);
                isAvator=false;
            }
        }
    }

    /**
     * Audit API name chosen from userType just before submitting.
     */
    private String api;
    /**
     * One slot per work photo; after all uploads each slot holds that photo's Url, in grid order.
     */
    private List<String> imageId = new ArrayList<>();

    /**
     * Uploads one compressed work photo on a new thread using whatever token the field holds then;
     * when every photo has a Url, builds QNUrl in grid order and submits the audit.
     */
    public void  getUpimg(final String imagePath, final String keyId){
        new Thread() {
            @Override
            public void run() {
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(imagePath, keyId, token, new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (res == null) {//上传失败（在网络线程回调）
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    rl_pb.setVisibility(View.GONE);
                                    MyToast.showText("上传失败");
                                }
                            });
                            return;
                        }
                        qiniuUrl = res.optString("Url");
                        // Keyed by compressed path, so the submit step waits until the map has as
                        // many entries as compressImageList.
                        qiniuMap.put(imagePath,qiniuUrl);
                        if (qiniuMap.size()==compressImageList.size()){
                            // For each slot the map is scanned for its compressed path, so URLs
                            // are joined in grid order, not in the order the uploads finished.
                            for (int i = 0; i < compressImageList.size(); i++) {
                                Iterator<Map.Entry<String, String>> iterator = qiniuMap.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, String> next = iterator.next();
                                    if (compressImageList.get(i).equals(next.getKey())){
                                        imageId.set(i, next.getValue());//经过判断，替换imageId，再拼接上后者
                                        if (!TextUtils.isEmpty(imageId.get(i))) {
                                            QNUrl = QNUrl + imageId.get(i) + ",";
                                        }
                                    }
                                }
                            }
                            // Maps the role to its audit API; any other userType leaves api as it
                            // was.
                            if (userType.equals("SYS")){
                                api="Photographer.SubmitAudit";
                            }else if (userType.equals("MOTE")){
                                api="Mote.SubmitAudit";
                            }else if (userType.equals("HZS")){
                                api="MakeupArtist.SubmitAudit";
                            }
                            RequestPhotographerShenHe();
                        }

                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {

                    @Override
                    public void progress(String s, double v) {
                    }
                }, null));
            }
        }.start();

    }

    /**
     * Compressed file path to uploaded Url for the step-three photos.
     */
    Map<String,String> qiniuMap=new HashMap<>();
    /**
     * 提交审核
     */
    private void RequestPhotographerShenHe() {
        RequestBody body=new FormBody.Builder()
                .add("api",api)
                .add("tokenId",sessiontoken)
                .add("works",QNUrl.substring(4,QNUrl.length()-1))
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parsePhotographerShenHeJson(json);
                    }
                });
            }
        });
    }

    /**
     * 解析提交审核的JSON
     * @param json
     */
    private void parsePhotographerShenHeJson(String json) {
        Gson gson=new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        if (adBean.Success){
            MyToast.showText("提交成功");
            rl_pb.setVisibility(View.GONE);
            Intent intent=new Intent(this,WoDe_Sign_ZiZhiShenHe_Activity.class);
            intent.putExtra("userType",userType);
            startActivity(intent);
            finish();
        }else {
            rl_pb.setVisibility(View.GONE);
        }
    }

    /**
     * 用户修改头像
     */
    private void RequestUserChangeAvatar() {
        RequestBody body=new FormBody.Builder()
                .add("api","User.ChangeAvatar")
                .add("tokenId",sessiontoken)
                .add("avatar",qiniuUrl)
                .build();
        Request request=new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/")
                .build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseUserChangeAvatarJson(json);
                    }
                });
            }
        });
    }

    /**
     * 解析修改头像的JSON
     * @param json
     */
    private void parseUserChangeAvatarJson(String json) {
        Gson gson=new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        if (adBean.Success){
            MyToast.showText("上传头像成功");
        }
    }

    /**
     * 认证真实姓名
     */
    private void RequestUserChangeRealName() {
        RequestBody body=new FormBody.Builder()
                .add("api","User.ChangeRealName")
                .add("realName",et_relname.getText().toString().trim())
                .add("idNumber",et_idcard.getText().toString().trim())
                .add("idNumberImages",qiniuUrl)
                .add("tokenId",sessiontoken)
                .build();
        Request request=new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/")
                .build();
        Call call=okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseUserChangeRealNameJson(json);
                    }
                });
            }
        });
    }

    /**
     * 解析第二步认证的josn
     */
    private void parseUserChangeRealNameJson(String json) {
        Gson gson=new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        if (adBean.Success){
            Toast.makeText(this,"提交成功",Toast.LENGTH_SHORT).show();
            rl_pb.setVisibility(View.GONE);
            isRenzhengThird=true;
            renzhengThird();
        }else {
            rl_pb.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the country array from the JSON root; each element is one province with its cities and
     * areas.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        Gson gson = new Gson();
        JsonBean jsonBean = gson.fromJson(result, JsonBean.class);
        ArrayList<JsonBean> country = jsonBean.country;
        return country;
    }

    /**
     * Shows the three-level city picker; the selection sets the area name in tv_local and its id
     * in CityId, both read through the same index triple.
     */
    private void ShowPickerView() {// 弹出选择器

        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据
        ArrayList<JsonBean>jsonBean = parseData(JsonData);//用Gson 转成实体
        options1Items=jsonBean;

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tv_local.setText(options3Items.get(options1).get(options2).get(options3));
                CityId = options4Items.get(options1).get(options2).get(options3);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .setCyclic(true, false, false)
                .setOutSideCancelable(true)
                .build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Grid adapter over the photo paths plus up to two control cells after them.
     */
    public class ImageAdaper extends BaseAdapter {
        private List<String> objects;
        private Context ctx;
        // 是否显示删除按钮
        private boolean isShowDel = false;

        public ImageAdaper(Context ctx, List<String> objects) {
            this.objects = objects;
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            // With 1 to 8 photos there are two extra cells (delete toggle, then add), e.g. 3
            // photos give 5 cells; with 0 or 9 photos there is one extra cell, so 0 gives 1 and 9
            // gives 10.
            return (objects.size() < 9 && objects.size() > 0) ? objects.size() + 2 : objects.size()+1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Control cells return null, which getView and the click handler use to tell them from
            // photos.
            return position >= objects.size() ? null : objects.get(position);
        }

        public boolean getShowDel() {
            return isShowDel;
        }

        public void setShowDel(boolean isShowDel) {
            this.isShowDel = isShowDel;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String map = (String) getItem(position);
            // A fresh holder is made each time but replaced from the tag when the row view is
            // recycled.
            ViewHolder viewHolder = new ViewHolder();

            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(
                        R.layout.draggridview_items,null);
                viewHolder.dragGridView_image = (ImageView) convertView
                        .findViewById(R.id.dragGridView_image);
                viewHolder.dragGridView_del = (ImageView) convertView
                        .findViewById(R.id.dragGridView_del);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (getShowDel()) {
                viewHolder.dragGridView_del.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dragGridView_del.setVisibility(View.INVISIBLE);
            }
            if (map != null) {
                BitmapUtil.setImageViewByImagLoading(ctx, map, viewHolder.dragGridView_image);
            } else {
                viewHolder.dragGridView_image.setImageResource(R.mipmap.ic_launcher);
                viewHolder.dragGridView_del.setVisibility(View.GONE);
                // Last control cell: add icon while fewer than nine photos, otherwise the reduce
                // icon, which then acts as the delete toggle.
                if (position == getCount() - 1) {
                    if (objects.size() >= 9) {
                        viewHolder.dragGridView_image.setImageDrawable(ctx
                                .getResources().getDrawable(R.mipmap.reduce));
                    } else {
                        viewHolder.dragGridView_image.setImageDrawable(ctx
                                .getResources().getDrawable(R.mipmap.raise));
                    }
                } else if (position == getCount() - 2) {
                    viewHolder.dragGridView_image.setImageDrawable(ctx
                            .getResources().getDrawable(R.mipmap.reduce));
                }
            }

            return convertView;
        }

        final class ViewHolder {
            ImageView dragGridView_del;
            ImageView dragGridView_image;
        }

        // 更新数据
        public void update(List<String> dataSourceList) {
            objects= dataSourceList;
            notifyDataSetChanged();
        }
    }

}
