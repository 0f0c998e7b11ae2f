/*
 * Shows one makeup artist's page for the id passed in the "hzsId" extra. initData enqueues two
 * independent requests: one for the artist's albums and one for the profile. Their responses are
 * parsed on the Handler's thread in whichever order they arrive, and each writes its own fields.
 * The profile fills the header and keeps PhotographerBean, whose MarkExist flag decides whether
 * the follow button calls the Mark or the UnMark request. Those calls then flip the icon and the
 * flag. Tapping an album row opens HuaZhuangShi_Albums_Activity.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.bean.PhotographerBean;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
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

@ContentView(R.layout.activity_hua_zhuang_shi)
public class HuaZhuangShi_ZhuYe_Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_albums)
    ImageView iv_albums;
    @ViewInject(R.id.iv_contact)
    ImageView iv_contact;
    @ViewInject(R.id.iv_guanzhu)
    ImageView iv_guanzhu;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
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
    @ViewInject(R.id.lv_image)
    ListView lv_image;
    @ViewInject(R.id.rl_tag2)
    RelativeLayout rl_tag2;
    @ViewInject(R.id.rl_tag3)
    RelativeLayout rl_tag3;
    @ViewInject(R.id.sv_scroll)
    ScrollView sv_scroll;
    /**
     * The number of profile tags, set while parsing the profile. It is used to decide which extra
     * tag rows to show.
     */
    private int tagsSize;
    /**
     * Read once in initData and sent by every request in this class.
     */
    private String hzsId;
    private ArrayList<AdBean.ADresultBean> MakeupArtistAlbumsList;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private AdBean adBean;
    /**
     * Null until the profile response is parsed. While it is null, a logged-in follow tap does
     * nothing.
     */
    private PhotographerBean PhotographerBean;
    /**
     * Read in initData and read again before Mark and UnMark, so a login made after this page
     * opened is picked up by those calls.
     */
    private String sessiontoken;
    private Article ArticleBean;

    @Override
    protected void initView() {
        super.initView();
        // Binds the @ViewInject fields to this activity's views. This lets sv_scroll be used on
        // the following lines.
        ViewUtils.inject(this);
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        // Scrolls the ScrollView to a vertical offset of 20 pixels.
        sv_scroll.smoothScrollTo(0,20);
    }

    @Override
    protected void initData() {
        super.initData();
        // hzsId must be set before the two requests below, because both put it in their form
        // bodies.
        hzsId = getIntent().getStringExtra("hzsId");
        // Falls back to "" when no token has been stored.
        sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
        // The albums request and the profile request run concurrently. Either may finish first,
        // and neither depends on the other.
        RequestHuaZhuangShi();
        RequestHuaZhuangShiGet();
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(this);
        iv_contact.setOnClickListener(this);
        iv_guanzhu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_contact:
                Intent intent_contact = new Intent(this, IM_Activity.class);
                startActivity(intent_contact);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_guanzhu:
                // When not logged in, the login screen is opened. When logged in but the profile
                // has not arrived yet, the tap is ignored.
                boolean islogin = (Boolean) SPUtils.getParam(UiUtils.getContext(), "islogin", false);
                if (!islogin) {
                    Intent intent = new Intent(UiUtils.getContext(), Login_Activity.class);
                    startActivity(intent);
                }else if (islogin && PhotographerBean != null) {
                    // The current follow state picks the call. true sends UnMark, and false sends
                    // Mark.
                    if (PhotographerBean.MarkExist) {
                        RequestHZSUnMark();
                    }else {
                        RequestHZSMark();
                    }
                }
                break;
        }
    }
    /**
     * 网络请求化妆师的作品集
     */
    private void RequestHuaZhuangShi() {
        // The artist's id is sent under "UserId", and the listed fields are requested for each
        // album.
        RequestBody formbody = new FormBody.Builder()
                .add("api", "MakeupArtistAlbums.Search")
                .add("fields", "Title,State,Id,Marks,Cover,Photos.Url")
                .add("UserId", hzsId)
                .build();
        Request.Builder request1 = new Request.Builder()
                .post(formbody)
                .url("http://api.photoapp.example/");
        Request request = request1.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread, and parsing is posted to the
                // Handler so the ListView is touched on the Handler's thread.
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseHuaZhuangShiJson(json);
                    }
                });
            }
        });
    }
    /**
     * 解析网络请求的化妆师作品集的回调数据
     */
    private void parseHuaZhuangShiJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        // The Result list becomes the album list that both the adapter and the click listener
        // index into by position.
        MakeupArtistAlbumsList = adBean.Result;
        lv_image.setAdapter(new MyHuaZhuangShiAdapter());
        lv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UiUtils.getContext(), HuaZhuangShi_Albums_Activity.class);
                // Passes the clicked album's Id and a fixed apiId of 0 to the album screen.
                intent.putExtra("AlbumsId", MakeupArtistAlbumsList.get(position).Id);
                intent.putExtra("apiId", 0);
                startActivity(intent);
            }
        });
    }
    /**
     * 网络请求化妆师的Get
     */
    private void RequestHuaZhuangShiGet() {
        // Sends the session token together with the artist id. The requested fields include
        // MarkExist, which drives the follow icon.
        RequestBody formbody = new FormBody.Builder()
                .add("api", "MakeupArtist.Get")
                .add("tokenId", sessiontoken)
                .add("id", hzsId)
                .add("fields", "NickName,Avatar,Id,Signature,CityName,Views,Marks,TotalAlbums,Tags.Name,EntryDate,MarkExist")
                .build();
        Request.Builder request1 = new Request.Builder()
                .post(formbody)
                .url("https://api.photoapp.example/");
        Request request = request1.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseHuaZhuangShiGetJson(json);
                    }
                });
            }
        });
    }
    /**
     * 解析网络请求的化妆师Get的回调数据
     */
    private void parseHuaZhuangShiGetJson(String json) {
        Gson gson = new Gson();
        PhotographerBean = gson.fromJson(json, PhotographerBean.class);
        // A null Id returns before any view is filled. PhotographerBean has already been assigned
        // by then, so the follow button still acts on it.
        if (PhotographerBean.Id == null) {//没有这个化妆师
            return;
        }
        // The follow icon reflects the returned MarkExist. The same flag is later flipped by the
        // Mark and UnMark parsers.
        if (PhotographerBean.MarkExist) {
            iv_guanzhu.setImageResource(R.mipmap.ygz);
        }else {
            iv_guanzhu.setImageResource(R.mipmap.guangzhu_hzs);
        }
        // Appends a fixed query string to the avatar URL and loads it through a circular transform
        // into the header image.
        Glide.with(UiUtils.getContext()).load(PhotographerBean.Avatar + "?imageView2/1/w/200/h/200/q/75/format/jpg")
                .transform(new GlideCircleTransform(UiUtils.getContext())).into(iv_albums);
        tv_name.setText(PhotographerBean.NickName);
        tv_desc.setText(PhotographerBean.CityName);
        tv_qianming.setText(PhotographerBean.Signature);
        String entryDate = PhotographerBean.EntryDate;
        // tv_tag1 is set only when EntryDate is null. Otherwise it keeps whatever the layout
        // provides.
        if (entryDate == null) {
            tv_tag1.setText("一年资质");
        }
        // Tag index 0 is not displayed here. Index 1 fills rl_tag2 and index 2 fills rl_tag3, each
        // only when its Name is non-null. For example, 2 tags shows rl_tag2 and leaves rl_tag3 as
        // laid out.
        tagsSize = PhotographerBean.Tags.size();
        if (tagsSize != 0) {
            if (tagsSize >= 2 && PhotographerBean.Tags.get(1).Name != null) {
                rl_tag2.setVisibility(View.VISIBLE);
                tv_tag2.setText(PhotographerBean.Tags.get(1).Name);
            }
            if (tagsSize >= 3 && PhotographerBean.Tags.get(2).Name != null) {
                rl_tag3.setVisibility(View.VISIBLE);
                tv_tag3.setText(PhotographerBean.Tags.get(2).Name);
            }
        }
        tv_albumsnum.setText(PhotographerBean.TotalAlbums);
        // Appending "" turns the numeric counts into strings before they are shown.
        tv_fans.setText(PhotographerBean.Marks+"");
        tv_views.setText(PhotographerBean.Views+"");
    }


        /**
         * 网络请求化妆师取消关注
         */
        private void RequestHZSUnMark () {
            // Re-reads the token so an unfollow sent after a fresh login uses the current session.
            sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
            RequestBody formbody = new FormBody.Builder()
                    .add("api", "MakeupArtist.UnMark")
                    .add("tokenId", sessiontoken)
                    .add("id", hzsId)
                    .build();
            Request.Builder request1 = new Request.Builder()
                    .post(formbody)
                    .url("https://api.photoapp.example/");
            Request request = request1.build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println("post请求失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String json = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseHZSUnMarkJson(json);
                        }
                    });
                }
            });
        }

        /**
         * 解析网络请求的化妆师的取消关注接口回调数据
         */
        public void parseHZSUnMarkJson (String result){
            Gson gson = new Gson();
            ArticleBean = gson.fromJson(result, Article.class);
            // The icon and the flag change only when Success is true. Any other reply leaves both
            // as they were and shows no message.
            if (ArticleBean.Success) {
                Toast.makeText(this, "取消关注成功", Toast.LENGTH_SHORT).show();
                iv_guanzhu.setImageResource(R.mipmap.guangzhu_hzs);
                // Keeping MarkExist in step with the icon makes the next tap send Mark instead of
                // UnMark.
                PhotographerBean.MarkExist = false;
            }
        }

        /**
         * 网络请求化妆师的关注
         */
        private void RequestHZSMark () {
            // Re-reads the token for the same reason as the unfollow request.
            sessiontoken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");
            RequestBody formbody = new FormBody.Builder()
                    .add("api", "MakeupArtist.Mark")
                    .add("tokenId", sessiontoken)
                    .add("id", hzsId)
                    .build();
            Request.Builder request1 = new Request.Builder()
                    .post(formbody)
                    .url("https://api.photoapp.example/");
            Request request = request1.build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    System.out.println("post请求失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String json = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseHZSMarkJson(json);
                        }
                    });
                }
            });
        }

        /**
         * 解析网络请求的化妆师的关注接口回调数据
         */
        public void parseHZSMarkJson (String result){
            Gson gson = new Gson();
            ArticleBean = gson.fromJson(result, Article.class);
            if (ArticleBean.Success) {
                Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
                iv_guanzhu.setImageResource(R.mipmap.ygz);
                // Setting MarkExist to true makes the next follow tap send UnMark.
                PhotographerBean.MarkExist = true;
            }
        }
    /**
     * Reads album rows straight from MakeupArtistAlbumsList by position, reusing rows through the
     * ViewHolder stored in each view's tag.
     */
    public class MyHuaZhuangShiAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return MakeupArtistAlbumsList.size();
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
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_makeupartistalbums, null);
                    viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                    viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolder.tv_marks = (TextView) convertView.findViewById(R.id.tv_marks);
                    viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Appends a fixed query string to the cover URL and center-crops the image into
                // the row.
                Glide.with(UiUtils.getContext()).load(MakeupArtistAlbumsList.get(position).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1")
                        .centerCrop().into(viewHolder.iv_image);
                viewHolder.tv_marks.setText(MakeupArtistAlbumsList.get(position).Marks + "");
                // Wraps the album title in 『』 brackets.
                viewHolder.tv_title.setText("『"+MakeupArtistAlbumsList.get(position).Title+"』");
                String state = MakeupArtistAlbumsList.get(position).State;
                // Maps the state code to a label: "0" and "1" get their own labels, and any other
                // non-null code gets the failure label. A null state is passed to setText
                // unchanged.
                if (state != null) {
                    if (state.equals("0")) {
                        state = "未审核";
                    } else if (state.equals("1")) {
                        state = "审核通过";
                    } else {
                        state = "审核失败";
                    }
                }
                viewHolder.tv_state.setText(state);
                return convertView;
            }
        }

        /**
         * Caches one album row's child views between getView calls.
         */
        class ViewHolder {
            ImageView iv_image;
            TextView tv_marks;
            TextView tv_title;
            TextView tv_state;
        }
}
