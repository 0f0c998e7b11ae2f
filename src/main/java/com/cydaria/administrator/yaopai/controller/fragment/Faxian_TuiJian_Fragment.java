/*
 * Fills a screen with an ad banner, three activity image slots, a grid of makeup artists and a row
 * of model tiles, using four POST requests to one API endpoint. initView must run before initData,
 * because initData uses the injected views, the OkHttpClient and the Handler that initView
 * creates. initData enqueues all four requests at once. Each callback reads the body on OkHttp's
 * thread and posts a parse method to the Handler, which deserializes into AdBean and then builds
 * or binds views. Responses can finish in any order; each section keeps its own result list, which
 * later click handlers index to pick the id passed to a detail activity.
 */
package com.cydaria.administrator.yaopai.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.PhotographerBean;
import com.cydaria.administrator.yaopai.Model.utils.GlideUtils;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.activity.ActivityDetailActivity;
import com.cydaria.administrator.yaopai.controller.activity.ArticleActivity;
import com.cydaria.administrator.yaopai.controller.activity.HuaZhuangShi_ZhuYe_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MoTe_ZhuYe_Activity;
import com.cydaria.administrator.yaopai.controller.activity.SheYingShi_Detail_Activity;
import com.cydaria.administrator.yaopai.controller.base.BaseFragment;
import com.cydaria.administrator.yaopai.view.BannerView;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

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

public class Faxian_TuiJian_Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * These views are filled by ViewUtils.inject in initView and stay null until then.
     */
    @ViewInject(R.id.banner)
    Banner banner;
    @ViewInject(R.id.iv_activity1)
    ImageView iv_activity1;
    @ViewInject(R.id.iv_activity2)
    ImageView iv_activity2;
    @ViewInject(R.id.iv_activity3)
    ImageView iv_activity3;
    @ViewInject(R.id.gv_detail)
    GridView gv_detail;
    @ViewInject(R.id.ll_layout)
    LinearLayout ll_layout;
    @ViewInject(R.id.sc_scrollview)
    ScrollView sc_scrollview;
    /**
     * Both are created in initView; every request method and callback depends on them.
     */
    private OkHttpClient okHttpClient;
    /**
     * Holds whichever response was parsed last, since all four parse methods overwrite it, so it
     * is only meaningful inside the parse that just assigned it.
     */
    private AdBean adBean;
    private Handler handler;
    /**
     * Banner results; stays null until parseADJson runs, and its indexes line up with the banner's
     * positions and with topImageUrls.
     */
    private List<AdBean.ADresultBean> ADresultBeanList;
    private PhotographerBean PhotographerBean;
    private PhotographerBean MakeupArtistBean;
    private ArrayList<AdBean.ADresultBean> HuaZhuangShiresultBeanList;
    private List<AdBean.ADresultBean> MoTeresultBeanList;
    /**
     * Created empty at declaration so clear() and isEmpty() work before any response arrives.
     */
    private List<String> topImageUrls = new ArrayList<String>();
    private List<AdBean.ADresultBean> HuoDongShiresultBeanList = new ArrayList<>();
    /**
     * Written in click handlers just before being put into the launching Intent.
     */
    private String hzsId;
    private String moteId;
    private String tagName;
    /**
     * Overwritten on every iteration of selectActivities; only the current entry's values matter.
     */
    private long deadTime;
    private long currentTime;

    @Override
    public View initView() {
        // Inflation and injection come first because the scroll call below and everything in
        // initData touch the injected views.
        View view = UiUtils.inflate(R.layout.fragment_faxian_tuijian);
        ViewUtils.inject(this, view);
        //初始化okHttpClient对象
        okHttpClient = new OkHttpClient();
        // The Handler binds to the thread that calls initView, and every network callback posts
        // its parse step here so views are changed on that thread.
        handler = new Handler();
        sc_scrollview.smoothScrollTo(0, 20);
        return view;
    }

    @Override
    public void initData() {
        // The four requests run concurrently; this call order does not decide the order in which
        // sections get filled.
        RequestAd();
        RequestMoTe();
        RequestHuaZhuangShi();
        RequestHuoDong();
        // Picks the target screen from the item's Action string; an Action matching none of the
        // five values does nothing.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                String action = ADresultBeanList.get(position).Action;
                if ("ActivityId".equals(action)) {
                    Intent intent = new Intent(UiUtils.getContext(), ActivityDetailActivity.class);
                    intent.putExtra("Id", ADresultBeanList.get(position).ExtraId);
                    startActivity(intent);
                } else if ("MoteId".equals(action)) {
                    Intent intent = new Intent(UiUtils.getContext(), MoTe_ZhuYe_Activity.class);
                    intent.putExtra("moteId", ADresultBeanList.get(position).ExtraId);
                    startActivity(intent);
                } else if ("ArticleId".equals(action)) {
                    Intent intent = new Intent(UiUtils.getContext(), ArticleActivity.class);
                    // The article screen gets the whole bean rather than only its ExtraId.
                    intent.putExtra("bean", ADresultBeanList.get(position));
                    startActivity(intent);
                } else if ("MakeupArtistId".equals(action)) {
                    Intent intent = new Intent(UiUtils.getContext(), HuaZhuangShi_ZhuYe_Activity.class);
                    intent.putExtra("hzsId", ADresultBeanList.get(position).ExtraId);
                    startActivity(intent);
                } else if ("GrapherId".equals(action)) {
                    Intent intent = new Intent(UiUtils.getContext(), SheYingShi_Detail_Activity.class);
                    intent.putExtra("UserId", ADresultBeanList.get(position).ExtraId);
                    startActivity(intent);
                }

            }
        });
        iv_activity1.setOnClickListener(this);
        iv_activity2.setOnClickListener(this);
        iv_activity3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With fewer than three activities the remaining slots show the last one
        if (HuoDongShiresultBeanList.isEmpty()) {
            return;
        }
        // Clamping matches startActivities: with two activities last is 1, so iv_activity3 opens
        // index min(2, 1) = 1, the same item drawn in that slot.
        int last = HuoDongShiresultBeanList.size() - 1;
        switch (v.getId()) {
            case R.id.iv_activity1:
                UiUtils.goActivity(UiUtils.getContext(), "Id", HuoDongShiresultBeanList.get(0).Id, ActivityDetailActivity.class);
                break;
            case R.id.iv_activity2:
                UiUtils.goActivity(UiUtils.getContext(), "Id", HuoDongShiresultBeanList.get(Math.min(1, last)).Id, ActivityDetailActivity.class);
                break;
            case R.id.iv_activity3:
                UiUtils.goActivity(UiUtils.getContext(), "Id", HuoDongShiresultBeanList.get(Math.min(2, last)).Id, ActivityDetailActivity.class);
                break;

        }
    }

    /**
     * 活动
     */
    private void RequestHuoDong() {
        // Asks for the activity fields that the selection and display code reads, including
        // EndDate and Cover.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Activity.Search")
                .add("fields", "Cover,Title,SubTitle,Id,Content,Deadline,StartDate,EndDate,CityName")
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://api.photoapp.example/")
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check; a non-successful response is then
                // dropped silently and the activity slots stay empty.
                final String json = response.body().string();
                if (!response.isSuccessful()) {
                    return;
                }
                // Parsing and view updates are moved off OkHttp's thread onto the Handler's
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseHuoDongJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only printed; nothing is retried and the section stays empty.
                System.out.println("post请求失败");
            }
        });
    }

    /**
     * 解析活动
     */
    private void parseHuoDongJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);

        // Activities are filtered before display, so only the filtered list drives both the images
        // and onClick.
        selectActivities();

    }

    private void selectActivities() {
        for (int i = 0; i < adBean.Result.size(); i++) {
            // Removes every '-', 'T' and ':' so only the remaining characters of EndDate are
            // passed to UiUtils.dateTimeMs.
            String HuodongDeadTime = adBean.Result.get(i).EndDate.replace("-", "").replace("T", "").replace(":", "");
            // The converted value is parsed as a long and later compared with
            // System.currentTimeMillis, so it is treated as epoch milliseconds.
            deadTime = Long.parseLong(UiUtils.dateTimeMs(HuodongDeadTime));

            currentTime = System.currentTimeMillis();

            // Keeps activities whose end time is now or later; an end time equal to now is kept.
            if (deadTime - currentTime >= 0) {
                // Items are only appended, in the order they appear in adBean.Result.
                HuoDongShiresultBeanList.add(adBean.Result.get(i));
            }

        }

        startActivities();
    }

    private void startActivities() {
        // Fills all three slots from at most three activities, repeating the last available one;
        // with an empty list no slot gets an image.
        if (HuoDongShiresultBeanList.size() >= 3) {
            GlideUtils.setImageImg(HuoDongShiresultBeanList.get(0).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", iv_activity1);
            GlideUtils.setImageImg(HuoDongShiresultBeanList.get(1).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", iv_activity2);
            GlideUtils.setImageImg(HuoDongShiresultBeanList.get(2).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", iv_activity3);
        } else if (HuoDongShiresultBeanList.size() == 2) {
            GlideUtils.setImageImg(HuoDongShiresultBeanList.get(0).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", iv_activity1);
            GlideUtils.setImageImg(HuoDongShiresultBeanList.get(1).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", iv_activity2);
            GlideUtils.setImageImg(HuoDongShiresultBeanList.get(1).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", iv_activity3);
        } else if (HuoDongShiresultBeanList.size() == 1) {
            GlideUtils.setImageImg(HuoDongShiresultBeanList.get(0).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", iv_activity1);
            GlideUtils.setImageImg(HuoDongShiresultBeanList.get(0).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", iv_activity2);
            GlideUtils.setImageImg(HuoDongShiresultBeanList.get(0).Cover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1", iv_activity3);
        }

    }

    /**
     * 化妆师
     */
    private void RequestHuaZhuangShi() {

        // Requests the first page of six makeup artists for the grid.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "MakeupArtist.Search")
                .add("fields", "NickName,Avatar,Id,Signature,CityName,Views,Marks,TotalAlbums,Tags.Name,EntryDate")
                .add("pageSize", "6")
                .add("pageIndex", "1")
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://api.photoapp.example/")
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same response handling as RequestHuoDong: non-success is dropped and success is
                // parsed on the Handler thread.
                final String json = response.body().string();
                if (!response.isSuccessful()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseHuaZhuangShiJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    private void parseHuaZhuangShiJson(String json) {
        Gson gson = new Gson();
        // Makeup artist results are read through AdBean, and adBean is overwritten again here.
        adBean = gson.fromJson(json, AdBean.class);
        // The adapter and the item click handler both read this field, so it must be set before
        // the adapter is attached.
        HuaZhuangShiresultBeanList = adBean.Result;

        //设置适配器
        gv_detail.setAdapter(new MyDetailAdapter());

        // position indexes the same list the adapter renders, so the clicked cell's artist id is
        // sent as the hzsId extra.
        gv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UiUtils.getContext(), HuaZhuangShi_ZhuYe_Activity.class);
                hzsId = HuaZhuangShiresultBeanList.get(position).Id;
                intent.putExtra("hzsId", hzsId);
                startActivity(intent);
            }
        });
    }

    /**
     * 模特推荐
     */
    private void RequestMoTe() {
        // Requests the first page of fifteen models, limited by existCard to those with a card.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Mote.Search")
                .add("fields", "NickName,CardCover,Tags.Name,Id,Avatar,Signature,CityName,Views,Marks,TotalAlbums,Sex,Height,Weight,Bust,Waist,Hips,Shoes,Eyes,Hair,Card,CardCover,CardPictures")
                .add("existCard", "true")
                .add("pageSize", "15")
                .add("pageIndex", "1")
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://api.photoapp.example/")
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handled like the other requests; parseMoTeJson runs only for successful
                // responses.
                final String json = response.body().string();
                if (!response.isSuccessful()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseMoTeJson(json);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("post请求失败");
            }
        });
    }

    private void parseMoTeJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        // The model list must be set before createChildLinearLayout, which reads it for sizes,
        // texts and click ids.
        MoTeresultBeanList = adBean.Result;
        createChildLinearLayout();
    }

    /**
     * 代码创建模特推荐UI
     */
    private void createChildLinearLayout() {
        for (int i = 0; i < MoTeresultBeanList.size(); i++) {
            // Caps the row at fifteen tiles (indexes 0 to 14), matching the requested page size.
            if (i <= 14) {
                // Each tile is 130dp wide with 5dp margins on both sides and takes the row's full
                // height.
                LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(UiUtils.dip2px(UiUtils.getContext(), 130), LinearLayout.LayoutParams.MATCH_PARENT);
                RelativeLayout myLinear = new RelativeLayout(UiUtils.getContext());
                linearLp.setMargins(UiUtils.dip2px(UiUtils.getContext(), 5), 0, UiUtils.dip2px(UiUtils.getContext(), 5), 0);
                // The tag stores the tile's index into MoTeresultBeanList.
                myLinear.setTag(i);
                // Tiles are appended after any children ll_layout already has; nothing is removed
                // first.
                ll_layout.addView(myLinear, linearLp);

                //ImageView图片
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                ImageView imageView = new ImageView(UiUtils.getContext());
                // A model with no CardCover gets the bundled mipmap image instead of a remote one.
                if (MoTeresultBeanList.get(i).CardCover != null) {
                    Glide.with(UiUtils.getContext())
                            .load(MoTeresultBeanList.get(i).CardCover + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1")
                            .centerCrop()
                            .into(imageView);
                } else {
                    Glide.with(UiUtils.getContext())
                            .load(R.mipmap.bali)
                            .centerCrop()
                            .into(imageView);
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                myLinear.addView(imageView, lp);

                //MoteName
                android.widget.RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(UiUtils.getContext());
                textView.setText(MoTeresultBeanList.get(i).NickName);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(15);
                // Name and tag are placed over the image by top padding (118dp and 138dp) rather
                // than by layout rules, so both sit 50dp from the left edge.
                textView.setPadding(UiUtils.dip2px(UiUtils.getContext(), 50), UiUtils.dip2px(UiUtils.getContext(), 118), 0, 0);
                myLinear.addView(textView, textViewLp);

                //MoteTag
                android.widget.RelativeLayout.LayoutParams tv_tag_Lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                TextView tv_tag = new TextView(UiUtils.getContext());
                // Shows the model's first tag, or the fixed default text when the tag list is
                // empty.
                if (MoTeresultBeanList.get(i).Tags.size() != 0) {
                    tagName = MoTeresultBeanList.get(i).Tags.get(0).Name;
                } else {
                    tagName = "外景模特";
                }
                tv_tag.setText(tagName);
                tv_tag.setTextColor(Color.WHITE);
                tv_tag.setTextSize(11);
                tv_tag.setPadding(UiUtils.dip2px(UiUtils.getContext(), 50), UiUtils.dip2px(UiUtils.getContext(), 138), 0, 0);
                myLinear.addView(tv_tag, tv_tag_Lp);

                // A final copy of the loop index so each tile's listener opens its own model.
                final int finalI = i;
                myLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UiUtils.getContext(), MoTe_ZhuYe_Activity.class);
                        moteId = MoTeresultBeanList.get(finalI).Id;
                        intent.putExtra("moteId", moteId);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 广告轮播
     */
    private void RequestAd() {
        // Requests the ads for the RecommendSlide position, which feed the banner.
        RequestBody formBody = new FormBody.Builder()
                .add("api", "Ad.List")
                .add("fields", "Id,Image,Action,Position,ExtraId,Url,Text,Description")
                .add("position", "RecommendSlide")
                .build();
        Request request = new Request.Builder()
                .post(formBody)
                .url("http://api.photoapp.example/")
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same handling as the other requests; only a successful response reaches
                // parseADJson.
                final String json = response.body().string();
                if (!response.isSuccessful()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        parseADJson(json);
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
     * 解析广告Url
     */
    private void parseADJson(String result) {
        Gson gson = new Gson();
        adBean = gson.fromJson(result, AdBean.class);
        // Kept so the banner click listener can map a position back to its ad.
        ADresultBeanList = adBean.Result;

        // Cleared before refilling so URL indexes stay equal to ADresultBeanList indexes.
        topImageUrls.clear();
        for (int i = 0; i < ADresultBeanList.size(); i++) {
            String url = ADresultBeanList.get(i).Image;
            // Every ad image gets the same processing query suffix used elsewhere for large
            // images.
            url = url + "?imageView2/0/w/1024/q/100/format/jpg/interlace/1";
            topImageUrls.add(url);
            // Logs each ad's Action, the value the banner click listener switches on.
            Log.d("rain", ADresultBeanList.get(i).Action);
        }
        // The banner starts only after the full URL list has been built.
        BannerView.startBanner(banner, topImageUrls);
    }

    /**
     * Reads HuaZhuangShiresultBeanList on every call instead of keeping its own copy; a new
     * adapter is attached for each makeup artist response.
     */
    private class MyDetailAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public MyDetailAdapter() {
            // The inflater comes from the application-level context returned by UiUtils rather
            // than from the fragment's activity.
            inflater = (LayoutInflater) UiUtils.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The grid has exactly as many cells as makeup artists returned, six at most for the
            // requested page size.
            return HuaZhuangShiresultBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean; callers needing data index
            // HuaZhuangShiresultBeanList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //convertView&ViewHolder优化
            ViewHolder holder = null;
            // New item views are inflated only when the GridView has none to recycle; recycled
            // ones carry their ViewHolder in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.lv_item_gridview_tuijian, null);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Loads a 200 by 200 avatar via the query suffix and crops it to a circle with
            // GlideCircleTransform.
            Glide.with(UiUtils.getContext())
                    .load(HuaZhuangShiresultBeanList.get(position).Avatar + "?imageView2/1/w/200/h/200/q/75/format/jpg")
                    .transform(new GlideCircleTransform(UiUtils.getContext()))
                    .into(holder.iv_image);
            holder.tv_desc.setText(HuaZhuangShiresultBeanList.get(position).NickName);
            return convertView;
        }
    }

    /**
     * Caches the two child views of a grid cell so getView skips findViewById on recycled cells.
     */
    class ViewHolder {
        ImageView iv_image;
        TextView tv_desc;
    }
}
