/*
 * Lists the albums fetched with the user's session and lets the user unmark them. initView
 * inflates and injects the views and creates the HTTP client and a Handler; initData reads the
 * stored session token, sends an Albums.Search request with mark=true and installs the row
 * listener. The reply is posted through the Handler to parseAlbumsJson, which stores
 * albumsBeanList, binds MyAdapter and sends a login-state broadcast. Tapping a row's like icon
 * leads through cancleLike to an Albums.UnMark request; on success, parseAlbumsThumbRemoveJson
 * drops that row and refreshes the adapter. albumsBeanList is the state shared by the adapter, the
 * row listener and the removal step.
 */
package com.cydaria.administrator.yaopai.controller.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.utils.SPUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.activity.AlbumsActivity;
import com.cydaria.administrator.yaopai.controller.activity.Login_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheYingShi_Detail_Activity;
import com.cydaria.administrator.yaopai.controller.base.BaseFragment;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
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

public class ShouCang_Albums_Fragment extends BaseFragment {
    private AdapterView.OnItemClickListener onListViewItemClickListener;
    @ViewInject(R.id.lv_albums)
    ListView lv_albums;
    @ViewInject(R.id.rl_bg)
    RelativeLayout rl_bg;
    private Handler handler;
    private AdBean adBean;
    private OkHttpClient okHttpClient;
    private MyAdapter adapter;
    private ArrayList<AdBean.ADresultBean> albumsBeanList;
    /**
     * Overwritten by every getView call with the Id of the row bound last.
     */
    private String albumsId;
    private Article articleBean;
    /**
     * Overwritten by every getView call with the MarkExist value of the row bound last.
     */
    private boolean ismark;
    private String sessionToken;

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.fragment_albums);
        ViewUtils.inject(this, view);
        okHttpClient=new OkHttpClient();
        handler=new Handler();
        return view;
    }

    @Override
    public void initData() {
        sessionToken = (String) SPUtils.getParam(UiUtils.getContext(), "sessionToken", "");

        // The request is asynchronous and its reply is posted to the Handler, so the listener
        // below is in place before any result can be shown.
        RequestAlbums();
        lv_albums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(UiUtils.getContext(), AlbumsActivity.class);
                // Passes the album's Id as UrlId and its owner's UserId to AlbumsActivity;
                // position indexes albumsBeanList in the same way as the adapter.
                intent.putExtra("UrlId",albumsBeanList.get(position).Id);
                intent.putExtra("UserId",albumsBeanList.get(position).UserId);
                startActivity(intent);
            }
        });
    }

    /**
     * 专辑搜索
     */
    private void RequestAlbums() {

        // Sends mark=true with the session token; fields lists the top-level and nested properties
        // getView reads, such as Photographer.NickName, Photographer.Avatar and Photos.
        RequestBody requestBody =new FormBody.Builder()
                .add("api","Albums.Search")
                .add("fields","Cover,UserId,Description,Price,Marks,Title,Photographer.NickName,Photographer.Avatar,Photographer.Id,Photos.AlbumsId,Id,Photos.Url,MarkExist")
                .add("mark","true")
                .add("tokenId",sessionToken)
                .build();

        Request request =new Request.Builder()
                .post(requestBody)
                .url("https://api.photoapp.example/")
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp worker thread; only the finished string is handed
                // to the Handler.
                final String json =response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseAlbumsJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Only logs the failure, so the list stays empty and rl_bg stays visible.
                System.out.println("post请求失败");
            }
        });
    }
    /**
     * 解析请求到的收藏专辑数据
     *
     * @param jsonData
     */
    private void parseAlbumsJson(String jsonData) {
        Gson gson =new Gson();
        adBean =gson.fromJson(jsonData,AdBean.class);

        // Result must be non-null here, because size() is called on it with no check.
        albumsBeanList = adBean.Result;

        // rl_bg is hidden only when at least one album came back.
        if(albumsBeanList.size()!=0){
            rl_bg.setVisibility(View.GONE);
        }
        adapter =new MyAdapter();
        lv_albums.setAdapter(adapter);
        // 广播登录状态
        Intent intent = new Intent();
        // Every receiver registered for this action gets isLogin=true after each parse of the
        // album list, even when the list is empty.
        intent.setAction("com.cydaria.login");
        intent.putExtra("isLogin",true);
        UiUtils.getContext().sendBroadcast(intent);
    }

    /**
     * 专辑取消标记
     */
    private void ResquestAlbumsThumbRemove(final int position) {
        // Uses the Id of the row at this position at the moment of the tap, and passes the same
        // position on to the parse step.
        RequestBody requestBody =new FormBody.Builder()
                .add("api","Albums.UnMark")
                .add("id",albumsBeanList.get(position).Id)
                .add("tokenId",sessionToken)
                .build();

        Request request =new Request.Builder().post(requestBody).url("https://api.photoapp.example/")
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json =response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // position was captured as final when the request was built, so the
                        // callback removes that index, not the row tapped most recently.
                        parseAlbumsThumbRemoveJson(json,position);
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
     * 解析取消收藏结果
     * @param result
     */
    private void parseAlbumsThumbRemoveJson(String result, int position) {
        Gson gson =new Gson();
        articleBean =gson.fromJson(result,Article.class);
        // On Success the row is removed locally, with no new search sent to the server.
        if(articleBean.Success){
            Toast.makeText(UiUtils.getContext(),"已取消收藏",Toast.LENGTH_SHORT).show();
            UiUtils.sendUpdateBroadcast();
            // remove(int) shifts the later rows down; for example, removing index 1 of three
            // albums moves the former index 2 to index 1. notifyDataSetChanged then rebinds the
            // visible rows.
            albumsBeanList.remove(position);
            adapter.notifyDataSetChanged();
        }else {
            // The list is unchanged; the icon keeps the unlike image set in the click handler
            // until the row is bound again.
            Toast.makeText(UiUtils.getContext(),"取消收藏失败",Toast.LENGTH_SHORT).show();
        }
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return albumsBeanList.size();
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A holder is created first, then replaced by the tagged one when convertView is
            // reused.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_yaopai_sousuo, null);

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
            // The title is wrapped in corner brackets, so a title of Sea shows as 『Sea』.
            holder.Title.setText("『" + albumsBeanList.get(position).Title + "』");
            holder.Price.setText("￥" + albumsBeanList.get(position).Price);
            holder.Name.setText(albumsBeanList.get(position).Photographer.NickName);
            holder.Marks.setText("" + albumsBeanList.get(position).Marks);
            // Photos must be non-null; an album with 12 photos shows 12 P.
            holder.Pages.setText(albumsBeanList.get(position).Photos.size() + " P");
            // Appends a fixed image-processing query string to the cover URL before Glide loads
            // it, and center-crops the result into the cover view.
            Glide.with(UiUtils.getContext()).load(albumsBeanList.get(position).Cover+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1").centerCrop().into(holder.Cover);

            // The photographer's avatar is drawn through GlideCircleTransform, so Photographer
            // must be non-null for each row.
            Glide.with(UiUtils.getContext()).load(albumsBeanList.get(position).Photographer.Avatar)
                    .transform(new GlideCircleTransform(UiUtils.getContext())).into(holder.Image);
            holder.Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UiUtils.getContext(), SheYingShi_Detail_Activity.class);
                    // The avatar tap opens SheYingShi_Detail_Activity with the album's Id as
                    // UrlId, along with its UserId.
                    intent.putExtra("UrlId", albumsBeanList.get(position).Id);
                    intent.putExtra("UserId", albumsBeanList.get(position).UserId);
                    startActivity(intent);
                }
            });
            albumsId = albumsBeanList.get(position).Id;
            ismark = albumsBeanList.get(position).MarkExist;
            // Every bound row starts with the like image whatever MarkExist holds, which also
            // resets a row that was switched to unlike before it was rebound.
            holder.iv_like.setBackgroundResource(R.mipmap.like);

            holder.iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The login flag is read on each tap, so a login made after the list was built
                    // takes effect without a rebind.
                    boolean islogin = (boolean) SPUtils.getParam(UiUtils.getContext(), "islogin", false);
                    if (!islogin) {
                        Intent intent = new Intent(UiUtils.getContext(), Login_Activity.class);
                        startActivity(intent);
                    } else if (islogin) {
                        // The icon switches to unlike at once, before the server answers; the
                        // second test is the first one inverted, so exactly one branch runs.
                        view.setBackgroundResource(R.mipmap.unlike);
                        cancleLike(position);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Called from the like icon and only forwards the position to ResquestAlbumsThumbRemove, so
     * position must still index albumsBeanList when it is called.
     */
    public void cancleLike(int position) {
        //点击喜欢进行网络取消点赞请求

        ResquestAlbumsThumbRemove(position);


    }
    /**
     * Caches a row's child views and is stored as the row view's tag, so reused rows skip
     * findViewById.
     */
    public class ViewHolder{
        public TextView Title;
        public TextView Price;
        public ImageView Cover;
        public ImageView iv_like;
        public TextView Name;
        public ImageView Image;
        public TextView Marks;
        public TextView Pages;
    }
}
