/*
 * Builds the signed-in user's own profile tab. It loads the user's details and follow counts from
 * one POST endpoint and sends taps on its rows to other screens. initData registers an update
 * receiver, then either requests the details and statistics directly (third-party login) or first
 * trades the stored login token for a session token. OkHttp callbacks run off the main thread, so
 * each reads the body there and posts parsing through handler, because parsing touches views. The
 * session token passes between requests through shared preferences, and the parsed user also feeds
 * the chat library's user-info lookup.
 */
package com.cydaria.administrator.yaopai.controller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.Friend;
import com.cydaria.administrator.yaopai.Model.utils.MyToast;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheYingShi_Detail_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_DingDan_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_GuanZhu_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_QianBao_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_Set_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_ShouCang_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_Sign_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_Sign_SelectUserType_Activity;
import com.cydaria.administrator.yaopai.controller.activity.WoDe_UserDetail_Activity;
import com.cydaria.administrator.yaopai.controller.base.BaseFragment;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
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

/**
 * 首页--我的 页面
 */
public class Main_Wode_Fragment extends BaseFragment implements View.OnClickListener, RongIM.UserInfoProvider{
    @ViewInject(R.id.iv_xiaoxi)
    ImageView iv_xiaoxi;
    @ViewInject(R.id.iv_set)
    ImageView iv_set;
    @ViewInject(R.id.iv_image)
    ImageView iv_image;
    @ViewInject(R.id.rl_mProgess)
    RelativeLayout mprogess;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_local)
    TextView tv_local;
    @ViewInject(R.id.rl_albumsnum)
    RelativeLayout rl_albumsnum;
    @ViewInject(R.id.rl_marks)
    RelativeLayout rl_marks;
    @ViewInject(R.id.ll_userdetail)
    LinearLayout ll_userdetail;
    @ViewInject(R.id.ll_dingdanmanage)
    LinearLayout ll_dingdanmanage;
    @ViewInject(R.id.ll_sign)
    LinearLayout ll_sign;
    @ViewInject(R.id.ll_user)
    RelativeLayout ll_user;
    @ViewInject(R.id.ll_qianbao)
    RelativeLayout ll_qianbao;
    @ViewInject(R.id.tv_albumsnum)
    TextView tv_albumsnum;
    @ViewInject(R.id.tv_marks)
    TextView tv_marks;
    @ViewInject(R.id.tv_fans)
    TextView tv_fans;
    @ViewInject(R.id.ll_albums)
    RelativeLayout ll_albums;
    @ViewInject(R.id.ll_order)
    RelativeLayout ll_order;
    @ViewInject(R.id.ll_upload)
    RelativeLayout ll_upload;
    @ViewInject(R.id.ll_unnormal)
    LinearLayout ll_unnormal;
    @ViewInject(R.id.ll_normal)
    LinearLayout ll_normal;
    @ViewInject(R.id.ll_renzheng)
    RelativeLayout ll_renzheng;
    /**
     * One client, created in initView, is shared by all three requests.
     */
    private OkHttpClient okHttpClient;
    /**
     * Set by parseLoginWithTokenJson, and reread from preferences at the start of each detail and
     * statistics request.
     */
    private String sessionToken;
    /**
     * Holds the last parsed LoginWithToken or CurrentUserDetail response, so the detail response
     * replaces the login one once it arrives. onClick passes it to other screens and reads its Id.
     */
    private AdBean adBean;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it.
     * initView runs on the thread that builds views, so posted runnables run where views may be
     * changed.
     */
    private Handler handler;
    /**
     * Holds only the statistics response; parseRelationsStatisticsJson reads its counters.
     */
    private AdBean useradBean;
    private boolean islogin;
    /**
     * Registered in initData and unregistered in onDestroy, both times on the same application
     * context.
     */
    private LoginReceiver LoginReceiver;
    private String LoginToken;
    /**
     * Chooses the loading path: true skips the LoginWithToken exchange.
     */
    private boolean isThird;

    @Override
    public View initView() {

        View view = UiUtils.inflate(R.layout.fragment_wode);
        // Fills every @ViewInject field from the inflated view; this must run before any of those
        // fields is used in initData.
        ViewUtils.inject(this, view);
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        return view;
    }


    /**
     * Reads the login flags from preferences, starts loading behind the progress overlay and wires
     * every clickable row to onClick.
     */
    @Override
    public void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cydaria.update");
        LoginReceiver = new LoginReceiver();
        // Broadcasts with action com.cydaria.update reach LoginReceiver, which reruns the same
        // loading sequence as below.
        UiUtils.getContext().registerReceiver(LoginReceiver, intentFilter);
        isThird = (boolean) SPUtils.getParam(UiUtils.getContext(), "isThird", false);
        LoginToken = (String) SPUtils.getParam(UiUtils.getContext(), "LoginToken", "");


        // The overlay is hidden by the detail parse, by a failed login exchange, or by a network
        // failure of the login or detail request; the statistics request never hides it.
        mprogess.setVisibility(View.VISIBLE);
        if (isThird) {
            RequestCurrentUser();
            RequestRelationsStatistics();
        } else {
            RequestLoginWithToken();
        }
        rl_albumsnum.setOnClickListener(this);//收藏
        rl_marks.setOnClickListener(this);// 关注
        ll_userdetail.setOnClickListener(this);
        ll_dingdanmanage.setOnClickListener(this);
        ll_sign.setOnClickListener(this);
        iv_xiaoxi.setOnClickListener(this);
        iv_set.setOnClickListener(this);
        iv_image.setOnClickListener(this);
        ll_user.setOnClickListener(this);
        ll_qianbao.setOnClickListener(this);
        ll_albums.setOnClickListener(this);
        ll_order.setOnClickListener(this);
        ll_upload.setOnClickListener(this);
        ll_renzheng.setOnClickListener(this);
        // Each incoming chat message switches the message icon through MyReceiveMessageListener.
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
    }

    //请求LoginWithToken
    private void RequestLoginWithToken() {
        // Sends the stored login token as a form field; when none was saved, the preference
        // default sends an empty string.
        RequestBody body = new FormBody.Builder()
                .add("api", "User.LoginWithToken")
                .add("token", LoginToken)
                .build();
        Request.Builder builder = new Request.Builder()
                .post(body)
                .url("https://api.photoapp.example/");
        Request postRequest = builder.build();
        // The call is asynchronous; on a network failure the overlay is hidden and a toast is
        // shown on the main thread.
        okHttpClient.newCall(postRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mprogess.setVisibility(View.GONE);
                        MyToast.showText("网络连接失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() does blocking I/O and can be consumed only once, so the body is read
                // here on the background thread before posting.
                final String json = response.body().string();
//             为了在子线程中访问到UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseLoginWithTokenJson(json);
                    }
                });
            }
        });
    }

    //解析LoginWithToken
    private void parseLoginWithTokenJson(String json) {
        // Gson fills AdBean's fields by matching JSON keys to field names.
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        // A rejected token only hides the overlay here; unlike the detail parse, it does not open
        // the login screen.
        if (!adBean.Success) {//token 失败
            mprogess.setVisibility(View.GONE);

        } else {
            if (adBean.Success) {//Token 成功
                sessionToken = adBean.SessionToken;
                // Must be saved before the two calls below, because both read the session token
                // back from preferences rather than from this field.
                SPUtils.setParam(UiUtils.getContext(), "sessionToken", sessionToken);
                RequestCurrentUser();
                RequestRelationsStatistics();
            }
        }
    }

    /**
     * Dispatches on the clicked view's id; ids without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_image://头像
                Intent intent_userdetail2 = new Intent(UiUtils.getContext(), WoDe_UserDetail_Activity.class);
                // The extra carries whatever adBean holds at tap time, which is the detail
                // response once that has been parsed.
                intent_userdetail2.putExtra("bean", adBean);
                // Request code 100 is the one onActivityResult checks, together with result code
                // 200, to refresh the avatar.
                startActivityForResult(intent_userdetail2, 100);
                break;
            case R.id.iv_set://设置按钮
                Intent intent_set = new Intent(UiUtils.getContext(), WoDe_Set_Activity.class);
                startActivity(intent_set);
                break;
            case R.id.iv_xiaoxi://消息
                // The conversation list opens only when the chat instance exists, but the icon
                // below is reset either way.
                if (RongIM.getInstance() != null)
                    RongIM.getInstance().startConversationList(getActivity());
                // Restores the plain icon that MyReceiveMessageListener swapped out when a message
                // arrived.
                iv_xiaoxi.setImageResource(R.mipmap.xiaoxi);
                break;
            case R.id.rl_albumsnum://收藏
                Intent intent = new Intent(UiUtils.getContext(), WoDe_ShouCang_Activity.class);
                startActivity(intent);
                break;
            case R.id.rl_marks://关注
                Intent intent_guanzhu = new Intent(UiUtils.getContext(), WoDe_GuanZhu_Activity.class);
                startActivity(intent_guanzhu);
                break;
            case R.id.ll_userdetail://我的个人资料
                Intent intent_userdetail = new Intent(UiUtils.getContext(), WoDe_UserDetail_Activity.class);
                intent_userdetail.putExtra("bean", adBean);
                startActivity(intent_userdetail);
                break;
            case R.id.ll_dingdanmanage:
                Intent intent_dingdanmanage = new Intent(UiUtils.getContext(), WoDe_DingDan_Activity.class);
                startActivity(intent_dingdanmanage);
                break;
            case R.id.ll_sign://签约后台
                Intent intent_ll_sign = new Intent(UiUtils.getContext(), WoDe_Sign_Activity.class);
                startActivity(intent_ll_sign);
                break;
            case R.id.ll_user://个人中心
                Intent intent_user = new Intent(UiUtils.getContext(), WoDe_UserDetail_Activity.class);
                intent_user.putExtra("bean", adBean);
                // Uses the same request code as the avatar tap, so both paths can return a new
                // avatar path.
                startActivityForResult(intent_user, 100);
                break;
            case R.id.ll_qianbao:
                Intent intent_qianbao = new Intent(UiUtils.getContext(), WoDe_QianBao_Activity.class);
                startActivity(intent_qianbao);
                break;
            case R.id.ll_albums://写真
                Intent intent_albums = new Intent(UiUtils.getContext(), SheYingShi_Detail_Activity.class);
                intent_albums.putExtra("isSign", true);
                // Reads adBean.Id directly, so a response must already have been parsed when this
                // row is tapped.
                intent_albums.putExtra("UserId", adBean.Id);
                startActivity(intent_albums);
                break;
            case R.id.ll_order://我的订单
                Intent intent_dingdan = new Intent(UiUtils.getContext(), WoDe_DingDan_Activity.class);
                startActivity(intent_dingdan);
                break;
            case R.id.ll_upload://我要上传
                Intent intent_uploadalbums = new Intent(UiUtils.getContext(), WoDe_Sign_SelectUserType_Activity.class);
                startActivity(intent_uploadalbums);
                break;
            case R.id.ll_renzheng://认证
                Intent intent_renzheng = new Intent(UiUtils.getContext(), WoDe_Sign_Activity.class);
                startActivity(intent_renzheng);
                break;
        }
    }

    //请求关注统计数据
    private void RequestRelationsStatistics() {
        // The token is reread from preferences so that a value just saved by
        // parseLoginWithTokenJson is picked up.
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        RequestBody body = new FormBody.Builder()
                .add("api", "User.RelationsStatistics")
                .add("tokenId", sessionToken)
                .build();
        Request.Builder builder = new Request.Builder()
                .post(body)
                .url("https://api.photoapp.example/");
        Request postRequest = builder.build();
        // A network failure leaves the counters unchanged and shows no message.
        okHttpClient.newCall(postRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
//             为了在子线程中访问到UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseRelationsStatisticsJson(json);
                    }
                });
            }
        });
    }

    /**
     * Turns the statistics response into the three counters. Each int is joined with an empty
     * string so that setText receives text; an int argument would instead be taken as a resource
     * id.
     */
    private void parseRelationsStatisticsJson(String json) {
        Gson gson = new Gson();
        useradBean = gson.fromJson(json, AdBean.class);
        // Example: AlbumsMarks 3 and ArticleThumbs 2 display as "5".
        int albumsMarks = useradBean.AlbumsMarks + useradBean.ArticleThumbs;
        tv_albumsnum.setText(albumsMarks + "");
        // Sums the three role counts; for example 1 + 2 + 0 displays as "3".
        int worksMarks = useradBean.PhotographerMarks + useradBean.MoteMarks + useradBean.MakeupArtistMarks;
        tv_marks.setText(worksMarks + "");
        tv_fans.setText(useradBean.OwnMarks + "");
    }

    //请求 CurrentUserDetail
    private void RequestCurrentUser() {
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        // Requests only the listed fields, including the nested Account ones that the parse uses
        // to choose which layout block to show.
        RequestBody body = new FormBody.Builder()
                .add("api", "User.CurrentUserDetail")
                .add("tokenId", sessionToken)
                .add("fields", "Id,NickName,Sex,Avatar,Signature,CityId,ProvinceName,CityName,Account.IsPhotographerApply,Account.IsMakeupArtistApply,Account.IsMoteApply,Account.Type")
                .build();
        Request.Builder builder = new Request.Builder()
                .post(body)
                .url("https://api.photoapp.example/");
        Request postRequest = builder.build();
        okHttpClient.newCall(postRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Same failure handling as the login exchange: hide the overlay and toast.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mprogess.setVisibility(View.GONE);
                        MyToast.showText("网络连接失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
//             为了在子线程中访问到UI
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseCurrentUserJson(json);
                    }
                });
            }
        });
    }

    //解析
    private void parseCurrentUserJson(String json) {
        // Parses the detail response. On success it stores identity values and picks the visible
        // layout block; in both cases it then fills the avatar, name, location and the chat user
        // list.
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        if (!adBean.Success) {
            mprogess.setVisibility(View.GONE);
            // A failed detail response sends the user to the login screen.
            Intent intent = new Intent(UiUtils.getContext(), Login_Activity.class);
            startActivity(intent);
        } else {
            //CurrentUserDetail 成功
            mprogess.setVisibility(View.GONE);
            // Id, account type and nickname are saved to preferences, where code outside this
            // fragment can read them.
            SPUtils.setParam(UiUtils.getContext(), "CurrentId", adBean.Id);
            SPUtils.setParam(UiUtils.getContext(), "Type", adBean.Account.Type);
            SPUtils.setParam(UiUtils.getContext(), "currentName", adBean.NickName);
            //用户类型，0 普通用户，1 摄影师，2 场务公司，3 摄影工作室，4 化妆品牌，5 化妆品牌品牌成员，6 写真基地，7 Mote 品牌，8 Mote 品牌成员，9 商铺，10 签约用户
            if (adBean.Account.Type == 0) {
                // Only a type 0 account with none of the three apply flags set shows ll_normal.
                // For example, type 0 with IsMoteApply true shows ll_unnormal, as does any other
                // type such as 1.
                if ((!adBean.Account.IsPhotographerApply && !adBean.Account.IsMakeupArtistApply && !adBean.Account.IsMoteApply)) {
                    ll_normal.setVisibility(View.VISIBLE);
                    ll_unnormal.setVisibility(View.GONE);
                } else {
                    ll_normal.setVisibility(View.GONE);
                    ll_unnormal.setVisibility(View.VISIBLE);
                }
            } else {
                ll_normal.setVisibility(View.GONE);
                ll_unnormal.setVisibility(View.VISIBLE);
            }
        }
        // This runs after either branch. A non-null avatar URL gets a resize query appended;
        // otherwise a bundled image is used. Both are cropped to a circle.
        if (adBean.Avatar != null) {
            Glide.with(UiUtils.getContext()).load(adBean.Avatar + "?imageView2/1/w/200/h/200/q/75/format/jpg").
                    transform(new GlideCircleTransform(UiUtils.getContext())).into(iv_image);
        } else {
            Glide.with(UiUtils.getContext()).load(R.mipmap.zhengzhou).
                    transform(new GlideCircleTransform(UiUtils.getContext())).into(iv_image);
        }
        tv_name.setText(adBean.NickName);
        // With both names the text is "City,Province"; with only a city it is the city alone; if
        // the city is null the text keeps its previous value.
        if (adBean.CityName != null && adBean.ProvinceName != null) {
            tv_local.setText(adBean.CityName + "," + adBean.ProvinceName);
        } else if (adBean.CityName != null) {
            tv_local.setText(adBean.CityName);
        }
        // Rebuilt on every parse, so it holds exactly one Friend: the current user.
        userIdList = new ArrayList<Friend>();
        userIdList.add(new Friend(adBean.Id, adBean.NickName, adBean.Avatar));
        // Registers this fragment as the chat library's user-info source; getUserInfo answers from
        // userIdList.
        RongIM.setUserInfoProvider(this, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Null until the first detail parse, which fills it before registering this fragment as
     * provider.
     */
    private List<Friend> userIdList;

    /**
     * Searches userIdList in order for an entry with a matching id. A match becomes a UserInfo
     * whose portrait URI is parsed only when present; no match returns null.
     */
    @Override
    public UserInfo getUserInfo(String userId) {

        for (Friend i : userIdList) {
            if (i.getUserId().equals(userId)) {
                return new UserInfo(i.getUserId(), i.getUserName(), i.getPortraitUri() == null ? null : Uri.parse(i.getPortraitUri()));
            }
        }

        return null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the two launches with request code 100 that finished with code 200 are
        // handled; their "path" extra becomes the new avatar.
        if (requestCode == 100 && resultCode == 200) {
            String path = data.getStringExtra("path");
            Glide.with(UiUtils.getContext()).load(path).
                    transform(new GlideCircleTransform(UiUtils.getContext())).into(iv_image);

        }
    }

    /**
     * Reloads the profile when a com.cydaria.update broadcast carries update=true; any other value
     * is ignored.
     */
    public class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean Login = intent.getBooleanExtra("update", false);
            // Refreshes both token fields so that RequestLoginWithToken sends the latest stored
            // login token.
            sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
            LoginToken = (String) SPUtils.getParam(UiUtils.getContext(), "LoginToken", "");
            // Read into a local, so the isThird field set in initData keeps its old value.
            boolean isThird = (boolean) SPUtils.getParam(UiUtils.getContext(), "isThird", false);
            if (Login) {
                if (isThird) {
                    RequestCurrentUser();
                    RequestRelationsStatistics();
                } else {
                    RequestLoginWithToken();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData on the same application context.
        UiUtils.getContext().unregisterReceiver(LoginReceiver);
    }

    /**
     * Any non-null incoming message switches the message icon to the new-message image until
     * onClick resets it; onReceived returns false in both branches.
     */
    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
        @Override
        public boolean onReceived(Message message, int left) {
            if (message != null) {
                iv_xiaoxi.setImageResource(R.mipmap.xinxiaoxi);
            } else {
                return false;
            }
            return false;
        }
    }
}
