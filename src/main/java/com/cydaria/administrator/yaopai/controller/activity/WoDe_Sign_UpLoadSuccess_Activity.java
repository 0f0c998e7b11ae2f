/*
 * Displays a just-uploaded album and offers to share it. initData reads albumsId and userType from
 * the launching Intent and maps userType to an album api name and an avatar field. It then posts
 * one request whose reply is handed to the main thread through a Handler. The parser fills the
 * title, description and cover, and loads the avatar from the nested object matching the same
 * userType. The share button builds a share panel from that parsed album and does nothing until
 * the reply has arrived, while back and next both close the screen.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdAlbumsBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.Model.utils.UmengShare;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * description：上传签约作品成功界面
 */
@ContentView(R.layout.activity_wode_sign_uploadsuccess)
public class WoDe_Sign_UpLoadSuccess_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields stay null until ViewUtils.inject runs in initView.
     */
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.rl_share)
    RelativeLayout rl_share;
    @ViewInject(R.id.iv_image)
    ImageView iv_image;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;
    @ViewInject(R.id.iv_avatar)
    ImageView iv_avatar;
    @ViewInject(R.id.rl_next)
    RelativeLayout rl_next;

    private AdAlbumsBean adAlbumsBean;
    private OkHttpClient okHttpClient;
    private String sessiontoken;
    private Handler handler;
    private String albumsId;
    private String userType;
    private String api;
    private String param;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        okHttpClient = new OkHttpClient();
        // Created during setup so OkHttp callbacks can post their UI work back to this thread's
        // Looper.
        handler = new Handler();
        sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        albumsId = intent.getStringExtra("albumsId");
        userType = intent.getStringExtra("userType");
        // Example: userType "MOTE" gives api "MoteAlbums.Get" and param "Mote.Avatar", so the
        // request asks for "Title,Description,Cover,Mote.Avatar".
        if (userType.equals("SYS")) {
            api = "Albums.Get";
            param = "Photographer.Avatar";
        } else if (userType.equals("MOTE")) {
            api = "MoteAlbums.Get";
            param = "Mote.Avatar";
        } else if (userType.equals("HZS")) {
            api = "MakeupArtistAlbums.Get";
            param = "MakeupArtist.Avatar";
        }
        // api and param must be chosen above first, since RequestAlbums puts both into the form
        // body.
        RequestAlbums();
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // adAlbumsBean is set only by parseAlbumsJson, so the null check makes a tap before
            // the reply arrives do nothing.
            case R.id.rl_share:
                //分享
                if (adAlbumsBean == null) break;    // 作品还没取到
                // The shared image, text and title all come from the parsed album, and the target
                // link ends with albumsId so it points at this album.
                UMImage umImage = new UMImage(this, adAlbumsBean.Cover);
                new ShareAction(this)
                        .withText(adAlbumsBean.Description)
                        .withTitle(adAlbumsBean.Title)
                        .withMedia(umImage)
                        .withTargetUrl("http://m.photoapp.example/?from=singlemessage&isappinstalled=1#/workDetail/" + albumsId)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_FAVORITE)
                        .setCallback(UmengShare.umShareListener)
                        .open();
                break;
            // Next behaves like back: both simply finish this screen.
            case R.id.rl_next:
                finish();
                break;
        }

    }

    /**
     * Posts the form with the api chosen in initData and the album id from the Intent, requesting
     * only the title, description, cover and one avatar field.
     */
    private void RequestAlbums() {
        RequestBody requestbody = new FormBody
                .Builder()
                .add("api", api)
                .add("tokenId", sessiontoken)
                .add("fields", "Title,Description,Cover," + param)
                .add("id", albumsId)
                .build();
        Request re = new Request
                .Builder()
                .post(requestbody)
                .url("https://api.photoapp.example/")
                .build();
        okHttpClient.newCall(re).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only a console message is printed; adAlbumsBean stays null, so
                // sharing stays disabled.
                System.out.println("post请求失败");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read fully on the OkHttp worker thread before the hand-off, so the
                // UI thread only parses a String.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseAlbumsJson(json);
                    }
                });
            }
        });
    }

    /**
     * Assigning adAlbumsBean here fills the views and also enables the share button.
     */
    public void parseAlbumsJson(String result) {

        Gson gson = new Gson();

        // Gson returns null for empty input, in which case the block below is skipped and the
        // views stay blank.
        adAlbumsBean = gson.fromJson(result, AdAlbumsBean.class);
        Log.d("upload", String.valueOf(adAlbumsBean));
        if (adAlbumsBean != null) {
            tv_title.setText(adAlbumsBean.Title);
            tv_desc.setText(adAlbumsBean.Description);

            GlideUtils.setAvatarImg(adAlbumsBean.Cover, iv_image);

            // The branch mirrors the userType mapping in initData, so the nested object read here
            // is the one whose Avatar field was requested.
            if (userType.equals("SYS")) {
                GlideUtils.setCircleImg(adAlbumsBean.Photographer.Avatar, iv_avatar);
            } else if (userType.equals("MOTE")) {
                GlideUtils.setCircleImg(adAlbumsBean.Mote.Avatar, iv_avatar);
            } else if (userType.equals("HZS")) {
                GlideUtils.setCircleImg(adAlbumsBean.MakeupArtist.Avatar, iv_avatar);
            }
        }
    }
}
