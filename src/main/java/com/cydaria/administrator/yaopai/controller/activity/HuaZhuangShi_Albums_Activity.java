/*
 * Shows one album of either a makeup artist or a model: the intent's apiId selects the API name
 * and the field prefix, a form POST fetches the album, and the response is parsed on the main
 * thread through the Handler. Parsing fills the header view with the avatar, name, city,
 * description and up to three tags, then installs an adapter that lists the album's photos. The
 * share button reads the same parsed bean, so it does nothing until a successful response has been
 * parsed. initView must run before initData, because the request and parse steps use the client,
 * handler and header view it creates.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.PhotographerBean;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.Model.utils.UmengShare;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.fragment_faxian_huazhuangshi)
public class HuaZhuangShi_Albums_Activity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.lv_makeuplist)
    ListView lv_makeuplist;

    @ViewInject(R.id.iv_search)
    ImageView iv_search;

    @ViewInject(R.id.iv_back)
    ImageView iv_back;

    @ViewInject(R.id.iv_albums)
    ImageView iv_albums;

    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @ViewInject(R.id.tv_desc)
    TextView tv_desc;

    @ViewInject(R.id.tv_qianming)
    TextView tv_qianming;

    @ViewInject(R.id.tv_total)
    TextView tv_total;

    @ViewInject(R.id.tv_tag1)
    TextView tv_tag1;

    @ViewInject(R.id.tv_tag2)
    TextView tv_tag2;

    @ViewInject(R.id.tv_tag3)
    TextView tv_tag3;

    @ViewInject(R.id.rl_tag2)
    RelativeLayout rl_tag2;

    @ViewInject(R.id.rl_tag3)
    RelativeLayout rl_tag3;

    @ViewInject(R.id.iv_like)
    ImageView iv_like;

    @ViewInject(R.id.iv_share)
    ImageView iv_share;

    @ViewInject(R.id.ll_views)
    LinearLayout ll_views;

    @ViewInject(R.id.ll_titlebar)
    RelativeLayout ll_titlebar;

    private String albumsId;
    /**
     * Indexed by apiId: entry 0 asks for makeup-artist albums and entry 1 for model albums.
     */
    String[] api={"MakeupArtistAlbums.Get","MoteAlbums.Get"};
    private int screenwidth;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private AdBean adBean;
    private ArrayList<AdBean.photosBean> MakeupArtistAlbumsList;
    private PhotographerBean makeupArtistBean;
    private PhotographerBean bean;
    /**
     * Read from the intent with a default of 0; it picks api[apiId], the field prefix, the share
     * path and whether MakeupArtist or Mote fills the header.
     */
    private int apiId;
    /**
     * Placed before each person field in the request's field list, so apiId 0 asks for
     * MakeupArtist.NickName and any other value asks for Mote.NickName.
     */
    private String fieldsType;
    private String shareUrl;

    @Override
    protected void initView() {
        super.initView();
        // The album layout is inflated as the list header and injected on its own so its annotated
        // views resolve inside it; the second inject binds the fields of the activity's content
        // layout.
        View headerview=UiUtils.inflate(R.layout.activity_hua_zhuang_shi_albums);
        ViewUtils.inject(this,headerview);
        ViewUtils.inject(this);
        // The header is added here, before parse sets any adapter, so it sits above the photos at
        // list position 0.
        lv_makeuplist.addHeaderView(headerview);
        screenwidth=UiUtils.getScreenWidth();
        okHttpClient=new OkHttpClient();
        handler=new Handler();
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent=getIntent();
        albumsId = intent.getStringExtra("AlbumsId");
        apiId=intent.getIntExtra("apiId",0);
        ll_titlebar.setVisibility(View.VISIBLE);
        iv_like.setVisibility(View.VISIBLE);
        iv_share.setVisibility(View.VISIBLE);
        ll_views.setVisibility(View.GONE);
        // Every apiId other than 0 takes the model branch, matching the second entry of api.
        if (apiId==0){
            fieldsType="MakeupArtist";
        }else {
            fieldsType="Mote";
        }
        RequestHuaZhuangShi();

    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.iv_share://分享
                if (adBean==null || !adBean.Success){//作品集还没有加载到，或没有这个作品集
                    break;
                }
                if (apiId==0){
                    shareUrl="http://m.photoapp.example/?from=singlemessage&isappinstalled=1#/discover/makeupArtist/workDetail/";
                }else {
                    shareUrl="http://m.photoapp.example/?from=singlemessage&isappinstalled=1#/discover/mote/workDetail/";
                }
                // Title, text and cover come from the parsed album, and the target URL is the
                // detail path chosen above with the album Id appended.
                UMImage image = new UMImage(this,adBean.Cover);
                new ShareAction(HuaZhuangShi_Albums_Activity.this)
                        .withText(adBean.Description)
                        .withTitle(adBean.Title)
                        .withMedia(image)
                        .withTargetUrl(shareUrl+adBean.Id)
                        .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN_FAVORITE)
                        .setCallback(UmengShare.umShareListener)
                        .open();
                break;



        }

    }
    /**
     * Sends the API name, a comma-separated field list and the album id as a form POST,
     * asynchronously; the reply is handed to the main thread because parsing touches views.
     */
    private void RequestHuaZhuangShi(){
        // 创建一个请求实体对象 RequestBody
        RequestBody body = new FormBody.Builder()
                .add("api", api[apiId])
                .add("fields","Title,State,Id,Marks,Cover,Photos.Url,Description,"+fieldsType+".NickName,"+fieldsType+".Avatar,"+fieldsType+".Signature,"+fieldsType+".CityName,"+fieldsType+".Views,"+fieldsType+".Marks,"+fieldsType+".TotalAlbums,Tags.Name")
                .add("id",albumsId)
                .build();
        Log.d("rain",albumsId+"**"+api[apiId]+"**"+fieldsType);


        // 创建一个请求对象
        Request request = new Request.Builder()
                .post(body)
                .url("http://api.photoapp.example/")
                .build();

        // 发送请求获取响应
        Call call=okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            // 请求失败了
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only printed; adBean stays null, so the share button keeps ignoring
                // clicks.
                System.out.println("post请求失败");
            }
            // 请求成功
            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // string() reads the whole body on OkHttp's worker thread, and only the resulting
                // text crosses to the main thread.
                final String json=response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseHuaZhuangShiAlbumsJson(json);
                    }
                });

            }

        });

    }
    /**
     * Stores the parsed bean first, so the share button can check Success even when the album is
     * missing, and returns early on a failed response before touching any view.
     */
    private void parseHuaZhuangShiAlbumsJson(String json){
        //第三方谷歌解析
        Gson gson=new Gson();
        //封装JSON
        adBean = gson.fromJson(json, AdBean.class);
        if (!adBean.Success){//没有这个作品集
            return;
        }
        // MyAdapter reads this field directly, so it is set before the adapter is created below.
        MakeupArtistAlbumsList = adBean.Photos;
        if (apiId==0){
            makeupArtistBean = adBean.MakeupArtist;
        }else {
            makeupArtistBean = adBean.Mote;
        }

        //顶部展示部分的文字信息设置
        tv_qianming.setText(adBean.Description);//内页简介

        //列表部分的展示
        lv_makeuplist.setAdapter(new MyAdapter());
        lv_makeuplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

            }
        });
        /*
        *给上部的头像姓名教官签名等进行赋值
        *
        */
        Glide.with(UiUtils.getContext())
                .load(makeupArtistBean.Avatar + "?imageView2/1/w/200/h/200/q/75/format/jpg")
                .transform(new GlideCircleTransform( UiUtils.getContext()))
                .into(iv_albums);//头像
        // The avatar above is loaded with resize parameters appended to its URL and cut into a
        // circle; name and city come from the same person bean chosen by apiId.
        tv_name.setText(makeupArtistBean.NickName);//姓名
        tv_desc.setText(makeupArtistBean.CityName);//地址
        String entryDate=makeupArtistBean.EntryDate;
        tv_total.setText("作品");

        // 标签的独立使用的化妆师
        if (adBean.Tags.size()!=0){
            // At most three tags are shown: the first only receives text, while rows 2 and 3
            // become visible only when that tag exists and has a name, so two named tags show rows
            // 1 and 2.
            if (adBean.Tags.get(0).Name!=null){
                tv_tag1.setText(adBean.Tags.get(0).Name);
            }
            if (adBean.Tags.size()>1 && adBean.Tags.get(1).Name!=null){
                rl_tag2.setVisibility(View.VISIBLE);
                tv_tag2.setText(adBean.Tags.get(1).Name);
            }
            if (adBean.Tags.size()>2 && adBean.Tags.get(2).Name!=null){
                rl_tag3.setVisibility(View.VISIBLE);
                tv_tag3.setText(adBean.Tags.get(2).Name);
            }
        }



    }


    class ViewHolder{
        ImageView Cover;

    }

    /**
     * Shows one image row per photo in MakeupArtistAlbumsList; its count follows that list, and
     * getItem and getItemId return null and 0.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MakeupArtistAlbumsList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // A recycled row reuses the ViewHolder stored in its tag, which avoids repeating
            // findViewById.
            if (view==null){
                vh=new ViewHolder();
                view=View.inflate(UiUtils.getContext(),R.layout.lv_item_makeupartist_image,null);
                vh.Cover=(ImageView)view.findViewById(R.id.iv_url);
                view.setTag(vh);
            }else {
                vh=(ViewHolder)view.getTag();
            }
            vh.Cover.setScaleType(ImageView.ScaleType.FIT_CENTER);//设置图片居中显示
            vh.Cover.setAdjustViewBounds(true);//设置自适应调节

            // Each photo URL gets a suffix whose width parameter is 1024, and a white placeholder
            // fills the row until the image arrives.
            Glide.with(UiUtils.getContext())
                    .load(MakeupArtistAlbumsList.get(i).Url+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1")
                    .dontAnimate()//不要渐现动画
                    .placeholder(R.color.white)
                    .crossFade()
                    .into(vh.Cover);//图层显示url
            return view;
        }
    }

}
