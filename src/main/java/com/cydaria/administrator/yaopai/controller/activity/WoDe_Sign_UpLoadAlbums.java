/*
 * Collects the details of a new album for one of three user types taken from the launching Intent,
 * and posts them as a form to the album API. initData reads the cover URL, the photo URL list and
 * the user type. It then shows either the long SYS form or the shorter title, description and tag
 * form, and fetches the matching tag list. Picks made in WoDe_Sign_AlbumsTags_Activity come back
 * through onActivityResult, which keeps the chosen tag ids in tagsIdList and rebuilds tagsId. The
 * next button validates the form and calls RequestAlbumsAdd; every network response is passed to
 * handler before it is parsed.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.bean.SpecialBean;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.SwitchButton;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The layout is bound through ContentView, and each ViewInject field below is filled only when
 * initView calls ViewUtils.inject, so no view field may be touched before that call.
 */
@ContentView(R.layout.activity_wode_sign_uploadalbums)
public class WoDe_Sign_UpLoadAlbums extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.rl_ok)
    RelativeLayout rl_ok;
    @ViewInject(R.id.rl_cancle)
    RelativeLayout rl_cancle;
    @ViewInject(R.id.et_albums_name)
    EditText et_albums_name;
    @ViewInject(R.id.ll_fenlei)
    LinearLayout ll_fenlei;
    @ViewInject(R.id.tv_fenlei)
    TextView tv_fenlei;
    @ViewInject(R.id.ll_fengge)
    LinearLayout ll_fengge;
    @ViewInject(R.id.tv_fengge)
    TextView tv_fengge;
    @ViewInject(R.id.ll_chengshi)
    LinearLayout ll_chengshi;
    @ViewInject(R.id.tv_chengshi)
    TextView tv_chengshi;
    @ViewInject(R.id.et_price)
    EditText et_price;
    @ViewInject(R.id.rl_parent)
    RelativeLayout rl_parent;
    @ViewInject(R.id.rl_service)
    RelativeLayout rl_service;
    @ViewInject(R.id.rl_chengpin)
    RelativeLayout rl_chengpin;
    @ViewInject(R.id.et_desc)
    EditText et_desc;
    @ViewInject(R.id.et_service)
    EditText et_service;
    @ViewInject(R.id.et_person_num)
    EditText et_person_num;
    @ViewInject(R.id.et_paishe_num)
    EditText et_paishe_num;
    @ViewInject(R.id.et_jiwei_num)
    EditText et_jiwei_num;
    @ViewInject(R.id.et_changjing_num)
    EditText et_changjing_num;
    @ViewInject(R.id.ll_changdi)
    LinearLayout ll_changdi;
    @ViewInject(R.id.tv_changdi)
    TextView tv_changdi;
    @ViewInject(R.id.et_chengpin)
    EditText et_chengpin;
    @ViewInject(R.id.et_dipian_num)
    EditText et_dipian_num;
    @ViewInject(R.id.et_jingxiu_num)
    EditText et_jingxiu_num;
    @ViewInject(R.id.et_fuzhuang_num)
    EditText et_fuzhuang_num;
    @ViewInject(R.id.et_time)
    EditText et_time;
    @ViewInject(R.id.switch_huazhuangzaoxing)
    SwitchButton switch_huazhuangzaoxing;
    @ViewInject(R.id.switch_dipianquansong)
    SwitchButton switch_dipianquansong;
    @ViewInject(R.id.switch_shiwuchengpin)
    SwitchButton switch_shiwuchengpin;
    @ViewInject(R.id.switch_zuopinfuwu)
    SwitchButton switch_zuopinfuwu;
    @ViewInject(R.id.tv_next)
    TextView tv_next;
    /**
     * Container for the short form used by MOTE and HZS; initData shows either it or sc_sys, never
     * both.
     */
    @ViewInject(R.id.ll_hzs)
    LinearLayout ll_hzs;
    @ViewInject(R.id.et_hzs_biaoti)
    EditText et_hzs_biaoti;
    @ViewInject(R.id.et_hzs_desc)
    EditText et_hzs_desc;
    @ViewInject(R.id.ll_hzs_tag)
    LinearLayout ll_hzs_tag;
    @ViewInject(R.id.tv_hzs_tag)
    TextView tv_hzs_tag;
    /**
     * Scroll container for the full SYS form.
     */
    @ViewInject(R.id.sc_sys)
    ScrollView sc_sys;


    /**
     * Created in initView; network callbacks post their parsing through it so that the result
     * fields are written back on the thread that created it.
     */
    private Handler handler;
    private OkHttpClient okHttpClient;
    private AdBean adbean;
    /**
     * Groups from the Tag.List reply; null until that reply is parsed. onClick reads index 0 for
     * category, 2 for style and 1 for city.
     */
    private ArrayList<AdBean.ADresultBean> resultbean;
    /**
     * Read from the Intent and sent unchanged as the cover field.
     */
    private String singleQiNiuUrl;
    /**
     * The three place labels offered by the place picker; PlaceType matches the picker's reply
     * against these exact strings, so both must change together.
     */
    private ArrayList<String> changdiList = new ArrayList<>();
    /**
     * Sent as Detail.PlaceType; it keeps "Null" unless a place is picked.
     */
    private String placeType = "Null";
    /**
     * Set only by the switch listeners; each is sent as the string "true" or "false".
     */
    private boolean PhysicalSupport;
    private boolean makeUpSupport;
    private boolean OriginalSupport;
    /**
     * Ids chosen in each picker; PanDuanAlbums and the MOTE/HZS checks treat null or empty as "not
     * chosen yet".
     */
    private String fenlei_tagsId;
    private String fengge_tagsId;
    private String chengshi_tagsId;
    private String hzs_tagsId;
    /**
     * Holds at most one id per picker, because each result removes that picker's previous id
     * before adding the new one.
     */
    private ArrayList<String> tagsIdList = new ArrayList<>();
    private SpecialBean Specialadbean;
    private String sessiontoken;
    private String api;
    private String title;
    private String desc;
    /**
     * tagsIdList as text without its brackets; for example [3, 7] becomes "3, 7".
     */
    private String tagsId;
    private String userType;
    /**
     * Photo URLs from the "imageId" extra; each non-empty entry is sent as photos[i].Url.
     */
    private ArrayList<String> qnUrl;
    private String price;
    /**
     * Scratch value written by FormatPrice; price keeps the copy that is actually sent.
     */
    private String etprice;
    private Article hzsbean;
    private ArrayList<Article.resultBean> hzstagList;
    /**
     * Endpoint name for the MOTE/HZS tag list; it must be set before
     * RequestMakeupArtistAlbumsTagList runs, because that method reads it.
     */
    private String tagapi;

    @Override
    protected void initView() {
        super.initView();
        // Fills every ViewInject field; the listeners and views used later depend on this having
        // run.
        ViewUtils.inject(this);
        okHttpClient =new OkHttpClient();
        handler = new Handler();
        // The stored session token defaults to "" when none is saved, and it is sent as tokenId
        // with the album.
        sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
    }

    @Override
    protected void initData() {
        super.initData();
        // These labels are passed to the place picker as changdiList.
        changdiList.add("影棚");
        changdiList.add("外景");
        changdiList.add("室内");
        Intent intent = getIntent();
        singleQiNiuUrl = intent.getStringExtra("singleQiNiuUrl");
        userType = intent.getStringExtra("userType");
        qnUrl = (ArrayList<String>) intent.getSerializableExtra("imageId");
        // userType picks the form and the tag source; any value other than SYS, MOTE or HZS
        // changes no visibility and fetches no tags.
        if (userType.equals("SYS")){
            sc_sys.setVisibility(View.VISIBLE);
            ll_hzs.setVisibility(View.GONE);
            RequestTagList();       // 获取标签
        }else if (userType.equals("MOTE")){   // 模特和化妆师调用同一借口，参数不同
            sc_sys.setVisibility(View.GONE);
            ll_hzs.setVisibility(View.VISIBLE);
            tagapi = "MoteAlbumsTag.List";
            RequestMakeupArtistAlbumsTagList();       // 获取标签
        }else if (userType.equals("HZS")){
            sc_sys.setVisibility(View.GONE);
            ll_hzs.setVisibility(View.VISIBLE);
            tagapi = "MakeupArtistAlbumsTag.List";
            RequestMakeupArtistAlbumsTagList();       // 获取标签
        }
    }
    /**
     * 对输入的价格字符串进行判断，保证一定有小数部分的输出，且以FormatPrice返回
     * @param Fprice
     */
    private String FormatPrice(String Fprice) {
        // The length minus the index of the point is one more than the number of digits after the
        // point. "12.5" gives 2, so it becomes "12.50"; "12." gives 1, so "12.00"; "12.345" gives
        // 4, so it is cut to "12.34" without rounding; "12" gets ".00".
        if(Fprice.contains(".")){
            if((Fprice.length()-Fprice.indexOf("."))==2){
                etprice  = Fprice + "0";
            }else if((Fprice.length()-Fprice.indexOf("."))==3){
                etprice = Fprice ;
            }else if((Fprice.length()-Fprice.indexOf("."))==1){
                etprice = Fprice + "00";
            }else {
                etprice = Fprice.substring(0, Fprice.indexOf(".") + 3);
            }
        }else{
            etprice = Fprice + ".00";
        }
        return etprice ;
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        rl_ok.setOnClickListener(this);
        rl_cancle.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        ll_fenlei.setOnClickListener(this);
        ll_fengge.setOnClickListener(this);
        ll_chengshi.setOnClickListener(this);
        ll_changdi.setOnClickListener(this);
        ll_hzs_tag.setOnClickListener(this);
        // PhysicalSupport follows this switch, and PanDuanAlbums requires et_chengpin only while
        // it is on.
        switch_shiwuchengpin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    rl_chengpin.setVisibility(View.VISIBLE);
                    PhysicalSupport = true;
                }else {
                    rl_chengpin.setVisibility(View.GONE);
                    PhysicalSupport = false;
                }
            }
        });
        // This switch only shows or hides the service row; et_service is sent for SYS whatever its
        // state.
        switch_zuopinfuwu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    rl_service.setVisibility(View.VISIBLE);
                }else {
                    rl_service.setVisibility(View.GONE);
                }
            }
        });
        // The two flags below go out as Detail.MakeUpSupport and Detail.OriginalSupport.
        switch_huazhuangzaoxing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    makeUpSupport = true;
                }else {
                    makeUpSupport = false;
                }
            }
        });
        switch_dipianquansong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    OriginalSupport = true;
                }else {
                    OriginalSupport = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back does not leave at once: it shows the rl_parent overlay with its background at
            // alpha 100 of 255, and cancel hides it again and restores full opacity.
            case R.id.iv_back:
                rl_parent.setVisibility(View.VISIBLE);
                rl_parent.getBackground().setAlpha(100);
                break;
            case R.id.rl_cancle:
                rl_parent.setVisibility(View.GONE);
                rl_parent.getBackground().setAlpha(255);
                break;
            // Confirming in the overlay finishes the activity, and all entered data is dropped.
            case R.id.rl_ok:
                finish();
                break;
            case R.id.tv_next:      // 下一步
                if (userType.equals("SYS")) {
                    PanDuanAlbums();
                }else if (userType.equals("MOTE")){
                    // MOTE and HZS are checked in the same order (title, then description, then
                    // tag), and only the first gap found is reported.
                    if (!TextUtils.isEmpty(et_hzs_biaoti.getText().toString().trim())){
                        if (!TextUtils.isEmpty(et_hzs_desc.getText().toString().trim())){
                            if (!TextUtils.isEmpty(hzs_tagsId)){
                                RequestAlbumsAdd();
                            }else {
                                MyToast.showText("请选择标签");
                            }
                        }else {
                            MyToast.showText("描述不能为空");
                        }
                    }else {
                        MyToast.showText("标题不能为空");
                    }
                }else if (userType.equals("HZS")){
                    if (!TextUtils.isEmpty(et_hzs_biaoti.getText().toString().trim())){
                        if (!TextUtils.isEmpty(et_hzs_desc.getText().toString().trim())){
                            if (!TextUtils.isEmpty(hzs_tagsId)){
                                RequestAlbumsAdd();
                            }else {
                                MyToast.showText("请选择标签");
                            }
                        }else {
                            MyToast.showText("描述不能为空");
                        }
                    }else {
                        MyToast.showText("标题不能为空");
                    }
                }
                break;
            case R.id.ll_fenlei:       // 分类
                // Until the Tag.List reply has been parsed, tapping the picker does nothing.
                if (resultbean == null) break;      // 标签还没取到
                Intent intent = new Intent(this, WoDe_Sign_AlbumsTags_Activity.class);
                // Request codes 100, 200, 300, 400 and 1000 tell onActivityResult which field the
                // picker's reply belongs to; tagNum is passed only for the category picker.
                intent.putExtra("list", resultbean.get(0).Tags);
                intent.putExtra("tagNum", true);
                intent.putExtra("flag","SYS_TAG");
                startActivityForResult(intent,100);

                break;
            case R.id.ll_fengge:    // 风格
                if (resultbean == null) break;
                Intent intent_fengge = new Intent(this, WoDe_Sign_AlbumsTags_Activity.class);
                // Index 2 of the tag groups is used for style.
                intent_fengge.putExtra("list", resultbean.get(2).Tags);
                intent_fengge.putExtra("flag", "SYS_TAG");
                startActivityForResult(intent_fengge,200);

                break;
            case R.id.ll_chengshi:        // 城市
                if (resultbean == null) break;
                Intent intent_chengshi = new Intent(this, WoDe_Sign_AlbumsTags_Activity.class);
                // Index 1 of the tag groups is used for city.
                intent_chengshi.putExtra("list", resultbean.get(1).Tags);
                intent_chengshi.putExtra("flag", "SYS_TAG");
                startActivityForResult(intent_chengshi,300);
                break;
            case R.id.ll_changdi:   // 场地
                // The place picker works from the local changdiList, so it needs no fetched data
                // and has no null guard.
                Intent intent_ll_changdi = new Intent(this,WoDe_Sign_AlbumsTags_Activity.class);
                intent_ll_changdi.putExtra("flag", "SYS_CHANGDI");
                intent_ll_changdi.putExtra("changdiList",changdiList);
                startActivityForResult(intent_ll_changdi,400);
                break;
            case R.id.ll_hzs_tag:
                // Stays inert until the MOTE/HZS tag list has been parsed.
                if (hzstagList == null) break;
                Intent intent_ll_hzs_tag = new Intent(this,WoDe_Sign_AlbumsTags_Activity.class);
                intent_ll_hzs_tag.putExtra("flag", "HZS_TAG");
                intent_ll_hzs_tag.putExtra("hzstagList",hzstagList);
                startActivityForResult(intent_ll_hzs_tag,1000);
                break;
        }
    }

    /**
     * 判断必填参数是否填完
     */
    private void PanDuanAlbums() {
        // Fields are checked in a fixed order, and a toast names the first empty one. et_service
        // is the only text field never required.
        if (!TextUtils.isEmpty(et_albums_name.getText().toString().trim())){
            if (!TextUtils.isEmpty(fenlei_tagsId)){
                if (!TextUtils.isEmpty(fengge_tagsId)){
                    if (!TextUtils.isEmpty(chengshi_tagsId)){
                        if (!TextUtils.isEmpty(et_price.getText().toString().trim())){
                            // The price is formatted as soon as it passes, so price is already set
                            // even when a later check stops the submission.
                            price = FormatPrice(et_price.getText().toString().trim());
                            if (!TextUtils.isEmpty(et_desc.getText().toString().trim())){
                                if (!TextUtils.isEmpty(et_time.getText().toString().trim())){
                                    if (!TextUtils.isEmpty(et_dipian_num.getText().toString().trim())){
                                        if (!TextUtils.isEmpty(et_jingxiu_num.getText().toString().trim())){
                                            if (!TextUtils.isEmpty(et_fuzhuang_num.getText().toString().trim())){
                                                if (!TextUtils.isEmpty(et_person_num.getText().toString().trim())){
                                                    if (!TextUtils.isEmpty(et_paishe_num.getText().toString().trim())){
                                                        if (!TextUtils.isEmpty(et_jiwei_num.getText().toString().trim())){
                                                            if (!TextUtils.isEmpty(et_changjing_num.getText().toString().trim())){
                                                                // et_chengpin is required only while the
                                                                // physical-product switch is on.
                                                                if (PhysicalSupport){   // 有实物产品
                                                                    if (!TextUtils.isEmpty(et_chengpin.getText().toString().trim())){
                                                                        // 提交相册
                                                                        RequestAlbumsAdd();
                                                                    }else {
                                                                        MyToast.showText("请填写实体产品提供详情");
                                                                    }
                                                                }else { // 没有实物产品
                                                                    // 提交相册
                                                                    RequestAlbumsAdd();
                                                                }
                                                            }else {
                                                                MyToast.showText("请填写拍摄场景数量");
                                                            }
                                                        }else {
                                                            MyToast.showText("请填写拍摄机位数目");
                                                        }
                                                    }else {
                                                        MyToast.showText("请填写拍摄组数");
                                                    }
                                                }else {
                                                    MyToast.showText("请填写被拍摄人数");
                                                }
                                            }else {
                                                MyToast.showText("请填写服装数目");
                                            }
                                        }else {
                                            MyToast.showText("请填写精修张数");
                                        }
                                    }else {
                                        MyToast.showText("请填写底片张数");
                                    }
                                }else {
                                    MyToast.showText("请填写拍摄时长");
                                }
                            }else {
                                MyToast.showText("作品描述不能为空");
                            }
                        }else {
                            MyToast.showText("作品价格不能为空");
                        }
                    }else {
                        MyToast.showText("作品拍摄城市标签不能为空");
                    }
                }else {
                    MyToast.showText("作品风格标签不能为空");
                }
            }else {
                MyToast.showText("作品分类标签不能为空");
            }
        }else {
            MyToast.showText("作品名称不能为空");
        }
    }
    /**
     * 获取标签
     */
    private void RequestTagList() {
        // Only the id and name of each tag are requested.
        RequestBody body = new FormBody.Builder()
                .add("api", "Tag.List")
                .add("fields", "Tags.Id,Tags.Name")
                .build();
        Request.Builder Builder = new Request.Builder()
                .post(body)
                .url("http://api.photo-albums.example/");
        Request request = Builder.build();
        Call call = okHttpClient.newCall(request);
        // The request runs on an OkHttp worker thread. onFailure does nothing, so after a failed
        // fetch resultbean stays null and the three tag pickers stay inert.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread, and parsing is posted to handler so that
                // resultbean is assigned where onClick reads it.
                String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseTagListJson(json);
                    }
                });
            }
        });
    }

    private void parseTagListJson(String json) {
        Gson gson = new Gson();
        // The Result groups are expected in the order category, city, style, matching the indices
        // used in onClick.
        adbean = gson.fromJson(json, AdBean.class);
        resultbean = adbean.Result;
    }

    /**
     * 模特或化妆师的标签获取
     */
    private void RequestMakeupArtistAlbumsTagList() {
        // tagapi selects either the MOTE or the HZS tag endpoint; both are asked for only Id and
        // Name.
        RequestBody body = new FormBody.Builder()
                .add("api", tagapi)
                .add("fields", "Id,Name")
                .build();
        Request.Builder Builder = new Request.Builder()
                .post(body)
                .url("http://api.photo-albums.example/");
        Request request = Builder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, and parsing is posted to handler so that hzstagList is
                // set on the same thread as the click handler that reads it.
                String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseMakeupArtistAlbumsTagListJson(json);

                    }
                });
            }
        });
    }
    private void parseMakeupArtistAlbumsTagListJson(String json) {
        Gson gson = new Gson();
        hzsbean = gson.fromJson(json, Article.class);
        // A non-null hzstagList is what enables the ll_hzs_tag picker.
        hzstagList = hzsbean.Result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The category reply is accepted only with result code 100 and data. The other pickers
        // need only non-null data, so a reply without data leaves their fields unchanged.
        if (requestCode==100){
            if (resultCode==100 && data != null){
                String tags = data.getStringExtra("tags");
                // Removing the old id before adding the new one keeps a single entry per picker:
                // picking 3 and then 5 turns [3] into [] and then [5]. On the first pick the old
                // id is null, and the remove finds nothing.
                tagsIdList.remove(fenlei_tagsId);
                fenlei_tagsId = data.getStringExtra("tagsId");
                tv_fenlei.setText(tags);
                tagsIdList.add(fenlei_tagsId);
            }
        }else if (requestCode == 200) {
            if (data != null){
                String tags = data.getStringExtra("tags");
                tagsIdList.remove(fengge_tagsId);
                fengge_tagsId = data.getStringExtra("tagsId");
                tagsIdList.add(fengge_tagsId);
                tv_fengge.setText(tags);
            }
        }else if (requestCode==300){
            if (data != null){
                String tags = data.getStringExtra("tags");
                tagsIdList.remove(chengshi_tagsId);
                chengshi_tagsId = data.getStringExtra("tagsId");
                tagsIdList.add(chengshi_tagsId);
                tv_chengshi.setText(tags);
            }

        }else if (requestCode ==400){
            if (data != null){
                String tags = data.getStringExtra("tags");
                // The place reply does not touch tagsIdList; it is only mapped to placeType.
                PlaceType(tags);
                tv_changdi.setText(tags);
            }

        }else if (requestCode ==1000){
            if (data != null){
                String tags = data.getStringExtra("tags");
                tagsIdList.remove(hzs_tagsId);
                hzs_tagsId = data.getStringExtra("tagsId");
                tagsIdList.add(hzs_tagsId);

                tv_hzs_tag.setText(tags);
            }

        }
        // This is rebuilt after every result, including unrelated request codes.
        // ArrayList.toString gives "[3, 7, 12]", and cutting the first and last characters leaves
        // "3, 7, 12"; an empty list leaves "".
        tagsId = tagsIdList.toString().substring(1,tagsIdList.toString().length()-1);
    }

    /**
     * 将所选场地转换为接口需要的场地类型
     * @param tags
     * @return
     */
    private String PlaceType(String tags) {
        // Single exact labels map to one value, and pairs are detected with contains. Every other
        // text, including a choice of all three, falls through to the three-value string. For
        // example, text holding only the first two changdiList labels gives "Studio,Exterior".
        if (tags==null){
            placeType = "Null";
        }else if (tags.equals("影棚")){
            placeType = "Studio";
        }else if (tags.equals("外景")){
            placeType = "Exterior";
        }else if (tags.equals("室内")){
            placeType = "Interior";
        }else if (tags.contains("影棚")&&tags.contains("外景")&&!tags.contains("室内")){
            placeType = "Studio,Exterior";
        }else if (tags.contains("影棚")&&tags.contains("室内")&&!tags.contains("外景")){
            placeType = "Studio,Interior";
        }else if (tags.contains("室内")&&tags.contains("外景")&&!tags.contains("影棚")){
            placeType = "Interior,Exterior";
        }else {
            placeType = "Interior,Exterior,Studio";
        }
        // The result is also kept in placeType, which RequestAlbumsAdd sends.
        return placeType;
    }

    /**
     * 提交相册信息
     */
    private void RequestAlbumsAdd() {
        // The toast appears before the request is built, whether or not it later succeeds.
        MyToast.showText("正在上传中，请稍后");
        FormBody.Builder builder = new FormBody.Builder();
        // Only SYS adds price, service and the Detail fields; price comes from the FormatPrice
        // call made in PanDuanAlbums.
        if (userType.equals("SYS")){
            api = "Albums.Add";
            title =et_albums_name.getText().toString().trim();
            desc =et_desc.getText().toString().trim();
            builder
                    .add("price",price)
                    .add("service",et_service.getText().toString().trim())
                    .add("Detail.Duration",et_time.getText().toString().trim())
                    .add("Detail.PlateCount",et_dipian_num.getText().toString().trim())
                    .add("Detail.TruingCount",et_jingxiu_num.getText().toString().trim())
                    .add("Detail.CostumeCount",et_fuzhuang_num.getText().toString().trim())
                    .add("Detail.MakeUpSupport",String.valueOf(makeUpSupport))
                    .add("Detail.OriginalSupport",String.valueOf(OriginalSupport))
                    .add("Detail.PhysicalSupport",String.valueOf(PhysicalSupport))
                    .add("Detail.PhysicalDetail",et_chengpin.getText().toString().trim())
                    .add("Detail.UnitCount",et_paishe_num.getText().toString().trim())
                    .add("Detail.SceneCount",et_changjing_num.getText().toString().trim())
                    .add("Detail.PeopleCount",et_person_num.getText().toString().trim())
                    .add("Detail.SeatCount",et_jiwei_num.getText().toString().trim())
                    .add("Detail.PlaceType",placeType);
        }else if (userType.equals("MOTE")){
            // MOTE and HZS send only the common fields below, with their own api name.
            api = "MoteAlbums.Add";
            title =et_hzs_biaoti.getText().toString().trim();
            desc =et_hzs_desc.getText().toString().trim();
        }else if (userType.equals("HZS")){
            api = "MakeupArtistAlbums.Add";
            title =et_hzs_biaoti.getText().toString().trim();
            desc =et_hzs_desc.getText().toString().trim();
        }
        // The index in each key is the position in qnUrl, and empty entries are skipped, so ["a",
        // "", "c"] produces photos[0].Url and photos[2].Url with a gap.
        for (int i=0; i<qnUrl.size();i++){
            if (!TextUtils.isEmpty(qnUrl.get(i))) {
                builder.add("photos[" + i + "].Url",qnUrl.get(i));
            }
        }
        // These fields go out for every user type; tags is the tagsId string last rebuilt in
        // onActivityResult.
        builder
                .add("api", api)
                .add("tokenId", sessiontoken)
                .add("cover",singleQiNiuUrl)
                .add("description",desc)
                .add("title", title)
                .add("tags", tagsId);
        RequestBody body =  builder.build() ;
        Request.Builder Builder = new Request.Builder().post(body).url("https://api.photo-albums.example/");
        Request request = Builder.build();
        Call call = okHttpClient.newCall(request);
        // Failure shows a toast and nothing is retried; the form stays filled, so the user can
        // press next again.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyToast.showText("请求失败，请重新上传");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply is read on the worker thread and parsed on the handler's thread, where
                // parseAlbumsAddJson may start the next activity.
                String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseAlbumsAddJson(json);
                    }
                });
            }
        });
    }

    private void parseAlbumsAddJson(String json) {
        Gson gson = new Gson();
        Specialadbean = gson.fromJson(json, SpecialBean.class);
        // On success Result holds the new album id. It goes to the success screen together with
        // userType, and finish removes this form from the back stack.
        if (Specialadbean.Success) {
            //用户相册创建成功
            String albumsId = Specialadbean.Result;
            Intent intent = new Intent(this,WoDe_Sign_UpLoadSuccess_Activity.class);
            intent.putExtra("albumsId", albumsId);
            intent.putExtra("userType", userType);
            startActivity(intent);
            finish();

        } else {
            //用户相册创建失败
            Log.d("rain",Specialadbean.ErrorMsg);
        }
    }
}
