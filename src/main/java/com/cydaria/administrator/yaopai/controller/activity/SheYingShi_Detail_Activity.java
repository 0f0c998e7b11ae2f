/*
 * Shows one photographer's profile and album list. It reads the photographer id and an isSign flag
 * from the launching intent, then starts two asynchronous OkHttp form posts: one for the albums
 * and one for the profile. Each JSON response is passed back through a Handler and parsed with
 * Gson into a field. The parsed profile bean drives the follow toggle, the share sheet and the
 * chat launch. Follow and unfollow flip the cached MarkExist flag on success, so the next tap
 * sends the opposite request. The album list feeds an adapter whose rows open AlbumsActivity.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.Model.utils.UmengShare;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.cydaria.administrator.yaopai.view.MyListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_sheyingshi_detail)
public class SheYingShi_Detail_Activity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageButton iv_back;

    @ViewInject(R.id.iv_share)
    ImageView iv_share;

    @ViewInject(R.id.iv_guanzhu)
    ImageView iv_guanzhu;

    @ViewInject(R.id.ib_contact)
    ImageView ib_contact;

    @ViewInject(R.id.lv_albums)
    MyListView lv_albums;
    @ViewInject(R.id.iv_albums)
    ImageView iv_albums;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_desc)
    TextView tv_desc;
    @ViewInject(R.id.tv_fans)
    TextView tv_fans;
    @ViewInject(R.id.tv_city)
    TextView tv_city;
    @ViewInject(R.id.tv_albumsnum)
    TextView tv_albumsnum;
    @ViewInject(R.id.rl_shangjia)
    RelativeLayout rl_shangjia;
    @ViewInject(R.id.ll_head)
    LinearLayout ll_head;
    @ViewInject(R.id.tv_all)
    TextView tv_all;
    @ViewInject(R.id.tv_shangjia)
    TextView tv_shangjia;




    /**
     * One client instance is reused by all four requests this screen sends.
     */
    private OkHttpClient okHttpClient;
    /**
     * Holds the profile from Photographer.Get, or null until a successful parse. It is reset to
     * null on a syntax error or a response whose Success is false. Share, follow and chat all
     * check it before use.
     */
    private AdBean PhotographerSearchBean;
    /**
     * Last album search response; only its Result list is kept in resultList.
     */
    private AdBean jsonBean;

    private Handler handler;

    /**
     * Response of the most recent follow or unfollow request; only its Success flag is read.
     */
    private Article ArticleBean;
    private String urlId;
    /**
     * Photographer id from the intent. It is sent as the id or userId of every request and is the
     * chat target.
     */
    private String UserId;
    /**
     * Backs both the adapter and the row click handler; positions index straight into it.
     */
    private ArrayList<AdBean.ADresultBean> resultList;
    /**
     * Token sent as tokenId. Follow and unfollow re-read it from preferences before each request.
     */
    private String sessiontoken;
    /**
     * Intent flag that switches the header layout and is passed on to AlbumsActivity.
     */
    private boolean isSign;


    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);



        okHttpClient = new OkHttpClient();
        // The Handler is bound to the looper of the thread that runs initView. OkHttp callbacks
        // post their parse step through it so views are updated on that thread rather than on
        // OkHttp's worker thread.
        handler = new Handler();

        listuser = new ArrayList<UserInfo>();




    }



    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // A missing isSign extra defaults to false, which takes the branch that shows the share
        // button.
        UserId = intent.getStringExtra("UserId");
        isSign = intent.getBooleanExtra("isSign",false);
        // With isSign set, the profile header and share button are hidden, and the "all" label and
        // rl_shangjia row are shown instead.
        if (isSign){
            ll_head.setVisibility(View.GONE);
            tv_all.setVisibility(View.VISIBLE);
            tv_all.setText("我的作品");

            iv_share.setVisibility(View.GONE);

            rl_shangjia.setVisibility(View.VISIBLE);
        }else {
            iv_share.setVisibility(View.VISIBLE);
        }


        // Read before the requests because Photographer.Get sends it; a missing preference yields
        // an empty string.
        sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        // The two requests are enqueued back to back with no ordering between them. Either
        // response may arrive first, and each parse method only touches its own views and fields.
        RequestListData();
        RequestPhotographerSearch();


        iv_share.setImageResource(R.mipmap.b_share);

        // Clicks can only come after parseJson has set an adapter, which happens after resultList
        // is assigned, so the position lookup has data behind it.
        lv_albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the album Id, its owner's UserId and this screen's isSign flag to the
                // album screen.
                Intent intent = new Intent(UiUtils.getContext(), AlbumsActivity.class );
                intent.putExtra("UrlId",resultList.get(position).Id);
                intent.putExtra("UserId",resultList.get(position).UserId);
                intent.putExtra("isSign",isSign);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        iv_guanzhu.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        ib_contact.setOnClickListener(this);
        rl_shangjia.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;


            case R.id.iv_share:

                // Sharing is skipped until the profile has loaded. The share uses the avatar as
                // the image, the signature as text and the nickname as title. The target URL ends
                // with the photographer Id, and the sheet lists five platforms.
                if (PhotographerSearchBean != null) {

                    UMImage image = new UMImage(SheYingShi_Detail_Activity.this, PhotographerSearchBean.Avatar);//网络图片

                    new ShareAction(SheYingShi_Detail_Activity.this).withText(PhotographerSearchBean.Signature)
                            .withTitle(PhotographerSearchBean.NickName + " | PHOTOAPP 摄影师")
                            .withMedia(image)
                            .withTargetUrl("http://m.photo-app.example/?from=singlemessage&isappinstalled=1#/grapherDetail/" + PhotographerSearchBean.Id)

                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_FAVORITE)

                            .setCallback(UmengShare.umShareListener).open();

                }
                break;


            case R.id.iv_guanzhu:

                // The login state comes from SPUtils and defaults to false when it was never
                // stored.
                boolean islogin = (boolean) SPUtils.getParam(UiUtils.getContext(), "islogin", false);

                if (!islogin) {
                    Intent inten = new Intent(UiUtils.getContext(), Login_Activity.class);
                    startActivity(inten);
                } else if (islogin) {
                    // A logged-in user whose profile request failed or has not finished is also
                    // sent to the login screen.
                    if (PhotographerSearchBean != null) {

                        // The cached MarkExist picks the request. Example: MarkExist false sends
                        // Photographer.Mark; its success sets MarkExist true, so the next tap
                        // sends UnMark.
                        if (PhotographerSearchBean.MarkExist) {
                            RequestPhotographerUnMark();
                        } else {
                            RequestPhotographerMark();
                        }
                    } else {
                        Intent intent = new Intent(UiUtils.getContext(), Login_Activity.class);
                        startActivity(intent);
                    }
                }

                break;

            case R.id.ib_contact:

                boolean islogin2 = (boolean) SPUtils.getParam(UiUtils.getContext(), "islogin", false);
                if (!islogin2){
                    Intent inten11 = new Intent(UiUtils.getContext(),Login_Activity.class);
                    startActivity(inten11);
                }else {
                    // Chat needs both a RongIM instance and the loaded profile, because the
                    // photographer's nickname and avatar come from it.
                    if(RongIM.getInstance() != null && PhotographerSearchBean != null) {

                        // Builds the current user from the stored Id and Name with no portrait;
                        // the provider below returns this object too.
                        userinfo = new UserInfo((String) SPUtils.getParam(UiUtils.getContext(), "Id", ""), (String) SPUtils.getParam(UiUtils.getContext(), "Name", ""), null);
                        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

                            @Override
                            public UserInfo getUserInfo(String userId) {

                                // The provider resolves three cases. The photographer's id gets a
                                // UserInfo built from the profile. The stored current-user Id gets
                                // userinfo. Any other id gets null.
                                if (!userId.equals(UserId)) {
                                    return userId.equals(SPUtils.getParam(UiUtils.getContext(), "Id", "")) ? userinfo : null;
                                } else {
                                    return new UserInfo(UserId, PhotographerSearchBean.NickName, Uri.parse(PhotographerSearchBean.Avatar));
                                }
                            }
                        }, true);

                        // The current user is set and cached, and user info is attached to
                        // messages, before the private chat with UserId opens under the
                        // photographer's nickname.
                        RongIM.getInstance().setCurrentUserInfo(userinfo);
                        RongIM.getInstance().refreshUserInfoCache(userinfo);
                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                        RongIM.getInstance().startPrivateChat(SheYingShi_Detail_Activity.this, UserId, PhotographerSearchBean.NickName);
                    }
                }

                break;

            default:
                break;
        }

    }

    /**
     * Posts a Photographer.Get form for UserId. The fields list names exactly the profile
     * properties that parsePhotographerSearchJson later reads.
     */
    private void RequestPhotographerSearch() {
        //post请求传递参数
        RequestBody body = new FormBody.Builder()
                .add("api", "Photographer.Get")
                .add("tokenId", sessiontoken)
                .add("fields", "Id,MarkExist,NickName,Avatar,Signature,Marks,CityName,TotalAlbums")
                .add("id", UserId)
                .build();

        Request.Builder postBuilder = new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/");
        Request postRequest = postBuilder.build();
        Call call = okHttpClient.newCall(postRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read into a string on OkHttp's callback thread, and only that string
                // is handed across to the Handler.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parsePhotographerSearchJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call only prints. The profile stays null, so share and chat do nothing
                // and the follow button leads to login.
                System.out.println("post请求失败");
            }
        });
    }

    /**
     * Parses the profile and fills the header. A syntax error or a response such as
     * {"Success":false} leaves PhotographerSearchBean null and the views untouched. Otherwise the
     * follow icon reflects MarkExist and the text fields are filled.
     */
    public void parsePhotographerSearchJson(String result) {
        Gson gson = new Gson();
        try {
            PhotographerSearchBean = gson.fromJson(result, AdBean.class);
        } catch (JsonSyntaxException e) {
            PhotographerSearchBean = null;
        }
        if (PhotographerSearchBean == null || !PhotographerSearchBean.Success) {
            PhotographerSearchBean = null;
            return;
        }

        if (PhotographerSearchBean.MarkExist) {
            iv_guanzhu.setImageResource(R.mipmap.sy_yiguanzhu);
        } else {
            iv_guanzhu.setImageResource(R.mipmap.sy_guanzhu);
        }

        // An image-processing query string is appended to the avatar URL, and GlideCircleTransform
        // crops the loaded image to a circle before it goes into iv_albums.
        Glide.with(UiUtils.getContext())
                .load(PhotographerSearchBean.Avatar+"?imageView2/1/w/200/h/200/q/75/format/jpg")

                .transform(new GlideCircleTransform(UiUtils.getContext()))
                .into(iv_albums);
        tv_name.setText(PhotographerSearchBean.NickName);
        tv_desc.setText(PhotographerSearchBean.Signature);
        tv_fans.setText(PhotographerSearchBean.Marks);
        tv_city.setText(PhotographerSearchBean.CityName);

        tv_albumsnum.setText(PhotographerSearchBean.TotalAlbums);


    }

    /**
     * The token is re-read here so that a login made after this screen opened is used for the
     * follow request.
     */
    private void RequestPhotographerMark() {
        sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        //post请求传递参数
        RequestBody body = new FormBody.Builder()
                .add("api", "Photographer.Mark")
                .add("tokenId", sessiontoken)
                .add("id", UserId)
                .build();

        Request.Builder postBuilder = new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/");
        Request postRequest = postBuilder.build();
        Call call = okHttpClient.newCall(postRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parsePhotographerMarkJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    /**
     * On a successful response this shows a toast and swaps in the followed icon. It calls
     * UiUtils.sendUpdateBroadcast and sets MarkExist to true so the next tap unfollows. A failed
     * or unparsable response changes nothing, so the icon and flag keep their old state.
     */
    public void parsePhotographerMarkJson(String result) {
        Gson gson = new Gson();
        try {
            ArticleBean = gson.fromJson(result, Article.class);
        } catch (JsonSyntaxException e) {
            ArticleBean = null;
        }

        if (ArticleBean != null && ArticleBean.Success) {
            if (ArticleBean.Success) {
                Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
                iv_guanzhu.setImageResource(R.mipmap.yiguanzhu);
                UiUtils.sendUpdateBroadcast();
                PhotographerSearchBean.MarkExist = true;
            }
        }


    }

    /**
     * Same form as the follow request but with api Photographer.UnMark, again with a freshly read
     * token.
     */
    private void RequestPhotographerUnMark() {
        sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        //post请求传递参数
        RequestBody body = new FormBody.Builder()
                .add("api", "Photographer.UnMark")
                .add("tokenId", sessiontoken)
                .add("id", UserId)
                .build();

        Request.Builder postBuilder = new Request.Builder()
                .post(body)
                .url("https://api.photo-app.example/");
        Request postRequest = postBuilder.build();
        Call call = okHttpClient.newCall(postRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parsePhotographerUnMarkJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    /**
     * Mirror of the follow parser: on success it shows a toast, restores the unfollowed icon,
     * broadcasts and clears MarkExist. Anything else leaves the state unchanged.
     */
    public void parsePhotographerUnMarkJson(String result) {
        Gson gson = new Gson();
        try {
            ArticleBean = gson.fromJson(result, Article.class);
        } catch (JsonSyntaxException e) {
            ArticleBean = null;
        }

        if (ArticleBean != null && ArticleBean.Success) {
            if (ArticleBean.Success) {
                Toast.makeText(this, "取消关注成功", Toast.LENGTH_SHORT).show();
                iv_guanzhu.setImageResource(R.mipmap.sy_guanzhu);
                UiUtils.sendUpdateBroadcast();
                PhotographerSearchBean.MarkExist = false;
            }
        }


    }



    /**
     * Searches albums by userId without a tokenId. The fields list includes the nested
     * Photographer names, and the adapter reads those per row.
     */
    public void RequestListData() {
        // post请求传递参数
        RequestBody body = new FormBody.Builder()
                .add("api", "Albums.Search")
                .add("fields", "Cover,Description,UserId,Price,Marks,Title,Id,MarkExist,Photographer.NickName,Photographer.Marks,Photographer.Avatar")
                .add("userId", UserId)
                .build();

        Request.Builder postBuilder = new Request.Builder()
                .post(body)
                .url("http://api.photo-app.example/");
        Request postRequest = postBuilder.build();
        Call call = okHttpClient.newCall(postRequest);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    /**
     * A parse error or a missing Result returns early, so resultList and the current adapter stay
     * as they were. Otherwise the list is replaced and a fresh adapter is set on it.
     */
    private void parseJson(String json) {
        Gson gson = new Gson();
        try {
            jsonBean = gson.fromJson(json, AdBean.class);
        } catch (JsonSyntaxException e) {
            jsonBean = null;
        }
        if (jsonBean == null || jsonBean.Result == null) return;
        resultList = jsonBean.Result;


        lv_albums.setAdapter(new MyAlbumsDetailAdapter());

    }

    /**
     * Caches one row's child views; it is stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    public class ViewHolder {
        public TextView Title;
        public TextView Price;
        public ImageView Cover;
        public ImageView iv_like;
        public TextView Name;
        public ImageView Image;
        public TextView Marks;
        public TextView Pages;
    }




    /**
     * Reads resultList directly, so getCount is its size; getItem and getItemId are not used by
     * the click handler, which indexes the list itself.
     */
    private class MyAlbumsDetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return resultList.size();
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
            ViewHolder holder = null;

            // A fresh row is inflated and its views looked up only when ListView offers no
            // recycled view; a recycled row reuses its tagged holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_yaopai_sousuo, null);
                //初始化,拿到相应控件id,方便赋值
                holder.Title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.Price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.Cover = (ImageView) convertView.findViewById(R.id.iv_cover);
                holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
                holder.Name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.Image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.Marks = (TextView) convertView.findViewById(R.id.tv_marks);
                holder.Pages = (TextView) convertView.findViewById(R.id.tv_pages);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The title is wrapped in corner brackets, and the price gets a yuan sign prefix. The
            // page count is the size of the album's Photos list, so an album with 12 photos shows
            // "12 P".
            holder.Title.setText("『"+resultList.get(position).Title+"』");
            holder.Price.setText("￥"+resultList.get(position).Price);
            holder.Name.setText(resultList.get(position).Photographer.NickName);
            holder.Marks.setText(resultList.get(position).Photographer.Marks);
            holder.Pages.setText(resultList.get(position).Photos.size()+" P");

            // The cover gets an image-processing query string and is center-cropped into the row.
            // The photographer avatar below is cropped to a circle the same way as the header
            // avatar.
            Glide.with(UiUtils.getContext())
                    .load(resultList.get(position).Cover+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1")
                    .centerCrop()
                    .into(holder.Cover);
            Glide.with(UiUtils.getContext())
                    .load(resultList.get(position).Photographer.Avatar+"?imageView2/1/w/200/h/200/q/75/format/jpg")

                    .transform(new GlideCircleTransform(UiUtils.getContext()))
                    .into(holder.Image);

            // Each tap on a like icon flips the activity-level flag and sets the tapped view's
            // background to match. The flag starts true, so the first tap on any row shows the
            // like image and sets flag to false.
            holder.iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag) {
                        v.setBackgroundResource(R.mipmap.like);
                        flag = false;
                    } else {
                        v.setBackgroundResource(R.mipmap.unlike);
                        flag = true;
                    }

                }
            });



            return convertView;
        }
    }

    /**
     * Shared by every row's like listener and starts true; nothing outside the like listeners
     * reads it.
     */
    private boolean flag = true;

    /**
     * Assigned on each contact click; the Rong user info provider returns it when asked for the
     * current user's stored Id.
     */
    UserInfo userinfo = null;
    private List<UserInfo> listuser;


}
