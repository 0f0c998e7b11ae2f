/*
 * Shows the verification status of three roles (photographer "SYS", Mote "MOTE" and makeup artist
 * "HZS") and sends each role's buttons to the matching next screen. initData fires three
 * independent POST queries. Each OkHttp callback reads the reply body off the main thread and
 * posts the parsing to the handler. Each parser saves its role's State string in sys_state,
 * mote_state or hzs_state and restyles that role's row. Click handling reads only those three
 * fields, so a role whose reply has not arrived, failed or came back unsuccessful keeps a null
 * state and is treated as unverified. Every message appears in the one shared dialog, ll_dialog
 * with its tv_title, which rl_ok hides.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.PhotographerBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

@ContentView(R.layout.activity_wode_sign)
public class WoDe_Sign_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    /**
     * Read once in initView from the "sessionToken" preference and sent as tokenId in all four
     * requests; if the preference is absent, the default empty string is sent.
     */
    private String sessiontoken;
    /**
     * One client is shared by every request on this screen.
     */
    private OkHttpClient okHttpClient;
    /**
     * Created in initView, so it is bound to the looper of the thread that ran initView; the
     * parsers touch views and are run through it.
     */
    private Handler handler;
    @ViewInject(R.id.sys_sign)
    ImageView sys_sign;
    @ViewInject(R.id.mote_sign)
    ImageView mote_sign;
    @ViewInject(R.id.hzs_sign)
    ImageView hzs_sign;
    @ViewInject(R.id.sys_detail)
    TextView sys_detail;
    @ViewInject(R.id.sys_albums)
    TextView sys_albums;
    @ViewInject(R.id.mote_detail)
    TextView mote_detail;
    @ViewInject(R.id.mote_albums)
    TextView mote_albums;
    @ViewInject(R.id.mote_moka)
    TextView mote_moka;
    @ViewInject(R.id.hzs_detail)
    TextView hzs_detail;
    @ViewInject(R.id.hzs_albums)
    TextView hzs_albums;
    /**
     * Parsed replies of the three audit queries; all three use the AdBean shape and only its
     * Success and State are read.
     */
    private AdBean adBean;
    private AdBean moteBean;
    private AdBean hzsBean;
    /**
     * Null until a successful reply is parsed, then "0", "1" or "2" as handled in the parsers and
     * in sign; any other value is stored but styles nothing.
     */
    private String sys_state;
    private String mote_state;
    private String hzs_state;
    @ViewInject(R.id.tv_sheyingshi)
    TextView tv_sheyingshi;
    @ViewInject(R.id.tv_mote)
    TextView tv_mote;
    @ViewInject(R.id.tv_huazhuangshi)
    TextView tv_huazhuangshi;
    @ViewInject(R.id.ll_dialog)
    LinearLayout ll_dialog;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.rl_ok)
    RelativeLayout rl_ok;
    /**
     * The field shares its class's name, so PhotographerBean.Id reads the field, while
     * PhotographerBean.class still names the type.
     */
    private PhotographerBean PhotographerBean;
    private ArrayList<AdBean.ADresultBean> MoTeList;

    @Override
    protected void initView() {
        super.initView();
        // The @ViewInject fields stay null until this call binds them, so nothing may touch those
        // views before it runs.
        ViewUtils.inject(this);
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
    }

    @Override
    protected void initData() {
        super.initData();
        // The three queries run in parallel and their replies can arrive in any order; each parser
        // writes only its own role's fields, so the order does not matter.
        RequestPhotographerViewAudit();
        RequestMakeupArtistViewAudit();
        RequestMoteViewAudit();
    }

    @Override
    protected void initListener() {
        super.initListener();

        // Every clickable view shares this activity as its listener and is dispatched by id in
        // onClick.
        iv_back.setOnClickListener(this);

        sys_sign.setOnClickListener(this);
        sys_detail.setOnClickListener(this);
        sys_albums.setOnClickListener(this);

        mote_sign.setOnClickListener(this);
        mote_detail.setOnClickListener(this);
        mote_albums.setOnClickListener(this);
        mote_moka.setOnClickListener(this);

        hzs_sign.setOnClickListener(this);
        hzs_detail.setOnClickListener(this);
        hzs_albums.setOnClickListener(this);

        rl_ok.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // The sign, detail and albums buttons of all three roles go through the shared helpers
        // with their own state field, and sign and albums also get their user type code.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_ok:
                ll_dialog.setVisibility(View.GONE);
                break;

                //摄影师
            case R.id.sys_sign:
                sign(sys_state,"SYS");
                break;
            case R.id.sys_detail:
                userdetail(sys_state);
                break;
            case R.id.sys_albums:
                uploadalbums(sys_state,"SYS");
                break;

                //模特
            case R.id.mote_sign:
               sign(mote_state,"MOTE");
                break;
            case R.id.mote_detail:
                userdetail(mote_state);
                break;
            case R.id.mote_albums:
                uploadalbums(mote_state,"MOTE");
                break;
            case R.id.mote_moka:

                // 没有认证状态时提示"您还没进行认证"
                if(mote_state==null){
                    tv_title.setText("您还没进行认证");
                    ll_dialog.setVisibility(View.VISIBLE);
                }
                // 状态为"2"（未认证）时同样提示，否则获取模特数据
                else {
                    if (mote_state.equals("2")) {
                        tv_title.setText("您还没进行认证");
                        ll_dialog.setVisibility(View.VISIBLE);
                    }else{
                        RequestMoTe();
                    }
                }
                break;

                //化妆师
            case R.id.hzs_sign:
                sign(hzs_state,"HZS");
                break;
            case R.id.hzs_detail:
                userdetail(hzs_state);
                break;
            case R.id.hzs_albums:
                uploadalbums(hzs_state,"HZS");
                break;
        }
    }

    //查询摄影师认证状态
    private void RequestPhotographerViewAudit() {
        // Only the State field is requested, which is all the parser reads.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Photographer.ViewAudit")
                .add("fields", "State")
                .add("tokenId", sessiontoken)
                .build();
        Request request = new Request.Builder().post(formBody).url("https://api.photo-app.example/").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads the whole body on the OkHttp thread, and only the finished string
                // is handed to the main thread; non-success HTTP codes are passed on to the parser
                // as well.
                final String json = response.body().string();
                //在主线程实现解析json文件
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parsePhotographerViewAuditJson(json);
                    }
                });
            }
        });
    }
    private void parsePhotographerViewAuditJson(String json) {
        Gson gson = new Gson();
        // Malformed JSON returns before the assignment, so adBean and sys_state keep whatever they
        // held before.
        try {
            adBean = gson.fromJson(json, AdBean.class);
        } catch (JsonSyntaxException e) {
            return;
        }

        // A reply with Success false leaves sys_state unchanged and the row unstyled.
        if(adBean != null && adBean.Success){
            sys_state = adBean.State;
            // "0" and "1" style the row alike except for the sign image: label text and both
            // button backgrounds turn colortitie. "2" swaps only the image and makes the label
            // white, leaving both button backgrounds as they were.
            if(sys_state.equals("0")){         //0：审核中
                sys_sign.setImageResource(R.mipmap.shenheing);
                tv_sheyingshi.setTextColor(getResources().getColor(R.color.colortitie));
                sys_detail.setBackgroundResource(R.color.colortitie);
                sys_albums.setBackgroundResource(R.color.colortitie);
            }else if(sys_state.equals("1")){   //1：已经认证成功
                sys_sign.setImageResource(R.mipmap.renzhened);
                tv_sheyingshi.setTextColor(getResources().getColor(R.color.colortitie));
                sys_detail.setBackgroundResource(R.color.colortitie);
                sys_albums.setBackgroundResource(R.color.colortitie);
            }else if(sys_state.equals("2")){   //2：立即认证
                sys_sign.setImageResource(R.mipmap.lijirenzheng);
                tv_sheyingshi.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }
    }

    //查询化妆师认证状态
    private void RequestMakeupArtistViewAudit() {
        RequestBody formBody = new FormBody.Builder()
                .add("api", "MakeupArtist.ViewAudit")
                .add("fields", "State")
                .add("tokenId", sessiontoken)
                .build();
        Request request = new Request.Builder().post(formBody).url("https://api.photo-app.example/").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String json = response.body().string();
                //在主线程实现解析json文件
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseMakeupArtistViewAuditJson(json);
                    }
                });
            }
        });
    }
    /**
     * Mirrors the photographer parser step for step, but for hzsBean, hzs_state and the HZS row.
     */
    private void parseMakeupArtistViewAuditJson(String json) {
        Gson gson = new Gson();
        try {
            hzsBean = gson.fromJson(json, AdBean.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if(hzsBean != null && hzsBean.Success){
            hzs_state = hzsBean.State;
            if(hzs_state.equals("0")){         //0：审核中
                hzs_sign.setImageResource(R.mipmap.shenheing);
                tv_huazhuangshi.setTextColor(getResources().getColor(R.color.colortitie));
                hzs_detail.setBackgroundResource(R.color.colortitie);
                hzs_albums.setBackgroundResource(R.color.colortitie);
            }else if(hzs_state.equals("1")){   //1：已经认证成功
                hzs_sign.setImageResource(R.mipmap.renzhened);
                tv_huazhuangshi.setTextColor(getResources().getColor(R.color.colortitie));
                hzs_detail.setBackgroundResource(R.color.colortitie);
                hzs_albums.setBackgroundResource(R.color.colortitie);
            }else if(hzs_state.equals("2")){   //2：立即认证
                hzs_sign.setImageResource(R.mipmap.lijirenzheng);
                tv_huazhuangshi.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }
    }

    //查询模特认证状态
    private void RequestMoteViewAudit() {
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Mote.ViewAudit")
                .add("fields", "State")
                .add("tokenId", sessiontoken)
                .build();
        Request request = new Request.Builder().post(formBody).url("https://api.photo-app.example/").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String json = response.body().string();
                //在主线程实现解析json文件
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseMoteViewAuditJson(json);
                    }
                });
            }
        });
    }
    private void parseMoteViewAuditJson(String json) {
        Gson gson = new Gson();
        try {
            moteBean = gson.fromJson(json, AdBean.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        // Mote handling adds the moka button: in states "0" and "1" its background turns
        // colortitie along with detail and albums, but in "2" only its text colour changes, to
        // white.
        if(moteBean != null && moteBean.Success){
            mote_state = moteBean.State;

            if(mote_state.equals("0")){         //0：审核中
                mote_sign.setImageResource(R.mipmap.shenheing);
                tv_mote.setTextColor(getResources().getColor(R.color.colortitie));
                mote_detail.setBackgroundResource(R.color.colortitie);
                mote_albums.setBackgroundResource(R.color.colortitie);
                mote_moka.setBackgroundResource(R.color.colortitie);
            }else if(mote_state.equals("1")){   //1：已经认证成功
                mote_sign.setImageResource(R.mipmap.renzhened);
                tv_mote.setTextColor(getResources().getColor(R.color.colortitie));
                mote_detail.setBackgroundResource(R.color.colortitie);
                mote_albums.setBackgroundResource(R.color.colortitie);
                mote_moka.setBackgroundResource(R.color.colortitie);
            }else if(mote_state.equals("2")){   //2：立即认证
                mote_sign.setImageResource(R.mipmap.lijirenzheng);
                tv_mote.setTextColor(getResources().getColor(R.color.colorWhite));
                mote_moka.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The outcome depends on the state. "0" and "1" only show a message in the dialog. For state
     * "2" and userType "MOTE", this screen is finished and the verification screen opens with
     * userType "MOTE". For a null state, that same screen opens but this one stays open
     * underneath.
     */
    public void sign(String state,String userType) {

        if (state != null) {

            if (state.equals("0")) {       //0：审核中
                tv_title.setText("审核正在进行中，请耐心等待");
                ll_dialog.setVisibility(View.VISIBLE);
            } else if (state.equals("2")) {  //2：立即认证  点击"立即认证"跳转到认证页
                Intent intent = new Intent(WoDe_Sign_Activity.this, WoDe_Sign_RenZheng_Activity.class);
                intent.putExtra("userType", userType);
                // finish only marks this activity to close, so the startActivity call right after
                // it still opens the new screen.
                finish();
                startActivity(intent);
            } else if (state.equals("1")) {    //1：已经认证成功
                tv_title.setText("已通过审核");
                ll_dialog.setVisibility(View.VISIBLE);
            }
        } else {     //无认证的情况下==点击认证按钮再进行跳转
            // No state means no audit reply has been seen yet; this branch does not finish, so
            // returning from the verification screen lands back here.
            Intent intent = new Intent(WoDe_Sign_Activity.this, WoDe_Sign_RenZheng_Activity.class);
            intent.putExtra("userType", userType);
            startActivity(intent);
        }
    }

    /**
     * Any non-null state other than "2", including "0" (under review), opens the detail screen; no
     * user type is passed, so all three roles open the same screen.
     */
    private void userdetail(String state) {
        if(state!=null){
            if(state.equals("2")){
                tv_title.setText("您还没进行认证");
                ll_dialog.setVisibility(View.VISIBLE);
            }else{
                Intent intent = new Intent(WoDe_Sign_Activity.this, WoDe_UserDetail_Activity.class);
                startActivity(intent);
            }
        }else {
            tv_title.setText("您还没进行认证");
            ll_dialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same gate as userdetail, but passes userType so the image editor knows which role's
     * album to edit.
     */
    private void uploadalbums(String state,final String userType) {
        if(state!=null){
            if(state.equals("2")){
                tv_title.setText("您还没进行认证");
                ll_dialog.setVisibility(View.VISIBLE);
            }else{
                Intent intent = new Intent(WoDe_Sign_Activity.this, WoDe_Sign_EditImage_Activity.class);
                intent.putExtra("userType",userType);
                startActivity(intent);
            }
        }else {
            tv_title.setText("您还没进行认证");
            ll_dialog.setVisibility(View.VISIBLE);
        }
    }

    //模特点击黑卡跳转到详情时的数据获取
    private void RequestMoTe() {
        // Asks for the current Mote's full profile with the same session token; the reply is
        // parsed as a PhotographerBean, not an AdBean.
        RequestBody formBody = new FormBody.Builder()
                .add("api","Mote.CurrentMote")
                .add("tokenId",sessiontoken)
                .add("fields","NickName,CardCover,Tags.Name,Id,Avatar,Signature,CityName,Views,Marks,TotalAlbums,Height,Weight,Sex,Bust,Waist,Hips,Shoes,Eyes,Hair,Card,CardCover,CardPictures")
                .build();
        Request request = new Request.Builder().post(formBody).url("https://api.photo-app.example/").build();
        Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged, so the moka click ends with no dialog and no new
                // screen.
                System.out.println("post请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获得json文件
                final String json = response.body().string();
                //在主线程实现解析json文件
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseMoTeJson(json);
                    }
                });

            }
        });

    }
    private void parseMoTeJson(String json) {
        Gson gson = new Gson();
        try {
            // A parse error returns before assignment, leaving any earlier PhotographerBean in the
            // field.
            PhotographerBean = gson.fromJson(json,PhotographerBean.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        // A missing Id stops here without any message, so the click appears to do nothing.
        if (PhotographerBean == null || PhotographerBean.Id == null) return;     // 没有取到模特资料

        Intent intent = new Intent(WoDe_Sign_Activity.this,MoTe_ZhuYe_Activity.class);
        // The screen gets the Mote's id on its own and the whole parsed object as well.
        intent.putExtra("moteId",PhotographerBean.Id);
        intent.putExtra("bean",PhotographerBean);
        intent.putExtra("sign",true);              // 从认证中心进入
        startActivity(intent);
    }


}
