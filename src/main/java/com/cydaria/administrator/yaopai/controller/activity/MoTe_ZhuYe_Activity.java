/*
 * Shows one model's profile page. initData reads the model id and the sign flag from the Intent
 * and starts two independent asynchronous form POSTs through OkHttp: one for the profile and one
 * for the album list. Each response body is read on OkHttp's thread and posted through the
 * Handler, where Gson parses it. The profile becomes the shared field bean, which fills the header
 * views and the card image grid. The album list feeds MyAdapter under the header row. The
 * download, share and photo-zoom clicks return early until bean has been set, and initView must
 * run before initData because the requests use the client and Handler created there.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.PhotographerBean;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.ScannerUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.fragment_faxian_huazhuangshi)
public class MoTe_ZhuYe_Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.ll_titlebar)
    RelativeLayout ll_titlebar;
    @ViewInject(R.id.ll_mote)
    LinearLayout ll_mote;
    @ViewInject(R.id.ll_views)
    LinearLayout ll_views;
    @ViewInject(R.id.lv_makeuplist)
    ListView lv_makeuplist;
    private String moteId;
    @ViewInject(R.id.tv_total)
    TextView tv_total;
    @ViewInject(R.id.iv_download)
    ImageView iv_download;
    @ViewInject(R.id.share)
    ImageView share;

    @ViewInject(R.id.iv_mainimage)
    ImageView iv_mainimage;
    @ViewInject(R.id.iv_image1)
    ImageView iv_image1;
    @ViewInject(R.id.iv_image2)
    ImageView iv_image2;
    @ViewInject(R.id.iv_image3)
    ImageView iv_image3;
    @ViewInject(R.id.iv_image4)
    ImageView iv_image4;
    @ViewInject(R.id.iv_image5)
    ImageView iv_image5;
    @ViewInject(R.id.iv_image6)
    ImageView iv_image6;
    @ViewInject(R.id.ll_header)
    LinearLayout ll_header;
    @ViewInject(R.id.iv_albums)
    ImageView iv_albums;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;
    @ViewInject(R.id.tv_qianming)
    TextView tv_qianming;
    @ViewInject(R.id.tv_tag1)
    TextView tv_tag1;
    @ViewInject(R.id.tv_tag2)
    TextView tv_tag2;
    @ViewInject(R.id.tv_tag3)
    TextView tv_tag3;
    @ViewInject(R.id.tv_albumsnum)
    TextView tv_albumsnum;
    @ViewInject(R.id.tv_fans)
    TextView tv_fans;
    @ViewInject(R.id.tv_views)
    TextView tv_views;
    @ViewInject(R.id.tv_height)
    TextView tv_height;
    @ViewInject(R.id.tv_weight)
    TextView tv_Weight;
    @ViewInject(R.id.tv_shape)
    TextView tv_shape;
    @ViewInject(R.id.tv_shoes)
    TextView tv_Shoes;
    @ViewInject(R.id.tv_hair)
    TextView tv_Hair;
    @ViewInject(R.id.tv_eyes)
    TextView tv_Eyes;
    @ViewInject(R.id.rl_makemocard)
    RelativeLayout rl_makemocard;
    @ViewInject(R.id.tv_resetmocard)
    TextView tv_resetmocard;
    @ViewInject(R.id.rl_tag3)
    RelativeLayout rl_tag3;
    @ViewInject(R.id.rl_tag2)
    RelativeLayout rl_tag2;
    @ViewInject(R.id.iv_contact)
    ImageView iv_contact;

    private OkHttpClient okHttpClient;
    private Handler handler;
    private AdBean adBean;
    private ArrayList<AdBean.ADresultBean> MoTeArtistAlbumsList;
    private PhotographerBean bean;
    private boolean issign;
    private int TagsSize;

    /**
     * 初始化View操作
     */
    @Override
    protected void initView() {
        super.initView();
        // The header layout holds most of the @ViewInject targets, so the header is injected
        // separately before the activity's own content view is injected.
        View headerview = UiUtils.inflate(R.layout.activity_hua_zhuang_shi_albums);
        ViewUtils.inject(this, headerview);
        ViewUtils.inject(this);
        // The header is added here, well before parseMoTeJson calls setAdapter; on older Android
        // versions a header added after setAdapter is rejected.
        lv_makeuplist.addHeaderView(headerview);
        ll_titlebar.setVisibility(View.VISIBLE);
        ll_mote.setVisibility(View.VISIBLE);
        tv_total.setText("模特主页");
        //初始化OkHttpClient
        okHttpClient = new OkHttpClient();
        // The Handler binds to the Looper of the thread running initView, so Runnables posted from
        // OkHttp callbacks run on that thread rather than on the network thread.
        handler = new Handler();

    }

    /**
     * 初始化DATA操作
     */
    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // moteId is sent as a form value in both requests. The sign flag defaults to false, which
        // means the profile always comes from the server.
        moteId = intent.getStringExtra("moteId");
        issign = intent.getBooleanExtra("sign", false);
        // Both calls only enqueue work, so their responses can arrive in either order; bean and
        // the album list do not depend on each other.
        RequestMoTeGet();
        RequestMote();

    }

    /**
     * 初始化Listener操作
     */
    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        share.setOnClickListener(this);
        iv_download.setOnClickListener(this);
        iv_mainimage.setOnClickListener(this);
        iv_image1.setOnClickListener(this);
        iv_image2.setOnClickListener(this);
        iv_image3.setOnClickListener(this);
        iv_image4.setOnClickListener(this);
        iv_image5.setOnClickListener(this);
        iv_image6.setOnClickListener(this);
        ll_header.setOnClickListener(this);
        tv_resetmocard.setOnClickListener(this);
        rl_makemocard.setOnClickListener(this);
        iv_contact.setOnClickListener(this);

    }

    /**
     * OnClick监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_contact:
                Intent intent_contact = new Intent(this, IM_Activity.class);
                startActivity(intent_contact);
                break;
            case R.id.tv_resetmocard:
                // Opens the card editor with the current bean and finishes this page, so pressing
                // back from the editor skips this page.
                Intent intent = new Intent(this, WoDe_Sign_MoCard.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_mainimage:
                // The page argument is -1 for the cover image and 0 to 5 for the six grid images,
                // the same order moteCard fills them from CardPictures.
                startPhotoActivity(this, iv_mainimage, -1);
                break;
            case R.id.iv_image1:
                startPhotoActivity(this, iv_image1, 0);
                break;
            case R.id.iv_image2:
                startPhotoActivity(this, iv_image2, 1);
                break;
            case R.id.iv_image3:
                startPhotoActivity(this, iv_image3, 2);
                break;
            case R.id.iv_image4:
                startPhotoActivity(this, iv_image4, 3);
                break;
            case R.id.iv_image5:
                startPhotoActivity(this, iv_image5, 4);
                break;
            case R.id.iv_image6:
                startPhotoActivity(this, iv_image6, 5);
                break;
            case R.id.rl_makemocard:
                Intent intent_makemocard = new Intent(this, WoDe_Sign_MoCard.class);
                startActivity(intent_makemocard);
                finish();
                break;
            case R.id.iv_download:
                // Downloading needs bean.Card, so the click does nothing until the profile
                // response has been parsed.
                if (bean == null) {//模特信息还没有加载到
                    break;
                }
                MyToast.showText("开始下载，请稍后");
                downloadMoCard();
                break;
            case R.id.share:
                if (bean != null) {
                    openShare();
                }
                break;
        }
    }

    private void openShare() {
        // Shares the card image built from the bean.Card URL. The panel lists only the five
        // platforms given to setDisplayList.
        UMImage image = new UMImage(MoTe_ZhuYe_Activity.this, bean.Card);
        new ShareAction(MoTe_ZhuYe_Activity.this).withMedia(image)
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_FAVORITE).open();
    }

    /**
     * Runs the download on a new plain thread, so the callbacks below may run off the main thread.
     * That is why they prepare a Looper before calling Toast.makeText, which needs one on the
     * calling thread.
     */
    private void downloadMoCard() {
        new Thread(new ScannerUtils.DownLoadImageService(UiUtils.getContext(), bean.Card,
                new ScannerUtils.ImageDownLoadCallBack() {

                    @Override
                    public void onDownLoadSuccess(File file) {
                        // Asks the media scanner to index the saved file so that it appears in the
                        // gallery.
                        UiUtils.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                                , Uri.fromFile(new File(file.getPath()))));
                        //发送刷新媒体库信息
                        Looper.prepare();
                        // Looper.loop blocks this thread to process its message queue after the
                        // toast is queued. Looper.prepare throws if the thread already has a
                        // Looper.
                        Toast.makeText(MoTe_ZhuYe_Activity.this, "下载成功，请到图库中查看", Toast.LENGTH_SHORT).show();
                        Looper.loop();
                    }

                    @Override
                    public void onDownLoadFailed() {
                        Looper.prepare();
                        Toast.makeText(MoTe_ZhuYe_Activity.this, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
                        Looper.loop();
                    }
                })).start();
    }

    /**
     * Loads the cover into the large view, then splits CardPictures on commas into the six grid
     * views.
     */
    private void moteCard() {
        Glide.with(UiUtils.getContext()).load(bean.CardCover).centerCrop().into(iv_mainimage);
        String cardPictures = bean.CardPictures;
        ImageView[] imagelist = {iv_image1, iv_image2, iv_image3, iv_image4, iv_image5, iv_image6};
        if (cardPictures != null) {
            String[] cardlist = cardPictures.split(",");
            // The loop is bounded by both lengths. For example, "a.jpg,b.jpg" fills image1 and
            // image2 and leaves image3 to image6 unchanged, while a seventh URL would be ignored.
            for (int i = 0; i < imagelist.length && i < cardlist.length; i++) {
                Glide.with(UiUtils.getContext()).load(cardlist[i]).centerCrop().into(imagelist[i]);
            }
        }
    }

    private void detailMote() {
        // Appends image-processing query parameters to the avatar URL and crops the result to a
        // circle with GlideCircleTransform.
        Glide.with(UiUtils.getContext()).load(bean.Avatar + "?imageView2/1/w/200/h/200/q/75/format/jpg").transform(new GlideCircleTransform(UiUtils.getContext())).into(iv_albums);
        tv_name.setText(bean.NickName);
        tv_desc.setText(bean.CityName);
        tv_qianming.setText(bean.Signature);
        String s = bean.EntryDate;
        // Tags must be non-null. An empty list leaves every tag view as laid out in XML.
        TagsSize = bean.Tags.size();
        if (TagsSize != 0) {
            tv_tag1.setText(bean.Tags.get(0).Name);
            // Two tags show tag2, but only when its name is non-null. Three or more show tag2 and
            // tag3, and the rest are ignored. A single tag only fills tag1. The rl_tag2 and
            // rl_tag3 containers are only ever made visible here, never hidden again.
            if (TagsSize <= 2 && TagsSize > 1) {
                if (bean.Tags.get(1).Name != null) {
                    rl_tag2.setVisibility(View.VISIBLE);
                    tv_tag2.setText(bean.Tags.get(1).Name);
                }
            } else if (TagsSize >= 3) {
                rl_tag3.setVisibility(View.VISIBLE);
                tv_tag3.setText(bean.Tags.get(2).Name);
                rl_tag2.setVisibility(View.VISIBLE);
                tv_tag2.setText(bean.Tags.get(1).Name);
            }
        }
        tv_albumsnum.setText(bean.TotalAlbums);
        // Concatenating "" turns the numeric counts into strings before they reach setText.
        tv_fans.setText(bean.Marks + "");
        tv_views.setText(bean.Views + "");
    }

    /**
     * Fills the body measurements and maps English hair and eye colour codes to Chinese labels.
     * Hair and Eyes must be non-null because equals is called on them.
     */
    private void detailParam() {
        tv_height.setText(bean.Height);
        tv_Weight.setText(bean.Weight);
        // Joins the three measurements with slashes, so values 86, 60 and 88 show as "86/60/88".
        tv_shape.setText(bean.Bust + "/" + bean.Waist + "/" + bean.Hips);
        tv_Shoes.setText(bean.Shoes);
        String hair = null, eyes = null;
        // For example, "Blond" becomes 金黄色. Any code outside the listed six leaves hair null, and
        // setText(null) then shows an empty field.
        if (bean.Hair.equals("None")) {
            hair = "无";
        } else if (bean.Hair.equals("Black")) {
            hair = "黑色";
        } else if (bean.Hair.equals("Brown")) {
            hair = "棕色";
        } else if (bean.Hair.equals("Blond")) {
            hair = "金黄色";
        } else if (bean.Hair.equals("Red")) {
            hair = "红色";
        } else if (bean.Hair.equals("White")) {
            hair = "白色";
        }

        if (bean.Eyes.equals("None")) {
            eyes = "无";
        } else if (bean.Eyes.equals("Black")) {
            eyes = "黑色";
        } else if (bean.Eyes.equals("Brown")) {
            eyes = "棕色";
        } else if (bean.Eyes.equals("Blue")) {
            eyes = "蓝色";
        } else if (bean.Eyes.equals("Gray")) {
            eyes = "灰色";
        } else if (bean.Eyes.equals("Green")) {
            eyes = "绿色";
        }
        // The eye list differs from the hair list: it has Blue, Gray and Green instead of Blond,
        // Red and White.
        tv_Hair.setText(hair);
        tv_Eyes.setText(eyes);
    }


    /******************************************
     * Post请求获取模特专辑列表
     *******************************************/
    private void RequestMote() {
        //1.创建请求体
        RequestBody body = new FormBody.Builder()
                .add("api", "MoteAlbums.Search")
                .add("fields", "Title,State,Id,Marks,Cover,Photos.Url")
                .add("UserId", moteId)
                .build();

        //2.创建请求对象
        Request request = new Request.Builder()
                .post(body)
                .url("http://api.photo-service.example/")
                .build();
        //3,创建 call对象
        Call call = okHttpClient.newCall(request);
        //4.将call对象加入调度
        call.enqueue(new Callback() {
            //请求失败
            @Override
            public void onFailure(Call call, IOException e) {
            }

            //请求成功
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body on OkHttp's worker thread. Parsing is then posted
                // to the Handler because it touches views. A failed request is ignored, and the
                // list keeps no adapter.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseMoTeJson(json);
                    }
                });
            }
        });
    }

    //解析Json
    private void parseMoTeJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        // Result must be non-null, because the adapter's getCount calls size on it.
        MoTeArtistAlbumsList = adBean.Result;
        lv_makeuplist.setAdapter(new MyAdapter());
        lv_makeuplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header row, so with one header, position 1 maps to
                // album 0.
                int i = position - lv_makeuplist.getHeaderViewsCount();
                Intent intent = new Intent(UiUtils.getContext(), HuaZhuangShi_Albums_Activity.class);
                intent.putExtra("AlbumsId", MoTeArtistAlbumsList.get(i).Id);
                intent.putExtra("apiId", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * activityResaut中
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Umeng share SDK so that it receives results from the share
        // apps it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        ImageView iv_image;
        TextView tv_title, tv_marks, tv_state;
    }

    /**
     * Rows come straight from MoTeArtistAlbumsList by position. getItem and getItemId are not used
     * by the click handler, which indexes the list itself.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return MoTeArtistAlbumsList.size();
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
            // A null convertView means a fresh row is inflated and gets a new holder. Otherwise a
            // recycled row's holder is reused, and every field is overwritten below so no stale
            // data remains.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_makeupartistalbums, null);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_marks = (TextView) convertView.findViewById(R.id.tv_marks);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //1.图片框
            Glide.with(UiUtils.getContext()).load(MoTeArtistAlbumsList.get(position).Cover
                    + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1").centerCrop().into(holder.iv_image);
            //2.标记
            holder.tv_marks.setText("" + MoTeArtistAlbumsList.get(position).Marks);
            //3.标题
            holder.tv_title.setText("『" + MoTeArtistAlbumsList.get(position).Title + "』");
            //4.状态
            String state = MoTeArtistAlbumsList.get(position).State;
            // State "0" shows 未审核, "1" shows 审核通过, and any other non-null value shows 审核失败. A null
            // state is passed through, so the field is empty.
            if (state != null) {
                if (state.equals("0")) {
                    state = "未审核";
                } else if (state.equals("1")) {
                    state = "审核通过";
                } else {
                    state = "审核失败";
                }
            }
            holder.tv_state.setText(state);

            return convertView;
        }
    }

    /******************************
     * 请求模特信息
     **************************************/

    private void RequestMoTeGet() {
        //1.创建请求体

        RequestBody body = new FormBody.Builder()
                .add("api", "Mote.Get")
                .add("id", moteId)
                .add("fields", "NickName,CardCover,Tags.Name,Id,Avatar,Signature,CityName,Views,Marks,TotalAlbums,Height,Weight,Sex,Bust,Waist,Hips,Shoes,Eyes,Hair,Card,CardCover,CardPictures")
                .build();

        //2.创建请求对象
        Request request = new Request.Builder()
                .post(body)
                .url("http://api.photo-service.example/")
                .build();
        //3,创建 call对象
        Call call = okHttpClient.newCall(request);
        //4.将call对象加入调度
        call.enqueue(new Callback() {
            //请求失败
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed profile request is only printed. bean stays null, so the clicks that
                // check it keep doing nothing.
                System.out.println("post请求失败");
            }

            //请求成功
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseMoTeGetJson(json);
                    }
                });
            }
        });
    }

    //解析Json
    private void parseMoTeGetJson(String json) {
        Gson gson = new Gson();
        // The server reply is always parsed first, but in sign mode it is replaced below.
        bean = gson.fromJson(json, PhotographerBean.class);
        // In sign mode the bean comes from the Serializable "bean" extra passed by the caller. The
        // view counts are hidden, and the reset-card entry is shown.
        if (issign) {
            bean = (PhotographerBean) getIntent().getSerializableExtra("bean");
            ll_views.setVisibility(View.GONE);
            tv_resetmocard.setVisibility(View.VISIBLE);
            // A bean without a Card URL also shows the entry for making a card.
            if (bean.Card==null){
                rl_makemocard.setVisibility(View.VISIBLE);
            }
            detailMote();
            detailParam();
            moteCard();
        } else if (bean.Id != null) {//没有这个模特时不显示
            detailMote();
            detailParam();
            moteCard();
        }
    }


    /**
     * 放大缩小的监听
     **/

    public void startPhotoActivity(Context context, ImageView imageView, int i) {
        if (bean == null) {//模特信息还没有加载到
            return;
        }
        Intent intent = new Intent(context, DragPhotoActivity.class);
        int[] location = new int[2];
        // Passes the thumbnail's on-screen left and top and its size, together with the bean and
        // the page index, to DragPhotoActivity.
        imageView.getLocationOnScreen(location);
        intent.putExtra("left", location[0]);
        intent.putExtra("top", location[1]);
        intent.putExtra("height", imageView.getHeight());
        intent.putExtra("width", imageView.getWidth());
        intent.putExtra("mocard", bean);
        intent.putExtra("page", i);
        context.startActivity(intent);
        //去掉Activity的转场动画
        this.overridePendingTransition(0, 0);
    }


    /**
     * Byte limit that LoadPicThread tries to get the JPEG under: 80000 bytes.
     */
    public static final int IMAGE_SIZE = 80000;

    private Bitmap bitmap;

    /**
     * 加载网络图片线程
     */
    private class LoadPicThread extends Thread {
        private String url;
        private Handler handler;

        public LoadPicThread(String url, Handler handler) {
            this.url = url;
            this.handler = handler;
        }

        /**
         * Downloads the image at url, decodes it, re-encodes it as a JPEG that tries to stay under
         * IMAGE_SIZE, and delivers the bytes as msg.obj to the Handler given to the constructor,
         * not to the activity's own handler.
         */
        public void run() {
            URL picurl = null;
            try {
                picurl = new URL(url);
                // 获得连接
                HttpURLConnection conn = (HttpURLConnection) picurl
                        .openConnection();
                // Only the connect timeout is set. Reads use the connection's default timeout.
                conn.setConnectTimeout(6000);// 设置超时时间为6000毫秒
                conn.setDoInput(true);
                conn.setUseCaches(false);// 不缓存本地
                conn.connect();
                // decodeStream returns null for data it cannot decode. The compress call then
                // throws, and the catch below swallows it, so no message is sent.
                Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());// 生成位图
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 将拿到的图片压缩为jpg格式

                // 循环判断压缩后图片是否大于IMAGE_SIZE
                int options = 100;
                // options starts at 100, so the first retry repeats quality 100, then 90, and so
                // on. After compressing at 20, options becomes 10 and the loop stops. An image
                // still over 80000 bytes at quality 20 is sent anyway.
                while (baos.toByteArray().length > IMAGE_SIZE
                        && options != 10) {
                    baos.reset();// 重置baos即清空baos
                    // 这里压缩options%，把压缩后的数据放存放到baos中
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    // 每次都减少10
                    options -= 10;
                }
                // The bitmap is recycled only after the last compress, because every pass
                // re-encodes from it.
                bitmap.recycle();
                // 拿到itemImage图片信息
                byte[] picbyte = baos.toByteArray();
                baos.close();
                // 发送消息通知图片加载完成
                Message msg = handler.obtainMessage();
                msg.obj = picbyte;
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
