/*
 * Shows a grid of style tags as square cover tiles and opens YaopaiActivity for the tapped tag.
 * RequestTags posts a Tag.List query with OkHttp, and handler brings the JSON back to its own
 * thread. parseTagsJson keeps the displayable tags of the third tag group in tags, then sets a
 * grid adapter that reads that list. The tile size wh is half the screen width; it is computed
 * once in initView and applied when each row view is first inflated.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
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

//风格分类
@ContentView(R.layout.activity_jingxuan_fengge)
public class JingXuan_FengGe_Activity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.gv_view)
    GridView gv_view;
    private Handler handler;
    private OkHttpClient okHttpClient;
    private Article tagList;
    private ArrayList<Article.resultBean> resultList;
    /**
     * Holds the filtered tags in grid order. The adapter and the click listener both index into
     * this list, so grid positions line up with it.
     */
    private ArrayList<Article.resultBean.TagsBean> tags = new ArrayList<>();
    private int wh;

    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status bar is made translucent.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        int w = UiUtils.getScreenWidth();
        // Gives two tiles across. Integer division drops the odd pixel, so a 1081-pixel-wide
        // screen gives 540-pixel tiles.
        wh = w / 2;
    }

    @Override
    protected void initData() {
        super.initData();
        RequestTags();
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JingXuan_FengGe_Activity.this, YaopaiActivity.class);
                // The tag's Id is sent under the key CityId.
                intent.putExtra("CityId", tags.get(position).Id);
                startActivity(intent);
            }
        });
    }

    /**
     * 请求所有标签集合
     */
    private void RequestTags() {
        final RequestBody requestBody = new FormBody.Builder().
                add("api", "Tag.List").
                add("fields", "Name,Tags.Id,Tags.Name,Tags.Cover,Tags.Pinyin,Tags.Display").
                build();

        final Request request = new Request.Builder().
                post(requestBody).
                url("http://api.photo-app.example/").
                build();

        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on OkHttp's background thread, so parsing and the adapter
                // change are posted to handler's thread.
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
                System.out.println("post请求失败");
            }
        });
    }

    private void parseTagsJson(String json) {
        Gson gson = new Gson();
        tagList = gson.fromJson(json, Article.class);
        resultList = tagList.Result;

        //把风格标签的集合中需要显示的筛选出来
        for (int i = 0; resultList != null && resultList.size() > 2 && i < resultList.get(2).Tags.size(); i++) {
            if (resultList.get(2).Tags.get(i).Display) {
                tags.add(resultList.get(2).Tags.get(i));
            }
        }

        // The adapter is set only after tags is filled, so the first getCount already sees the
        // full list.
        gv_view.setAdapter(new MyGridViewAdapter());
    }

    private class MyGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tags.size();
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
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(UiUtils.getContext(), R.layout.lv_item_gridview3, null);

                holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
                holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                holder.tv_pinyin = (TextView) view.findViewById(R.id.tv_pinyin);
                holder.rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
                view.setTag(holder);

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.iv_image.getLayoutParams();
                RelativeLayout.LayoutParams parambg = (RelativeLayout.LayoutParams) holder.rl_bg.getLayoutParams();

                // The image and its background both get the same width and height of wh, so they
                // form one overlapping square.
                param.width = wh;
                parambg.width = wh;

                //让高=宽  正方形
                param.height = param.width;
                parambg.height = param.width;
            } else {
                // A recycled view already carries its holder and square size from when it was
                // inflated, so only its content is rebound.
                holder = (ViewHolder) view.getTag();
            }

            //加载封面图片  cover
            GlideUtils.setImageImg(tags.get(i).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", holder.iv_image);

            // The tag name is shown between dashes, for example "- Name -".
            holder.tv_desc.setText("- " + tags.get(i).Name + " -");
            holder.tv_pinyin.setText(tags.get(i).Pinyin);

            return view;
        }
    }

    /**
     * Caches one row's child views through setTag, so findViewById runs only once per inflated
     * row.
     */
    class ViewHolder {
        ImageView iv_image;
        TextView tv_desc;
        TextView tv_pinyin;
        RelativeLayout rl_bg;
    }
}
