/*
 * Shows a grid of extra cities fetched from the server and opens YaopaiActivity for the one
 * tapped. initView prepares the HTTP client, a Handler and the square cell size, and initData then
 * posts a Tag.List request. The response is handed back through the Handler, so parsing, filtering
 * and adapter setup run on the Handler's thread. parseJson reads the second result group's tags
 * and selectCities filters them into morecitys. Both the adapter and the click listener index that
 * same list, so grid positions and list positions match.
 */
package com.cydaria.administrator.yaopai.controller.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@ContentView(R.layout.activity_morecity)
public class MoreCityActivity extends BaseActivity {

    @ViewInject(R.id.gv_morecity)
    GridView gv_morecity;

    @ViewInject(R.id.iv_back)
    ImageButton iv_back;

    /**
     * Created in initView on the thread that runs it; OkHttp callbacks arrive on a worker thread
     * and post their view updates here so those updates run on this Handler's thread.
     */
    private Handler handler;
    private OkHttpClient okHttpClient;
    private List<AdBean.ADresultBean.tagsBean> result = new ArrayList<>();
    private int screenWidth;
    /**
     * Side length in pixels of each square cover image, computed once in initView.
     */
    private int wh;
    private AdBean adBean;
    private List<AdBean.ADresultBean.tagsBean> tags;
    /**
     * Filtered tags backing the grid; null until the first response is parsed, and both the
     * adapter and the click handler read positions from it.
     */
    private List<AdBean.ADresultBean.tagsBean> morecitys;


    @Override
    protected void initView() {
        super.initView();
        ViewUtils.inject(this);//注入框架
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        screenWidth = UiUtils.getScreenWidth();
        // Splits the screen width, minus 24dp of spacing, into three equal columns: on a 1080px
        // screen where 24dp converts to 72px this gives (1080 - 72) / 3 = 336px; integer division
        // drops any remainder.
        wh = (screenWidth- UiUtils.dip2px(UiUtils.getContext(),24))/3;
    }

    @Override
    protected void initData() {
        super.initData();
        // Relies on initView having already created okHttpClient and handler.
        RequestMore();
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void RequestMore() {
        // Form-encoded POST that names the API method and limits the reply to the tag fields the
        // grid uses.
        RequestBody body = new FormBody.Builder().add("api", "Tag.List").
                add("fields", "Result.Tags,Tags.Id,Tags.Name,Tags.Pinyin,Tags.Display,Tags.Cover").build();
        Request.Builder builder = new Request.Builder().post(body).url("http://api.photoapp.example/");
        Request request = builder.build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            public void onFailure(Call call, IOException e) {
                // On failure only a message is printed, and the grid is left without an adapter.
                System.out.println("post请求失败");
            }

            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp worker thread, and only the resulting string
                // is passed to the Handler.
                final String json = response.body().string();
                MoreCityActivity.this.handler.post(new Runnable() {
                    public void run() {
                        MoreCityActivity.this.parseJson(json);
                        // The adapter is built after parseJson so that getCount sees the filtered
                        // morecitys list.
                        MoreCityActivity.this.gv_morecity.setAdapter(new MoreCityActivity.MyMoreCityAdapter());
                        MoreCityActivity.this.gv_morecity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(UiUtils.getContext(),YaopaiActivity.class);
                                // position indexes morecitys directly, which works because the
                                // adapter draws the same list in the same order; an empty key
                                // extra is sent along with the city id.
                                intent.putExtra("CityId",morecitys.get(position).Id);
                                intent.putExtra("key","");
                                startActivity(intent);
                            }
                        });
                    }
                });
            }
        });

    }
    private void parseJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        // Takes the tags of the element at index 1 of Result, so the response must contain at
        // least two result groups.
        tags = adBean.Result.get(1).Tags;
        selectCities();
    }

    // Keeps the cities that are not featured elsewhere and have a cover image
    private void selectCities() {
        // Rebuilt on each call, so a repeated parse replaces the list rather than appending to it.
        morecitys = new ArrayList<>();
        for (int i=0;i<tags.size();i++){
            String name = tags.get(i).Name;
            // Any tag with one of these nine names is skipped, whatever its cover.
            if (name.equals("郑州") || name.equals("北京") || name.equals("上海") ||
                   name.equals("成都") || name.equals("长沙") || name.equals("武汉") ||
                   name.equals("杭州")|| name.equals("东京") || name.equals("巴黎"))
                continue;
            else {
                // TextUtils.isEmpty treats null and an empty string alike, so only tags with a
                // non-empty Cover reach the grid.
                if (TextUtils.isEmpty(tags.get(i).Cover))continue;
                else
                morecitys.add(tags.get(i));
            }
        }
    }


    private class MyMoreCityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return morecitys.size();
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
            // Inflates a cell only when no recycled view is given; the holder is stored as the
            // view's tag so recycled cells skip the findViewById lookups.
            if (convertView==null){
                holder = new ViewHolder();
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_gridview3,null);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.tv_pinyin = (TextView) convertView.findViewById(R.id.tv_pinyin);
                convertView.setTag(holder);
                // Sizing happens only on first inflation, and recycled cells keep the wh by wh
                // size set then; the cast requires iv_image's parent in the item layout to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iv_image.getLayoutParams();
                params.width = wh;
                params.height = params.width;
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (morecitys.get(position).Cover != null&&morecitys.get(position).Cover!="") {
                // Appends a fixed image-processing query suffix to the cover URL before loading it
                // into the cell.
                GlideUtils.setImageImg(morecitys.get(position).Cover+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1",holder.iv_image);
                };
            holder.tv_desc.setText(morecitys.get(position).Name);
            holder.tv_pinyin.setText(morecitys.get(position).Pinyin);
            return convertView;
        }
    }
    class ViewHolder{
        ImageView iv_image;
        TextView tv_desc;
        TextView tv_pinyin;
    }

}
