/*
 * Fetches tag groups from the API, keeps the displayable tags of the second group, and shows them
 * as a grid of square cover tiles. Tapping a tile opens YaopaiActivity with that tag's Id under
 * "CityId", and tv_morecity opens MoreCityActivity. initView must run before initData, because
 * initData wires listeners to the views that initView injects. The request runs on OkHttp's
 * background thread and posts the raw JSON to a Handler for parsing and adapter setup. The shared
 * tags list backs both the adapter and the click listener, so a grid position indexes straight
 * into it.
 */
package com.cydaria.administrator.yaopai.controller.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.Article;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.activity.MoreCityActivity;
import com.cydaria.administrator.yaopai.controller.activity.YaopaiActivity;
import com.cydaria.administrator.yaopai.controller.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

public class Main_Yaopai_Fragment extends BaseFragment {

    private Handler handler;
    /**
     * Side length in pixels of each tile, used for both width and height, so tiles are square; it
     * is half the screen width.
     */
    private int wh;
    private OkHttpClient okHttpClient;
    private Article tagList;
    private ArrayList<Article.resultBean> resultList;
    /**
     * Filled only by parseTagsJson, which appends without clearing, and read by both the adapter
     * and the item click listener.
     */
    private ArrayList<Article.resultBean.TagsBean> tags = new ArrayList<>();


    @ViewInject(R.id.gv_view)
    GridView gv_view;

    @ViewInject(R.id.tv_title)
    TextView tv_title;

    @ViewInject(R.id.iv_back)
    ImageView iv_back;

    @ViewInject(R.id.tv_morecity)
    TextView tv_morecity;


    /**
     * 初始化View数据
     */
    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.activity_yaopai_fragment);
        ViewUtils.inject(this, view);
        iv_back.setVisibility(View.GONE);
        tv_title.setText("邀拍");
        return view;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        okHttpClient = new OkHttpClient();

        // With no looper argument the Handler binds to the thread that calls initData, so
        // runnables posted from the network callback run on that thread, where views may be
        // touched.
        handler = new Handler();

        int maxw = UiUtils.getScreenWidth();

        // Integer division, e.g. a 1080-pixel screen gives 540 and a 1081-pixel screen also gives
        // 540.
        wh = maxw / 2;

        // The request is asynchronous, so the grid has no adapter and no items until the response
        // has been parsed.
        RequestTags();

        initListener();
    }

    private void initListener() {
        gv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(UiUtils.getContext(),YaopaiActivity.class);
                // Valid because getCount returns tags.size(), so each grid position maps to the
                // same index in tags.
                intent.putExtra("CityId",tags.get(position).Id);
                startActivity(intent);
            }
        });
        tv_morecity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UiUtils.getContext(), MoreCityActivity.class));
            }
        });
    }

    private void RequestTags() {
        // The fields list includes Tags.Display, which parseTagsJson uses to choose which tags to
        // show.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Tag.List")
                .add("fields", "Name,Tags.Id,Tags.Name,Tags.Cover,Tags.Pinyin,Tags.Display")
                .build();
        Request.Builder builder = new Request.Builder()
                .post(formBody)
                .url("http://api.photoapp.example/");
        Request request = builder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body on OkHttp's worker thread; only the finished
                // string is handed to the Handler.
                final String json = response.body().string();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseTagsJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only printed, so the grid stays empty.
                System.out.println("post请求失败");
            }
        });
    }

    private void parseTagsJson(String json) {
        Gson gson = new Gson();
        try {
            // Malformed JSON throws JsonSyntaxException, which is turned into a null result so
            // that the guard below returns early.
            tagList = gson.fromJson(json, Article.class);
        } catch (JsonSyntaxException e) {
            tagList = null;
        }
        // At least two groups are required because only the group at index 1 is read.
        if (tagList == null || tagList.Result == null || tagList.Result.size() < 2) return;
        resultList = tagList.Result;
        // Keeps tags whose Display is true, e.g. a group of 5 tags with 3 displayed gives a 3-tile
        // grid.
        for (int i = 0; i < resultList.get(1).Tags.size(); i++) {
            if (resultList.get(1).Tags.get(i).Display) {
                tags.add(resultList.get(1).Tags.get(i));
            }
        }
        gv_view.setAdapter(new MyGridViewAdapter());
    }

    private class MyGridViewAdapter extends BaseAdapter {

        public int getCount() {
            return tags.size();
        }

        /**
         * The adapter returns no item and id 0; callers read from tags by position instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Only a newly inflated row gets its sizes set; a recycled row keeps the sizes it
                // was given when it was inflated.
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_gridview3, null);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.tv_pinyin = (TextView) convertView.findViewById(R.id.tv_pinyin);
                holder.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
                convertView.setTag(holder);

                // These casts require that iv_image and rl_bg sit inside a RelativeLayout in
                // lv_item_gridview3.
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.iv_image.getLayoutParams();
                RelativeLayout.LayoutParams parambg = (RelativeLayout.LayoutParams) holder.rl_bg.getLayoutParams();
                param.width = wh;
                parambg.width = wh;
                // The height is copied from the width, so with wh = 540 the image and its
                // background are both 540 by 540.
                param.height = param.width;
                parambg.height = param.width;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A fixed query suffix is appended to every cover URL before it is loaded into the
            // image view.
            GlideUtils.setImageImg(tags.get(position).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", holder.iv_image);
            holder.tv_desc.setText("- " + tags.get(position).Name + " -");
            holder.tv_pinyin.setText(tags.get(position).Pinyin);
            return convertView;
        }
    }

    class ViewHolder {
        ImageView iv_image;
        TextView tv_desc;
        TextView tv_pinyin;
        RelativeLayout rl_bg;
    }
}
