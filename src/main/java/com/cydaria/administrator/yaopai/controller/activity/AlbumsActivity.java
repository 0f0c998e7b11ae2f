/*
 * Shows one photo album. It reads the album id from the launching intent and posts a form request
 * for the album's fields. On the main thread it turns the Gson-parsed AdAlbumsBean into the cover,
 * price, title, description, a six-cell detail grid, a tag grid and a list of full-size photos.
 * The photo ListView carries an inflated header and footer, and its scroll offset, estimated by
 * getScrollY, decides whether the bottom booking bar shows. adAlbumsBean is the shared state: it
 * stays null until a parse succeeds, and the click handlers that need it do nothing until then.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdAlbumsBean;
import com.cydaria.administrator.yaopai.Model.bean.Friend;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.Model.utils.UmengShare;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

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
 * Implements RongIM.UserInfoProvider so the chat SDK can resolve the photographer's name and
 * avatar through getUserInfo.
 */
@ContentView(R.layout.activity_albums)
public class AlbumsActivity extends BaseActivity implements View.OnClickListener,RongIM.UserInfoProvider{

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_cover)
    ImageView iv_cover;
    @ViewInject(R.id.gv_detail)
    GridView gv_detail;
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.gv_tags)
    GridView gv_tags;
    @ViewInject(R.id.iv_image)
    ImageView iv_image;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_yuyue)
    TextView tv_yuyue;
    @ViewInject(R.id.bt_service)
    Button bt_service;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.lv_image)
    ListView lv_image;
    @ViewInject(R.id.iv_share)
    ImageView iv_share;
    @ViewInject(R.id.iv_group)
    ImageView iv_group;
    @ViewInject(R.id.ll_bottom)
    LinearLayout ll_bottom;
    @ViewInject(R.id.rl_contact)
    RelativeLayout rl_contact;
    @ViewInject(R.id.rl_yuyue)
    RelativeLayout rl_yuyue;
    @ViewInject(R.id.rl_pager1)
    RelativeLayout rl_pager1;
    @ViewInject(R.id.ll_pager2)
    LinearLayout ll_pager2;

    /**
     * Icons for the detail grid, index-aligned with the six strings built in parseAlbumsJson;
     * MyDetailAdapter takes its count from this array, so both must keep the same length.
     */
    private Integer[] mFunctionPics = new Integer[]{R.mipmap.time, R.mipmap.image, R.mipmap.mobang, R.mipmap.group_paishe, R.mipmap.dress, R.mipmap.meizhuang};
    private Integer mFunctionTags = R.mipmap.tags;
    /**
     * Filled only by parseAlbumsJson, so it is null until an album has loaded.
     */
    private String[] mFunctionDesc;
    private OkHttpClient okHttpClient;
    private String urlId;
    /**
     * Created in initView on the main thread, so posting to it moves the network callbacks back
     * onto the UI thread.
     */
    private Handler handler;
    /**
     * Parsed album, null until a response parses with a non-null Detail and reset to null when
     * parsing fails; click handlers check it before use.
     */
    private AdAlbumsBean adAlbumsBean;
    private int screenwidth;
    /**
     * Visible window height in pixels, set in initView; used as one page height for the pager
     * sections, the scroll threshold and the iv_group scroll distance.
     */
    private int height;
    /**
     * From the isSign intent extra, default false; when true the bottom bar is kept hidden.
     */
    private boolean isSign;
    /**
     * Photographer user id copied from the parsed album and forwarded to the detail and booking
     * screens.
     */
    private String userId;
    private String sessionToken;
    private int scrolledY;
    /**
     * Lookup table for getUserInfo; once parsing succeeds it holds one entry, the album's
     * photographer.
     */
    private ArrayList<Friend> userList;
    private String imToken;
    private String nickname;
    private String avatar;
    private AdAlbumsBean IMBean;
    private String desc;


    @Override
    protected void initView() {
        // Android honours requestWindowFeature only before a content view is set, so the title and
        // fullscreen settings come before super.initView().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.initView();
        View headerview = UiUtils.inflate(R.layout.sys_headerview);
        View footerview = UiUtils.inflate(R.layout.footer);

        // Binds annotated fields found in the header and footer layouts as well as the activity
        // layout, so views that live in the list's header or footer get injected.
        ViewUtils.inject(this,headerview);
        ViewUtils.inject(this,footerview);
        ViewUtils.inject(this);
        // The header and footer make the cover and details scroll together with the photos; they
        // take the adapter positions before and after the photo rows.
        lv_image.addHeaderView(headerview);
        lv_image.addFooterView(footerview);
        okHttpClient = new OkHttpClient();
        handler = new Handler();

        Intent intent = getIntent();
        urlId = intent.getStringExtra("UrlId");
        isSign = intent.getBooleanExtra("isSign",false);
        // Reads the frame the window can draw in; its height becomes the screen-page height used
        // everywhere else.
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        //（屏幕可见区域的高度）
        height = outRect.height();

    }

    @Override
    protected void initData() {
        super.initData();

        // Each pager section is at least one visible screen tall, and the cover image fills that
        // same height.
        rl_pager1.setMinimumHeight(height);
        iv_cover.getLayoutParams().height = height;
        ll_pager2.setMinimumHeight(height);

        // Starts the asynchronous album load; the views are filled later by parseAlbumsJson on the
        // main thread.
        RequestAlbums();

        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        bt_service.setOnClickListener(this);
        iv_image.setOnClickListener(this);
        iv_group.setOnClickListener(this);
        rl_contact.setOnClickListener(this);
        rl_yuyue.setOnClickListener(this);
        iv_share.setOnClickListener(this);

        lv_image.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The threshold is half a screen. With height 1920, scrollY 1000 shows the bar
                // (unless isSign) and 900 hides it. Exactly 960 matches neither branch and leaves
                // the bar as it was.
                int scrollY = getScrollY();
                if (scrollY < height / 2  ) {
                   ll_bottom.setVisibility(View.GONE);
                } else if (scrollY > height / 2 ) {
                    if (isSign){
                        ll_bottom.setVisibility(View.GONE);
                    }else {
                        ll_bottom.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

    }
    /**
     * ListView 滑动的高度
     *
     * @return 高度
     */
    public int getScrollY() {
        int height = 0;
        View c = lv_image.getChildAt(0);
        // When no child is laid out yet, for example before the first layout pass, the offset
        // counts as zero.
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = lv_image.getFirstVisiblePosition();
        int top = c.getTop();
        // Estimates the offset by assuming every row above has the height of the first visible
        // child. Position 2, child height 600 and top -50 give 50 + 2*600 = 1250.
        height = -top + firstVisiblePosition * c.getHeight();
        return height;

    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_image:
                // Does nothing until the album has loaded, because userId comes from the parsed
                // bean.
                if (adAlbumsBean == null) break;
                Intent intent_image = new Intent(UiUtils.getContext(), SheYingShi_Detail_Activity.class);
                intent_image.putExtra("UrlId",urlId);
                intent_image.putExtra("UserId",userId);
                startActivity(intent_image);
                break;
            case R.id.iv_share:
                if (adAlbumsBean == null) break;
                // Shares the cover image, description and title with a web link built from urlId;
                // results go to the shared UmengShare listener.
                UMImage image = new UMImage(AlbumsActivity.this, adAlbumsBean.Cover);
                new ShareAction(AlbumsActivity.this).withText(adAlbumsBean.Description)
                        .withTitle(adAlbumsBean.Title)
                        .withMedia(image)
                        .withTargetUrl("http://m.photoapp.example/?from=singlemessage&isappinstalled=1#/workDetail/"+urlId)
                        .setDisplayList(SHARE_MEDIA.WEIXIN,  SHARE_MEDIA.WEIXIN_CIRCLE,  SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,  SHARE_MEDIA.WEIXIN_FAVORITE)
                        .setCallback(UmengShare.umShareListener)
                        .open();
                break;
            case R.id.rl_contact:
                // Opens the chat screen without passing any extras.
                Intent intent_contact = new Intent(this,IM_Activity.class);
                startActivity(intent_contact);
                break;
            case R.id.rl_yuyue:
                // The login flag is read fresh on each tap. A logged-out user is sent to login,
                // and only a logged-in user with a loaded album reaches the booking screen with
                // the bean and both ids.
                boolean islogin = (boolean) SPUtils.getParam(UiUtils.getContext(), "islogin", false);
                if (!islogin) {
                    Intent intent_login = new Intent(UiUtils.getContext(), Login_Activity.class);
                    startActivity(intent_login);
                }
                if (islogin && adAlbumsBean != null){
                    Intent intent_yuyue = new Intent(UiUtils.getContext(),SheYingShi_YuYue_Activity.class);
                    intent_yuyue.putExtra("UrlId",urlId);
                    intent_yuyue.putExtra("bean",adAlbumsBean);
                    intent_yuyue.putExtra("UserId",userId);
                    startActivity(intent_yuyue);
                }
                break;
            case R.id.bt_service:
                if (adAlbumsBean == null) break;
                Intent intent = new Intent(UiUtils.getContext(), ServiceDetailActivity.class);
                Bundle bundle = new Bundle();
                // The whole bean travels as a Serializable extra under the key bean.
                bundle.putSerializable("bean", adAlbumsBean);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_group:
                // Scrolls down by one screen height and sets the bottom bar at once instead of
                // waiting for onScroll.
                lv_image.smoothScrollBy(height, 0);
                if (isSign){
                    ll_bottom.setVisibility(View.GONE);
                }else {
                    ll_bottom.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * //create request
     */
    private void RequestAlbums() {

        // Form POST naming the API method, the exact fields to return and the album id.
        // parseAlbumsJson relies on these fields; for example, the Detail.* entries fill the
        // detail grid.
        RequestBody body = new FormBody.Builder()
                .add("api", "Albums.Get")
                .add("fields", "Title,UserId,Price,Description,Cover,Detail.Duration,Detail.PlateCount,Detail.TruingCount,Detail.CostumeCount,Detail.UnitCount,Detail.MakeUpSupport,Detail.PhysicalDetail,Detail.PeopleCount,Detail.PlaceType,Tags.Name,Photographer.Avatar,Photographer.NickName,Photographer.Id,Photos.Url")
                .add("id", urlId)
                .build();

        Request.Builder builder2 = new Request.Builder().post(body).url("http://api.photoapp.example/");
        Request postRequest = builder2.build();

        // enqueue runs the call on an OkHttp worker thread, so both callbacks hop to the main
        // thread through handler before touching views.
        okHttpClient.newCall(postRequest).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UiUtils.getContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread because string() blocks on I/O; an
                // OkHttp body can be consumed only once.
                String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseAlbumsJson(json);
                    }
                });

            }
        });
    }

    //解析json数据
    public void parseAlbumsJson(String result){
        Gson gson = new Gson();
        try {
            adAlbumsBean = gson.fromJson(result, AdAlbumsBean.class);
        } catch (JsonSyntaxException e) {
            adAlbumsBean = null;
        }
        // A response without a Detail block counts as a failed load: the bean is cleared and no
        // view is touched, so the screen keeps its initial state.
        if (adAlbumsBean == null || adAlbumsBean.Detail == null) {
            adAlbumsBean = null;
            return;
        }
        // The price appears twice, in the booking bar and in the header.
        tv_yuyue.setText("预约·￥ "+adAlbumsBean.Price);
        tv_desc.setText(adAlbumsBean.Description);
        tv_title.setText(adAlbumsBean.Title);
        tv_price.setText("￥"+adAlbumsBean.Price);
        userId = adAlbumsBean.UserId;


        Glide.with(UiUtils.getContext()).load(adAlbumsBean.Cover)
                .fitCenter()
                .into(iv_cover);

        // Six strings index-matched to mFunctionPics; a Duration of 2 becomes 2小时 beside the first
        // icon, and MakeUpSupport picks one of two fixed texts.
        mFunctionDesc = new String[]{
                adAlbumsBean.Detail.Duration+"小时",
                adAlbumsBean.Detail.PlateCount+"张拍摄",
                adAlbumsBean.Detail.TruingCount+"张精修",
                "拍摄"+adAlbumsBean.Detail.UnitCount+"组",
                "提供"+adAlbumsBean.Detail.CostumeCount+"套服装",
                adAlbumsBean.Detail.MakeUpSupport?"提供化妆":"不提供化妆",

        };
        // The grids are disabled so their cells ignore touches and only display.
        gv_detail.setAdapter(new MyDetailAdapter());
        gv_detail.setEnabled(false);

        gv_tags.setAdapter(new MyTagsAdapter());
        gv_tags.setEnabled(false);

        // GlideCircleTransform crops the avatar to a circle.
        Glide.with(UiUtils.getContext()).load(adAlbumsBean.Photographer.Avatar)
       .transform(new GlideCircleTransform(UiUtils.getContext()))
        .into(iv_image);
        tv_name.setText(adAlbumsBean.Photographer.NickName);

        // The header and footer were added in initView, before this adapter is set, which ListView
        // on older Android versions requires.
        lv_image.setAdapter(new MyImageAdapter());


        //融云 IM
        userList = new ArrayList<Friend>();
        // Rebuilt on each successful parse and holds only the photographer, so lookups for any
        // other id find nothing.
        userList.add(new Friend(adAlbumsBean.Photographer.Id,adAlbumsBean.Photographer.NickName,adAlbumsBean.Photographer.Avatar));

    }

    @Override
    public UserInfo getUserInfo(String s) {
        // Linear search by user id; returns null when no entry matches.
        UserInfo info = null;
        for (Friend friend : userList) {
            if (friend.getUserId().equals(s)) {
                info = new UserInfo(friend.getUserId(), friend.getUserName(), Uri.parse(friend.getPortraitUri()));
                break;
            }
        }
        return info;

    }

    /**
     * //Detail
     */
    private class MyDetailAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public MyDetailAdapter(){
             inflater = (LayoutInflater) UiUtils.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            // The count comes from the icon array, while getView also indexes mFunctionDesc, so
            // both arrays must stay the same length.
            return mFunctionPics.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            //step1:new View ,, LayoutInflater
            ViewHolder holder = null;
            // Recycled cells keep their ViewHolder in the tag, so findViewById runs only when a
            // cell is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.lv_item_gridview2,null);
                holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
                holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();

            }
            holder.iv_image.setImageResource(mFunctionPics[i]);
            holder.tv_desc.setText(mFunctionDesc[i]);
            return view;
        }
    }

    /**
     * //MyTagsAdapter
     */
    private class MyTagsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // One cell per tag of the loaded album; this adapter is only created after a
            // successful parse.
            return adAlbumsBean.Tags.size();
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
            //step1:new View ,, LayoutInflater
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(UiUtils.getContext(), R.layout.lv_item_gridview1, null);
                holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
                holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every tag cell shows the same icon; only the text differs.
            holder.iv_image.setImageResource(mFunctionTags);
            holder.tv_desc.setText(adAlbumsBean.Tags.get(i).Name);
            return view;
        }
    }

    /**
     * =======MyImageAdapter
     */
    private class MyImageAdapter extends BaseAdapter{
        private final LayoutInflater mInflater;

        public  MyImageAdapter(){
            mInflater = LayoutInflater.from(UiUtils.getContext());
        }

        @Override
        public int getCount() {
            return adAlbumsBean.Photos.size();
        }

        @Override
        public Object getItem(int position) {
            return adAlbumsBean.Photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //step1:new View ,, LayoutInflater
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating against the parent with attachToRoot false keeps the row layout's own
                // layout params.
                convertView = mInflater.inflate(R.layout.lv_item_image, parent, false);
                holder.iv_url = (ImageView) convertView.findViewById(R.id.iv_url);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            Glide.with(UiUtils.getContext())
                    .load(adAlbumsBean.Photos.get(position).Url + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1")
                    .dontAnimate()
                    .placeholder(R.color.white)
                    .crossFade()
                    .into(holder.iv_url);

            return convertView;
        }
    }
    
    /**
     * Shared by all three adapters: the detail and tag grids use iv_image and tv_desc, and the
     * photo list uses only iv_url.
     */
    class ViewHolder {
        ImageView iv_image;
        TextView tv_desc;
        ImageView iv_url;

    }

    /**
     * Shows a toast naming the platform when a share succeeds, fails or is cancelled.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            //分享成功的时候走这个方法
            Toast.makeText(AlbumsActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AlbumsActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(AlbumsActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };






    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
