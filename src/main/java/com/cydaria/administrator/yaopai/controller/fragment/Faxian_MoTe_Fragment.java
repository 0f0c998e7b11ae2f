/*
 * Builds the models tab: a horizontal row of round tag tiles and a grid of models, each opening
 * its own screen. initView injects the views, creates the client and Handler, and works out a
 * third of the screen width for square grid cells. initData then sends two separate POSTs, and
 * each response is posted through the Handler before it is parsed. The tag response adds tiles to
 * ll_layout, and the model response sets the grid adapter and its click listener. Both parses
 * write the shared adBean field. MoTeList is set only by the model parse, yet the tag tiles read
 * it when tapped, so a tile sends it as it stands at click time, null until the model response has
 * been parsed.
 */
package com.cydaria.administrator.yaopai.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydaria.administrator.yaopai.Model.bean.AdBean;
import com.cydaria.administrator.yaopai.Model.bean.PhotographerBean;
import com.cydaria.administrator.yaopai.Model.utils.UiUtils;
import com.cydaria.administrator.yaopai.R;
import com.cydaria.administrator.yaopai.controller.activity.MoTe_FenLei_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MoTe_Search_Activity;
import com.cydaria.administrator.yaopai.controller.activity.MoTe_ZhuYe_Activity;
import com.cydaria.administrator.yaopai.controller.base.BaseFragment;
import com.cydaria.administrator.yaopai.view.GlideCircleTransform;
import com.cydaria.administrator.yaopai.view.GlideRoundTransform;
import com.cydaria.administrator.yaopai.view.MyGridView;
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

/**================================*
 * 描述："模特"
 *=================================*
 */


public class Faxian_MoTe_Fragment extends BaseFragment {

    /**
     * These four views are filled in by the ViewUtils.inject call in initView.
     */
    @ViewInject(R.id.sc_scrollview)
    ScrollView sc_scrollview;
    @ViewInject(R.id.rl_search)
    RelativeLayout rl_search;
    @ViewInject(R.id.ll_layout)
    LinearLayout ll_layout;
    @ViewInject(R.id.gv_detail)
    MyGridView gv_detail;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private AdBean adBean;
    /**
     * Model results, set in parseMoTeJson. The grid adapter, the grid clicks and the tag-tile
     * clicks all read it.
     */
    private ArrayList<AdBean.ADresultBean> MoTeList;
    /**
     * This field is the same list object as adBean.Result from the tag response.
     */
    private ArrayList<AdBean.ADresultBean> MoTeTagsList;
    /**
     * One third of the screen width in pixels, using integer division: for example 1080 / 3 = 360,
     * and 1000 / 3 = 333.
     */
    private int wh;
    private int screenwidth;
    private PhotographerBean PhotographerBean;
    /**
     * Keeps the Id of the last grid item tapped.
     */
    private String moteId;


    /**====================================
     * 功能：初始化View
     *====================================*/
    @Override
    public View initView() {
        //①加载布局并注入
        View view = UiUtils.inflate(R.layout.fragment_faxian_mote);
        ViewUtils.inject(Faxian_MoTe_Fragment.this, view);
        //②创建网络请求客户端
        okHttpClient = new OkHttpClient();
        handler = new Handler();
        //设置GridView的item的高度为正方形
        WindowManager wm = (WindowManager) UiUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Display width in pixels, read once when the view is created.
        screenwidth = wm.getDefaultDisplay().getWidth();
        wh = screenwidth / 3;

        //设置默认显示的位置
        sc_scrollview.smoothScrollTo(0,20);
        return view;
    }


    /**================================*
     * 功能：初始化数据
     *=================================*/
    @Override
    public void initData() {
        // The two requests are enqueued one after the other, but the order in which their
        // responses arrive is not fixed.
        RequestMoTeTagList();  //获取模特标签列表

        RequestMoTe();  //获取模特列表
        //给搜索模块设置监听，跳转到搜索页面
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UiUtils.getContext(), MoTe_Search_Activity.class);
                startActivity(intent);
            }
        });
    }

    /**================================*
     * 功能：获取模特标签列表
     *=================================*/
    private void RequestMoTeTagList() {
        // "api" names the remote method. Name, Cover and Pinyin from the result fill each tile's
        // image and its two labels.
        RequestBody requestBody = new FormBody.Builder()
                .add("api", "MoteTag.List")
                .add("fields","Id,Name,Cover,Pinyin")
                .build();
        Request.Builder builder = new Request.Builder()
                .post(requestBody)
                .url("http://api.photoapp.example/");
        Request okRequest = builder.build();
        Call call = okHttpClient.newCall(okRequest);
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
                        parseMoTeTagListJson(json);
                    }
                });
            }
        });
    }
    private void parseMoTeTagListJson(String json) {
        Gson gson = new Gson();
        // Overwrites the adBean shared with parseMoTeJson.
        adBean = gson.fromJson(json, AdBean.class);
        MoTeTagsList = adBean.Result;
        //创建子控件linearLayout的布局
        createChildLinearLayout();
    }

    //创建子控件linearLayout的布局
    private void createChildLinearLayout() {
        // Adds one tile per tag and removes nothing, so parsing a second tag response would append
        // a second set of tiles.
        for (int i = 0; i < MoTeTagsList.size(); i++) {
            //父布局相关
            final LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(
                    UiUtils.dip2px(UiUtils.getContext(),90), UiUtils.dip2px(UiUtils.getContext(),90));
            // Each tile is a 90x90 dp RelativeLayout with 5 dp on each side, laid out in order
            // inside ll_layout.
            RelativeLayout myLinear = new RelativeLayout(UiUtils.getContext());
            linearLp.setMargins(UiUtils.dip2px(UiUtils.getContext(),5), 0, UiUtils.dip2px(UiUtils.getContext(),5), 0);
            myLinear.setTag(i);
            ll_layout.addView(myLinear, linearLp);
            //①imageview
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(UiUtils.getContext());
            // When there is no cover, the bundled mipmap image is used instead; both cases are
            // cropped to a circle by GlideCircleTransform.
            if (MoTeTagsList.get(i).Cover!=null){
                Glide.with(UiUtils.getContext())
                        .load(MoTeTagsList.get(i).Cover+"?imageView2/0/w/1024/q/100/format/jpg/interlace/1")
                        .transform(new GlideCircleTransform(UiUtils.getContext()))
                        .into(imageView);
            }else {
                Glide.with(UiUtils.getContext())
                        .load(R.mipmap.bali)
                        .transform(new GlideCircleTransform(UiUtils.getContext()))
                        .into(imageView);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            myLinear.addView(imageView, lp);
            //②textView
            RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            final TextView textView = new TextView(UiUtils.getContext());
            textView.setText(MoTeTagsList.get(i).Name);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(13);
            // The label is pinned to the top-left of the tile and placed only by padding: 25 dp in
            // from the left and 30 dp down. The pinyin label below uses 45 dp, so it sits under
            // the name.
            textView.setPadding(UiUtils.dip2px(UiUtils.getContext(),25), UiUtils.dip2px(UiUtils.getContext(),30), 0, 0);
            myLinear.addView(textView, textViewLp);
            //③textView
            RelativeLayout.LayoutParams tv_tag_Lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            final TextView tv_tag = new TextView(UiUtils.getContext());
            tv_tag.setText(MoTeTagsList.get(i).Pinyin);
            tv_tag.setTextColor(Color.WHITE);
            tv_tag.setTextSize(11);
            tv_tag.setPadding(UiUtils.dip2px(UiUtils.getContext(),25), UiUtils.dip2px(UiUtils.getContext(),45), 0, 0);
            myLinear.addView(tv_tag, tv_tag_Lp);
            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop variable i.
            final int finalI = i;
            myLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(UiUtils.getContext(), MoTe_FenLei_Activity.class);
                    String name = MoTeTagsList.get(finalI).Name;
                    intent.putExtra("name",name);
                    // An ArrayList goes through the Serializable overload of putExtra.
                    intent.putExtra("motelist",MoTeList);//将moteList传过去
                    startActivity(intent);
                }
            });
        }
    }

    /**================================*
     * 功能：获取模特列表
     * 备注：采用GridView实现网格布局
     *=================================*/
    private void RequestMoTe() {
        // "existCard" = true is sent as a filter. The grid reads NickName, CardCover, the first
        // Tags.Name and Id from the requested fields.
        RequestBody requestBody = new FormBody.Builder()
                .add("api", "Mote.Search")
                .add("existCard","true")
                .add("fields","NickName,CardCover,Tags.Name,Id,Avatar,Signature,CityName,Views,Marks,TotalAlbums,Height,Weight,Sex,Bust,Waist,Hips,Shoes,Eyes,Hair,Card,CardCover,CardPictures")
                .build();
        Request.Builder builder = new Request.Builder()
                .post(requestBody)
                .url("http://api.photoapp.example/");
        Request okRequest = builder.build();
        Call call = okHttpClient.newCall(okRequest);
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
                        parseMoTeJson(json);
                    }
                });
            }
        });
    }
    private void parseMoTeJson(String json) {
        Gson gson = new Gson();
        adBean = gson.fromJson(json, AdBean.class);
        MoTeList = adBean.Result;
        // A new adapter is created on each response. It is set only after MoTeList is assigned, so
        // getCount never sees the field unset.
        gv_detail.setAdapter(new MyDetailAdapter());
        gv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(UiUtils.getContext(), MoTe_ZhuYe_Activity.class);
                // The Id is stored in the field and also passed as the "moteId" extra.
                moteId = MoTeList.get(i).Id;
                intent.putExtra("moteId",moteId);
                startActivity(intent);
            }
        });
    }
    private class MyDetailAdapter extends BaseAdapter{
        private final LayoutInflater inflater;

        @Override
        public int getCount() {
            return MoTeList.size();
        }
        public MyDetailAdapter() {
            inflater = (LayoutInflater) UiUtils.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public Object getItem(int i) {
            // getItem and getItemId both just return the position.
            return i;
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Visibility and size are set only when a row is first inflated. Recycled rows keep
            // those settings and only get their content refreshed below.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(UiUtils.getContext(), R.layout.lv_item_gridview3, null);
                viewHolder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
                viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tv_tag = (TextView) view.findViewById(R.id.tv_tag);
                viewHolder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                viewHolder.tv_pinyin = (TextView) view.findViewById(R.id.tv_pinyin);
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.tv_tag.setVisibility(View.VISIBLE);
                // Only the name and tag labels show in this grid; the pinyin and description
                // labels of the shared row layout are hidden.
                viewHolder.tv_pinyin.setVisibility(View.GONE);
                viewHolder.tv_desc.setVisibility(View.GONE);
                view.setTag(viewHolder);

                //设置GridView的item高和宽度相同
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewHolder.iv_image.getLayoutParams();
                // The side is a third of the screen minus 14 dp. On a 1080 px screen where 14 dp
                // is 42 px, that gives 360 - 42 = 318 px, and the height copies it to make a
                // square.
                param.width = wh- UiUtils.dip2px(UiUtils.getContext(),14);
                param.height = param.width;
             } else {
                viewHolder = (ViewHolder) view.getTag();
             }
            // Loads an image only for a non-null, non-empty CardCover, with rounded corners from
            // GlideRoundTransform.
            if (MoTeList.get(i).CardCover != null && !MoTeList.get(i).CardCover.isEmpty()) {
                //图片处理参数：宽200、高200、质量75、jpg格式
                viewHolder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(UiUtils.getContext())
                        .load(MoTeList.get(i).CardCover+"?imageView2/1/w/200/h/200/q/75/format/jpg")
                        .transform(new GlideRoundTransform(UiUtils.getContext()))
                        .into(viewHolder.iv_image);
            }
            //设置标签
            if (MoTeList.get(i).Tags.size()!=0){
                viewHolder.tv_tag.setText(MoTeList.get(i).Tags.get(0).Name);
            }
            //设置昵称
            viewHolder.tv_name.setText(MoTeList.get(i).NickName);

            return view;
        }
    }
    /**
     * Holds the row views so recycled rows can skip findViewById.
     */
    class ViewHolder {
        ImageView iv_image;
        TextView tv_name;
        TextView tv_tag;
        TextView tv_desc;
        TextView tv_pinyin;
    }
}
