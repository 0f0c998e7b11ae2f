/*
 * Shows a grid of models whose tags include one named like the "name" intent extra, with a panel
 * to narrow that set by gender. initView reads the screen width, initData builds MoTeList from the
 * "motelist" extra, and initListener wires the back button, grid taps and the gender choices.
 * MoTeList is shared state: the adapter reads it directly and item taps index into it, so both see
 * every in-place change. Each gender tap must call getMoTeList before MoTeGenderList, because
 * MoTeGenderList only narrows whatever MoTeList holds at that moment.
 */
package com.cydaria.administrator.yaopai.controller.activity;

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
import com.cydaria.administrator.yaopai.controller.base.BaseActivity;
import com.cydaria.administrator.yaopai.view.GlideRoundTransform;
import com.cydaria.administrator.yaopai.view.MyGridView;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

@ContentView(R.layout.activity_mote__fenlei)
public class MoTe_FenLei_Activity extends BaseActivity {
    @ViewInject(R.id.gv_detail)
    MyGridView gv_detail;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.sc_scrollview)
    ScrollView sc_scrollview;
    /**
     * Screen width in pixels, read once in initView.
     */
    private int screenwidth;
    /**
     * A third of the screen width, one grid column; a 1080-pixel-wide display gives 360.
     */
    private int wh;
    private String name;
    /**
     * Models currently shown, always a subset of MoTeFenLeiList; rebuilt and narrowed in place so
     * the adapter keeps the same list object.
     */
    private ArrayList<AdBean.ADresultBean> MoTeList;
    /**
     * Full unfiltered list from the "motelist" extra; the filters only read it, so every rebuild
     * starts from the same data.
     */
    private ArrayList<AdBean.ADresultBean> MoTeFenLeiList;
    /**
     * Scratch list for the gender filter, created in initListener and cleared on each use.
     */
    private ArrayList<AdBean.ADresultBean> MoTeGenderList;
    private OkHttpClient okHttpClient;
    private Handler handler;
    private MyDetailAdapter myadpter;
    @ViewInject(R.id.tv_total)
    TextView tv_total;
    @ViewInject(R.id.tv_fenlei)
    TextView tv_fenlei;
    @ViewInject(R.id.ll_fenlei)
    LinearLayout ll_fenlei;
    @ViewInject(R.id.tv_gender)
    TextView tv_gender;
    @ViewInject(R.id.tv_male)
    TextView tv_male;
    @ViewInject(R.id.tv_female)
    TextView tv_female;
    private PhotographerBean PhotographerBean;
    private String moteId;

    @Override
    protected void initView() {
        super.initView();
        // Injection must come before any injected view is touched, such as sc_scrollview just
        // below.
        ViewUtils.inject(this);

        WindowManager wm = (WindowManager) UiUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        screenwidth = wm.getDefaultDisplay().getWidth();
        //算出点位的宽度
        wh = screenwidth / 3;
        sc_scrollview.smoothScrollTo(0, 20);

        okHttpClient = new OkHttpClient();
        handler = new Handler();

    }

    @Override
    protected void initData() {
        super.initData();
        name = getIntent().getStringExtra("name");
        MoTeFenLeiList = (ArrayList<AdBean.ADresultBean>) getIntent().getSerializableExtra("motelist");

        tv_total.setText(name);

        MoTeList = new ArrayList<>();
        // When the extra is missing, MoTeList stays empty and the grid shows nothing.
        if (MoTeFenLeiList != null) {
            for (int i = 0; i < MoTeFenLeiList.size(); i++) {
                // The break stops at the first matching tag, so a model with two tags of that name
                // is added once.
                for (int j = 0; j < MoTeFenLeiList.get(i).Tags.size(); j++) {
                    // The match is exact and case-sensitive on the tag's Name.
                    if (MoTeFenLeiList.get(i).Tags.get(j).Name.equals(name)) {
                        MoTeList.add(MoTeFenLeiList.get(i));
                        break;
                    }
                }
            }
        }


        // Created after MoTeList is filled; later in-place edits need only notifyDataSetChanged,
        // not a new adapter.
        myadpter = new MyDetailAdapter();
        gv_detail.setAdapter(myadpter);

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

        gv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UiUtils.getContext(), MoTe_ZhuYe_Activity.class);
                // position indexes MoTeList as it stands now, so after a gender filter it points
                // into the narrowed list.
                moteId=MoTeList.get(position).Id;
                intent.putExtra("moteId",moteId);
                startActivity(intent);
            }
        });

        tv_fenlei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击选择模特分类
                ll_fenlei.setVisibility(View.VISIBLE);

            }
        });

        // Built here, before any listener that reaches MoTeGenderList(String) can run.
        MoTeGenderList = new ArrayList<>();
        tv_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击选择不限性别
                ll_fenlei.setVisibility(View.GONE);
                tv_gender.setTextColor(getResources().getColor(R.color.colortitie));
                tv_male.setTextColor(Color.BLACK);
                tv_female.setTextColor(Color.BLACK);
                tv_fenlei.setText("性别不限/Gender");
                //点击性别之前，要先调用初始化（因为是在MoTeList，ArrayList集合中操作）
                getMoTeList();
                // MoTeList was changed in place, so the grid must be told to redraw.
                myadpter.notifyDataSetChanged();
            }
        });

        tv_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新获取数据
                //点击性别之前，要先调用初始化（因为是在MoTeList，ArrayList集合中操作）
                getMoTeList();
                //点击女模
                ll_fenlei.setVisibility(View.GONE);
                tv_female.setTextColor(getResources().getColor(R.color.colortitie));
                tv_gender.setTextColor(Color.BLACK);
                tv_male.setTextColor(Color.BLACK);
                tv_fenlei.setText("女模/Female");
                // Sex is compared as a string, so only models whose Sex equals "0" stay.
                MoTeGenderList("0");
                myadpter.notifyDataSetChanged();
            }
        });

        tv_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击性别之前，要先调用初始化（因为是在MoTeList，ArrayList集合中操作）
                getMoTeList();
                //点击男模
                ll_fenlei.setVisibility(View.GONE);
                tv_male.setTextColor(getResources().getColor(R.color.colortitie));
                tv_gender.setTextColor(Color.BLACK);
                tv_female.setTextColor(Color.BLACK);
                tv_fenlei.setText("男模/Male");
                MoTeGenderList("1");
                myadpter.notifyDataSetChanged();
            }
        });
    }

    //获取男模女模的集合
    public ArrayList<AdBean.ADresultBean> MoTeGenderList(String sex) {
        // Matches are gathered into the scratch list first, then copied back over MoTeList. For
        // example, MoTeList [A with Sex "1", B with Sex "0"] and sex "0" give a scratch list of
        // [B] and leave MoTeList as [B]. Because sex.equals is used, a model with a null Sex never
        // matches.
        MoTeGenderList.clear();
        for (int i = 0; i < MoTeList.size(); i++) {
            if (sex.equals(MoTeList.get(i).Sex)) {
                MoTeGenderList.add(MoTeList.get(i));
            }
        }
        // MoTeList can be cleared only once the scan over it is finished, which is why the matches
        // sit in the scratch list in the meantime.
        MoTeList.clear();
        MoTeList.addAll(MoTeGenderList);
        return MoTeFenLeiList;
    }

    //获取MoTeList（参数是相对于标签）
    public ArrayList<AdBean.ADresultBean> getMoTeList() {
        // Clearing first undoes any earlier gender narrowing, so each gender tap starts again from
        // the full tag match.
        MoTeList.clear();
        for (int i = 0; i < MoTeFenLeiList.size(); i++) {
            for (int j = 0; j < MoTeFenLeiList.get(i).Tags.size(); j++) {
                if (MoTeFenLeiList.get(i).Tags.get(j).Name.equals(name)) {
                    MoTeList.add(MoTeFenLeiList.get(i));
                    break;
                }
            }
        }
        return MoTeList;
    }

    //模特Adapter
    private class MyDetailAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public MyDetailAdapter() {
            inflater = (LayoutInflater) UiUtils.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
                // The grid's size follows MoTeList, so it shrinks and grows with the filters.
                return MoTeList.size();

        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MoTe_FenLei_Activity.ViewHolder holder;
            // A new cell is inflated only when no recycled view is given; the sizing and
            // visibility set below happen once per inflated cell.
            if (convertView == null) {
                holder = new MoTe_FenLei_Activity.ViewHolder();
                convertView = View.inflate(UiUtils.getContext(), R.layout.lv_item_gridview3, null);

                holder.iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
                holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
                holder.tv_tag = (TextView)convertView.
                        findViewById(R.id.tv_tag);
                holder.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
                holder.tv_pinyin = (TextView)convertView.findViewById(R.id.tv_pinyin);

                // The shared item layout has four text fields; this grid shows only the name and
                // tag.
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.tv_tag.setVisibility(View.VISIBLE);
                holder.tv_pinyin.setVisibility(View.GONE);
                holder.tv_desc.setVisibility(View.GONE);

                convertView.setTag(holder);

                // The image's params are edited in place, and the cast needs the image's parent in
                // the item layout to be a RelativeLayout.
                RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams) holder.iv_image.getLayoutParams();
                // Makes the image a square one column wide, less UiUtils.dip2px(…, 14); with wh at
                // 360 and a returned value of 42, each side is 318 pixels.
                param.width = wh - UiUtils.dip2px(UiUtils.getContext(), 14);
                param.height = param.width;
            } else {
                holder = (MoTe_FenLei_Activity.ViewHolder) convertView.getTag();
            }
            //圆角图片
            if (MoTeList.get(position).CardCover != null && !MoTeList.get(position).CardCover.equals("")) {
                holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
                // The query string asks the image host for a 200 by 200 JPEG at quality 75, so the
                // full-size cover is not downloaded.
                Glide.with(UiUtils.getContext()).
                        load(MoTeList.get(position).CardCover+ "?imageView2/1/w/200/h/200/q/75/format/jpg").
                        transform(new GlideRoundTransform(UiUtils.getContext())).into(holder.iv_image);

            } else {
                // With no cover, a local picture is loaded, so a recycled cell never keeps the
                // image of the model it showed before.
                holder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(UiUtils.getContext()).
                        load(R.mipmap.beijing).
                        transform(new GlideRoundTransform(UiUtils.getContext())).into(holder.iv_image);

            }
            if(MoTeList.get(position).Tags.size()!=0){
                // The tag line shows the page's filter name, not the model's own tag names.
                holder.tv_tag.setText(name);
            }
            holder.tv_name.setText(MoTeList.get(position).NickName);

            return convertView;
        }
    }


    /**
     * Holds one cell's view lookups and is stored as the cell's tag, so recycled cells skip
     * findViewById.
     */
    class ViewHolder{
        ImageView iv_image;
        TextView tv_pinyin;
        TextView tv_name;
        TextView tv_desc;
        TextView tv_tag;
    }


}
